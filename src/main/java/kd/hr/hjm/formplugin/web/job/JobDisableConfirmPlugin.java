/*
 * Backs a confirmation dialog for disabling a job. It limits the change-description picker and, on
 * confirm, sends the entered values back to the form that opened it. registerListener attaches
 * this class to the changedesc field, so beforeF7Select runs before that picker opens. On the
 * confirm operation, afterDoOperation packs the disable date and both change descriptions into a
 * JobDisableModel, returns it to the parent and closes the dialog.
 */
package kd.hr.hjm.formplugin.web.job;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hbjm.business.utils.model.JobDisableModel;

/**
 * 描述：<br/>
 * 停用职位信息确认页面
 */
public class JobDisableConfirmPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final String CHANGEDESC_COL = "changedesc";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 变更说明
        BasedataEdit changedesc = this.getView().getControl(CHANGEDESC_COL);
        changedesc.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "confirm")) {
            DynamicObject dyna = getModel().getDataEntity();
            // 选择后的变更描述1
            JobDisableModel model = new JobDisableModel();
            model.setHisDisableDate(dyna.getDate("disabledate"));
            model.setChangedesc(dyna.getDynamicObject("changedesc"));
            model.setChangedesc2(dyna.getLocaleString("changedesc2"));
            // 关闭当前界面并回传数据
            this.getView().returnDataToParent(model);
            this.getView().close();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        QFilter qFilter = null;
        // 如果是变更说明
        if (HRStringUtils.equals(fieldKey, CHANGEDESC_COL)) {
            // 变更类型为停用
            qFilter = new QFilter("changetype.fbasedataid.id", "=", 1030L);
            qFilter.or(new QFilter("changetype.fbasedataid", "=", null));
        }
        // For any field other than changedesc, qFilter is still null and is passed to the list
        // filter as null.
        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qFilter);
    }
}
