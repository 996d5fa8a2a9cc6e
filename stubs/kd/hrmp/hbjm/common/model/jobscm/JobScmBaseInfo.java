// Job-management module stand-in (kd.hrmp.hbjm): a job scheme's base info, as the wizard caches it.
package kd.hrmp.hbjm.common.model.jobscm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class JobScmBaseInfo {

    private Long id;
    private String number;
    private OrmLocaleValue name;
    private Long createorg;
    private Long jobgradescm;
    private Long joblevelscm;
    private String ctrlstrategy;
    private OrmLocaleValue description;

    public JobScmBaseInfo() {
    }

    public JobScmBaseInfo(DynamicObject jobScm) {
        id = jobScm.getLong("id");
        number = jobScm.getString("number");
        name = jobScm.getLocaleString("name");
        createorg = jobScm.getLong("createorg_id");
        jobgradescm = jobScm.getLong("jobgradescm_id");
        joblevelscm = jobScm.getLong("joblevelscm_id");
        ctrlstrategy = jobScm.getString("ctrlstrategy");
        description = jobScm.getLocaleString("description");
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public OrmLocaleValue getName() {
        return name;
    }

    public void setName(OrmLocaleValue name) {
        this.name = name;
    }

    public Long getCreateorg() {
        return createorg;
    }

    public void setCreateorg(Long createorg) {
        this.createorg = createorg;
    }

    public Long getJobgradescm() {
        return jobgradescm;
    }

    public void setJobgradescm(Long jobgradescm) {
        this.jobgradescm = jobgradescm;
    }

    public Long getJoblevelscm() {
        return joblevelscm;
    }

    public void setJoblevelscm(Long joblevelscm) {
        this.joblevelscm = joblevelscm;
    }

    public String getCtrlstrategy() {
        return ctrlstrategy;
    }

    public void setCtrlstrategy(String ctrlstrategy) {
        this.ctrlstrategy = ctrlstrategy;
    }

    public OrmLocaleValue getDescription() {
        return description;
    }

    public void setDescription(OrmLocaleValue description) {
        this.description = description;
    }
}
