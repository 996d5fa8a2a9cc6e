// Job-management module stand-in (kd.hrmp.hbjm): what the timeline control gets: the event name, a status and the nodes.
package kd.hrmp.hbjm.common.model;

import java.util.List;

public class JobBillTimelineResult {

    private final String eventName;
    private final int status;
    private final List<JobBillTimeline> data;

    public JobBillTimelineResult(String eventName, int status, List<JobBillTimeline> data) {
        this.eventName = eventName;
        this.status = status;
        this.data = data;
    }

    public String getEventName() {
        return eventName;
    }

    public int getStatus() {
        return status;
    }

    public List<JobBillTimeline> getData() {
        return data;
    }
}
