// Host platform stand-in (kd.bos): loads records from the host's store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Host;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return Host.find(type.getName(), pk);
    }
}
