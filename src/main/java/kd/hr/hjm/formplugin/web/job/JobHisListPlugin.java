/*
 * Backs a list of historical job versions. The list stays empty until the user enters a query date
 * and at least one use organisation and then presses the query button. setFilter reads those two
 * header fields from the model each time it runs. click refreshes the list on query, so the filter
 * uses the current values. Hyperlink clicks open the focused job in a new main tab in view mode,
 * or show an error if the record no longer exists.
 */
package kd.hr.hjm.formplugin.web.job;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hrmp.hbjm.business.domain.repository.JobRepository;
import kd.hrmp.hbjm.common.util.QFilterHelper;

/**
 * 描述：<br/>
 * 历史职位维护
 */
public class JobHisListPlugin extends HRDataBaseList {

    public void addItemClickListeners(String... itemKeys) {
        super.addItemClickListeners(itemKeys);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control)evt.getSource()).getKey();
        if ("query".equals(key)) {
            ListView view = (ListView)this.getView();
            // The refresh reloads the list, so the date and organisations entered since the last
            // load take effect.
            view.refresh();
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering query here is what makes click receive the query button.
        addClickListeners("query");
    }

    /**
     * 打开职位信息界面
     *
     * @param args
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
        BillList list = (BillList)args.getHyperLinkClickEvent().getSource();
        Object primaryKeyValue = list.getFocusRowPkId();
        // The focused row's primary key must be a Long, or the cast fails. A null result means the
        // record is gone.
        DynamicObject job = JobRepository.getInstance().findById((Long)primaryKeyValue);
        if (job != null) {
            IListView listview = (IListView)this.getView();
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setFormId("hjm_jobhr");
            showParameter.setPkId(listview.getFocusRowPkId());
            showParameter.setCaption(ResManager.loadKDString("职位 - ", "JobListPlugin_1", "odc-hjm-formplugin").concat(job.getString("name")));
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam("currentObjectPKId", String.valueOf(listview.getFocusRowPkId()));
            showParameter.setCustomParam("pageStatus", "view");
            this.getView().showForm(showParameter);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已被删除，请检查。", "JobListPlugin_0", "odc-hjm-formplugin"));
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Date bsed = (Date)getModel().getValue("bsed");

        DynamicObjectCollection useorgs = (DynamicObjectCollection)getModel().getValue("useorg");

        // Both a date and a non-empty organisation set are needed. Without them, the else branch
        // hides every row.
        if (bsed != null && useorgs.size() != 0) {

            // 生效日期<=查询日期 and 失效日期>=查询日期 and 使用组织匹配 and 数据状态in(1,2) and 启用 and 历史版本
            QFilter filter = new QFilter("bsed", "<=", bsed);
            filter.and(new QFilter("bsled", ">=", bsed));

            QFilter orgFilter = null;
            // Each selected organisation adds an OR branch, so a version used by any chosen
            // organisation passes. The OR group is then ANDed with the date window. Each entry is
            // a row whose fbasedataid holds the organisation.
            for (DynamicObject org : useorgs) {
                long orgId = org.getDynamicObject("fbasedataid").getLong("id");
                if (orgFilter == null) {
                    orgFilter = new QFilter("useorg", "=", orgId);
                } else {
                    orgFilter.or(new QFilter("useorg", "=", orgId));
                }
            }
            filter.and(orgFilter);
            filter.and(new QFilter("datastatus", "in", new String[] {"1", "2"}));
            filter.and(new QFilter("enable", "=", "1"));
            filter.and(QFilterHelper.getIsHisVersionQFilter());

            setFilterEvent.addCustomQFilter(filter);

            // Rows are sorted by job scheme, sequence, family and class, then by number.
            String commonOrderBy = "jobscm,jobseq,jobfamily,jobclass,number";
            setFilterEvent.setOrderBy(commonOrderBy);

        } else {
            // 1 != 1 never holds, so the list returns no rows.
            setFilterEvent.addCustomQFilter(new QFilter("1", "!=", 1));// 默认列表不显示数据

        }
    }
}
