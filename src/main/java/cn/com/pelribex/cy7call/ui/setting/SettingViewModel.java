/*
 * Backs the settings dialog. connectDevice validates an IP, points the HTTP client at port 7001 on
 * it, and registers the device. uploadFeedback submits a feedback request and, on success, clears
 * the log directory. Results reach the dialog through the inherited toastMessage and the connected
 * LiveData. The shop name that uploadFeedback requires is written in connectDevice's success
 * handler.
 */
package cn.com.pelribex.cy7call.ui.setting;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import cn.com.pelribex.cy7call.base.BaseViewModel;
import cn.com.pelribex.cy7call.http.ResponseFlatMapper;
import cn.com.pelribex.cy7call.http.ResultObserver;
import cn.com.pelribex.cy7call.http.api.ApiConfig;
import cn.com.pelribex.cy7call.http.bean.request.BaseRequest;
import cn.com.pelribex.cy7call.http.bean.request.RegResponse;
import cn.com.pelribex.cy7call.http.rx.SchedulerTransformer;
import cn.com.pelribex.cy7call.util.AppPrefs;
import cn.com.pelribex.cy7call.util.IpValidator;

import com.pelribex.logfeedback.FeedbackException;
import com.pelribex.logfeedback.FeedbackRequest;
import com.pelribex.logfeedback.LogFeedback;

public class SettingViewModel extends BaseViewModel {
    /** 连接成功后通知关闭对话框*/
    public MutableLiveData<Boolean> connected = new MutableLiveData<>();

    public SettingViewModel(Application application) {
        super(application);
    }

    public void connectDevice(String ip) {
        if (!IpValidator.isValidIp(ip)) {
            toastMessage.postValue("请输入正确的ip地址");
            return;
        }
        String ipUrl = "http://".concat(ip).concat(":").concat("7001");
        // The base URL changes before the request is sent and stays changed even if registration
        // fails. AppPrefs is written only in onNext.
        ApiConfig.getInstance().setBaseUrl(ipUrl);
        // The cached service is cleared after the base URL changes and before getApiService is
        // called for the register request.
        setApiService(null);
        getApiService().register(new BaseRequest())
                .flatMap(new ResponseFlatMapper<RegResponse>())
                .compose(new SchedulerTransformer<RegResponse>().transform())
                .subscribe(new ResultObserver<RegResponse>(releasable, null) {
                    @Override
                    public void onNext(RegResponse regResponse) {
                        // buildWsUrl in MainViewModel reads this stored IP, and
                        // MainViewModel.getImg chooses its branch from the protocol version saved
                        // next.
                        AppPrefs.setIp(ip);
                        AppPrefs.setProtocolVersion(regResponse.getProtocolVersion());
                        AppPrefs.setShopName(regResponse.getShopName());
                        toastMessage.postValue("连接成功");
                        // connected uses setValue, which LiveData accepts only on the main thread.
                        // The dialog's observer dismisses as soon as it receives the value.
                        connected.setValue(true);
                    }
                });
    }

    public void uploadFeedback(){
        String shopName = AppPrefs.getShopName();
        // connectDevice writes the shop name in its success handler; while the name is empty the
        // upload is refused with a toast.
        if(TextUtils.isEmpty(shopName)){
            toastMessage.postValue("当前组织信息为空，请先进行连接测试！！");
            return;
        }
        FeedbackRequest feedbackRequest = new FeedbackRequest("13500000000",
                "1.1.1",AppPrefs.getShopName(),
                "叫号屏",AppPrefs.getDevId(),"备注信息");
        LogFeedback.submitFeedback(feedbackRequest)
                .compose(new SchedulerTransformer<>().transform())
                .subscribe(new ResultObserver<Object>(releasable,loadingState) {
                    @Override
                    public void onNext(Object object) {
                        // clearLogDir runs only in onNext, so a failed upload does not reach it.
                        LogFeedback.clearLogDir();
                        toastMessage.setValue("上传成功");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // This override does not call super.onError, so it resets loadingState
                        // itself. A FeedbackException's message is shown as is; any other error
                        // gets a fixed failure toast.
                        loadingState.setValue(false);
                        if (throwable instanceof FeedbackException) {
                            toastMessage.setValue(throwable.getMessage());
                        } else {
                            toastMessage.setValue("上传失败");
                        }
                    }
                });
    }
}
