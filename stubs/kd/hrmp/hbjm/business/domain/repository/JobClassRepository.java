// Job-management module stand-in (kd.hrmp.hbjm): job classes in the host's store (entity hbjm_jobclasshr).
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class JobClassRepository {

    private static final JobClassRepository INSTANCE = new JobClassRepository();

    public static JobClassRepository getInstance() {
        return INSTANCE;
    }

    /** The org's enabled records. */
    public DynamicObject[] queryJobClassByOrgId(Long orgId) {
        return Host.load("hbjm_jobclasshr", new QFilter("org", "=", orgId).and(new QFilter("enable", "=", "1")));
    }

    /** The records with these ids, enabled or not. */
    public DynamicObject[] queryJobClassByIdsIgnoreEnable(List<Long> ids) {
        return Host.load("hbjm_jobclasshr", new QFilter("id", "in", ids));
    }
}
