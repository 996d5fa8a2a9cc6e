/*
 * Edits one job scm base record together with its sequence, family and class scope grids, and
 * persists them when the dialog saves. When the custom param "pkId" is present, the stored record
 * is loaded into the model and its base info is cached as JSON in the page cache. Otherwise,
 * createOrg is copied from the parent page's cache. The page-cache key "jobScmOper" ("save" or
 * "update") decides whether save() builds a fresh record or overwrites the stored one. save() then
 * turns the three grids into scope collections keyed by the main id, calls JobScmServiceImpl,
 * returns the boolean outcome to the parent and refreshes it.
 */
package kd.hr.hjm.formplugin.web.jobscm;

import java.text.MessageFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hrmp.hbjm.business.domain.repository.JobScmRepository;
import kd.hrmp.hbjm.business.domain.service.JobScmService;
import kd.hrmp.hbjm.business.domain.service.impl.JobScmServiceImpl;
import kd.hrmp.hbjm.common.model.jobscm.JobScmBaseInfo;

/**
 * 职位归属类型基础信息表单插件
 */
public class JobScmBaseInfoPlugin extends HRCoreBaseBillEdit {

    private static final Log logger = LogFactory.getLog(JobScmBaseInfoPlugin.class);
    /**
     * Zero means no record id was passed. initialize() replaces it with "pkId", and
     * afterCreateNewData() tests it to choose between loading an existing record and preparing a
     * new one.
     */
    private Long jobScmId = 0L;

