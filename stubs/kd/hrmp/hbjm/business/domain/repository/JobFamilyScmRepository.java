// Job-management module stand-in (kd.hrmp.hbjm): the family scope rows of job schemes (entity hbjm_jobfamilyscm).
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class JobFamilyScmRepository {

    private static final JobFamilyScmRepository INSTANCE = new JobFamilyScmRepository();

    public static JobFamilyScmRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryJobFamilyScmByScmId(Long jobScmId) {
        return Host.load("hbjm_jobfamilyscm", new QFilter("jobscm", "=", jobScmId));
    }

    /** The scheme's rows of these family ids. */
    public DynamicObject[] queryJobFamilyScm(Long jobScmId, List<Long> ids) {
        return Host.load("hbjm_jobfamilyscm", new QFilter("jobscm", "=", jobScmId).and(new QFilter("jobfamily", "in", ids)));
    }
}
