/*
 * Runs a three-tab wizard form for creating, viewing or editing a job system. The form's state
 * lives in the page cache: the open mode ("jobScmOper"), the current tab index ("wizardTabIndex"),
 * the serialized base info ("jobScmBaseInfo") and the tree nodes ("hasTreeNodeMap"). Button clicks
 * step through the tabs with doStepAction, which records the new index. handleCtrlVisible then
 * uses that index to show or hide the previous, next and save buttons. Stepping forward validates
 * the current tab, and the "update_donothing" operation takes a modify mutex on the cached record
 * before switching the view to edit mode.
 */
package kd.hr.hjm.formplugin.web.jobscm;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.lang.Lang;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hjm.business.validators.JobScmBaseInfoValidator;
import kd.hrmp.hbjm.common.model.jobscm.JobScmBaseInfo;

/**
 * @Description 职务体系向导式编辑表单插件
 */
public class JobScmWizardPlugin extends HRDynamicFormBasePlugin {
	/**
	 * 互斥界面标识
	 */
	private static final String isMutex = "is_Mutex";

	/**
	 * 页面加载事件
	 */
	@Override
	public void initialize() {
		super.initialize();
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// A present "pkId" means an existing record is being opened, so "update" is stored.
		// Otherwise "save" is stored. checkNumber later reads this value to decide whether the
		// number must be checked for uniqueness.
		Long jobScmId = (Long) formShowParameter.getCustomParam("pkId");
		if(jobScmId != null){
			this.getPageCache().put("jobScmOper", "update");
		} else {
			this.getPageCache().put("jobScmOper", "save");
		}
	}

	/**
	 * 数据绑定前事件
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		FormShowParameter formShowParameter = this.getView().getFormShowParameter();

		// The opener must pass "hasUpdatePerm" as a Boolean, because the cast unboxes it.
		boolean hasUpdatePerm = (boolean)formShowParameter.getCustomParam("hasUpdatePerm");

		// In VIEW status the node and scheme/range buttons are hidden and both trees become
		// single-select; update() reverses each of these when edit mode is entered.
		if (OperationStatus.VIEW.equals(formShowParameter.getStatus())) {
			this.getView().setVisible(false, "btn_addnode", "btn_delnode");
			// 树视图不可多选
			this.setTreeMulti(false);
			this.getView().setVisible(false, "btn_gradescm", "btn_levelscm", "btn_graderange", "btn_levelrange");
		}

		if (!hasUpdatePerm) {
			this.getView().setVisible(false, "btnupdate");
		}
		// The wizard starts on tab index "0", so previous and save are hidden here, and
		// handleCtrlVisible recomputes them from the cached index after every click.
		this.getView().setVisible(false, "btnprev", "btnsave");// 隐藏上一步和保存按钮
		this.getView().setEnable(false, "wizardap");
		this.getView().setEnable(false, "createorg");

		getView().getPageCache().put("wizardTabIndex", "0");

	}

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		this.addClickListeners("btnnext", "btnprev", "btnupdate", "btnclose");
	}


	public void beforeDoOperation(BeforeDoOperationEventArgs args){
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		// Only "update_donothing" is handled; every other operation passes through untouched.
		if(!"update_donothing".equals(operateKey)){
			return;
		} else {
			// When the mutex is not obtained, the method returns without cancelling args and
			// without entering edit mode.
			if(!doMutex()){
				return;
			}
			String useOrgID = (String)this.getView().getFormShowParameter().getCustomParam("useorgId");
			String createorgId = this.getModel().getDataEntity().getString("createOrg.id");
			// Both ids must be present for the check to apply. For example, useorgId "100" against
			// createOrg.id "200" shows the tip and cancels the operation.
			if(useOrgID != null && createorgId != null && !useOrgID.equals(createorgId)) {
				this.getView().showTipNotification(ResManager.loadKDString("只能修改本组织创建的数据。", "JobScmWizardPlugin_5", "odc-hjm-formplugin"));
				args.setCancel(true);
				return;
			}
			update();
		}
	}

	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
			case "btnprev":
				this.previous();
				break;
			case "btnnext":
				this.next();
				break;
			case "btnclose":
				this.close();
				break;
		}
		// This runs after every click, including btnupdate, which has no case, so button
		// visibility always matches the cached tab index.
		handleCtrlVisible(getView());
	}

	/**
	 * 点击引导页修改按钮后，进入编辑态
	 *
	 */
	private void update() {
		this.getView().setStatus(OperationStatus.EDIT);
		this.getView().setVisible(false, "btnupdate");

		this.getView().setVisible(true, "btn_addnode", "btn_delnode");
		// 树视图可以多选
		this.setTreeMulti(true);
		this.getView().setVisible(true, "btn_gradescm", "btn_levelscm", "btn_graderange", "btn_levelrange");

		// close, next and handleCtrlVisible read the status from the form show parameter, and the
		// parameter is cached here after the switch to EDIT.
		this.getView().cacheFormShowParameter();
	}