    @Override
    public void initialize() {
        super.initialize();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The param is cast to Long, so a value of another type would throw ClassCastException
        // here. A missing param leaves the field at 0.
        Long jobScmId = (Long) formShowParameter.getCustomParam("pkId");
        if (jobScmId != null) {
            this.jobScmId = jobScmId;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Reads "pkId" straight from the params rather than the field, and returns early when it
        // is absent, so new records skip the button check.
        Object pkId = this.getView().getFormShowParameter().getCustomParams().get("pkId");
        if (Objects.isNull(pkId)) {
            return;
        }
        DynamicObject jobScmDyn = JobScmRepository.getInstance().queryBaseInfoById((Long) pkId);
        // With audit enabled for hbjm_jobscmhr, any status other than "A" hides "btnupdate". For
        // example, audit on with status "C" hides it, while with audit off the button stays
        // visible whatever the status.
        if (HRBaseDataConfigUtil.getAudit("hbjm_jobscmhr") && !HRStringUtils.equals("A", jobScmDyn.getString("status"))) {
            getView().setVisible(Boolean.FALSE, "btnupdate");
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        if (jobScmId != 0L) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobscmhr");
            // The empty object serves only to supply the entity type that loadSingleFromCache
            // needs to load the record by id.
            DynamicObject jobScmDB = serviceHelper.generateEmptyDynamicObject();
            jobScmDB = BusinessDataServiceHelper.loadSingleFromCache(jobScmId, jobScmDB.getDynamicObjectType());
            transToView(jobScmDB);
            JobScmBaseInfo jobScm = new JobScmBaseInfo(jobScmDB);
            // save() later deserializes "jobScmBaseInfo" from this key. The number and name are
            // cached as separate JSON strings.
            getPageCache().put("jobScmBaseInfo", SerializationUtils.toJsonString(jobScm));
            getPageCache().put("jobScmNumberCache",SerializationUtils.toJsonString(jobScm.getNumber()));
            getPageCache().put("jobScmNameCache",SerializationUtils.toJsonString(jobScm.getName()));
        } else {
            // The parent is fetched without plugins. Its createOrg is applied only when the cached
            // operation is "save", and the control strategy is derived for that org.
            IFormView parentView = getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            if (parentView!=null && "save".equals(getPageCache().get("jobScmOper"))) {
                IPageCache pageCache = parentView.getService(IPageCache.class);
                // The parent stores createOrg as JSON under "createOrg", so it is deserialized
                // back to Long.
                Long createOrg = SerializationUtils.fromJsonString(pageCache.get("createOrg"), Long.class);
                String ctrlstrategy = BaseDataServiceHelper.getBdCtrlStrgy("hbjm_jobscmhr", String.valueOf(createOrg));
                getModel().setValue("createorg", createOrg);
                getModel().setValue("ctrlstrategy", ctrlstrategy);
            }
        }
    }

    /**
     * 属性变化处理
     *
     * @param args 属性改变事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldKey = args.getProperty().getName();
        // Only in update mode is a change to the grade or level scope field flagged in the page
        // cache; edits in any other mode leave no mark.
        if ("update".equals(getPageCache().get("jobScmOper"))) {
            if (HRStringUtils.equals("jobgradescm", fieldKey)) {
                getPageCache().put("jobgradescmChangeStatus", "changed");
            } else if (HRStringUtils.equals("joblevelscm", fieldKey)) {
                getPageCache().put("joblevelscmChangeStatus", "changed");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        switch (formOperate.getOperateKey()) {
            case "save_donothing":
                // In update mode, when "jobGradeOrLevelIsChanged" is "true", the operation is
                // cancelled and an OK/Cancel confirm is shown with callback id "continue_save".
                // confirmCallBack() then performs the save if the user agrees.
                if ("update".equals(getPageCache().get("jobScmOper")) && "true".equals(getPageCache().get("jobGradeOrLevelIsChanged"))) {
                    args.setCancel(true);
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_save",this);
                    String msg = MessageFormat.format(ResManager.loadKDString("职位类的职级范围或职等范围已经发生变更，请及时更新职位的职级范围和职等范围。",
                            "JobScmBaseInfoPlugin_1", "odc-hjm-formplugin"), System.lineSeparator());
                    getView().showConfirm(msg, MessageBoxOptions.OKCancel, ConfirmTypes.Save, confirmCallBacks);
                }
                break;
        }
    }

    /**
     * 操作完成后事件方法
     *
     * @param args 操作后事件对象
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        switch (formOperate.getOperateKey()) {
            case "save_donothing":
                // Persists the record after save_donothing runs; the outcome reaches the parent
                // through save().
                save();
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        // Only the "continue_save" callback with a Yes result saves and then closes the dialog.
        // Any other result leaves the form open and unsaved.
        if ("continue_save".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
            save();
            this.getView().close();
        }
    }

    /**
     * 保存职位归属类型及其分录数据
     */
    public void save() {
        JobScmServiceImpl impl = new JobScmServiceImpl();
        // Stays false when no branch below runs, and that false is what the parent receives.
        boolean result = false;
        JobScmBaseInfo jobScmBaseInfo = SerializationUtils.fromJsonString(getPageCache().get("jobScmBaseInfo"), JobScmBaseInfo.class);
        // 构造主表动态对象
        DynamicObject jobScm = null;
        // Any value of "jobScmOper" other than "save" or "update", including none, leaves jobScm
        // null. The method then reports false without persisting anything.
        if ("save".equals(getPageCache().get("jobScmOper"))) {
            jobScm = buildJobScmDynOnSave(jobScmBaseInfo);
        } else if ("update".equals(getPageCache().get("jobScmOper"))) {
            jobScm = buildJobScmDynOnUpdate(jobScmBaseInfo);
        }
        if (jobScm == null) {
            getView().returnDataToParent(result);
            return;
        }
        // 构造序列范围集合
        DynamicObjectCollection jobSeqScmCollection = buildSeqScmCollection(jobScm.getLong("id"));
        // 构造职类范围集合
        DynamicObjectCollection jobFamilyScmCollection = buildFamilyScmCollection(jobScm.getLong("id"));
        // 构造职位类范围集合
        DynamicObjectCollection jobClassScmCollection = buildClassScmCollection(jobScm.getLong("id"));

        // The operation is read again from the cache and matches the branch taken above, so a
        // built record is always sent to the matching service call.
        if ("save".equals(getPageCache().get("jobScmOper"))) {
            result = impl.saveAll(jobScm, jobSeqScmCollection, jobFamilyScmCollection, jobClassScmCollection);
        } else if ("update".equals(getPageCache().get("jobScmOper"))) {
            result = impl.updateAll(jobScm, jobSeqScmCollection, jobFamilyScmCollection, jobClassScmCollection);
        }
        getView().returnDataToParent(result);
        //刷新主界面
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            parentView.invokeOperation("refresh");
        }
    }

