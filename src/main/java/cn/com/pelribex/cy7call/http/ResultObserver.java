/*
 * Base observer for requests. Each subscription goes into releasable, so disposing that container
 * cancels the request. When loadingState is given, it is set true on subscribe and false on error
 * or completion. Errors are shown as ApiErrors' text unless a subclass overrides onError, and
 * onNext is left to subclasses.
 */
package cn.com.pelribex.cy7call.http;

import android.arch.lifecycle.MutableLiveData;

import cn.com.pelribex.cy7call.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Registers the subscription in releasable, drives loadingState when one is given and by default
 * shows a failure as ApiErrors' text.
 */
public abstract class ResultObserver<T> implements Observer<T> {

    private final CompositeDisposable releasable;
    /**
     * May be null, in which case no loading state is reported.
     */
    private final MutableLiveData<Boolean> loadingState;

    public ResultObserver(CompositeDisposable releasable, MutableLiveData<Boolean> loadingState) {
        this.releasable = releasable;
        this.loadingState = loadingState;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The disposable is registered before the loading flag is raised, so clearing releasable
        // at any point after subscribe cancels the request.
        releasable.add(d);
        if (loadingState != null) {
            // LiveData.setValue must run on the main thread, so the observable has to deliver its
            // callbacks there.
            loadingState.setValue(true);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (loadingState != null) {
            loadingState.setValue(false);
        }
        // The loading flag is cleared before the toast, so a spinner is hidden even if the message
        // is shown.
        ToastUtils.show(ApiErrors.toMessage(e));
    }

    @Override
    public void onComplete() {
        if (loadingState != null) {
            loadingState.setValue(false);
        }
    }
}
