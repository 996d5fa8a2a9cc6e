/*
 * Looks up one job class's range row in a job scheme through the repository, wrapping the single
 * class id in a list.
 */
package kd.hr.hjm.business.jobscm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbjm.business.domain.repository.JobClassScmRepository;

import java.util.Collections;

/**
 * 职位类范围服务
 */
public class JobClassScmServiceHelper {

    /**
     * 查询职位体系中职位类的范围行
     *
     * @param jobClassId 职位类ID
     * @param jobScmId   职位体系ID
     * @return 范围行，未找到时为null
     */
    public static DynamicObject getJobClassByJobClass(long jobClassId, long jobScmId) {
        DynamicObject[] rows = JobClassScmRepository.getInstance().queryJobClassScm(jobScmId, Collections.singletonList(jobClassId));
        // When several rows match, only the first is returned; no match gives null.
        return rows.length == 0 ? null : rows[0];
    }
}
