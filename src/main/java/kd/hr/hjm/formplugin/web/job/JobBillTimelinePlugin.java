/*
 * Builds the data for a timeline custom control on a job form, and opens a read-only job form when
 * a timeline node is clicked. After data binding, unless the cached pageStatus is edit or addnew,
 * it loads the change records for the form's boid and turns each one into a node with time, name,
 * operator, change reason and change type. It then hands the node list to the control along with
 * an event name. The eventName field is shared state: it starts as init and becomes update after a
 * dochange operation, or when the cached lastButton is a confirm-change key. Clicking a node
 * raises a showdetail custom event whose JSON argument carries the job id used to open the view
 * form.
 */
package kd.hr.hjm.formplugin.web.job;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hbjm.business.domain.application.impl.job.JobApplicationImpl;
import kd.hrmp.hbjm.business.domain.application.job.IJobApplication;
import kd.hrmp.hbjm.business.domain.repository.JobRepository;
import kd.hrmp.hbjm.business.model.JobChangeInfoModel;
import kd.hrmp.hbjm.common.model.JobBillTimeline;
import kd.hrmp.hbjm.common.model.JobBillTimelineCustomJson;
import kd.hrmp.hbjm.common.model.JobBillTimelineResult;

/**
* @Title: JobBillTimelinePlugin
* @Description:职务时间线区域表单插件
*/
public class JobBillTimelinePlugin extends HRDataBaseEdit {
    private static final Log logger = LogFactory.getLog(JobBillTimelinePlugin.class);
    /**
     * Sent to the control on every binding. Once beforeDoOperation or afterBindData switches it to
     * update, nothing in this class sets it back to init for the life of the plugin instance.
     */
    private String eventName = "init";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String pageStatus = this.getPageCache().get("pageStatus");
        // Edit and add-new pages skip the timeline entirely, so nothing is sent to the control. A
        // missing pageStatus does not match either key, so the timeline is still built.
        if (HRStringUtils.equals("edit", pageStatus) || HRStringUtils.equals("addnew", pageStatus)) {
            return;
        }
        // 获取时间线区域自定义控件
        CustomControl customcontrol = this.getView().getControl("customcontrolap");

        Long boid = getModel().getDataEntity().getLong("boid");
        IJobApplication jobApplication = new JobApplicationImpl();
        // The query is made with a one-element set, and the result map is keyed by boid, so only
        // this form's entry is read below.
        Map<Long, List<JobChangeInfoModel>> result = jobApplication.getAllChangeInfoByBoids(Sets.newHashSet(boid));
        List<JobBillTimeline> timelineList = new ArrayList<>();
        // When the result is empty, timelineList stays an empty list and the control still
        // receives a result with no nodes.
        if (!ObjectUtils.isEmpty(result)) {
            // 时间线数据项
            List<JobChangeInfoModel> infos = result.get(boid);
            timelineList = getJobBillTimelines(infos);
        }
        // 如果是不需要审核，直接确认，默认evenName为update,其他为init
        String lastButton = this.getPageCache().get("lastButton");
        // Either confirm key makes this binding an update even if no dochange operation ran in
        // this instance.
        if ("confirmchangenoaudit".equals(lastButton)
            || "confirmchange".equals(lastButton)) {
            eventName = "update";
        }
        JobBillTimelineResult jobBillTimelineResult = new JobBillTimelineResult(eventName, 1, timelineList);
        // 绑定数据
        if (customcontrol != null) {
            customcontrol.setData(jobBillTimelineResult);
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs eventArgs) {
        super.beforeDoOperation(eventArgs);
        FormOperate formOperate = (FormOperate)eventArgs.getSource();
        // Only the dochange operation switches the next binding to update; other operations leave
        // eventName as it is.
        if (StringUtils.equals("dochange", formOperate.getOperateKey())) {
            eventName = "update";
        }
    }

    @Override
    public void customEvent(CustomEventArgs eventArgs) {
        String key = eventArgs.getEventName();
        String args = eventArgs.getEventArgs();
        // Only showdetail is handled and other custom events are ignored. An IOException from
        // opening the detail form is logged and not rethrown.
        switch (key) {
            // 打开时间线节点
           case "showdetail":
                try {
                    openJobHisDiff(args);
                } catch (IOException e) {
                    logger.error("", e);
                }
                break;
        }
    }

