// Stand-in for the platform's kd.hr.hbp.common.util.HRDBUtil: runs the code's SQL on the store's database.
package kd.hr.hbp.common.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.orm.impl.RowSet;
import kd.bos.orm.impl.Store;

/**
 * The route and algoKey are ignored here, so every statement runs on the one store database,
 * whereas the platform's HRDBUtil runs it on the database the route names.
 */
public class HRDBUtil {
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        synchronized (Store.get()) {
            try (PreparedStatement statement = Store.get().prepare(sql, params); ResultSet rs = statement.executeQuery()) {
                return new RowSet(Store.rows(rs));
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        synchronized (Store.get()) {
            try (PreparedStatement statement = Store.get().prepare(sql, params)) {
                return statement.executeUpdate();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        synchronized (Store.get()) {
            try (PreparedStatement statement = Store.get().prepare(sql, params); ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
