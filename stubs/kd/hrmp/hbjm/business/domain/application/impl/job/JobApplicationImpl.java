// Job-management module stand-in (kd.hrmp.hbjm): each boid's stored versions, newest (by bsed) first, each with its change event (the
// version's "changeevent" reference).
package kd.hrmp.hbjm.business.domain.application.impl.job;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbjm.business.domain.application.job.IJobApplication;
import kd.hrmp.hbjm.business.model.JobChangeInfoModel;

public class JobApplicationImpl implements IJobApplication {

    @Override
    public Map<Long, List<JobChangeInfoModel>> getAllChangeInfoByBoids(Set<Long> boids) {
        Map<Long, List<JobChangeInfoModel>> result = new HashMap<>();
        for (DynamicObject job : Host.query("hbjm_jobhr", new QFilter("boid", "in", boids))) {
            JobChangeInfoModel model = new JobChangeInfoModel();
            model.setDataId(job.getLong("id"));
            model.setJobHis(job);
            model.setEventDetail(job.getDynamicObject("changeevent"));
            result.computeIfAbsent(job.getLong("boid"), boid -> new ArrayList<>()).add(model);
        }
        Comparator<JobChangeInfoModel> byBsed = Comparator.comparing(m -> m.getJobHis().getDate("bsed"),
            Comparator.nullsFirst(Comparator.<Date>naturalOrder()));
        result.values().forEach(list -> list.sort(byBsed.reversed()));
        return result;
    }
}
