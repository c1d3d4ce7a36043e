package cn.com.pelribex.cy7call.util.datasource;

import a.a.t;

public class DataSourceImpl implements DataSource {

    private static DataSourceImpl instance;

    private DataSourceImpl() {
    }

    /**
     * Lazily created singleton. It is synchronized so that concurrent first callers get the same
     * instance.
     */
    public synchronized static DataSourceImpl getInstance() {
        if (instance == null) {
            instance = new DataSourceImpl();
        }
        return instance;
    }

    /**
     * Each call delegates anew, and nothing is cached here.
     */
    @Override
    public t getPrimary() {
        return a.a.i.a_2.b();
    }

    @Override
    public t getSecondary() {
        return a.a.a.b.a_2.a();
    }
}
