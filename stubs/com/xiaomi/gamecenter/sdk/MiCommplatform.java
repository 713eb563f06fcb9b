/*
 * Stand-in for the Xiaomi game SDK (sign-in and billing service), which can't be had here. Sign-in
 * takes the player that the system property "xiaomi.player" names and fails with -102 when none
 * is named. Billing answers unpaid (-18004, cancelled) unless a test's own call to
 * setNextPayResult sets the outcome of the next payment. On exit the player chooses to leave
 * (10001). Each call that carries data logs it under the tag "MiCommplatform".
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final int LOGIN_FAILED = -102;
    private static final int PAY_CANCELLED = -18004;
    private static final int EXIT_CHOSEN = 10001;
    private static MiCommplatform instance;
    private static boolean needCheckPayment = true;

    private MiAccountInfo account;
    private int nextPayResult = PAY_CANCELLED;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        instance = new MiCommplatform();
        Log.i(TAG, "Init " + appInfo + ", needCheckPayment=" + needCheckPayment);
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static void setNeedCheckPayment(boolean check) {
        needCheckPayment = check;
    }

    public static MiCommplatform getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MiCommplatform.Init has not run");
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        String player = System.getProperty("xiaomi.player", "");
        if (player.isEmpty()) {
            listener.finishLoginProcess(LOGIN_FAILED, null);
            return;
        }
        account = new MiAccountInfo(player, UUID.randomUUID().toString());
        listener.finishLoginProcess(0, account);
    }

    public MiAccountInfo getMiAccountInfo() {
        return account;
    }

    /** A test's own call: the result code of the next payment instead of a cancel. */
    public void setNextPayResult(int code) {
        nextPayResult = code;
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay " + buyInfo);
        int code = nextPayResult;
        nextPayResult = PAY_CANCELLED;
        listener.finishPayProcess(code);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(EXIT_CHOSEN);
    }

    public void submitRoleData(Activity activity, RoleData roleData) {
        Log.i(TAG, "submitRoleData " + roleData);
    }

    public boolean canOpenEntrancePage() {
        return account != null;
    }
}
