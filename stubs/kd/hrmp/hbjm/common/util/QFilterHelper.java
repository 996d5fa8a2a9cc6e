// Job-management module stand-in (kd.hrmp.hbjm): common filters.
package kd.hrmp.hbjm.common.util;

import kd.bos.orm.query.QFilter;

public class QFilterHelper {

    /** Versions that are not the current one. */
    public static QFilter getIsHisVersionQFilter() {
        return new QFilter("iscurrentversion", "=", "0");
    }
}
