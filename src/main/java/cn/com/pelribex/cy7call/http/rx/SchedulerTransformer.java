/*
 * Supplies an ObservableTransformer, for use with compose, that runs subscription work on RxJava's
 * io scheduler and delivers results on the Android main thread.
 */
package cn.com.pelribex.cy7call.http.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerTransformer<T> {

    /**
     * One shared instance serves every element type. transform() only casts its type parameters.
     */
    private static final ObservableTransformer TRANSFORMER = new ObservableTransformer() {

        @Override
        public ObservableSource apply(Observable upstream) {

            // subscribeOn sets where the upstream source runs; observeOn switches only the steps
            // after it, so the observer's callbacks run on the main thread.
            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

    };

    @SuppressWarnings("unchecked")
    public ObservableTransformer<T, T> transform() {

        return (ObservableTransformer<T, T>) TRANSFORMER;
    }


}