    /**
     * 打开职务差异界面
     *
     * @param args
     * @throws IOException
     */
    private void openJobHisDiff(String args) throws IOException {
        // args is the customJson that getJobBillTimelines built for the clicked node, so
        // currentBillId is the id of that historical job record.
        JobBillTimelineCustomJson jobBillTimelineCustomJson = (JobBillTimelineCustomJson)HRJSONUtils.cast(args, JobBillTimelineCustomJson.class);
        // 参数组织
        BillShowParameter formShowParameter = new BillShowParameter();
        IFormView formView = this.getView();
        // The page id joins the bill id with the main view's page id, or with this view's page id
        // when there is no main view. For example, bill 123 under page abc gives 123_abc.
        formShowParameter.setPageId(jobBillTimelineCustomJson.getCurrentBillId() + '_'
            + (formView.getMainView() == null ? formView.getPageId() : formView.getMainView().getPageId()));
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setBillStatus(BillOperationStatus.VIEW);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId("hjm_jobhr");
        formShowParameter.setPkId(jobBillTimelineCustomJson.getCurrentBillId());
        // The job is read again here only to build the caption, which is the localized prefix
        // followed by the job's name.
        DynamicObject job = JobRepository.getInstance().findById(Long.valueOf(jobBillTimelineCustomJson.getCurrentBillId()));
        formShowParameter.setCaption(ResManager.loadKDString("职位 - ", "JobListPlugin_1", "odc-hjm-formplugin").concat(job.getString("name")));
        formShowParameter.setCloseCallBack(new CloseCallBack(this, OperationStatus.EDIT.name()));
        // 是历史查看的标识
        formShowParameter.setCustomParam("isHisView", Boolean.TRUE);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 得到时间线节点
     *
     * @param models
     * @return
     */
    private List<JobBillTimeline> getJobBillTimelines(List<JobChangeInfoModel> models) {
        // Converts the change records, in the order given, into nodes. Each node's preBillId is
        // the data id of the next record, so the last node has none. For example, with records A,
        // B and C, A points to B, B points to C, and C gets no preBillId.
        List<JobBillTimeline> timelineList = new ArrayList<>(models.size());
        for (int i = 0; i < models.size(); i++) {
            JobChangeInfoModel model = models.get(i);
            DynamicObject job = model.getJobHis();
            JobBillTimeline jobBillTimeline = new JobBillTimeline();
            Date bsed = job.getDate("bsed");
            // A record without bsed produces a node with no time. Otherwise the date is formatted
            // using the entity type name and the bsed field key.
            if(bsed != null){
                jobBillTimeline.setTime(HRInteDateTimeUtil.formatDate(job.getDataEntityType().getName(), "bsed", bsed));
            }
            jobBillTimeline.setName(job.getString("name"));
            String operator = job.getString("modifier.name");
            // A dash is shown when the modifier's name is null.
            jobBillTimeline.setOperator(operator == null ? "-" : operator);
            JobBillTimelineCustomJson jobBillTimelineCustomJson = new JobBillTimelineCustomJson();
            jobBillTimelineCustomJson.setCurrentBillId(job.getString("id"));
            DynamicObject event = model.getEventDetail();
            // Reason and type ids go into customJson, which comes back in showdetail. Their names
            // go onto the visible node. If either object is empty, both its id and its name stay
            // unset.
            if (!ObjectUtils.isEmpty(event)) {
                DynamicObject changereason = event.getDynamicObject("changereason");
                if (!ObjectUtils.isEmpty(changereason)) {
                    jobBillTimelineCustomJson.setChangereasonId(changereason.getLong("id"));
                    jobBillTimeline.setChangeReason(changereason.getString("name"));
                }

                DynamicObject changetype = event.getDynamicObject("changetype");
                if (!ObjectUtils.isEmpty(changetype)) {
                    jobBillTimelineCustomJson.setChangetypeId(changetype.getLong("id"));
                    jobBillTimeline.setChangeType(changetype.getString("name"));
                }
            }
            if (i + 1 < models.size()) {
                jobBillTimelineCustomJson.setPreBillId(String.valueOf(models.get(i + 1).getDataId()));
            }
            jobBillTimeline.setCustomJson(jobBillTimelineCustomJson);
            timelineList.add(jobBillTimeline);
        }
        return timelineList;
    }
}
