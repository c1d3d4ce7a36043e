package cn.com.pelribex.cy7call.ui.main;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Predicate;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.OnLifecycleEvent;
import android.databinding.ObservableField;
import android.text.TextUtils;

import android.support.transition2.AppPaths;
import cn.com.pelribex.cy7call.base.BaseViewModel;
import cn.com.pelribex.cy7call.bean.BasePushBean;
import cn.com.pelribex.cy7call.http.ResponseFlatMapper;
import cn.com.pelribex.cy7call.http.ResultObserver;
import cn.com.pelribex.cy7call.http.bean.AppUpdateResponse;
import cn.com.pelribex.cy7call.http.bean.request.BaseRequest;
import cn.com.pelribex.cy7call.http.bean.request.CallInfoResponse;
import cn.com.pelribex.cy7call.http.bean.request.PicResponse;
import cn.com.pelribex.cy7call.http.rx.SchedulerTransformer;
import cn.com.pelribex.cy7call.util.AppPrefs;
import cn.com.pelribex.cy7call.util.LogUtils;

import com.b.a.f;
import com.orhanobut.logger.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;

public class MainViewModel extends BaseViewModel {
    /**
     * Latest call info from requestCallInfo. It is set with postValue, which LiveData accepts from
     * any thread, so the background heartbeat can update it.
     */
    public MutableLiveData<CallInfoResponse> callInfo = new MutableLiveData<>();
    /**
     * Full image address, made by joining the server URL from AppPrefs with the relative picUrl.
     * It is set only in getImg's single-picture branch and its pre-1.1.2 branch.
     */
    public ObservableField<String> imageUrl = new ObservableField<>();
    /**
     * Receives the media response once getImg has chosen showType 1 (picture list), 2 (video) or 3
     * (single picture). The pre-1.1.2 path never sets it.
     */
    public MutableLiveData<PicResponse> picData = new MutableLiveData<>();

    /**
     * Download URL of an update whose version passes appUpdate's filter.
     */
    public MutableLiveData<String> appUrl = new MutableLiveData<>();

    /**
     * Built once in initWebSocket and passed to subscribe on every connect call. Its BasePushBean
     * override is the push-driven refresh path.
     */
    private f<BasePushBean> webSocketClient;

