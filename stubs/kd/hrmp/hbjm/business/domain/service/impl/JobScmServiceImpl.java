// Job-management module stand-in (kd.hrmp.hbjm): saveAll stores a scheme and its rows; updateAll stores it and replaces its rows.
package kd.hrmp.hbjm.business.domain.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbjm.business.domain.service.JobScmService;

public class JobScmServiceImpl implements JobScmService {

    @Override
    public boolean saveAll(DynamicObject jobScm, DynamicObjectCollection seqScms, DynamicObjectCollection familyScms,
                           DynamicObjectCollection classScms) {
        Host.save(jobScm);
        seqScms.forEach(Host::save);
        familyScms.forEach(Host::save);
        classScms.forEach(Host::save);
        return true;
    }

    @Override
    public boolean updateAll(DynamicObject jobScm, DynamicObjectCollection seqScms, DynamicObjectCollection familyScms,
                             DynamicObjectCollection classScms) {
        QFilter ofScheme = new QFilter("jobscm", "=", jobScm.getLong("id"));
        Host.delete("hbjm_jobseqscm", ofScheme);
        Host.delete("hbjm_jobfamilyscm", ofScheme);
        Host.delete("hbjm_jobclassscm", ofScheme);
        return saveAll(jobScm, seqScms, familyScms, classScms);
    }
}
