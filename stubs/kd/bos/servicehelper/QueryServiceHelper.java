// Host platform stand-in (kd.bos): queries on the host's store.
package kd.bos.servicehelper;

import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Host.query(entityName, filters).isEmpty();
    }
}
