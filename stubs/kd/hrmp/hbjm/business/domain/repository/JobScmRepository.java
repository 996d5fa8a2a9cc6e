// Job-management module stand-in (kd.hrmp.hbjm): job schemes (entity hbjm_jobscmhr).
package kd.hrmp.hbjm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

public class JobScmRepository {

    private static final JobScmRepository INSTANCE = new JobScmRepository();

    public static JobScmRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryBaseInfoById(Long id) {
        return Host.find("hbjm_jobscmhr", id);
    }
}
