/*
 * Tests step 3 of the job scheme wizard, where families get grade and level schemes and classes
 * get grade and level ranges. Schemes are picked on an F7 list page and ranges come from the range
 * dialogs, each writing back into familyentryentity or classentryentity rows. Changing a family's
 * scheme clears its classes' ranges. Other tests save a new scheme into the scheme, sequence,
 * family and class tables, confirm before saving changed ranges, and switch a stored scheme from
 * view to edit under a lock and an org check. The wizard helpers are inherited from WizardTest.
 */
package kd.hr.hjm.formplugin.web.jobscm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

class JobScmEntryPluginTest extends WizardTest {

    /**
     * Selects grid rows by index; the wizard operations act on the selected rows.
     */
    private static void select(FormView wizard, String entry, int... rows) {
        wizard.<EntryGrid>getControl(entry).selectRows(rows);
    }

    private static DynamicObject row(FormView wizard, String entry, int index) {
        return wizard.getModel().getEntryEntity(entry).get(index);
    }

    /** Sets the grade scheme of the selected families through the F7 list page. */
    private static void setGradeScheme(FormView wizard, long scheme) {
        wizard.invokeOperation("setgradescm");
        // pick answers the F7 list page, the wizard's last child, with the chosen scheme id.
        wizard.getLastChild().pick(scheme);
    }

    /** Sets the grade range of the selected classes through the range dialog. */
    private static void setGradeRange(FormView wizard, long low, long high) {
        wizard.invokeOperation("setgraderange");
        FormView dialog = wizard.getLastChild();
        dialog.getModel().setValue("lowjobgrade", low);
        dialog.getModel().setValue("highjobgrade", high);
        // donothing closes the dialog, and its callback writes the range to the selected class
        // rows.
        dialog.invokeOperation("donothing");
    }

    /**
     * Every row of an entity stored under the given scheme id.
     */
    private static List<DynamicObject> rows(String entity, long scheme) {
        return Host.query(entity, new QFilter("jobscm", "=", scheme));
    }

    @Test
    void familySchemesComeFromTheListAndClearTheirClassRanges() {
        FormView wizard = newSchemeAtStep3();
        wizard.invokeOperation("setgradescm");
        wizard.invokeOperation("setlevelscm");
        // With no families selected, both operations only add a tip each.
        assertEquals(Arrays.asList("请选择需要设置职等方案的职位族。", "请选择需要设置职级方案的职位族。"), wizard.getTips());

        select(wizard, "familyentryentity", 0, 1);
        setGradeScheme(wizard, s.gradeScm);
        // The F7 is the single-select history list of enabled grade schemes.
        ListShowParameter list = (ListShowParameter) wizard.getShownForms().get(0);
        assertEquals("hbp_hislistf7", list.getFormId());
        assertEquals("hbjm_jobgradescmhr", list.getBillFormId());
        assertEquals("enable = 1", list.getListFilterParameter().getFilter().toString());
        assertFalse(list.isMultiSelect());
        assertEquals(s.gradeScm, row(wizard, "familyentryentity", 1).getLong("familygradescm_id"));
        // The page cache flag records that a family scheme changed.
        assertEquals("true", wizard.getPageCache().get("jobGradeOrLevelIsChanged"));

        select(wizard, "classentryentity", 0);
        setGradeRange(wizard, s.grades[0], s.grades[1]);
        // Setting family row 0's scheme again through the F7 clears the range of class row 0.
        select(wizard, "familyentryentity", 0);
        setGradeScheme(wizard, s.gradeScm);
        assertNull(row(wizard, "classentryentity", 0).get("classgraderange"));

        setGradeRange(wizard, s.grades[0], s.grades[1]);
        // Setting the scheme field directly clears the range as well, and so does a fill-down over
        // family rows 0 and 1 for class row 2.
        wizard.getModel().setValue("familygradescm", s.gradeScm, 0);
        assertNull(row(wizard, "classentryentity", 0).get("classgradelow"));
        select(wizard, "classentryentity", 0, 2);
        setGradeRange(wizard, s.grades[0], s.grades[1]);
        wizard.getModel().fillDown("familyentryentity", "familygradescm", s.gradeScm, 0, 1);
        assertNull(row(wizard, "classentryentity", 2).get("classgradelow"));

        // No new selection, so the level scheme goes to the family still selected, row 0.
        wizard.invokeOperation("setlevelscm");
        wizard.getLastChild().pick(s.levelScm);
        assertEquals(s.levelScm, row(wizard, "familyentryentity", 0).getLong("familylevelscm_id"));
    }

