package cn.com.pelribex.cy7call.util.datasource;

import a.a.t;

/**
 * Every BaseViewModel reaches this through the single DataSourceImpl instance.
 */
public interface DataSource {
    t getPrimary();
    t getSecondary();
}
