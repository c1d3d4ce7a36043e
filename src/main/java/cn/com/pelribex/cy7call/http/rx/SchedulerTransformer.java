package cn.com.pelribex.cy7call.http.rx;

import a.a.l;
import a.a.q;
import a.a.r;

public class SchedulerTransformer {

    /**
     * One shared instance serves every element type. transformer() only casts its type parameters.
     */
    private static final r TRANSFORMER = new r() {

        @Override
        public q a(l upstream) {

            return upstream.subscribeOn(a.a.i.a_2.b())
                    .observeOn(a.a.a.b.a_2.a());
        }

    };

    @SuppressWarnings("unchecked")
    public <T> r<T, T> transformer() {

        return (r<T, T>) TRANSFORMER;
    }


}
