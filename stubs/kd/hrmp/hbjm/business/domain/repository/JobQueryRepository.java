// Job-management module stand-in (kd.hrmp.hbjm): reads a job with its scheme, sequence, family, class, grades and levels.
package kd.hrmp.hbjm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

public class JobQueryRepository {

    private static final JobQueryRepository INSTANCE = new JobQueryRepository();

    public static JobQueryRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryJobInfoByID(long jobId) {
        return Host.find("hbjm_jobhr", jobId);
    }
}
