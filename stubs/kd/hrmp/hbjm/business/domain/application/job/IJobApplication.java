// Job-management module stand-in (kd.hrmp.hbjm): the history of jobs.
package kd.hrmp.hbjm.business.domain.application.job;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hrmp.hbjm.business.model.JobChangeInfoModel;

public interface IJobApplication {

    Map<Long, List<JobChangeInfoModel>> getAllChangeInfoByBoids(Set<Long> boids);
}