    /**
     * Copies seven stored fields into the model. The number is read as a string and the others as
     * raw values, such as referenced objects.
     */
    private void transToView(DynamicObject jobScmDB) {
        getModel().setValue("number", jobScmDB.getString("number"));
        getModel().setValue("name", jobScmDB.get("name"));
        getModel().setValue("createorg", jobScmDB.get("createorg"));
        getModel().setValue("jobgradescm", jobScmDB.get("jobgradescm"));
        getModel().setValue("joblevelscm", jobScmDB.get("joblevelscm"));
        getModel().setValue("ctrlstrategy", jobScmDB.get("ctrlstrategy"));
        getModel().setValue("description", jobScmDB.get("description"));
    }

    /**
     * The newly generated id is used both as "id" and as "masterid", and the create org is also
     * written to "useorg" and "org". Status is "C" when audit is off and "A" when it is on, so
     * afterBindData keeps "btnupdate" visible for new audited records.
     */
    private DynamicObject buildJobScmDynOnSave(JobScmBaseInfo jobScmBaseInfo) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobscmhr");
        DynamicObject jobScmDy = serviceHelper.generateEmptyDynamicObject();
        Long id = ORM.create().genLongId("hbjm_jobscmhr");

        jobScmDy.set("id", id);
        jobScmDy.set("createorg", jobScmBaseInfo.getCreateorg());
        jobScmDy.set("useorg", jobScmBaseInfo.getCreateorg());
        jobScmDy.set("org", jobScmBaseInfo.getCreateorg());
        jobScmDy.set("number", jobScmBaseInfo.getNumber());
        jobScmDy.set("name", jobScmBaseInfo.getName());
        jobScmDy.set("jobgradescm", jobScmBaseInfo.getJobgradescm());
        jobScmDy.set("joblevelscm", jobScmBaseInfo.getJoblevelscm());
        jobScmDy.set("ctrlstrategy", jobScmBaseInfo.getCtrlstrategy());
        jobScmDy.set("description", jobScmBaseInfo.getDescription());
        // 主表主键
        jobScmDy.set("masterid", id);
        // New records start enabled, and every scope row built below is enabled as well.
        jobScmDy.set("enable", "1");
        boolean isAudit = HRBaseDataConfigUtil.getAudit("hbjm_jobscmhr");
        if (!isAudit) {
            jobScmDy.set("status", "C");
        } else {
            jobScmDy.set("status", "A");
        }
        // The creator and create time come from the current request user and the current clock.
        Long userId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        jobScmDy.set("creator", userId);
        jobScmDy.set("createtime", date);
        return jobScmDy;
    }

    /**
     * Loads the stored record by the cached id and overwrites only the editable fields plus the
     * modifier and modify time. The id, masterid, status, useorg, org and enable flag keep their
     * stored values.
     */
    private DynamicObject buildJobScmDynOnUpdate(JobScmBaseInfo jobScmBaseInfo) {
        DynamicObject jobScmDy = JobScmRepository.getInstance().queryBaseInfoById(jobScmBaseInfo.getId());
        jobScmDy.set("createorg", jobScmBaseInfo.getCreateorg());
        jobScmDy.set("number", jobScmBaseInfo.getNumber());
        jobScmDy.set("name", jobScmBaseInfo.getName());
        jobScmDy.set("jobgradescm", jobScmBaseInfo.getJobgradescm());
        jobScmDy.set("joblevelscm", jobScmBaseInfo.getJoblevelscm());
        jobScmDy.set("ctrlstrategy", jobScmBaseInfo.getCtrlstrategy());
        jobScmDy.set("description", jobScmBaseInfo.getDescription());
        Long userId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        jobScmDy.set("modifier", userId);
        jobScmDy.set("modifytime", date);
        return jobScmDy;
    }

    /**
     * Builds one hbjm_jobseqscm object per row of "seqentryentity" in grid order, each with a
     * freshly generated id, even when updating. An empty grid yields an empty collection.
     */
    private DynamicObjectCollection buildSeqScmCollection(Long jobScmId) {

        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hbjm_jobseqscm");
        return this.getModel().getDataEntity(true).getDynamicObjectCollection("seqentryentity").stream()
                .map(entrySeq -> {
                    DynamicObject jobSeqScmDy = new DynamicObject(dataEntityType);
                    Long id = ORM.create().genLongId("hbjm_jobseqscm");
                    jobSeqScmDy.set("id", id);
                    // Row fields are prefixed with "seq" in the grid but stored under the scope
                    // entity's plain names.
                    jobSeqScmDy.set("number", entrySeq.get("seqnumber"));
                    jobSeqScmDy.set("name", entrySeq.get("seqname"));
                    jobSeqScmDy.set("jobscm", jobScmId);
                    jobSeqScmDy.set("jobseq", entrySeq.get("jobseq"));
                    jobSeqScmDy.set("enable", "1");
                    return jobSeqScmDy;
                }).collect(Collectors.toCollection(DynamicObjectCollection::new));
    }

    /**
     * Builds one hbjm_jobfamilyscm object per row of "familyentryentity" with a fresh id. Each
     * carries the row's sequence, family and grade/level scope.
     */
    private DynamicObjectCollection buildFamilyScmCollection(Long jobScmId) {
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hbjm_jobfamilyscm");
        return this.getModel().getDataEntity(true).getDynamicObjectCollection("familyentryentity").stream()
                .map(entryFamily -> {
                    DynamicObject jobFamilyScmDy = new DynamicObject(dataEntityType);
                    Long id = ORM.create().genLongId("hbjm_jobfamilyscm");
                    jobFamilyScmDy.set("id", id);
                    jobFamilyScmDy.set("number", entryFamily.get("familynumber"));
                    jobFamilyScmDy.set("name", entryFamily.get("familyname"));
                    jobFamilyScmDy.set("jobscm", jobScmId);
                    // The row's "familyseq" is stored under the "jobseq" property of the family
                    // scope.
                    jobFamilyScmDy.set("jobseq", entryFamily.get("familyseq"));
                    jobFamilyScmDy.set("jobfamily", entryFamily.get("jobfamily"));
                    jobFamilyScmDy.set("jobgradescm", entryFamily.get("familygradescm"));
                    jobFamilyScmDy.set("joblevelscm", entryFamily.get("familylevelscm"));
                    jobFamilyScmDy.set("enable", "1");
                    return jobFamilyScmDy;
                }).collect(Collectors.toCollection(DynamicObjectCollection::new));
    }

    /**
     * Builds one hbjm_jobclassscm object per row of "classentryentity" with a fresh id. Each holds
     * the class, its family and the low/high grade and level bounds.
     */
    private DynamicObjectCollection buildClassScmCollection(Long jobScmId) {
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hbjm_jobclassscm");
        return this.getModel().getDataEntity(true).getDynamicObjectCollection("classentryentity").stream()
                .map(entryClass -> {
                    DynamicObject jobClassScmDy = new DynamicObject(dataEntityType);
                    Long id = ORM.create().genLongId("hbjm_jobclassscm");
                    jobClassScmDy.set("id", id);
                    jobClassScmDy.set("number", entryClass.get("classnumber"));
                    jobClassScmDy.set("name", entryClass.get("classname"));
                    jobClassScmDy.set("jobscm", jobScmId);
                    jobClassScmDy.set("jobclass", entryClass.get("jobclass"));
                    jobClassScmDy.set("jobfamily", entryClass.get("classfamily"));
                    // Each bound is copied as the row holds it; no ordering between the low and
                    // high values is checked here.
                    jobClassScmDy.set("lowjobgrade", entryClass.get("classgradelow"));
                    jobClassScmDy.set("highjobgrade", entryClass.get("classgradehigh"));
                    jobClassScmDy.set("lowjoblevel", entryClass.get("classlevellow"));
                    jobClassScmDy.set("highjoblevel", entryClass.get("classlevelhigh"));
                    jobClassScmDy.set("enable", "1");

                    return jobClassScmDy;
                }).collect(Collectors.toCollection(DynamicObjectCollection::new));
    }
}