    /**
     * Order matters here. initWebSocket must assign webSocketClient before the ON_CREATE connect
     * uses it. subscribeStartup runs emitOnce synchronously in this constructor, because no
     * scheduler is applied to it.
     */
    public MainViewModel(Application application) {
        super(application);
        subscribeStartup();
        initWebSocket();
        Logger.d("MainViewModel生成");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void keep() {
        Logger.d("开启心跳");
        // interval(0, 30, SECONDS) fires at once and then every 30 seconds. It runs on RxJava's
        // default background scheduler, so requestCallInfo is called off the main thread; that is
        // why requestCallInfo is synchronized and publishes with postValue.
        Observable.interval(0, 30, TimeUnit.SECONDS).
                subscribe(new ResultObserver<Long>(releasable, null) {
                    @Override
                    public void onNext(Long aLong) {
                        requestCallInfo();
                    }
                });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void connect() {
        // The address is rebuilt from AppPrefs on each call, so an IP that
        // SettingViewModel.connectDevice saved is used on the next connect.
        String wsUrl = buildWsUrl();
        webSocketClient.c();
        com.b.a.b_2.a(wsUrl, 16, TimeUnit.SECONDS).subscribe(webSocketClient);
    }

    /**
     * Runs once, from the constructor. The push override calls requestCallInfo only for push
     * action "refresh" and ignores every other action. The other four overrides call super first
     * and then log against the current socket URL.
     */
    private void initWebSocket() {
        com.b.a.b_2.a(new com.b.a.a_2.a_3()
                .a(false)
                .a(2, TimeUnit.SECONDS)
                .a());
        webSocketClient = new f<BasePushBean>() {
            @Override
            protected void a(BasePushBean basePushBean) {
                if ("refresh".equals(basePushBean.getPushAction())) {
                    requestCallInfo();
                }
            }

            @Override
            protected void a(String s) {
                super.a(s);
                LogUtils.debug(buildWsUrl() + "--> onMessage:" + s);
            }

            @Override
            protected void a(WebSocket webSocket) {
                super.a(webSocket);
                LogUtils.debug(buildWsUrl() + "--> onOpen");
            }

            @Override
            protected void a() {
                super.a();
                LogUtils.debug(buildWsUrl() + "--> onReconnect");
            }

            @Override
            protected void b() {
                super.b();
                LogUtils.debug(buildWsUrl() + "--> onClose");
            }
        };
    }


    private String buildWsUrl() {
        return "ws://" + AppPrefs.getIp()
                + ":7001" + "/cy7/websocket/androidcallorderwebsocketserver"
                + "?devId=" + AppPrefs.getDevId();
    }

    /**
     * Shared by the heartbeat and by refresh pushes, which can arrive on different threads.
     * synchronized serializes only the building and subscribing of the request, not its
     * completion.
     */
    private synchronized void requestCallInfo() {
        getApiService().getCallInfo(new BaseRequest())
                .flatMap(new ResponseFlatMapper<>())
                .compose(new SchedulerTransformer<CallInfoResponse>().transform())
                .subscribe(new ResultObserver<CallInfoResponse>(releasable, null) {
                    @Override
                    public void onNext(CallInfoResponse callInfoResponse) {
                        callInfo.postValue(callInfoResponse);
                    }
                });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void getImg() {
        // Runs once at ON_CREATE. The branch it takes depends on the protocol version saved by a
        // successful connectDevice.
        getApiService().getPic(new BaseRequest())
                .flatMap(new ResponseFlatMapper<PicResponse>())
                .compose(new SchedulerTransformer<PicResponse>().transform())
                .subscribe(new ResultObserver<PicResponse>(releasable, null) {
                    @Override
                    public void onNext(PicResponse picResponse) {
                        // Versions compare part by part. For example, "1.2.0", "1.1.10" and
                        // "1.1.2" pass; "1.1.1" does not.
                        if(compareVersion(AppPrefs.getProtocolVersion(), "1.1.2") >=0){
                            // The checks run in a fixed order: a non-empty picture list wins over
                            // a video URL, and a video URL wins over a single picture URL. If none
                            // of the three is present, nothing is published. Example: empty list
                            // plus videoUrl "v.mp4" gives showType 2.
                            if(picResponse.getPicUrls().size()>0){
                                picResponse.setShowType(1);
                                // The list case stores picLoopCode through setPicMd5, while the
                                // single-picture case stores picCode.
                                AppPrefs.setPicMd5(picResponse.getPicLoopCode());
                                picData.setValue(picResponse);
                                return;
                            }

                            if(!TextUtils.isEmpty(picResponse.getVideoUrl())){
                                picResponse.setShowType(2);
                                picData.setValue(picResponse);
                                return;
                            }

                            if(!TextUtils.isEmpty(picResponse.getPicUrl())){
                                picResponse.setShowType(3);
                                AppPrefs.setPicMd5(picResponse.getPicCode());

                                imageUrl.set(AppPrefs.getServerUrl()+picResponse.getPicUrl());
                                picData.setValue(picResponse);
                                return;
                            }
                        }else {
                            // Older protocols only store picCode and set imageUrl. picData is left
                            // unchanged, so showType plays no part on this path.
                            AppPrefs.setPicMd5(picResponse.getPicCode());
                            imageUrl.set(AppPrefs.getServerUrl()+picResponse.getPicUrl());
                        }

                    }
                });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void appUpdate() {
        getApiService().checkUpdate(new BaseRequest())
                .flatMap(new ResponseFlatMapper<AppUpdateResponse>())
                .filter(new Predicate<AppUpdateResponse>() {
                    @Override
                    public boolean test(AppUpdateResponse appUpdateResponse) throws Exception {
                        // This is a plain String.compareTo, compared character by character.
                        // "1.1.2" and "1.2" pass; "1.1.1" and "1.0.9" do not.
                        return appUpdateResponse.getAppVersion().compareTo("1.1.1") > 0;
                    }
                })
                .compose(new SchedulerTransformer<AppUpdateResponse>().transform())
                .subscribe(new ResultObserver<AppUpdateResponse>(releasable, null) {
                    @Override
                    public void onNext(AppUpdateResponse appUpdateResponse) {
                        appUrl.postValue(appUpdateResponse.getAppUrl());
                    }
                });
    }

    /**
     * Clearing releasable ends the heartbeat and the requests registered with it. The API service
     * reference is dropped as well.
     */
    public void disconnect() {
        releasable.clear();
        setApiService(null);
    }

    private void subscribeStartup() {
        // Runs emitOnce, whose only effect here is creating directories. The single emitted value
        // is ignored. An exception thrown inside create is routed by RxJava to the observer's
        // onError.
        Observable.<Long>create(emitter -> emitOnce(emitter))
                .subscribe(new ResultObserver<Long>(releasable, null) {
                    @Override
                    public void onNext(Long aLong) {
                    }
                });
    }

    /**
     * Compares dotted versions part by part, a longer number ranking higher, so "1.1.10" comes after
     * "1.1.2". A version whose parts run out first comes before.
     */
    private static int compareVersion(String version, String other) {
        // Example "1.1.10" vs "1.1.2": parts 0 and 1 tie, and part 2 has length 2 against 1, so
        // the result is 1.
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < parts.length && i < otherParts.length; i++) {
            // When lengths are equal it falls back to String.compareTo, so "12" vs "13" gives -1.
            // Non-digit parts are compared the same way.
            int diff = parts[i].length() != otherParts[i].length()
                    ? parts[i].length() - otherParts[i].length() : parts[i].compareTo(otherParts[i]);
            if (diff != 0)
                return diff;
        }
        // Reached only when all shared parts are equal. "1.1" vs "1.1.0" gives 2 - 3 = -1, so the
        // version with the extra zero part ranks higher.
        return parts.length - otherParts.length;
    }

    /**
     * Runs on the subscribing thread inside Observable.create. If createDirectories throws,
     * neither onNext nor onComplete is reached.
     */
    private static void emitOnce(ObservableEmitter<Long> emitter) throws Exception {
        AppPaths.createDirectories();
        emitter.onNext(1L);
        emitter.onComplete();
    }
}
