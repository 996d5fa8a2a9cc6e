// HR base layer stand-in (kd.hr.hbp): runs the given SQL with its parameters on the host's database.
package kd.hr.hbp.common.util;

import kd.bos.db.DB;
import kd.bos.db.ResultSetHandler;

public class HRDBUtil {

    public static <T> T query(String routeKey, String sql, Object[] params, ResultSetHandler<T> handler) {
        return DB.query(routeKey, sql, params, handler);
    }
}