	/**
	 * 设置树视图是否可以多选
	 *
	 * @param isMulti true表示可以多选，false表示不可多选
	 */
	private void setTreeMulti(boolean isMulti) {
		TreeView allSeqFamilyClassTreeView = this.getView().getControl("tree_allseqfamilyclass");
		TreeView hasSeqFamilyClassTreeView = this.getView().getControl("tree_hasseqfamilyclass");

		// Both trees always share the same multi-select setting.
		allSeqFamilyClassTreeView.setMulti(isMulti);
		hasSeqFamilyClassTreeView.setMulti(isMulti);
	}

	private void close() {
		boolean dataChanged = this.getModel().getDataChanged();
		// 判断是否更改数据
		if (dataChanged && OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus())) {
			ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("close", this);
			this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？若直接退出，将丢失这些更改。", "JobScmWizardPlugin_0", "odc-hjm-formplugin"),
				MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener);
		} else {
			OperateOption operateOption = OperateOption.create();
			this.getView().invokeOperation("close", operateOption);
		}
	}

	/**
	 * 校验是否可以互斥锁
	 *
	 * @return true表示获取互斥锁成功
	 */
	private boolean doMutex() {
		StringBuilder errMsg = new StringBuilder();
		// The lock needs the record id, which is taken from the base info cached by
		// transBaseInfoToCache. With no cached info, no lock is attempted and the method reports
		// failure.
		if (this.getPageCache().get("jobScmBaseInfo") != null) {
			JobScmBaseInfo jobScmCache = SerializationUtils.fromJsonString(this.getPageCache().get("jobScmBaseInfo"), JobScmBaseInfo.class);
			// MutexHelper fills errMsg when the "modify" lock on "hbjm_jobscmhr" for this id is
			// refused.
			if (!MutexHelper.require(this.getView(), "hbjm_jobscmhr", jobScmCache.getId(), "modify", true, errMsg)) {
				this.getView().showTipNotification(errMsg.toString());
				return false;
			}
			return true;
		}
		this.getView().showTipNotification(ResManager.loadKDString("网络互斥校验失败，未获取到页面缓存信息，请联系管理员。", "JobScmWizardPlugin_2", "odc-hjm-formplugin"));
		return false;
	}

	/**
	 * 提示框回调事件
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		OperateOption operateOption = OperateOption.create();
		// Only the "close" confirmation answered with Yes closes the form; any other callback or
		// answer leaves it open.
		if(StringUtils.equals("close", messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			this.getView().invokeOperation("close", operateOption);
		}
	}

	// 下一步
	private void next() {
		Tab tab = this.getView().getControl("guidecontent");
		String currentTab = tab.getCurrentTab();
		OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
		if ("tabpageap".equals(currentTab)) {
			// In VIEW status checkName is skipped. checkNumber still runs and can show a field
			// tip, but its message only blocks the step outside VIEW.
			if(operationStatus.getValue() == OperationStatus.VIEW.getValue() || this.checkName()) {
				String msg = this.checkNumber();
				if(operationStatus.getValue() != OperationStatus.VIEW.getValue() && !StringUtils.isEmpty(msg)) {
					this.getView().showMessage(ResManager.loadKDString("校验错误", "JobScmWizardPlugin_4", "odc-hjm-formplugin"), msg, MessageTypes.Default);
				} else {
					JobScmWizardPlugin.doStepAction(this.getView(), true);
				}
			}
		} else if ("tabpageap1".equals(currentTab)) {

			String hasTreeNodeMapJson = this.getPageCache().get("hasTreeNodeMap");
			// The cached JSON is parsed into a TreeMap of tree nodes keyed by string, which
			// checkJobScmTreeData then inspects.
			Map<String, TreeNode> treeNodeMap = JSONObject.parseObject(hasTreeNodeMapJson, new TypeReference<TreeMap<String, TreeNode>>() {});
			if (this.checkJobScmTreeData(treeNodeMap)) {
				//将职务体系层级树映射为单据体并显示。
				TreeToEntryUtil.render(this.getView());
				JobScmWizardPlugin.doStepAction(this.getView(), true);
			} else {
				this.getView().showErrorNotification(ResManager.loadKDString("您未添加任何职位族和职位类等数据行。", "JobScmWizardPlugin_1", "odc-hjm-formplugin"));
			}
		}
		// This runs after either tab's handling, even when validation blocked the step. The cached
		// object is reused, so fields not set by transBaseInfoToCache, such as the id that doMutex
		// locks, are kept.
		if (this.getModel().getDataChanged()) {
			JobScmBaseInfo jobScmCache = null;
			if (this.getPageCache().get("jobScmBaseInfo") != null) {
				jobScmCache = SerializationUtils.fromJsonString(this.getPageCache().get("jobScmBaseInfo"), JobScmBaseInfo.class);
			}
			this.transBaseInfoToCache(jobScmCache);
		}
	}

	/**
	 * 校验职务体系树数据
	 *
	 * @return true表示校验通过，false表示校验失败
	 */
	private boolean checkJobScmTreeData(Map<String, TreeNode> treeNodeMap) {
		// The tree must contain the "root#FIRST" entry. After that, the check passes as soon as
		// any node id contains "family" or "class". For example, a root plus a "family_1" node
		// returns true, while a map whose only node ids contain neither substring returns false.
		if (treeNodeMap.get("root#FIRST") == null) {
			return false;
		}
		Iterator<Map.Entry<String, TreeNode>> iterator = treeNodeMap.entrySet().iterator();
		Map.Entry<String, TreeNode> entry;
		TreeNode node;
		while(iterator.hasNext()) {
			entry = iterator.next();
			node = entry.getValue();
			if (!node.getId().contains("family") && !node.getId().contains("class")) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * 根据基本信息界面数据缓存基本信息界面数据实体对象
	 *
	 * @param jobScmCache 基本信息界面数据对象
	 */
	private void transBaseInfoToCache(JobScmBaseInfo jobScmCache) {
		// With nothing cached, a new object is filled. Only these seven fields are copied from the
		// model before the object is written back as JSON.
		if (jobScmCache == null) {
			jobScmCache = new JobScmBaseInfo();
		}
		jobScmCache.setNumber((String) this.getModel().getValue("number"));
		jobScmCache.setName((OrmLocaleValue) this.getModel().getValue("name"));
		jobScmCache.setCreateorg((Long) this.getModel().getValue("createorg_id"));
		jobScmCache.setJobgradescm((Long) this.getModel().getValue("jobgradescm_id"));
		jobScmCache.setJoblevelscm((Long) this.getModel().getValue("joblevelscm_id"));
		jobScmCache.setCtrlstrategy((String) this.getModel().getValue("ctrlstrategy"));
		jobScmCache.setDescription((OrmLocaleValue) this.getModel().getValue("description"));

		this.getPageCache().put("jobScmBaseInfo", SerializationUtils.toJsonString(jobScmCache));
	}

	/**
	 * 校验职务体系编码
	 *
	 * @return 校验失败信息，为空表示校验通过
	 */
	private String checkNumber() {
		String numberMsg = "";
		// In "save" mode uniqueness is always checked. In "update" mode it is checked only when
		// the number differs from the cached one; for example, cached "A01" with typed "A02"
		// triggers the check, while "A01" skips it.
		if("save".equals(this.getPageCache().get("jobScmOper"))) {
			numberMsg = this.checkScmNumber();
		} else if("update".equals(this.getPageCache().get("jobScmOper"))) {
			if(this.getPageCache().get("jobScmNumberCache") == null) {
				// This error is returned without showing any field tip.
				return ResManager.loadKDString("编码名称读取错误，请联系管理员。", "JobScmWizardPlugin_3", "odc-hjm-formplugin");
			}
			String jobScmCacheNumber = SerializationUtils.fromJsonString(this.getPageCache().get("jobScmNumberCache"), String.class);
			String jobScmNumber = (String) this.getModel().getValue("number");
			if(!jobScmNumber.equals(jobScmCacheNumber)) {
				numberMsg = this.checkScmNumber();
			}
		}

		// The tip text is fixed to "data already exists" whatever numberMsg says, and the tip is
		// shown only when numberMsg is non-empty. Its delete rule ties the tip to updates of the
		// number field.
		FieldTip numberTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.others, "number", ResManager.loadKDString("数据已存在", "JobBasedataEdit_0", "odc-hjm-formplugin"));

		if (StringUtils.isNotEmpty(numberMsg)) {
			numberTip.setSuccess(false);
			DeleteRule numberRule = new DeleteRule();
			numberRule.setAction("updateValue");
			List<String> fields = new ArrayList<>();
			fields.add("number");
			numberRule.setFields(fields);
			numberTip.setDeleteRule(numberRule);
			this.getView().showFieldTip(numberTip);
		}
		return numberMsg;
	}

	/**
	 * 名称属性非空校验
	 *
	 * @return 非空成功return true
	 */
	private boolean checkName() {
		List<String> langBillParams = new ArrayList<>(4);
		langBillParams.add(Lang.get().name());
		// The current language name is passed through ValidateContext.switchLang to produce the
		// label used in the empty-value message.
		String promptLang = ValidateContext.switchLang(langBillParams);
		OrmLocaleValue jobScmName = (OrmLocaleValue) this.getModel().getValue("name");

		String tips = String.format(ResManager.loadKDString("“%1$s”值不能为空。", "JobScmWizardPlugin_6", "odc-hjm-formplugin"), promptLang);
		FieldTip nameTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.others, "name", tips);

		// Only getLocaleValue() is tested, so this checks the name in the current locale and no
		// other language.
		if (StringUtils.isEmpty(jobScmName.getLocaleValue())) {
			nameTip.setSuccess(false);
			DeleteRule nameRule = new DeleteRule();
			nameRule.setAction("updateValue");
			List<String> fields = new ArrayList<>();
			fields.add("name");
			nameRule.setFields(fields);
			nameTip.setDeleteRule(nameRule);
			this.getView().showFieldTip(nameTip);
			return false;
		}
		return true;
	}

	private String checkScmNumber() {
		String jobScmNumber = (String) this.getModel().getValue("number");
		// The result follows checkNumber's convention: an empty string means the number is free.
		return JobScmBaseInfoValidator.checkNumberExist(jobScmNumber);
	}

	// 上一步
	private void previous() {
		JobScmWizardPlugin.doStepAction(this.getView(), false);
	}

	/**
	 * 根据卡片所在页签的不同设置保存按钮和下一步按钮的显示与隐藏
	 *
	 * @param formView 视图模型
	 */
	private void handleCtrlVisible(IFormView formView) {
		String tabIndex = formView.getPageCache().get("wizardTabIndex");
		// The indices assume three tabs: "0" is the first tab with no previous button, and "2" is
		// the last tab with save instead of next.
		if (HRStringUtils.equals("0", tabIndex)) {
			formView.setVisible(false, "btnprev");
		} else {
			formView.setVisible(true, "btnprev");
		}
		if (HRStringUtils.equals("2", tabIndex)) {
			formView.setVisible(false, "btnnext");
			// 查看态不显示保存按钮
			if (!OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
				formView.setVisible(true, "btnsave");
			}
		} else {
			formView.setVisible(true, "btnnext");
			formView.setVisible(false, "btnsave");
		}
	}

	/**
	 * 切换到上一个或下一个卡片，并记录卡片在pagecache中的tab页索引
	 *
	 * @param formView 视图模型
	 * @param forward  是否前进
	 */
	public static void doStepAction(IFormView formView, boolean forward) {
		Tab tab = formView.getControl("guidecontent");
		String currentTab = tab.getCurrentTab();
		int tabIndex = 0;
		// The current tab's position is located and its neighbour activated. For example, being on
		// item 1 and going forward activates item 2 and caches "2". Because handleCtrlVisible
		// hides previous on index 0 and next on index 2, i-1 and i+1 stay within the items.
		for (int i = 0; i < tab.getItems().size(); i++) {
			Control control = tab.getItems().get(i);
			if (control.getKey().equals(currentTab)) {
				if (forward) {
					// 下一步
					tab.activeTab(tab.getItems().get(i + 1).getKey());
					tabIndex = i + 1;
				} else {
					// 上一步
					tab.activeTab(tab.getItems().get(i - 1).getKey());
					tabIndex = i - 1;
				}
				break;
			}
		}
		// If the current tab key is not found, nothing is activated and "0" is cached.
		formView.getPageCache().put("wizardTabIndex", tabIndex + "");
	}
}
