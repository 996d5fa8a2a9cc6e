// Job-management module stand-in (kd.hrmp.hbjm): the ids a timeline node carries.
package kd.hrmp.hbjm.common.model;

public class JobBillTimelineCustomJson {

    private String currentBillId;
    private String preBillId;
    private Long changereasonId;
    private Long changetypeId;

    public String getCurrentBillId() {
        return currentBillId;
    }

    public void setCurrentBillId(String currentBillId) {
        this.currentBillId = currentBillId;
    }

    public String getPreBillId() {
        return preBillId;
    }

    public void setPreBillId(String preBillId) {
        this.preBillId = preBillId;
    }

    public Long getChangereasonId() {
        return changereasonId;
    }

    public void setChangereasonId(Long changereasonId) {
        this.changereasonId = changereasonId;
    }

    public Long getChangetypeId() {
        return changetypeId;
    }

    public void setChangetypeId(Long changetypeId) {
        this.changetypeId = changetypeId;
    }
}
