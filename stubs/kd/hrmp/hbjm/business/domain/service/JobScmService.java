// Job-management module stand-in (kd.hrmp.hbjm): stores a job scheme with its scope rows.
package kd.hrmp.hbjm.business.domain.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface JobScmService {

    boolean saveAll(DynamicObject jobScm, DynamicObjectCollection seqScms, DynamicObjectCollection familyScms,
                    DynamicObjectCollection classScms);

    boolean updateAll(DynamicObject jobScm, DynamicObjectCollection seqScms, DynamicObjectCollection familyScms,
                      DynamicObjectCollection classScms);
}
