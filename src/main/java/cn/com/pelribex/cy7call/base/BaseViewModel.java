/*
 * Base view model whose four LiveData channels feed the binding activity and fragment: loading
 * state, toasts, dialogs, and dialogs that close the screen. It keeps a CompositeDisposable for
 * subclass RxJava subscriptions. The API service is fetched lazily from ApiConfig unless one is
 * set through setApiService. Schedulers come from the shared DataSourceImpl. Subscriptions are
 * cleared by release, which the UI bases call, and again by onCleared.
 */
package cn.com.pelribex.cy7call.base;

import io.reactivex.disposables.CompositeDisposable;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.MutableLiveData;

import cn.com.pelribex.cy7call.http.api.ApiConfig;
import cn.com.pelribex.cy7call.http.api.ApiService;
import cn.com.pelribex.cy7call.util.datasource.DataSource;
import cn.com.pelribex.cy7call.util.datasource.DataSourceImpl;

public class BaseViewModel extends AndroidViewModel implements LifecycleObserver {
    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    public MutableLiveData<String> toastMessage = new MutableLiveData<>();
    public MutableLiveData<String> dialogMessage = new MutableLiveData<>();
    public MutableLiveData<String> clickEvent = new MutableLiveData<>();
    private ApiService apiService;
    protected CompositeDisposable releasable;
    protected Application application;
    protected DataSource dataSource;

    public BaseViewModel(Application application) {
        super(application);
        this.application = application;
        releasable = new CompositeDisposable();
        dataSource = DataSourceImpl.getInstance();
    }

    protected ApiService getApiService() {
        if (apiService == null) {
            // A service passed to setApiService beforehand takes precedence, and setting null
            // makes the next call fetch from ApiConfig again.
            apiService = ApiConfig.getInstance().getApiService();
        }
        return apiService;
    }

    public void setApiService(ApiService apiService) {
        this.apiService = apiService;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (releasable != null) {
            releasable.clear();
        }
    }

    public void release() {
        if (releasable != null) {
            // clear disposes the added subscriptions but keeps the container usable, so
            // subscriptions added after release, for example when a fragment view is recreated,
            // are still collected.
            releasable.clear();
        }
    }
}
