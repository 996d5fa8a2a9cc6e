// Job-management module stand-in (kd.hrmp.hbjm): what the disable-confirm dialog returns.
package kd.hrmp.hbjm.business.utils.model;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class JobDisableModel {

    private Date hisDisableDate;
    private DynamicObject changedesc;
    private OrmLocaleValue changedesc2;

    public Date getHisDisableDate() {
        return hisDisableDate;
    }

    public void setHisDisableDate(Date hisDisableDate) {
        this.hisDisableDate = hisDisableDate;
    }

    public DynamicObject getChangedesc() {
        return changedesc;
    }

    public void setChangedesc(DynamicObject changedesc) {
        this.changedesc = changedesc;
    }

    public OrmLocaleValue getChangedesc2() {
        return changedesc2;
    }

    public void setChangedesc2(OrmLocaleValue changedesc2) {
        this.changedesc2 = changedesc2;
    }
}
