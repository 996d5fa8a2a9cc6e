/*
 * Opens the scheme wizard the way the list page would and saves the records the tests read.
 * openWizard registers the control strategy, opens the list page, caches the org there under
 * createOrg, and shows the wizard with the permission flag, the org and, for a stored scheme, its
 * pkId. It then returns the page the list opened last.
 */
package kd.hr.hjm.formplugin.web.jobscm;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.host.Host;
import kd.bos.host.HostTest;
import kd.bos.mvc.form.FormView;

/** Opens the scheme wizard as its parent page, the scheme list, does. */
abstract class WizardTest extends HostTest {

    /**
     * The list page of the latest openWizard call; each call replaces it.
     */
    protected FormView parent;

    protected FormView openWizard(Long pkId, OperationStatus status, boolean hasUpdatePerm) {
        // The key joins the entity name and the org with #. The strategy is put again on every
        // call.
        Host.CTRL_STRATEGIES.put("hbjm_jobscmhr#" + s.org, "5");
        parent = Host.open(form("hbjm_jobscmlist"));
        parent.getPageCache().put("createOrg", SerializationUtils.toJsonString(s.org));
        FormShowParameter wizard = form("hjm_jobscmwizard", "hasUpdatePerm", hasUpdatePerm, "useorgId", String.valueOf(s.org));
        // pkId is set only for a stored scheme; with null the wizard opens a new one.
        if (pkId != null) {
            wizard.setCustomParam("pkId", pkId);
        }
        wizard.setStatus(status);
        parent.showForm(wizard);
        // The wizard is the last child the list page showed.
        return parent.getLastChild();
    }

    /** A stored scheme of the org with sequence B > family B > class B, its schemes and ranges. */
    protected long storedScheme() {
        // The header comes first because each child row refers to it through jobscm. The class
        // row's bounds are grades[0] to grades[1] and levels[0] to levels[1].
        long id = Host.record("hbjm_jobscmhr", "number", "JS09", "name", new OrmLocaleValue("已有体系"), "createorg", s.org,
            "jobgradescm", s.gradeScm, "joblevelscm", s.levelScm, "ctrlstrategy", "5", "status", "C", "enable", "1").getLong("id");
        Host.record("hbjm_jobseqscm", "jobscm", id, "jobseq", s.seqB, "enable", "1");
        Host.record("hbjm_jobfamilyscm", "jobscm", id, "jobseq", s.seqB, "jobfamily", s.familyB,
            "jobgradescm", s.gradeScm, "joblevelscm", s.levelScm, "enable", "1");
        Host.record("hbjm_jobclassscm", "jobscm", id, "jobclass", s.classB, "jobfamily", s.familyB, "lowjobgrade", s.grades[0],
            "highjobgrade", s.grades[1], "lowjoblevel", s.levels[0], "highjoblevel", s.levels[1], "enable", "1");
        return id;
    }

    /**
     * getControl is generic, so the return type picks TreeView.
     */
    protected static TreeView tree(FormView wizard, String key) {
        return wizard.getControl(key);
    }

    /** A new scheme walked to step 3 with both families and their classes. */
    protected FormView newSchemeAtStep3() {
        // The root is checked with alltreeincludechilds on, which carries the check down to every
        // child, so one add moves the whole tree before Next.
        FormView wizard = openWizard(null, OperationStatus.ADDNEW, true);
        wizard.getModel().setValue("number", "JS01");
        wizard.getModel().setValue("name", "新体系");
        wizard.click("btnnext");
        wizard.getModel().setValue("alltreeincludechilds", Boolean.TRUE);
        tree(wizard, "tree_allseqfamilyclass").check("root#FIRST", true);
        wizard.click("btn_addnode");
        wizard.click("btnnext");
        return wizard;
    }
}
