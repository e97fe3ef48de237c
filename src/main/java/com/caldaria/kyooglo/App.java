/*
 * Starts the multidex application, logs its creation, then sets up crash reporting once the base
 * onCreate has run.
 */
package com.caldaria.kyooglo;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.tencent.bugly.crashreport.CrashReport;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        Log.e("AAAA","onCreate111");
        super.onCreate();
        CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID",false);
    }
}
