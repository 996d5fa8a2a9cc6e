/*
 * Drives a list of job change records. It limits the list to non-current versions, and when a
 * row's hyperlink is clicked it opens that job's form in view mode. setFilter runs when the list
 * builds its query: it retargets permission filters and then appends a version filter.
 * billListHyperLinkClick replaces the default hyperlink action with a lookup of the focused row's
 * job.
 */
package kd.hr.hjm.formplugin.web.job;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hrmp.hbjm.business.domain.repository.JobRepository;

/**
 * 描述:职位变动记录列表
 */
public class JobChangeRecordListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Inside each ctrlstrategy permission filter, every OR-joined nested condition on id is
        // rewritten to test boid, so the permission check matches on the record's boid instead of
        // its own id.
        setFilterEvent.getQFilters().forEach(filter -> {
            // 处理权限引入字段
            if ("ctrlstrategy".equals(filter.getProperty())) {
                filter.getNests(true).forEach(nest -> {
                    if ("OR".equals(nest.getOp()) && "id".equals(nest.getFilter().getProperty())) {
                        nest.getFilter().__setProperty("boid");
                    }
                });
            }
        });
        // 排除数据状态为-1、-4的数据，只取非当前版本
        QFilter versionFilter = new QFilter("datastatus", "not in", new String[]{"-1", "-4"});
        versionFilter.and(new QFilter("iscurrentversion", "=", "0"));
        setFilterEvent.getQFilters().add(versionFilter);
    }

    /**
     * 打开职位信息界面
     *
     * @param args
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default link handling is cancelled. The focused row's primary key is cast to Long
        // for the lookup, so a key of any other type would throw here.
        args.setCancel(true);
        BillList list = (BillList)args.getHyperLinkClickEvent().getSource();
        Object primaryKeyValue = list.getFocusRowPkId();
        DynamicObject job = JobRepository.getInstance().findById((Long)primaryKeyValue);
        if (job != null) {
            IListView listview = (IListView)this.getView();
            BillShowParameter showParameter = new BillShowParameter();
            // The page id is set only when a main view exists; otherwise this code leaves it
            // unset.
            if (this.getView().getMainView() != null) {
                showParameter.setPageId(String.valueOf(primaryKeyValue) + '_' + this.getView().getMainView().getPageId());
            }
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setFormId("hjm_jobhr");
            showParameter.setPkId(listview.getFocusRowPkId());
            showParameter.setCaption(ResManager.loadKDString("职位 - ", "JobListPlugin_1", "odc-hjm-formplugin").concat(job.getString("name")));
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam("pageStatus", "view");
            showParameter.setCustomParam("currentObjectPKId", String.valueOf(listview.getFocusRowPkId()));
            this.getView().showForm(showParameter);
        } else {
            // Reached when the lookup finds no job for the focused key.
            this.getView().showErrorNotification(ResManager.loadKDString("数据已被删除，请检查。", "JobListPlugin_0", "odc-hjm-formplugin"));
        }
    }
}
