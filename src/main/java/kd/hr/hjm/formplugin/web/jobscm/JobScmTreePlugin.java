/*
 * Edits the sequence, family and class tree of a job scheme with two tree views: a left tree of
 * all nodes, loaded by creating organization, and a right tree of the nodes the scheme holds. The
 * tree helpers and their listeners are created again in initialize, and afterBindData then fills
 * the left tree and either refreshes or rebuilds the right one, based on an operation value in the
 * page cache. Add and delete buttons pass work to the right-tree helper and mark the model as
 * changed. A cached node map is cleared on close.
 */
package kd.hr.hjm.formplugin.web.jobscm;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 职务方案-树节点编辑 插件
 */
public class JobScmTreePlugin extends HRDataBaseEdit {

    private AllSeqFamilyClassTreeUtil allSeqFamilyClassTreeUtil = null;
    private HasSeqFamilyClassTreeUtil hasSeqFamilyClassTreeUtil = null;
    private TreeView allSeqFamilyClassTreeView = null;
    private TreeView hasSeqFamilyClassTreeView = null;
    /**
     * Stays 0 when the form is opened without a pkId custom parameter.
     */
    private Long jobScmId = 0L;

    @Override
    public void initialize() {
        super.initialize();
        allSeqFamilyClassTreeView = this.getView().getControl("tree_allseqfamilyclass");
        allSeqFamilyClassTreeUtil = new AllSeqFamilyClassTreeUtil(allSeqFamilyClassTreeView);

        hasSeqFamilyClassTreeView = this.getView().getControl("tree_hasseqfamilyclass");
        // The right-tree helper is given the left view as well as its own.
        hasSeqFamilyClassTreeUtil = new HasSeqFamilyClassTreeUtil(allSeqFamilyClassTreeView,hasSeqFamilyClassTreeView);

        allSeqFamilyClassTreeUtil.initListener();
        hasSeqFamilyClassTreeUtil.initListener();

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The scheme id arrives as the pkId custom parameter; initRightTree uses it when the page
        // cache holds "update".
        Long jobScmId = (Long) formShowParameter.getCustomParam("pkId");
        if (jobScmId != null) {
            this.jobScmId = jobScmId;
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        this.addClickListeners("btn_addnode");
        this.addClickListeners("btn_delnode");
    }

    @Override
    public void afterBindData(EventObject evt) {
        // Without a creating organization neither tree is loaded.
        Long orgId = (Long) this.getModel().getValue("createorg_id");
        if (orgId != null) {
            this.refreshLeftTree(orgId);
            // "save" only refreshes the right tree, "update" rebuilds it from the scheme id, and
            // any other cached value leaves it as it is.
            if ("save".equals(this.getPageCache().get("jobScmOper"))) {
                this.hasSeqFamilyClassTreeUtil.refreshRightTree();
            } else if ("update".equals(this.getPageCache().get("jobScmOper"))) {
                this.hasSeqFamilyClassTreeUtil.initRightTree(this.jobScmId);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "btn_addnode":
                hasSeqFamilyClassTreeUtil.addSelectNode();
                // Tree edits are not model fields, so the model is flagged as changed by hand
                // after each add or delete.
                this.getModel().setDataChanged(true);
                break;
            case "btn_delnode":
                hasSeqFamilyClassTreeUtil.deleteSelectNode();
                this.getModel().setDataChanged(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // The cached node map is overwritten with null so it does not outlive the page.
        this.getPageCache().put("hasTreeNodeMap",null);
    }

    private void refreshLeftTree(Long orgId) {
        // All nodes are removed first so initTree fills an empty left tree for the given
        // organization.
        this.allSeqFamilyClassTreeView.deleteAllNodes();
        this.allSeqFamilyClassTreeUtil.initTree(orgId);
    }

}
