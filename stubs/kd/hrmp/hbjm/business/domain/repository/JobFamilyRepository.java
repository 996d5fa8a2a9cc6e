// Job-management module stand-in (kd.hrmp.hbjm): job families in the host's store (entity hbjm_jobfamilyhr).
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class JobFamilyRepository {

    private static final JobFamilyRepository INSTANCE = new JobFamilyRepository();

    public static JobFamilyRepository getInstance() {
        return INSTANCE;
    }

    /** The org's enabled records. */
    public DynamicObject[] queryJobFamilyByOrgId(Long orgId) {
        return Host.load("hbjm_jobfamilyhr", new QFilter("org", "=", orgId).and(new QFilter("enable", "=", "1")));
    }

    /** The records with these ids, enabled or not. */
    public DynamicObject[] queryJobFamilyByIdsIgnoreEnable(List<Long> ids) {
        return Host.load("hbjm_jobfamilyhr", new QFilter("id", "in", ids));
    }
}
