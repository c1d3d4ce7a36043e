/*
 * Application entry point that sets up logging and crash reporting and keeps a static handle to
 * itself. onCreate installs a Logger adapter, stores the instance and starts LogFeedback file
 * logging. It then configures Bugly's CrashReport with a channel taken from the stored shop name.
 * getProxy creates one f per application on first use and caches it on the instance.
 */
package cn.com.pelribex.cy7call.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import android.support.transition2.AppPaths;
import cn.com.pelribex.cy7call.util.AppPrefs;

import com.a.a.f;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.pelribex.logfeedback.LogFeedback;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public static void setInstance(MyApplication instance) {
        MyApplication.instance = instance;
    }

    private f proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        initLogger();

        // Must come before getChannelName, because AppPrefs builds its preferences from
        // getInstance when the class loads, and a null application there would fail.
        MyApplication.setInstance(this);

        //将log日志输出到文件
        LogFeedback.init(this, AppPaths.LOG_DIR, 5);
        // 统计崩溃
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(getChannelName());  // 设置渠道
        strategy.setAppReportDelay(10000); // 10s
        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
        CrashReport.putUserData(this, "Version", "1.1.1");
    }

    private String getChannelName() {
        String channel = AppPrefs.getShopName();
        // A missing or empty shop name falls back to a fixed default channel label.
        if (TextUtils.isEmpty(channel)) {
            channel = "示例门店";
        }
        return channel;
    }

    public static f getProxy(Context context) {
        // Requires the manifest's application class to be MyApplication, or the cast throws
        // ClassCastException.
        MyApplication application = (MyApplication) context.getApplicationContext();
        f proxy = application.proxy;
        // Built on the first call and stored on the application, so later calls return the same
        // object.
        if (proxy == null) {
            proxy = application.createProxy();
            application.proxy = proxy;
        }
        return proxy;
    }

    private f createProxy() {
        return new f(this);
    }

    /**
     * 输出所有日志
     */
    private void initLogger() {
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Reports every priority and tag as loggable, so no log level is filtered out.
                return true;
            }
        });
    }

}
