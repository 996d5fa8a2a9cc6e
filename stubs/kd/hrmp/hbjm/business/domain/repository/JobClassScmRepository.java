// Job-management module stand-in (kd.hrmp.hbjm): the class scope rows of job schemes (entity hbjm_jobclassscm).
package kd.hrmp.hbjm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class JobClassScmRepository {

    private static final JobClassScmRepository INSTANCE = new JobClassScmRepository();

    public static JobClassScmRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryJobClassScmByScmId(Long jobScmId) {
        return Host.load("hbjm_jobclassscm", new QFilter("jobscm", "=", jobScmId));
    }

    /** The scheme's rows of these class ids. */
    public DynamicObject[] queryJobClassScm(Long jobScmId, List<Long> ids) {
        return Host.load("hbjm_jobclassscm", new QFilter("jobscm", "=", jobScmId).and(new QFilter("jobclass", "in", ids)));
    }
}
