// Host platform stand-in (kd.bos): hands out new record ids from the host's store.
package kd.bos.orm;

import kd.bos.host.Host;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Host.genId();
    }
}
