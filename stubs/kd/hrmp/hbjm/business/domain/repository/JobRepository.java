// Job-management module stand-in (kd.hrmp.hbjm): job versions in the host's store (entity hbjm_jobhr).
package kd.hrmp.hbjm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

public class JobRepository {

    private static final JobRepository INSTANCE = new JobRepository();

    public static JobRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject findById(Long id) {
        return Host.find("hbjm_jobhr", id);
    }
}