    @Test
    void classRangesComeFromTheRangeDialogOfTheFamilysScheme() {
        FormView wizard = newSchemeAtStep3();
        select(wizard, "familyentryentity", 0, 1);
        setGradeScheme(wizard, s.gradeScm);
        wizard.invokeOperation("setlevelscm");
        wizard.getLastChild().pick(s.levelScm);
        select(wizard, "classentryentity", 0, 1);

        // Classes 0 and 1 get the range P1 to P3 from their family's grade scheme.
        setGradeRange(wizard, s.grades[0], s.grades[2]);

        // The forms shown so far are the grade F7, the level F7 and the range dialog, which
        // receives the family's grade scheme as jobgradescm.
        assertEquals(s.gradeScm, wizard.getShownForms().get(2).getCustomParam("jobgradescm"));
        assertEquals("hjm_jobgraderange", wizard.getShownForms().get(2).getFormId());
        DynamicObject jobClass = row(wizard, "classentryentity", 1);
        // The range text joins the low and high names with a dash, and the bound ids are kept
        // beside it.
        assertEquals("P1-P3", jobClass.getString("classgraderange"));
        assertEquals(s.grades[0], jobClass.getLong("classgradelow_id"));
        assertEquals(s.grades[2], jobClass.getLong("classgradehigh_id"));

        wizard.invokeOperation("setlevelrange");
        FormView dialog = wizard.getLastChild();
        assertEquals("hjm_joblevelrange", dialog.getFormShowParameter().getFormId());
        // Only the high end is set, to levels[1]; the empty low end is filled from it, giving
        // L2-L2.
        dialog.getModel().setValue("highjoblevel", s.levels[1]);
        dialog.invokeOperation("donothing");
        assertEquals("L2-L2", row(wizard, "classentryentity", 0).getString("classlevelrange"));
    }

    @Test
    void rangeTipsForMissingRowsSchemesAndFamilies() {
        FormView wizard = newSchemeAtStep3();
        // Four failing calls, each adding one tip in order: no class selected, a family without a
        // grade scheme, families with different schemes, and a family row removed.
        wizard.invokeOperation("setgraderange");
        select(wizard, "classentryentity", 0);
        wizard.invokeOperation("setgraderange");
        select(wizard, "familyentryentity", 0);
        setGradeScheme(wizard, s.gradeScm);
        select(wizard, "familyentryentity", 1);
        // A second enabled grade scheme, so the selected classes map to different schemes.
        setGradeScheme(wizard, Host.record("hbjm_jobgradescmhr", "name", "其他", "enable", "1").getLong("id"));
        select(wizard, "classentryentity", 0, 1, 2);
        wizard.invokeOperation("setgraderange");
        // Removing family row 0 leaves class row 0 without its family.
        wizard.getModel().getEntryEntity("familyentryentity").remove(0);
        select(wizard, "classentryentity", 0);
        wizard.invokeOperation("setgraderange");

        assertEquals(Arrays.asList("请选择需要设置职等范围的职位类。", "请先设置所选职位类对应职位族的职等方案。",
            "所选职位类对应职位族的职等方案不一致，请重新选择。", "未找到所选职位类对应的职位族，请重新选择。"), wizard.getTips());
    }

    @Test
    void savingANewSchemeStoresItWithOneRowPerEntryRow() {
        // Adds the scheme entity to Host.AUDIT_ENTITIES before saving; the test then reads creator
        // and status on the stored scheme.
        Host.AUDIT_ENTITIES.add("hbjm_jobscmhr");
        FormView wizard = newSchemeAtStep3();
        select(wizard, "familyentryentity", 0, 1);
        setGradeScheme(wizard, s.gradeScm);
        select(wizard, "classentryentity", 2);
        setGradeRange(wizard, s.grades[1], s.grades[2]);

        // save_donothing stores the scheme, returns TRUE to the parent and makes the parent
        // refresh.
        wizard.invokeOperation("save_donothing");

        assertEquals(Boolean.TRUE, wizard.getReturnData());
        assertTrue(parent.getOperations().contains("refresh"));
        DynamicObject scheme = Host.query("hbjm_jobscmhr").get(0);
        assertEquals("JS01", scheme.getString("number"));
        assertEquals("A", scheme.getString("status"));
        assertEquals(s.user, scheme.getLong("creator"));
        long id = scheme.getLong("id");
        // Two sequence rows, family rows holding the chosen grade scheme, and three class rows,
        // with class B's high grade stored.
        assertEquals(2, rows("hbjm_jobseqscm", id).size());
        assertEquals(s.gradeScm, rows("hbjm_jobfamilyscm", id).get(1).getLong("jobgradescm"));
        DynamicObject classB = Host.query("hbjm_jobclassscm", new QFilter("jobclass", "=", s.classB)).get(0);
        assertEquals(s.grades[2], classB.getLong("highjobgrade"));
        assertEquals(3, rows("hbjm_jobclassscm", id).size());

        // Reopened in view, two next clicks reach step 3, where class row 2 shows the stored range
        // P2-P3.
        FormView reopened = openWizard(id, OperationStatus.VIEW, true);
        reopened.click("btnnext");
        reopened.click("btnnext");
        assertEquals("P2-P3", row(reopened, "classentryentity", 2).getString("classgraderange"));
    }

