// Host platform stand-in (kd.bos): the basedata control strategy of an entity in an org, as the
// host's settings hold it.
package kd.bos.servicehelper.basedata;

import kd.bos.host.Host;

public class BaseDataServiceHelper {

    public static String getBdCtrlStrgy(String entityName, String orgId) {
        return Host.CTRL_STRATEGIES.get(entityName + "#" + orgId);
    }
}
