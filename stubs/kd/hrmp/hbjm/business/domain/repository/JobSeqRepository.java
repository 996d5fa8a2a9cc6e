// Job-management module stand-in (kd.hrmp.hbjm): job sequences in the host's store (entity hbjm_jobseqhr).
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class JobSeqRepository {

    private static final JobSeqRepository INSTANCE = new JobSeqRepository();

    public static JobSeqRepository getInstance() {
        return INSTANCE;
    }

    /** The org's enabled records. */
    public DynamicObject[] queryJobSeqByOrgId(Long orgId) {
        return Host.load("hbjm_jobseqhr", new QFilter("org", "=", orgId).and(new QFilter("enable", "=", "1")));
    }

    /** The records with these ids, enabled or not. */
    public DynamicObject[] queryJobSeqByIdsIgnoreEnable(List<Long> ids) {
        return Host.load("hbjm_jobseqhr", new QFilter("id", "in", ids));
    }
}
