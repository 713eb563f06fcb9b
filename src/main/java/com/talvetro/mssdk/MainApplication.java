/*
 * Application subclass that forwards each process-level event (base context attach, create, low
 * memory, trim memory, configuration change) to MSLDSDK.App right after the superclass call. It
 * also counts started activities so it can show a long reminder toast once the last visible
 * activity stops. onCreate also turns on SDK debug mode, registers that activity callback and
 * starts crash reporting.
 */
package com.talvetro.mssdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.ms.sdk.api.MSLDSDK;
import com.tencent.bugly.crashreport.CrashReport;

public class MainApplication extends Application {

    private static final String TAG = "MainApplication";


    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls attachBaseContext before onCreate, so the SDK has already received the
        // base context by the time it sees this call.
        MSLDSDK.App.onCreate(this);
        /**
         * 是否是debug模式开关,true打开方式,false关闭方式
         */
       MSLDSDK.setDebugEnable(true);

       // Registered in onCreate so the counter sees every activity start and stop for the life of
       // the process.
       registerActivityLifecycleCallbacks(mActivityCallback);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MSLDSDK.App.attachBaseContext(this, base);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MSLDSDK.App.onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MSLDSDK.App.onTrimMemory(this, level);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MSLDSDK.App.onConfigurationChanged(this, newConfig);
    }

    /**
     * Number of activities between onStart and onStop; the lifecycle callbacks run on the main
     * thread.
     */
    int mActivityCount = 0;

    /**
     * 统计前台Activity数量，切到后台时提示游戏仍在运行
     */
    Application.ActivityLifecycleCallbacks mActivityCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityCount--;
            // Zero means no activity of the app is visible. Going to the background changes the
            // count from 1 to 0 and shows the toast. Moving between two activities does not,
            // because the new one starts before the old one stops (1 to 2 to 1).
            if (mActivityCount == 0) {
                Toast toast = Toast.makeText(MainApplication.this, null, Toast.LENGTH_LONG);
                // Text is set here because makeText was given null.
                toast.setText("'果冻大冒险'仍在后台运行，如需回到游戏，请切回游戏进程，如离开游戏时间过长，继续游戏可能需重新登录");
                toast.show();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