    @Test
    void updatingAsksBeforeSavingChangedSchemes() {
        // The stored scheme starts as number JS09 with one class row.
        long id = storedScheme();
        FormView wizard = openWizard(id, OperationStatus.VIEW, true);
        wizard.invokeOperation("update_donothing");
        wizard.getModel().setValue("number", "JS10");
        // Checks class A, by its id#class key, in the tree of all sequences, families and classes,
        // then adds it.
        tree(wizard, "tree_allseqfamilyclass").check(s.classA + "#class", true);
        wizard.click("btn_addnode");
        wizard.click("btnnext");
        wizard.click("btnnext");
        select(wizard, "familyentryentity", 0, 1);
        setGradeScheme(wizard, s.gradeScm);

        // Changed ranges make save ask first; answering No leaves the stored number and class rows
        // unchanged.
        wizard.invokeOperation("save_donothing");
        assertTrue(wizard.getConfirmMessages().get(0).startsWith("职位类的职级范围或职等范围已经发生变更"));
        wizard.answer(MessageBoxResult.No);
        assertEquals("JS09", Host.find(id).getString("number"));
        assertEquals(1, rows("hbjm_jobclassscm", id).size());

        // Answering Yes stores the new number, the modifier, and the added family and class rows,
        // then closes the wizard.
        wizard.invokeOperation("save_donothing");
        wizard.answer(MessageBoxResult.Yes);
        assertEquals("JS10", Host.find(id).getString("number"));
        assertEquals(s.user, Host.find(id).getLong("modifier"));
        assertEquals(2, rows("hbjm_jobfamilyscm", id).size());
        assertEquals(2, rows("hbjm_jobclassscm", id).size());
        assertTrue(wizard.isClosed());
    }

    @Test
    void updateTakesTheLockAndChecksTheOrg() {
        long id = storedScheme();
        FormView first = openWizard(id, OperationStatus.VIEW, true);
        FormView second = openWizard(id, OperationStatus.VIEW, true);

        // The first update switches to edit, shows the edit buttons, makes the tree multi-select
        // and hides btnupdate.
        first.invokeOperation("update_donothing");
        assertEquals(OperationStatus.EDIT, first.getFormShowParameter().getStatus());
        assertTrue(first.isVisible("btn_addnode") && first.isVisible("btn_levelrange"));
        assertTrue(tree(first, "tree_hasseqfamilyclass").isMulti());
        assertFalse(first.isVisible("btnupdate"));

        // While the first page holds the lock, the second stays in view with a tip; once the first
        // closes, the second gets edit.
        second.invokeOperation("update_donothing");
        assertTrue(second.getTips().get(0).contains("another page"));
        assertEquals(OperationStatus.VIEW, second.getFormShowParameter().getStatus());
        first.close();
        second.invokeOperation("update_donothing");
        assertEquals(OperationStatus.EDIT, second.getFormShowParameter().getStatus());

        FormView otherOrg = openWizard(id, OperationStatus.VIEW, true);
        // A use org other than the creating one is refused with a tip even though the lock is
        // free.
        otherOrg.getFormShowParameter().setCustomParam("useorgId", "1");
        second.close();
        otherOrg.invokeOperation("update_donothing");
        assertEquals(Arrays.asList("只能修改本组织创建的数据。"), otherOrg.getTips());
        assertEquals(OperationStatus.VIEW, otherOrg.getFormShowParameter().getStatus());
    }
}
