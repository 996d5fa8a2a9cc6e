/*
 * Drives a pop-up form where the user picks a low and a high job grade, limited to the grades that
 * fit the calling job context. initialize reads scheme, family, class, grade-scheme ids and
 * sequence bounds from the show parameters, and a passed job id can override them with the job's
 * own data. afterBindData asks buildJobGradeFilter for an id filter, which tries the grade scheme,
 * then the job class, then the job family, then the job scheme. It caches that filter for
 * beforeF7Select, which adds a bound taken from the other selected grade. The "donothing"
 * operation sends the chosen pair back to the parent and closes the form.
 */
package kd.hr.hjm.formplugin.web;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hjm.business.jobscm.JobClassScmServiceHelper;
import kd.hr.hjm.common.constants.HJMConstants;
import kd.hrmp.hbjm.business.domain.repository.JobQueryRepository;

public class JobGradeRangePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    /**
     * Initial capacity of the id list built from each query result.
     */
    private static final int DEFAULT_CAPACITY = 10;

    private static final String JOBGRADESEQ = "jobgradeseq";
    private static final String LOW_JOB_GRADE = "lowjobgrade";
    private static final String HIGH_JOB_GRADE = "highjobgrade";
    /**
     * Grade ids gathered by getGradeIds while the filter is built; null until afterBindData
     * creates it, and used to decide whether preset grades may be filled in.
     */
    private Set<Long> globalIds = null;
    private static final String GLOBALFILTER = "globalFilter";

    /**
     * 职位体系ID
     */
    private long jobScmId = 0L;
    /**
     * 职位族ID
     */
    private long jobFamilyId = 0L;
    /**
     * 职位类ID
     */
    private long jobClassId = 0L;
    /**
     * 职级方案ID
     */
    private long jobGradeScmId = 0L;
    /**
     * 最低职级序号
     */
    private int lowJobGrade = 0;

    /**
     * 最高职级序号
     */
    private int highJobGrade = 0;

    @Override
    public void initialize() {
        super.initialize();

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (formShowParameter.getCustomParam("jobscmid") != null) {
            jobScmId = Long.parseLong(formShowParameter.getCustomParam("jobscmid").toString());
        }
        if (formShowParameter.getCustomParam("jobfamilyid") != null) {
            jobFamilyId = Long.parseLong(formShowParameter.getCustomParam("jobfamilyid").toString());
        }
        if (formShowParameter.getCustomParam("jobclassid") != null) {
            jobClassId = Long.parseLong(formShowParameter.getCustomParam("jobclassid").toString());
        }
        if (formShowParameter.getCustomParam("jobgradescm") != null) {
            jobGradeScmId = Long.parseLong(formShowParameter.getCustomParam("jobgradescm").toString());
        }

        Object low = formShowParameter.getCustomParam("lowjobgradeseq");
        // Only Integer values are taken; any other type leaves the bound at 0, which later code
        // treats as "no bound".
        if (Objects.nonNull(low) && low instanceof Integer) {
            lowJobGrade = (int) low;
        }

        Object high = formShowParameter.getCustomParam("highjobgradeseq");
        if (Objects.nonNull(high) && high instanceof Integer) {
            highJobGrade = (int) high;
        }

        // Runs last, so data from the job replaces any non-zero ids or bounds passed directly.
        Object job = formShowParameter.getCustomParam("job");
        if (Objects.nonNull(job) && job instanceof Long) {
            queryJobInfo((Long) job);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Must be created before buildJobGradeFilter, because getGradeIds adds to this set without
        // a null check.
        globalIds = new HashSet<>(8);

        // 定义基础过滤器
        QFilter filter = buildJobGradeFilter();
        // Stored as Base64 in the page cache so beforeF7Select, a later event, can rebuild the
        // same filter.
        getPageCache().put(GLOBALFILTER, SerializationUtils.serializeToBase64(filter));

        // 自动默认带出
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object lowGrade = formShowParameter.getCustomParam(LOW_JOB_GRADE);
        // A preset grade is applied only when it equals one of the collected ids, so a Long id
        // outside the allowed grades is ignored.
        if (!Objects.isNull(lowGrade) && !ObjectUtils.isEmpty(globalIds) && globalIds.contains(lowGrade)) {
            getModel().setValue(LOW_JOB_GRADE, lowGrade);
            getView().updateView(LOW_JOB_GRADE);
        }
        Object highGrade = formShowParameter.getCustomParam(HIGH_JOB_GRADE);
        if (!Objects.isNull(highGrade) && !ObjectUtils.isEmpty(globalIds) && globalIds.contains(highGrade)) {
            getModel().setValue(HIGH_JOB_GRADE, highGrade);
            getView().updateView(HIGH_JOB_GRADE);
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        // The "donothing" operation acts as the confirm button.
        if ("donothing".equals(formOperate.getOperateKey())) {
            DynamicObject highdataObj = (DynamicObject) getModel().getValue(HIGH_JOB_GRADE);
            DynamicObject lowdataObj = (DynamicObject) getModel().getValue(LOW_JOB_GRADE);
            HashMap<String, Object> returnData = new HashMap<>();
            // When only one end is chosen it fills both ends; e.g. only high = G gives low = G and
            // high = G. If neither is chosen, both are returned as null.
            if (Objects.isNull(lowdataObj) && !Objects.isNull(highdataObj)) {
                returnData.put(LOW_JOB_GRADE, highdataObj);
                returnData.put(HIGH_JOB_GRADE, highdataObj);
            } else if (!Objects.isNull(lowdataObj) && Objects.isNull(highdataObj)) {
                returnData.put(LOW_JOB_GRADE, lowdataObj);
                returnData.put(HIGH_JOB_GRADE, lowdataObj);
            } else {
                returnData.put(LOW_JOB_GRADE, lowdataObj);
                returnData.put(HIGH_JOB_GRADE, highdataObj);
            }
            // 回传数据给父页面
            getView().returnDataToParent(returnData);
            // 关闭弹框
            getView().close();
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BasedataEdit lowJobGradeEdit = getView().getControl(LOW_JOB_GRADE);
        lowJobGradeEdit.addBeforeF7SelectListener(this);
        BasedataEdit highJobGradeEdit = getView().getControl(HIGH_JOB_GRADE);
        highJobGradeEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ArrayList<QFilter> filters = new ArrayList<>();
        String fieldKey = evt.getProperty().getName();

        // 1.获取页面数据模型
        IDataModel model = this.getModel();

        // 2.读取页面缓存中的基础过滤器
        String filterStr = this.getPageCache().get(GLOBALFILTER);
        // With no cached filter, the lookup is limited only by the sequence bound below.
        if (HRStringUtils.isNotEmpty(filterStr)) {
            QFilter scmFilter = (QFilter) SerializationUtils.deSerializeFromBase64(filterStr);
            filters.add(scmFilter);
        }
        // 3.获取已选职级-用以按照序列过滤
        DynamicObject lowDy = (DynamicObject) model.getValue(LOW_JOB_GRADE);
        DynamicObject highDy = (DynamicObject) model.getValue(HIGH_JOB_GRADE);
        // Keeps the range ordered: if the high grade has sequence 5, the low lookup lists only
        // sequences up to 5, and the reverse holds for the high lookup.
        if (null != highDy && LOW_JOB_GRADE.equals(fieldKey)) {
            QFilter seqfilter = new QFilter(JOBGRADESEQ, "<=", highDy.get(JOBGRADESEQ));
            filters.add(seqfilter);
        } else if (null != lowDy && HIGH_JOB_GRADE.equals(fieldKey)) {
            QFilter seqfilter = new QFilter(JOBGRADESEQ, ">=", lowDy.get(JOBGRADESEQ));
            filters.add(seqfilter);
        }
        // 设置过滤条件+排序
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // Replaces the lookup's filter list with the one built here.
        showParameter.getListFilterParameter().setQFilters(filters);
        String orderBy = "jobgradeseq asc";
        showParameter.getListFilterParameter().setOrderBy(orderBy);
    }


    // 构造基础过滤器，传入页面过滤时使用
    private QFilter buildJobGradeFilter() {

        String sql = "";
        Object[] pObjects = null;

        if (jobGradeScmId != 0L) {
            sql = "select fjobgradeid from t_hbjm_jobgrade jobgrade where jobgrade.fid= ?  ";
            // Parameters follow the placeholder order, upper bound first; low 2 and high 6 give
            // [scheme, 6, 2], i.e. sequences 2 to 6.
            if (highJobGrade > 0 && lowJobGrade > 0) {
                pObjects = new Object[3];
                sql += "and jobgrade.fjobgradeseq <= ?  and jobgrade.fjobgradeseq >= ? ";
                pObjects[1] = highJobGrade;
                pObjects[2] = lowJobGrade;
            } else if (highJobGrade > 0) {
                pObjects = new Object[2];
                sql += "and jobgrade.fjobgradeseq <= ? ";
                pObjects[1] = highJobGrade;
            } else if (lowJobGrade > 0) {
                pObjects = new Object[2];
                sql += "and jobgrade.fjobgradeseq >= ? ";
                pObjects[1] = lowJobGrade;
            } else {
                // No positive bound, so every grade of the scheme is selected.
                pObjects = new Object[1];
            }
            pObjects[0] = jobGradeScmId;
            // 查出ids
            List<Long> ids = getGradeIds(sql, pObjects);
            if (!Objects.isNull(ids) && ids.size() > 0) {
                QFilter qFilter = new QFilter("id", "in", ids);
                return qFilter;
            }
        }

        if (jobClassId != 0L) {
            pObjects = new Object[4];
            // Uses the job class's own high and low grade sequences as bounds, within the family
            // and scheme relations of this job.
            sql = "select fjobgradeid from t_hbjm_jobgrade jobgrade left join t_hbjm_jobfamilyscm jobfamilyscm on jobfamilyscm.fjobgradescmid = jobgrade.fid where jobfamilyscm.fjobfamilyid = ? and jobfamilyscm.fjobscmid = ? and jobgrade.fjobgradeseq <= ?  and jobgrade.fjobgradeseq >= ? ";
            DynamicObject dynamicObject = JobClassScmServiceHelper.getJobClassByJobClass(jobClassId, jobScmId);
            pObjects[0] = jobFamilyId;
            pObjects[1] = jobScmId;
            // Without a job class record this branch runs no query and falls through.
            if (!HRObjectUtils.isEmpty(dynamicObject)) {
                pObjects[2] = dynamicObject.getInt("highjobgrade.jobgradeseq");
                pObjects[3] = dynamicObject.getInt("lowjobgrade.jobgradeseq");
                List<Long> ids = getGradeIds(sql, pObjects);
                if (!Objects.isNull(ids) && ids.size() > 0) {
                    QFilter qFilter = new QFilter("id", "in", ids);
                    return qFilter;
                }

            }
        }

        // Family-level relations, with no sequence bounds.
        if (jobFamilyId != 0L) {
            pObjects = new Object[2];
            sql = "select fjobgradeid from t_hbjm_jobgrade jobgrade left join t_hbjm_jobfamilyscm jobfamilyscm on jobfamilyscm.fjobgradescmid = jobgrade.fid where jobfamilyscm.fjobfamilyid = ? and jobfamilyscm.fjobscmid = ? ";
            pObjects[0] = jobFamilyId;
            pObjects[1] = jobScmId;
            List<Long> ids = getGradeIds(sql, pObjects);
            if (!Objects.isNull(ids) && ids.size() > 0) {
                QFilter qFilter = new QFilter("id", "in", ids);
                return qFilter;
            }
        }

        // Last resort: grades of the job scheme's grade scheme, returned whatever the result size.
        pObjects = new Object[1];
        sql = "select fjobgradeid from t_hbjm_jobgrade jobgrade left join t_hbjm_jobscm jobscm on jobgrade.fid = jobscm.fjobgradescmid where jobscm.fid = ?";
        pObjects[0] = jobScmId;
        List<Long> ids = getGradeIds(sql, pObjects);
        QFilter qFilter = new QFilter("id", "in", ids);
        return qFilter;
    }

    /**
     * Overwrites the context fields only with non-zero values found on the job, so passed ids
     * remain for anything the job lacks.
     */
    private void queryJobInfo(long jobId) {
        if (jobId != 0L) {
            DynamicObject job = JobQueryRepository.getInstance().queryJobInfoByID(jobId);
            if (!HRObjectUtils.isEmpty(job)) {
                long scm = job.getLong("jobscm.id");
                if (scm != 0L) {
                    jobScmId = scm;
                }
                long family = job.getLong("jobfamily.id");
                if (family != 0L) {
                    jobFamilyId = family;
                }
                long jClass = job.getLong("jobclass.id");
                if (jClass != 0L) {
                    jobClassId = jClass;
                }

                long low = job.getLong("lowjobGrade.jobGradescm.id");
                int lowSeq = job.getInt("lowjobGrade.jobGradeseq");
                long high = job.getLong("highjobGrade.jobGradescm.id");
                int highSeq = job.getInt("highjobGrade.jobGradeseq");
                // The grade scheme is taken from the low grade when both ends exist; only the
                // bounds present on the job are replaced.
                if (low != 0L && high != 0L) {
                    jobGradeScmId = low;
                    lowJobGrade = lowSeq;
                    highJobGrade = highSeq;
                } else if (low != 0L) {
                    jobGradeScmId = low;
                    lowJobGrade = lowSeq;
                } else if (high != 0L) {
                    jobGradeScmId = high;
                    highJobGrade = highSeq;
                }
            }
        }
    }

    /**
     * Runs a query whose first column is a grade id, and merges the result into globalIds.
     */
    private List<Long> getGradeIds(String sql, Object[] pObjects) {
        // Appended here so every caller gets ids in ascending sequence order.
        sql += " order by jobgrade.fjobgradeseq asc";
        List<Long> ids = HRDBUtil.query(HJMConstants.DB_ROUTE_HJM, sql, pObjects, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws Exception {
                List<Long> list = new ArrayList<>(DEFAULT_CAPACITY);
                while (rs.next()) {
                    list.add(rs.getLong(1));
                }
                return list;
            }
        });

        // The first call that finds globalIds empty fills it; later calls keep only ids also in
        // the new result, e.g. {1,2,3} then [2,3,4] leaves {2,3}.
        if (ObjectUtils.isEmpty(globalIds)) {
            globalIds.addAll(ids);
        } else {
            globalIds = globalIds.stream().filter(id -> !ObjectUtils.isEmpty(ids) && ids.contains(id)).collect(Collectors.toSet());
        }
        return ids;
    }
}
