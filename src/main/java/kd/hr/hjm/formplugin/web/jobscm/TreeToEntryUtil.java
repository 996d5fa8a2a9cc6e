/*
 * Rebuilds the sequence, family and class entry grids of a job scheme form from the tree nodes
 * cached on the page. render takes the scheme header and the node map from the page cache and
 * splits the node keys into three id lists. It then loads those records from the repositories,
 * disabled ones included, and clears and refills each grid. Next it overlays the grade and level
 * settings saved for this scheme on family and class rows. Last it redraws the grids, refreshes
 * their entry caches and puts back a clean data-changed flag.
 */
package kd.hr.hjm.formplugin.web.jobscm;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.util.StringUtils;
import kd.hrmp.hbjm.business.domain.repository.JobClassRepository;
import kd.hrmp.hbjm.business.domain.repository.JobClassScmRepository;
import kd.hrmp.hbjm.business.domain.repository.JobFamilyRepository;
import kd.hrmp.hbjm.business.domain.repository.JobFamilyScmRepository;
import kd.hrmp.hbjm.business.domain.repository.JobSeqRepository;
import kd.hrmp.hbjm.common.model.jobscm.JobScmBaseInfo;

public class TreeToEntryUtil {

  private static final String STANDARDJOBSEQ_ID = "standardjobseq_id";

  public static void render(IFormView formView) {

    // 刷新分录之前记录当前单据的数据修改标识
    boolean datachanged = formView.getModel().getDataChanged();

    // The page cache must already hold both "jobScmBaseInfo" and "hasTreeNodeMap"; the header
    // supplies the scheme id, create org and default grade and level schemes used below.
    JobScmBaseInfo jobScmCache =
        SerializationUtils.fromJsonString(
            formView.getPageCache().get("jobScmBaseInfo"), JobScmBaseInfo.class);
    Map<String, List<Long>> seqFamilyClassDBMap = getTreeSeqFamilyClassIds(formView);
    // 序列
    DynamicObject[] jobseqs =
        JobSeqRepository.getInstance()
            .queryJobSeqByIdsIgnoreEnable(seqFamilyClassDBMap.get("seqIds"));
    // 职种
    DynamicObject[] jobfamilys =
        JobFamilyRepository.getInstance()
            .queryJobFamilyByIdsIgnoreEnable(seqFamilyClassDBMap.get("familyIds"));
    // 职类
    DynamicObject[] jobclasses =
        JobClassRepository.getInstance()
            .queryJobClassByIdsIgnoreEnable(seqFamilyClassDBMap.get("classIds"));

    IDataModel dataModel = formView.getModel();
    // All three grids are emptied first, so each call replaces the rows instead of appending; a
    // node no longer in the cached map loses its row.
    dataModel.deleteEntryData("seqentryentity");
    dataModel.deleteEntryData("familyentryentity");
    dataModel.deleteEntryData("classentryentity");
    AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
    // The three batch inserts run between beginInit and endInit, while refreshEntryByDB's set
    // calls run after endInit.
    model.beginInit();

    renderSeqEntry(jobScmCache, jobseqs, model);

    renderFamilyEntry(jobScmCache, jobfamilys, model);

    renderClassEntry(jobScmCache, jobclasses, model);

    model.endInit();

    // 对已存在节点进行相应处理
    refreshEntryByDB(jobScmCache, seqFamilyClassDBMap, model, formView.getPageCache());

    formView.updateView("seqentryentity");
    formView.updateView("familyentryentity");
    formView.updateView("classentryentity");
    model.updateEntryCache(model.getDataEntity(true).getDynamicObjectCollection("seqentryentity"));
    model.updateEntryCache(model.getDataEntity(true).getDynamicObjectCollection("familyentryentity"));
    model.updateEntryCache(model.getDataEntity(true).getDynamicObjectCollection("classentryentity"));
    // The flag is only ever cleared here; a form that was already changed before render stays
    // changed.
    if (!datachanged){
      formView.getModel().setDataChanged(false);
    }
  }

