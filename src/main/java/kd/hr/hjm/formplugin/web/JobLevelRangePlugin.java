/*
 * Drives a dialog where the user picks a lower and an upper job level, limited to the levels
 * reachable from a job-level scheme, job class, job family or job sequence, or from a given job.
 * initialize turns the form's custom parameters, and the data of a passed job, into instance
 * fields. afterBindData then has buildJobLevelFilter try those scopes in a fixed order, stopping
 * at the first query that returns rows; it caches the resulting id filter in the page cache and
 * applies default values that fall inside it. beforeF7Select reuses the cached filter and bounds
 * each pick by the other's sequence. The "donothing" operation returns both picks to the parent
 * form and closes the dialog.
 */
package kd.hr.hjm.formplugin.web;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hjm.business.jobscm.JobClassScmServiceHelper;
import kd.hr.hjm.common.constants.HJMConstants;
import kd.hrmp.hbjm.business.domain.repository.JobQueryRepository;

/**
 * @Description 职级范围，根据职位/职类/职种 获取职级范围数据显示
 */
public class JobLevelRangePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    /**
     * Initial list size for the ids collected in getLevelIds.
     */
    private static final int DEFAULT_CAPACITY = 10;
    private static final String JOBLEVELSEQ = "joblevelseq";
    private static final String LOW_JOB_LEVEL = "lowjoblevel";
    private static final String HIGH_JOB_LEVEL = "highjoblevel";
    /**
     * Level ids allowed by the current scope. It is null until afterBindData resets it, and
     * getLevelIds would fail on a null set.
     */
    private Set<Long> globalIds = null;
    /**
     * Page cache key under which the filter built in afterBindData is stored as Base64.
     */
    private static final String GLOBALFILTER = "globalFilter";
    /**
     * The four scope ids use 0 to mean "not given"; buildJobLevelFilter skips a scope whose id is
     * 0, except the job sequence in its final query.
     */
    private long jobScmId = 0L;
    private long jobFamilyId = 0L;
    private long jobClassId = 0L;
    private long jobLevelScmId = 0L;
    /**
     * Sequence bounds for the level scheme query; a value of 0 or less means that side is
     * unbounded.
     */
    private int lowJobLevel = 0;
    private int highJobLevel = 0;

    /**
     * Reads the scope and range from the custom parameters; a value that is absent leaves its
     * field at 0.
     */
    @Override
    public void initialize() {
        super.initialize();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 职务序列
        Object jobScmObj = customParams.get("jobscmid");
        if (jobScmObj != null) {
            jobScmId = Long.parseLong(jobScmObj.toString());
        }
        // 职种
        Object jobFamilyObj = customParams.get("jobfamilyid");
        if (jobFamilyObj != null) {
            jobFamilyId = Long.parseLong(jobFamilyObj.toString());
        }
        // 职类
        Object jobClassObj = customParams.get("jobclassid");
        if (jobClassObj != null) {
            jobClassId = Long.parseLong(jobClassObj.toString());
        }
        // 职级序列
        Object jobLevelScm = customParams.get("joblevelscm");
        if (jobLevelScm != null) {
            jobLevelScmId = Long.parseLong(jobLevelScm.toString());
        }
        // 默认职级范围（上界）
        Object low = customParams.get("lowjoblevelseq");
        // Only an Integer is taken here; a Long or a String leaves the bound at 0.
        if (Objects.nonNull(low) && low instanceof Integer) {
            lowJobLevel = (Integer) low;
        }
        // 默认职级范围（下界）
        Object high = customParams.get("highjoblevelseq");
        if (Objects.nonNull(high) && high instanceof Integer) {
            highJobLevel = (Integer) high;
        }
        // 默认职位，和默认职级范围（上下界）二选一设置
        Object job = customParams.get("job");
        // Runs last, so the job's own non-zero scheme, family, class and level data overwrite the
        // values read above.
        if (Objects.nonNull(job) && job instanceof Long) {
            queryJobInfo((Long) job);
        }
    }

    /**
     * Builds and caches the level filter, then sets the default low and high levels if they lie
     * inside it.
     */
    @Override
    public void afterBindData(EventObject e) {
        // Must be reset before buildJobLevelFilter, which reads and narrows it through
        // getLevelIds.
        globalIds = new HashSet<>(8);
        QFilter filter = buildJobLevelFilter();
        // Stored so that beforeF7Select can reuse the filter without running the queries again.
        this.getPageCache().put(GLOBALFILTER, SerializationUtils.serializeToBase64(filter));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // These keys carry level ids for default values, not the sequence numbers read in
        // initialize. contains uses equals, so a default must have the same boxed type as the
        // stored Long ids; an Integer 5 does not match Long 5.
        Object lowLevel = formShowParameter.getCustomParam(LOW_JOB_LEVEL);
        // 默认职级范围需符合职级过滤
        if (!Objects.isNull(lowLevel) && !ObjectUtils.isEmpty(globalIds) && globalIds.contains(lowLevel)) {
            // 默认值设置
            this.getModel().setValue(LOW_JOB_LEVEL, lowLevel);
            // Refreshes the field so the default set above is shown.
            this.getView().updateView(LOW_JOB_LEVEL);
        }
        Object highLevel = formShowParameter.getCustomParam(HIGH_JOB_LEVEL);
        // 默认职级范围需符合职级过滤
        if (!Objects.isNull(highLevel) && !ObjectUtils.isEmpty(globalIds) && globalIds.contains(highLevel)) {
            // 默认值设置
            this.getModel().setValue(HIGH_JOB_LEVEL, highLevel);
            this.getView().updateView(HIGH_JOB_LEVEL);
        }

    }

    /**
     * 监听操作，返回数据并关闭窗口
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only the "donothing" key is handled; other operations pass through untouched.
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("donothing".equals(formOperate.getOperateKey())) {
            // 如果若上下级范围中有一个未编辑，则另外一个值自动赋值给未编辑的一端
            DynamicObject high_data = (DynamicObject) this.getModel().getValue(HIGH_JOB_LEVEL);
            DynamicObject low_data = (DynamicObject) this.getModel().getValue(LOW_JOB_LEVEL);
            HashMap<String, Object> returnData = new HashMap<>();
            // If the user sets only one end, it is used for both ends, e.g. high = level A with no
            // low returns A and A. If both are empty, both are returned as null.
            if(Objects.isNull(low_data)&&!Objects.isNull(high_data)){
                returnData.put(LOW_JOB_LEVEL,high_data);
                returnData.put(HIGH_JOB_LEVEL,high_data);
            }else if(Objects.isNull(high_data)&&!Objects.isNull(low_data)){
                returnData.put(LOW_JOB_LEVEL,low_data);
                returnData.put(HIGH_JOB_LEVEL,low_data);
            }else {
                returnData.put(LOW_JOB_LEVEL,low_data);
                returnData.put(HIGH_JOB_LEVEL,high_data);
            }
            // The parent form receives the map under the keys lowjoblevel and highjoblevel.
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }


    /**
     * 注册BeforeF7SelectListener
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit lowjoblevelEdit = this.getView().getControl(LOW_JOB_LEVEL);
        lowjoblevelEdit.addBeforeF7SelectListener(this);
        BasedataEdit highjoblevelEdit = this.getView().getControl(HIGH_JOB_LEVEL);
        highjoblevelEdit.addBeforeF7SelectListener(this);
    }



    /**
     * Narrows the level list shown by either F7 to the cached scope and to the range the other
     * field allows.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ArrayList<QFilter> filters = new ArrayList<>();
        String fieldKey=evt.getProperty().getName();
        // 获取第一层作用域
        IDataModel model = this.getModel();
        String filterStr = this.getPageCache().get(GLOBALFILTER);
        // If no filter is cached (afterBindData has not run), the list is bounded only by the
        // sequence filter below.
        if(HRStringUtils.isNotEmpty(filterStr)){
            QFilter scmFilter = (QFilter) SerializationUtils.deSerializeFromBase64(filterStr);
            filters.add(scmFilter);
        }
        DynamicObject lowDy = (DynamicObject) model.getValue(LOW_JOB_LEVEL);
        DynamicObject highDy = (DynamicObject) model.getValue(HIGH_JOB_LEVEL);
        // 当选择上级范围时，下级范围已经被赋值，选择的过滤数据需要小于该赋值下级范围
        if(null != highDy && LOW_JOB_LEVEL.equals(fieldKey)){
            QFilter seqfilter = new QFilter(JOBLEVELSEQ, QCP.less_equals, highDy.get(JOBLEVELSEQ));
            filters.add(seqfilter);
        } else if(null != lowDy && HIGH_JOB_LEVEL.equals(fieldKey)) {
        // 当选择下级范围时，上级范围已经被赋值，选择的过滤数据需要大于该赋值上级范围
            QFilter seqfilter = new QFilter(JOBLEVELSEQ, QCP.large_equals, lowDy.get(JOBLEVELSEQ));
            filters.add(seqfilter);
        }
        // 设置临时过滤器
        final ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        // Replaces any filters the list already had with this list.
        showParameter.getListFilterParameter().setQFilters(filters);
        // Ascending sequence, the same order getLevelIds uses.
        String orderBy = "joblevelseq asc";
        showParameter.getListFilterParameter().setOrderBy(orderBy);
    }

    /**
     * 根据职务 职种 职类 自上而下获取职级范围
     */
    private QFilter buildJobLevelFilter() {
        String sql = "";
        Object[] pObjects = null;
        QFilter qFilter;
        // pObjects[0] is always the scheme id, and the bound parameters follow in SQL order. For
        // example, high = 5 and low = 2 give [scmId, 5, 2], which selects sequences 2 to 5
        // inclusive.
        if (jobLevelScmId != 0L) {
            sql = "select fjoblevelid from t_hbjm_joblevel joblevel where joblevel.fid= ?  ";
            if (highJobLevel > 0 && lowJobLevel > 0) {
                pObjects = new Object[3];
                sql += "and joblevel.fjoblevelseq <= ?  and joblevel.fjoblevelseq >= ? ";
                pObjects[1] = highJobLevel;
                pObjects[2] = lowJobLevel;
            } else if (highJobLevel > 0) {
                pObjects = new Object[2];
                sql += "and joblevel.fjoblevelseq <= ? ";
                pObjects[1] = highJobLevel;
            } else if (lowJobLevel > 0) {
                pObjects = new Object[2];
                sql += "and joblevel.fjoblevelseq >= ? ";
                pObjects[1] = lowJobLevel;
            } else {
                pObjects = new Object[1];
            }
            pObjects[0] = jobLevelScmId;
            List<Long> ids = getLevelIds(sql, pObjects);
            if (!Objects.isNull(ids) && ids.size() > 0) {
                qFilter = new QFilter("id", QCP.in, ids);
                return qFilter;
            }
        }
        //输入职类根据最上层过滤
        if (jobClassId != 0L) {
            // Bounds come from the class record found for this class and sequence. If there is no
            // record, both bounds are 0 and only sequence 0 can match; an empty result falls
            // through to the family query.
            pObjects = new Object[4];
            sql = "select fjoblevelid from t_hbjm_joblevel joblevel left join t_hbjm_jobfamilyscm jobfamilyscm on jobfamilyscm.fjoblevelscmid = joblevel.fid where jobfamilyscm.fjobfamilyid = ? and jobfamilyscm.fjobscmid = ? and joblevel.fjoblevelseq <= ?  and joblevel.fjoblevelseq >= ?";
            DynamicObject dynamicObject = JobClassScmServiceHelper.getJobClassByJobClass(jobClassId, jobScmId);
            pObjects[0] = jobFamilyId;
            pObjects[1] = jobScmId;
            boolean isEmpty = HRObjectUtils.isEmpty(dynamicObject);
            pObjects[2] = isEmpty ? 0 : dynamicObject.getInt("highjoblevel.joblevelseq");
            pObjects[3] = isEmpty ? 0 : dynamicObject.getInt("lowjoblevel.joblevelseq");
            List<Long> ids = getLevelIds(sql, pObjects);
            if (!Objects.isNull(ids) && ids.size() > 0) {
                qFilter = new QFilter("id", QCP.in, ids);
                return qFilter;
            }
        }
        //输入职种根据职种过滤
        if (jobFamilyId != 0L) {
            // The same join as the class query, but with no sequence bounds.
            pObjects = new Object[2];
            sql = "select fjoblevelid from t_hbjm_joblevel joblevel left join t_hbjm_jobfamilyscm jobfamilyscm on jobfamilyscm.fjoblevelscmid = joblevel.fid where jobfamilyscm.fjobfamilyid = ? and jobfamilyscm.fjobscmid = ? ";
            pObjects[0] = jobFamilyId;
            pObjects[1] = jobScmId;
            List<Long> ids = getLevelIds(sql, pObjects);
            if (!Objects.isNull(ids) && ids.size() > 0) {
                qFilter = new QFilter("id", QCP.in, ids);
                return qFilter;
            }
        }
        //输入职务根据序列最上层过滤
        pObjects = new Object[1];
        sql = "select fjoblevelid from t_hbjm_joblevel joblevel left join t_hbjm_jobscm jobscm on joblevel.fid = jobscm.fjoblevelscmid where jobscm.fid = ?";
        pObjects[0] = jobScmId;
        List<Long> ids = getLevelIds(sql, pObjects);
        qFilter = new QFilter("id", QCP.in, ids);
        return qFilter;
    }


    //根据职位查询职务 职种 职类 最低职级职级 最高职级
    private void queryJobInfo(long jobId) {
        if (jobId != 0L) {
            DynamicObject job = JobQueryRepository.getInstance().queryJobInfoByID(jobId);
            if (!HRObjectUtils.isEmpty(job)) {
                long scm = job.getLong("jobscm.id");
                if (scm != 0L) {
                    this.jobScmId = scm;
                }
                long family = job.getLong("jobfamily.id");
                if (family != 0L) {
                    this.jobFamilyId = family;
                }
                long jClass = job.getLong("jobclass.id");
                if (jClass != 0L) {
                    this.jobClassId = jClass;
                }
                long low = job.getLong("lowjoblevel.joblevelscm.id");
                int lowSeq = job.getInt("lowjoblevel.joblevelseq");
                long high = job.getLong("highjoblevel.joblevelscm.id");
                int highSeq = job.getInt("highjoblevel.joblevelseq");
                if (low != 0L && high != 0L) {
                    this.jobLevelScmId = low;
                    this.lowJobLevel = lowSeq;
                    this.highJobLevel = highSeq;
                } else if (low != 0L) {
                    this.jobLevelScmId = low;
                    this.lowJobLevel = lowSeq;
                } else if (high != 0L) {
                    this.jobLevelScmId = high;
                    this.highJobLevel = highSeq;
                }
            }
        }
    }


    /**
     * Runs the query on the HJM database route with the sequence order appended, reads the first
     * column as level ids, and merges them into globalIds.
     */
    private List<Long> getLevelIds(String sql, Object[] pObjects){
        // The appended text requires each SQL passed in to end in a WHERE condition and to use the
        // alias joblevel.
        sql = sql + " order by joblevel.fjoblevelseq asc";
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
        // 计算多层作用域的交集
        if (ObjectUtils.isEmpty(globalIds)) {
            globalIds.addAll(ids);
        } else {
            globalIds = globalIds.stream().filter(id -> !ObjectUtils.isEmpty(ids) && ids.contains(id)).collect(Collectors.toSet());
        }
        return ids;
    }



}
