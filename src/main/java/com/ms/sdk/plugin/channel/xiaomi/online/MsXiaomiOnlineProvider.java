/*
 * Router-facing channel provider that forwards each Xiaomi online operation to the
 * MsXiaomiOnlineLogic singleton, adding no logic of its own beyond logging for pay and exit.
 * Lifecycle hooks call the parent implementation first and then the matching logic method, and
 * appOnCreate is where the Xiaomi SDK gets initialised.
 */
package com.ms.sdk.plugin.channel.xiaomi.online;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.channel.MsChannelProvider;

public class MsXiaomiOnlineProvider extends MsChannelProvider implements IProvider {

    private static final String TAG = "MS-SDK:MsXiaomiOnlineProvider";

    @Override
    public void login(Context context, Uri uri, SDKRouterCallBack back) {
        MsXiaomiOnlineLogic.getInstance().login(context, uri, back);
    }


    @Override
    public void pay(Context context, Uri uri, SDKRouterCallBack back) {
        MSLog.i(TAG, "method ==> " + "pay");
        MsXiaomiOnlineLogic.getInstance().pay(context, uri, back);
    }

    @Override
    public void exit(Context context, Uri uri, SDKRouterCallBack back) {
        MSLog.i(TAG, "method ==> " + "exit");
        MsXiaomiOnlineLogic.getInstance().exit(context, back);
    }

    @Override
    public void dataReport(Context context, Uri uri, SDKRouterCallBack back) {
        // Besides submitting role data, this stores the report that later pass-through payments
        // read.
        MsXiaomiOnlineLogic.getInstance().reportRoleInfo(context, uri, back);
    }


    @Override
    public void getPaymentParam(Context context, Uri uri, SDKRouterCallBack back) {
        MsXiaomiOnlineLogic.getInstance().getPaymentParam(context, uri, back);
    }

    @Override
    public void showDashBoard(Context context, Uri uri, SDKRouterCallBack back) {
        MsXiaomiOnlineLogic.getInstance().showDashBoard(context, uri, back);
    }

    @Override
    public void appOnCreate(Application application) {
        // The parent hook runs before setApplication, so Xiaomi initialisation follows whatever
        // setup MsChannelProvider performs.
        super.appOnCreate(application);
        MsXiaomiOnlineLogic.getInstance().setApplication(application);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // Each created activity triggers the logic's onUserAgreed call through the main handler.
        MsXiaomiOnlineLogic.getInstance().onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        MsXiaomiOnlineLogic.getInstance().onDestroy(activity);
    }

    @Override
    public void getCertification(Context context, Uri uri, SDKRouterCallBack back) {
        MsXiaomiOnlineLogic.getInstance().getCertification(context, uri, back);
    }
}
