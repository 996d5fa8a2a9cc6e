/*
 * Drives a job scheme bill with two entry grids, a family grid and a class grid. Four toolbar
 * operations are caught in beforeDoOperation: two open an enabled-only lookup list of grade or
 * level schemes, and two open a grade or level range form for the selected class rows. Each window
 * is opened modally with a callback id, and closedCallBack routes on that id to write the result
 * into the selected rows. Changing a family's scheme, by lookup or by direct edit, clears the
 * grade or level range of every class row under that family. Both paths put a change flag in the
 * page cache and refresh the grids.
 */
package kd.hr.hjm.formplugin.web.jobscm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 职务方案表单插件
 *
 */
public class JobScmEntryPlugin extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(JobScmEntryPlugin.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Operations are matched by operate key after the base class has handled the event;
        // unknown keys fall through untouched.
        switch (formOperate.getOperateKey()) {
            case "setgradescm":
                openGradeScm();
                break;
            case "setlevelscm":
                openLevelScm();
                break;
            case "setgraderange":
                openGradeRange();
                break;
            case "setlevelrange":
                openLevelRange();
                break;
            default:
                break;
        }
    }

    /**
     * 打开职等方案
     */
    private void openGradeScm() {
        // A grade scheme is assigned to family rows, so the family grid's selection is checked;
        // with no row selected only a tip is shown and no list opens.
        int[] selectRowIndexes = this.getEntrySelectedRows("familyentryentity");
        if (selectRowIndexes.length < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要设置职等方案的职位族。", "JobScmEntryPlugin_0", "odc-hjm-formplugin"));
        } else {
            // The callback id passed here is the one closedCallBack switches on to store the
            // chosen scheme into the family rows.
            showbasedataf7("hbjm_jobgradescmhr", "hbp_hislistf7", "setGradeScmCallBack");
        }
    }

    /**
     * 打开职级方案
     */
    private void openLevelScm() {
        int[] selectRowIndexes = this.getEntrySelectedRows("familyentryentity");
        if (selectRowIndexes.length < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要设置职级方案的职位族。", "JobScmEntryPlugin_4", "odc-hjm-formplugin"));
        } else {
            showbasedataf7("hbjm_joblevelscmhr", "hbp_hislistf7", "setLevelScmCallBack");
        }
    }

    /**
     * 打开职等范围
     */
    private void openGradeRange() {
        // Ranges are set per class row, so the class grid's selection is checked here rather than
        // the family grid's.
        int[] selectRowIndexes = this.getEntrySelectedRows("classentryentity");
        if (selectRowIndexes.length < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要设置职等范围的职位类。", "JobScmEntryPlugin_5", "odc-hjm-formplugin"));
        } else {
            // The type string picks the grade branch in showRangeView and is also the custom-param
            // key that carries the scheme id to the range form.
            showRangeView("jobgradescm");
        }
    }

    /**
     * 打开职级范围
     */
    private void openLevelRange() {
        //获取选中行的集合
        int[] selectRowIndexes = this.getEntrySelectedRows("classentryentity");
        if (selectRowIndexes.length < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要设置职级范围的职位类。", "JobScmEntryPlugin_6", "odc-hjm-formplugin"));
        } else {
            showRangeView("joblevelscm");
        }
    }

    /**
     * 选择基础资料
     *
     * @param billFormId 基础资料标识
     * @param formId     列表页面标识
     * @param callBack   关闭回调标识
     */
    private void showbasedataf7(String billFormId, String formId, String callBack) {
        // Builds a lookup list over billFormId shown in the formId list page, sized 900 by 600
        // pixels.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(billFormId);
        showParameter.setFormId(formId);
        OpenStyle style = new OpenStyle();
        //Modal，模态 (禁止操作别的界面)
        style.setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("900px");
        styleCss.setHeight("600px");
        style.setInlineStyleCss(styleCss);
        showParameter.setOpenStyle(style);
        showParameter.setShowTitle(false);
        showParameter.setHasRight(true);
        // Lookup with single select means the returned collection holds one row, which is why
        // setGradeOrLevelScm reads only row 0.
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(false);
        showParameter.setCloseCallBack(new CloseCallBack(this, callBack));
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        //过滤条件：仅显示已启用的数据
        listFilterParameter.setFilter(new QFilter("enable", "=", "1"));
        showParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(showParameter);
    }

    /**
     * 打开职等、职级范围设置页面
     */
    private void showRangeView(String type) {
        //获取选中行的索引
        int[] selectrowindex = this.getEntrySelectedRows("classentryentity");
        // Family ids are kept as strings so they can be matched against getString("jobfamily_id")
        // on the family rows below.
        Set<String> familyIds = new HashSet<>(selectrowindex.length);
        //根据索引获取选中的行集合
        for (int index : selectrowindex) {
            DynamicObject jobclass = this.getModel().getEntryEntity("classentryentity").get(index);
            // Each selected class row's parent family id comes from its classfamily reference;
            // several classes of one family collapse to one entry in the set.
            String jobfamilyId = jobclass.getDynamicObject("classfamily").getString("id");
            familyIds.add(jobfamilyId);
        }
        //筛选出所选职位类对应的职位族
        List<DynamicObject> jobfamilys = this.getModel().getDataEntity(true).getDynamicObjectCollection("familyentryentity")
                .stream().filter(jobfamily -> familyIds.contains(jobfamily.getString("jobfamily_id")))
                .collect(Collectors.toList());
        // An empty list means none of the selected classes' families is present in the family
        // grid, which leads to the error log and tip at the end.
        if (!jobfamilys.isEmpty()) {
            FormShowParameter form = new FormShowParameter();
            //根据type选择职等/职级范围设置页面
            if ("jobgradescm".equals(type)) {
                //获取筛选出的职位族的职等方案id
                Set<Long> gradescmIds = jobfamilys.stream().map(jobfamily -> jobfamily.getLong("familygradescm_id"))
                        .collect(Collectors.toSet());
                // All families behind the selection must share one grade scheme: for example, ids
                // {5, 7} give size 2 and the tip, while {5, 5} collapse to {5} and pass.
                if (gradescmIds.size() != 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("所选职位类对应职位族的职等方案不一致，请重新选择。",
                            "JobScmEntryPlugin_7", "odc-hjm-formplugin"));
                    return;
                }
                // The set now holds exactly one id, so add(0L) fails only when that id is already
                // 0, meaning the families have no grade scheme yet; for {5} the add succeeds and
                // the check passes.
                if (!gradescmIds.add(0L)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先设置所选职位类对应职位族的职等方案。",
                            "JobScmEntryPlugin_9", "odc-hjm-formplugin"));
                    return;
                }
                // Any family in the list gives the same id after the two checks, so the first one
                // is used.
                Long jobgradescmId = jobfamilys.get(0).getLong("familygradescm_id");
                form.setCustomParam(type, jobgradescmId);
                form.setFormId("hjm_jobgraderange");
                form.setCloseCallBack(new CloseCallBack(this, "setGradeRangeCallBack"));
            } else if ("joblevelscm".equals(type)) {
                //获取筛选出的职位族的职级方案id
                Set<Long> levelscmIds = jobfamilys.stream().map(jobfamily -> jobfamily.getLong("familylevelscm_id"))
                        .collect(Collectors.toSet());
                // Same consistency rule as the grade branch, applied to the level scheme ids.
                if (levelscmIds.size() != 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("所选职位类对应职位族的职级方案不一致，请重新选择。",
                            "JobScmEntryPlugin_8", "odc-hjm-formplugin"));
                    return;
                }
                // Fails only when the single level scheme id is 0, that is, no level scheme has
                // been set.
                if (!levelscmIds.add(0L)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先设置所选职位类对应职位族的职级方案。",
                            "JobScmEntryPlugin_10", "odc-hjm-formplugin"));
                    return;
                }
                Long joblevelscmId = jobfamilys.get(0).getLong("familylevelscm_id");
                form.setCustomParam(type, joblevelscmId);
                form.setFormId("hjm_joblevelrange");
                form.setCloseCallBack(new CloseCallBack(this, "setLevelRangeCallBack"));
            }
            // The range form is opened modally, so its result comes back through closedCallBack
            // with the id set above.
            form.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(form);
        } else {
            //职位类的父级信息异常
            LOGGER.error("jobclassentry data not found jobfamily,please confrim that the data is complete.data index is {}",
                    selectrowindex);
            this.getView().showTipNotification(ResManager.loadKDString("未找到所选职位类对应的职位族，请重新选择。",
                    "JobScmEntryPlugin_1", "odc-hjm-formplugin"));
        }
    }

    /**
     * @param event 选择基础资料的回调方法
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Scheme callbacks pass the family field to write; range callbacks pass the range kind
        // that setGradeOrLevelRange branches on.
        switch (actionId) {
            case "setGradeScmCallBack":
                //设置职等方案
                setGradeOrLevelScm(event, "familygradescm_id");
                break;
            case "setLevelScmCallBack":
                //设置职级方案
                setGradeOrLevelScm(event, "familylevelscm_id");
                break;
            case "setGradeRangeCallBack":
                //设置职等范围
                setGradeOrLevelRange(event, "jobgrade");
                break;
            case "setLevelRangeCallBack":
                //设置职级范围
                setGradeOrLevelRange(event, "joblevel");
                break;
            default:
                break;
        }
    }

    /**
     * 职位方案改变事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // Only the two family scheme fields trigger clearing; the field-name string passed on
        // decides which set of class range columns is emptied.
        String propertyName = evt.getProperty().getName();
        switch (propertyName) {
            case "familygradescm":
                // Every changed row's family has its class ranges cleared.
                gradeOrLevelScmEmpty(evt.getChangeSet(), "familygradescm_id");
                break;
            case "familylevelscm":
                gradeOrLevelScmEmpty(evt.getChangeSet(), "familylevelscm_id");
                break;
            default:
                break;
        }
    }

    /**
     * 职位方案变更时，清空对应职位类的范围字段
     */
    private void gradeOrLevelScmEmpty(ChangeData[] changeSet, String type) {
        // Family ids are read from the row entity of each change, so a multi-row change clears the
        // classes of every affected family at once.
        Set<Long> familyIds = new HashSet<>();
        for (ChangeData changeData : changeSet) {
            DynamicObject familyEntryRow = changeData.getDataEntity();
            familyIds.add(familyEntryRow.getLong("jobfamily_id"));
        }
        clearClassEntryRange(type, familyIds);
    }

    /**
     * @param event     设置职等/职级方案回调
     * @param fieldName 设置的方案字段
     */
    private void setGradeOrLevelScm(ClosedCallBackEvent event, String fieldName) {
        // A null or empty return means the lookup was closed without a choice, and nothing in the
        // form is changed.
        ListSelectedRowCollection returnRows = (ListSelectedRowCollection) event.getReturnData();
        if (returnRows != null && returnRows.size() > 0) {
            // The chosen scheme's primary key is written into the field of every selected family
            // row, not just one.
            Long pkId = (Long) returnRows.get(0).getPrimaryKeyValue();
            //获取当前职位族所有选中行
            int[] selectrowindex = this.getEntrySelectedRows("familyentryentity");
            Set<Long> familyIds = new HashSet<>(selectrowindex.length);
            for (int index : selectrowindex) {
                DynamicObject selectFamily = this.getModel().getEntryEntity("familyentryentity").get(index);
                selectFamily.set(fieldName, pkId);
                familyIds.add(selectFamily.getLong("jobfamily_id"));
            }
            // Classes under the changed families lose their old grade or level range, since those
            // values belonged to the previous scheme.
            clearClassEntryRange(fieldName, familyIds);
        }
    }

    /**
     * 清空职位类职等、职级范围
     *
     * @param fieldName 选中职位方案的字段
     * @param familyIds 已选择的职位族ID
     */
    private void clearClassEntryRange(String fieldName, Set<Long> familyIds) {
        DynamicObjectCollection jobClassEntry = this.getModel().getEntryEntity("classentryentity");
        for (DynamicObject jobClass : jobClassEntry) {
            // Only class rows whose family id is in the set are touched; the field name decides
            // whether the grade or the level low, high and text columns are nulled.
            if (familyIds.contains(jobClass.get("classfamily_id"))) {
                if ("familygradescm_id".equals(fieldName)) {
                    jobClass.set("classgradelow", null);
                    jobClass.set("classgradehigh", null);
                    jobClass.set("classgraderange", null);
                } else if ("familylevelscm_id".equals(fieldName)) {
                    jobClass.set("classlevellow", null);
                    jobClass.set("classlevelhigh", null);
                    jobClass.set("classlevelrange", null);
                }
            }
        }
        // Records in the page cache that grade or level data changed, then redraws both grids
        // because family and class values may both have been edited.
        this.getView().getPageCache().put("jobGradeOrLevelIsChanged", String.valueOf(true));
        this.getView().updateView("familyentryentity");
        this.getView().updateView("classentryentity");
    }

    /**
     * 根据返回参数设置职等、职级范围
     *
     * @param event 设置职等/职级范围回调
     * @param type  范围类型
     */
    private void setGradeOrLevelRange(ClosedCallBackEvent event, String type) {
        // The range form returns a map keyed by highjobgrade/lowjobgrade or
        // highjoblevel/lowjoblevel, each holding a DynamicObject or null.
        HashMap<String, Object> returnData = (HashMap<String, Object>) event.getReturnData();
        if (returnData != null) {
            if ("jobgrade".equals(type)) {
                DynamicObject highjobgrade = (DynamicObject) returnData.get("highjobgrade");
                DynamicObject lowjobgrade = (DynamicObject) returnData.get("lowjobgrade");
                setFieldRange("classgraderange", lowjobgrade, "classgradelow_id", highjobgrade, "classgradehigh_id");
            } else if ("joblevel".equals(type)) {
                DynamicObject highjoblevel = (DynamicObject) returnData.get("highjoblevel");
                DynamicObject lowjoblevel = (DynamicObject) returnData.get("lowjoblevel");
                setFieldRange("classlevelrange", lowjoblevel, "classlevellow_id", highjoblevel, "classlevelhigh_id");
            }
        }
        // The flag is set and the class grid redrawn even when returnData is null.
        this.getView().getPageCache().put("jobGradeOrLevelIsChanged", String.valueOf(true));
        this.getView().updateView("classentryentity");
    }

    /**
     * 设置字段的范围
     *
     * @param rangeStrField 文本字段
     * @param lowObject     职等、职级下限
     * @param lowField      该下限对应的基础资料字段
     * @param highObject    职等、职级上限
     * @param highField     该上限对应的基础资料字段
     */
    public void setFieldRange(String rangeStrField, DynamicObject lowObject, String lowField, DynamicObject highObject,
                              String highField) {
        // Empty text and null ids are the defaults, so a missing bound clears that bound on the
        // selected rows.
        String lowJobString = "";
        String highJobString = "";
        Long lowPkId = null;
        Long highPkId = null;
        String message = "";
        if (highObject != null) {
            highJobString = highObject.getString("name");
            highPkId = highObject.getLong("id");
        }
        if (lowObject != null) {
            lowJobString = lowObject.getString("name");
            lowPkId = lowObject.getLong("id");
        }
        // The display text is built only when both names are present: low "P1" and high "P5" give
        // "P1-P5"; if either is missing the text stays empty while the other bound's id is still
        // stored.
        if (StringUtils.isNotEmpty(highJobString) && StringUtils.isNotEmpty(lowJobString)) {
            message = lowJobString + "-" + highJobString;
        }
        // Every selected class row gets the same text, low id and high id.
        int[] selectrowindex = this.getEntrySelectedRows("classentryentity");
        for (int index : selectrowindex) {
            DynamicObject selectedjobclass = this.getModel().getEntryEntity("classentryentity").get(index);
            selectedjobclass.set(rangeStrField, message);
            selectedjobclass.set(lowField, lowPkId);
            selectedjobclass.set(highField, highPkId);
        }
    }

    /**
     * 根据表格标识获取表格选中的行的索引
     */
    private int[] getEntrySelectedRows(String entryEntityName) {
        // The grid control shares the entry entity's key, and its entry state supplies the indexes
        // of the currently selected rows.
        EntryGrid grid = this.getView().getControl(entryEntityName);
        return grid.getEntryState().getSelectedRows();
    }

}
