// HR base layer stand-in (kd.hr.hbp): whether an entity needs audit, as the host's settings hold it.
package kd.hr.hbp.business.util;

import kd.bos.host.Host;

public class HRBaseDataConfigUtil {

    public static boolean getAudit(String entityName) {
        return Host.AUDIT_ENTITIES.contains(entityName);
    }
}
