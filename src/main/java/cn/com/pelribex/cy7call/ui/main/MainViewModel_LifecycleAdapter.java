/*
 * Routes lifecycle events to MainViewModel. On ON_CREATE it calls keep, connect, getImg and
 * appUpdate in that order, and it ignores every other event. When hasLogger is true it returns
 * without calling anything. With a non-null MethodCallsLogger, each call must first pass
 * approveCall, so a method runs at most once for that event.
 */
package cn.com.pelribex.cy7call.ui.main;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class MainViewModel_LifecycleAdapter implements GeneratedAdapter {

    final MainViewModel viewModel;

    MainViewModel_LifecycleAdapter(MainViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean hasLogger, MethodCallsLogger logger) {
        boolean hasMethodCalledTable = (logger != null);
        if (hasLogger) {
            return;
        }

        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasMethodCalledTable || logger.approveCall("keep", 1)) {
                viewModel.keep();
            }
            if (!hasMethodCalledTable || logger.approveCall("connect", 1)) {
                viewModel.connect();
            }

            if (!hasMethodCalledTable || logger.approveCall("getImg", 1)) {
                viewModel.getImg();
            }
            if (!hasMethodCalledTable || logger.approveCall("appUpdate", 1)) {
                viewModel.appUpdate();
            }
        }
    }
}
