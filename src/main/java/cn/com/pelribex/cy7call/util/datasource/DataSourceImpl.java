/*
 * Singleton DataSource that returns the standard RxJava I/O scheduler and the Android main-thread
 * scheduler. getInstance is synchronized, so concurrent first calls still create only one
 * instance. The instance keeps no state of its own.
 */
package cn.com.pelribex.cy7call.util.datasource;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DataSourceImpl implements DataSource {

    private static DataSourceImpl instance;

    private DataSourceImpl() {
    }

    public synchronized static DataSourceImpl getInstance() {
        if (instance == null) {
            instance = new DataSourceImpl();
        }
        return instance;
    }

    @Override
    public Scheduler getIoScheduler() {
        return Schedulers.io();
    }

    @Override
    public Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
