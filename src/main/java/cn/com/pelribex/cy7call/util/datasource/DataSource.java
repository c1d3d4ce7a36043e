/*
 * Supplies the two RxJava schedulers view models use: one for background I/O and one for
 * delivering results on the main thread.
 */
package cn.com.pelribex.cy7call.util.datasource;

import io.reactivex.Scheduler;

public interface DataSource {
    Scheduler getIoScheduler();
    Scheduler getMainScheduler();
}
