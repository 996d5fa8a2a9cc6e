// Job-management module stand-in (kd.hrmp.hbjm): a node of a job's version timeline.
package kd.hrmp.hbjm.common.model;

public class JobBillTimeline {

    private String time;
    private String name;
    private String operator;
    private String changeReason;
    private String changeType;
    private JobBillTimelineCustomJson customJson;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getChangeReason() {
        return changeReason;
    }

    public void setChangeReason(String changeReason) {
        this.changeReason = changeReason;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public JobBillTimelineCustomJson getCustomJson() {
        return customJson;
    }

    public void setCustomJson(JobBillTimelineCustomJson customJson) {
        this.customJson = customJson;
    }
}