  /**
   * Loads this scheme's saved family and class records for the ids on the tree and keys them by
   * their jobfamily_id or jobclass_id string. If two records share an id, the later one in the
   * array wins. Rows with no saved record keep what the render methods gave them: the header
   * schemes for families, nulls for class ranges.
   */
  private static void refreshEntryByDB(JobScmBaseInfo jobScmCache, Map<String, List<Long>> seqFamilyClassDBMap,
      AbstractFormDataModel model, IPageCache pageCache) {
    DynamicObject[] jobFamilyScms = JobFamilyScmRepository.getInstance()
        .queryJobFamilyScm(jobScmCache.getId(), seqFamilyClassDBMap.get("familyIds"));
    DynamicObject[] jobClassScms = JobClassScmRepository.getInstance()
        .queryJobClassScm(jobScmCache.getId(), seqFamilyClassDBMap.get("classIds"));
    Map<String, DynamicObject> jobFamilyScmMap = new HashMap<>(jobFamilyScms.length);
    Map<String, DynamicObject> jobClassScmMap = new HashMap<>(jobClassScms.length);
    for (DynamicObject jobFamilyScm : jobFamilyScms) {
      jobFamilyScmMap.put(jobFamilyScm.getString("jobfamily_id"), jobFamilyScm);
    }
    for (DynamicObject jobClassScm : jobClassScms) {
      jobClassScmMap.put(jobClassScm.getString("jobclass_id"), jobClassScm);
    }

    // 刷新职种
    model.getDataEntity(true).getDynamicObjectCollection("familyentryentity").stream()
        .forEach(jobfamily -> {
          String jobFamilyId = jobfamily.getString("jobfamily_id");
          DynamicObject jobFamilyScm = jobFamilyScmMap.get(jobFamilyId);
          if (jobFamilyScm != null) {
            // Any value under jobgradescmChangeStatus in the page cache blocks the saved grade
            // scheme, so the row keeps the header value set in renderFamilyEntry; the level branch
            // below follows the same rule.
            if (pageCache.get("jobgradescmChangeStatus") == null){
              jobfamily.set("familygradescm", jobFamilyScm.get("jobgradescm"));
            }
            if (pageCache.get("joblevelscmChangeStatus") == null){
              jobfamily.set("familylevelscm", jobFamilyScm.get("joblevelscm"));
            }
          }
        });

    // 刷新职类
    model.getDataEntity(true).getDynamicObjectCollection("classentryentity").stream()
        .forEach(jobclass -> {
          String jobClassId = jobclass.getString("jobclass_id");
          DynamicObject jobClassScm = jobClassScmMap.get(jobClassId);
          if (jobClassScm != null) {
            // Both range strings are built before the cache checks. For example, lowest grade "G3"
            // and highest "G7" give "G3-G7", stored next to the low and high objects themselves.
            String gradeRange = getFieldRangeStr(jobClassScm.getDynamicObject("lowjobgrade"), jobClassScm.getDynamicObject("highjobgrade"));
            String levelRange = getFieldRangeStr(jobClassScm.getDynamicObject("lowjoblevel"), jobClassScm.getDynamicObject("highjoblevel"));
            if (pageCache.get("jobgradescmChangeStatus") == null){
              jobclass.set("classgraderange", gradeRange);
              jobclass.set("classgradelow", jobClassScm.get("lowjobgrade"));
              jobclass.set("classgradehigh", jobClassScm.get("highjobgrade"));
            }
            if (pageCache.get("joblevelscmChangeStatus") == null){
              jobclass.set("classlevelrange", levelRange);
              jobclass.set("classlevellow", jobClassScm.get("lowjoblevel"));
              jobclass.set("classlevelhigh", jobClassScm.get("highjoblevel"));
            }
          }
        });
  }

  /**
   * Each map key is read as "<id>#<rest>": the text before the first '#' is parsed as a long, and
   * the key's type is found by testing for "seq", then "family", then "class", in that order. For
   * example, "1001#family" adds 1001 to familyIds. A key holding none of the three words is
   * skipped; a key with no '#' makes substring throw.
   */
  private static Map<String, List<Long>> getTreeSeqFamilyClassIds(IFormView formView) {
    Map<String, TreeNode> treeNodeMap =
        JSONObject.parseObject(formView.getPageCache().get("hasTreeNodeMap"),
            new TypeReference<HashMap<String, TreeNode>>() {});
    Set<String> ids = treeNodeMap.keySet();
    List<Long> seqIds = new ArrayList<>();
    List<Long> familyIds = new ArrayList<>();
    List<Long> classIds = new ArrayList<>();
    for (String idStr : ids) {
      String id = idStr.substring(0, idStr.indexOf('#'));
      if (idStr.indexOf("seq") > -1) {
        seqIds.add(Long.parseLong(id));
      } else if (idStr.indexOf("family") > -1) {
        familyIds.add(Long.parseLong(id));
      } else if (idStr.indexOf("class") > -1) {
        classIds.add(Long.parseLong(id));
      }
    }
    Map<String, List<Long>> data = new HashMap<>();
    data.put("seqIds", seqIds);
    data.put("familyIds", familyIds);
    data.put("classIds", classIds);
    return data;
  }

