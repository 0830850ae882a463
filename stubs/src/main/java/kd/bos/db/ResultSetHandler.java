// Stand-in for the platform's result-set callback of HRDBUtil.query: turns a JDBC result into a value.
package kd.bos.db;

import java.sql.ResultSet;

@FunctionalInterface
public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws Exception;
}
