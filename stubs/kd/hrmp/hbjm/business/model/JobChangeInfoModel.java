// Job-management module stand-in (kd.hrmp.hbjm): a job version with its change event.
package kd.hrmp.hbjm.business.model;

import kd.bos.dataentity.entity.DynamicObject;

public class JobChangeInfoModel {

    private Long dataId;
    private DynamicObject jobHis;
    private DynamicObject eventDetail;

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public DynamicObject getJobHis() {
        return jobHis;
    }

    public void setJobHis(DynamicObject jobHis) {
        this.jobHis = jobHis;
    }

    public DynamicObject getEventDetail() {
        return eventDetail;
    }

    public void setEventDetail(DynamicObject eventDetail) {
        this.eventDetail = eventDetail;
    }
}
