// Job-management module stand-in (kd.hrmp.hbjm): the sequence scope rows of job schemes (entity hbjm_jobseqscm).
package kd.hrmp.hbjm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class JobSeqScmRepository {

    private static final JobSeqScmRepository INSTANCE = new JobSeqScmRepository();

    public static JobSeqScmRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryJobSeqScmByScmId(Long jobScmId) {
        return Host.load("hbjm_jobseqscm", new QFilter("jobscm", "=", jobScmId));
    }
}