  private static void renderClassEntry(JobScmBaseInfo jobScmCache, DynamicObject[] jobclasses,
      AbstractFormDataModel model) {
    // Field order fixes the column order, so each addRow array below must list its values in
    // exactly this order; there are 15 fields here and 15 values per row.
    TableValueSetter classVS = new TableValueSetter();
    classVS.addField("jobclass");
    classVS.addField("classnumber");
    classVS.addField("classname");
    classVS.addField("classparent");
    classVS.addField("classlevel");
    classVS.addField("classfamily");
    classVS.addField("classseq");
    classVS.addField("classorg");
    classVS.addField("classenable");
    classVS.addField("classgraderange");
    classVS.addField("classlevelrange");
    classVS.addField("classgradelow");
    classVS.addField("classgradehigh");
    classVS.addField("classlevellow");
    classVS.addField("classlevelhigh");
    for (DynamicObject jobClass : jobclasses) {
      // The last six values are null: the grade and level range text and their low and high bounds
      // are filled only by refreshEntryByDB, and only for classes that have a saved scheme record.
      classVS.addRow(
          new Object[] {jobClass.get("id"), jobClass.get("number"),
              jobClass.get("name"), jobClass.get("parent_id"),
              jobClass.get("jobclasslevel"), jobClass.get("jobfamily_id"),
              jobClass.get("jobseq_id"), jobScmCache.getCreateorg(),
              jobClass.get("enable"), null, null, null, null, null,
              null});
    }
    model.batchCreateNewEntryRow("classentryentity", classVS);
  }

  private static void renderFamilyEntry(JobScmBaseInfo jobScmCache, DynamicObject[] jobfamilys,
      AbstractFormDataModel model) {
    TableValueSetter familyVS = new TableValueSetter();
    familyVS.addField("jobfamily");
    familyVS.addField("familynumber");
    familyVS.addField("familyname");
    familyVS.addField("familyseq");
    familyVS.addField("familyorg");
    familyVS.addField("familyenable");
    familyVS.addField("familygradescm");
    familyVS.addField("familylevelscm");
    for (DynamicObject family : jobfamilys) {
      // Every family row starts with the header's grade and level schemes; refreshEntryByDB may
      // later replace them with the family's saved values.
      familyVS.addRow(new Object[] {family.get("id"), family.get("number"),
          family.get("name"), family.get("jobseq_id"), jobScmCache.getCreateorg(),
          family.get("enable"), jobScmCache.getJobgradescm(), jobScmCache.getJoblevelscm()});
    }
    model.batchCreateNewEntryRow("familyentryentity", familyVS);
  }

  private static void renderSeqEntry(JobScmBaseInfo jobScmCache, DynamicObject[] jobseqs,
      AbstractFormDataModel model) {
    TableValueSetter seqVS = new TableValueSetter();
    seqVS.addField("jobseq");
    seqVS.addField("seqnumber");
    seqVS.addField("seqname");
    seqVS.addField("seqstandardseq");
    seqVS.addField("seqorg");
    seqVS.addField("seqenable");
    for (DynamicObject seq : jobseqs) {
      // The standard sequence comes from the "standardjobseq_id" property of the loaded sequence.
      seqVS.addRow(new Object[] {seq.get("id"), seq.get("number"),
          seq.get("name"), seq.get(STANDARDJOBSEQ_ID), jobScmCache.getCreateorg(),
          seq.get("enable")});
    }
    model.batchCreateNewEntryRow("seqentryentity", seqVS);
  }

  /**
   * 根据两列标准职等或者标准职级名称获取范围
   * @param lowObject
   * @param highObject
   * @return string
   */
  private static String getFieldRangeStr(DynamicObject lowObject, DynamicObject highObject) {
    // Returns "low-high" when both names are non-empty. With only a low name it fills the
    // localized "{0}及以上" template, with only a high name the "{0}及以下" template, and with neither
    // it returns an empty string.
    String lowJobString = "";
    String highJobString = "";
    String message = "";
    if (highObject != null) {
      highJobString = highObject.getString("name");
    }
    if (lowObject != null) {
      lowJobString = lowObject.getString("name");
    }
    // A null object and an object with an empty name are handled alike, since both leave the
    // string empty; for example, low "L2" with a null high yields the "and above" template filled
    // with "L2".
    if (StringUtils.isNotEmpty(highJobString) && StringUtils.isNotEmpty(lowJobString)) {
      message = lowJobString + "-" + highJobString;
    } else if (StringUtils.isNotEmpty(lowJobString)) {
      message = MessageFormat.format(
          ResManager.loadKDString("{0}及以上", "TreeToEntryUtil_0", "odc-hjm-formplugin"),
          lowJobString);
    } else if (StringUtils.isNotEmpty(highJobString)) {
      message = MessageFormat.format(
          ResManager.loadKDString("{0}及以下", "TreeToEntryUtil_1", "odc-hjm-formplugin"),
          highJobString);
    }
    return message;
  }

}
