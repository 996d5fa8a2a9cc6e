/*
 * Drives the scheme wizard through its three tab steps and checks what the page shows after each
 * user action. The tests cover the trees built on open, the checks made on Next, how entry rows
 * are filled from stored records, how checks spread in the left tree, how search steps through its
 * matches, how nodes move to and from the right tree, and when closing asks first. Each test opens
 * a fresh wizard through openWizard from WizardTest, which shows it as a child of the list page.
 * For view mode, storedScheme first saves a scheme with one sequence, family and class, so there
 * is stored data to load. Tree nodes are addressed by ids of the form id#kind, and both trees have
 * root#FIRST as their root.
 */
package kd.hr.hjm.formplugin.web.jobscm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

class JobScmWizardPluginTest extends WizardTest {

    /**
     * Node texts in order. A null child list gives an empty list, so assertions on leafless nodes
     * compare against an empty list instead of failing with a NullPointerException.
     */
    private static List<String> texts(List<TreeNode> nodes) {
        return nodes == null ? Arrays.asList() : nodes.stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    /**
     * Key of the tab now shown, which tells the step the wizard is on: tabpageap, tabpageap1 or
     * tabpageap2 in these tests.
     */
    private static String tab(FormView wizard) {
        return wizard.<Tab>getControl("guidecontent").getCurrentTab();
    }

    @Test
    void newSchemeOpensWithTheOrgsTreeAndAnEmptySelection() {
        FormView wizard = openWizard(null, OperationStatus.ADDNEW, true);

        // A new scheme is expected to cache save as its operation and to default createorg to the
        // org. It should also default ctrlstrategy to 5, the value openWizard registers for
        // hbjm_jobscmhr under that org.
        assertEquals("save", wizard.getPageCache().get("jobScmOper"));
        assertEquals(s.org, wizard.getModel().getValue("createorg_id"));
        assertEquals("5", wizard.getModel().getValue("ctrlstrategy"));
        // The left tree nests every sequence under the 全部 root, then families, then classes, then
        // a further class level. familyA is the first family of the first sequence.
        TreeNode all = tree(wizard, "tree_allseqfamilyclass").getNodes().get(0);
        assertEquals("全部", all.getText());
        assertEquals(Arrays.asList("管理序列", "专业序列"), texts(all.getChildren()));
        TreeNode familyA = all.getChildren().get(0).getChildren().get(0);
        assertEquals("行政族", familyA.getText());
        assertEquals(Arrays.asList("行政类"), texts(familyA.getChildren()));
        assertEquals(Arrays.asList("行政助理类"), texts(familyA.getChildren().get(0).getChildren()));
        // The right tree starts with only its root, because nothing has been added yet.
        TreeNode added = tree(wizard, "tree_hasseqfamilyclass").getNodes().get(0);
        assertEquals("已添加", added.getText());
        assertTrue(added.getChildren().isEmpty());
        assertFalse(wizard.isVisible("btnprev"));
        assertTrue(wizard.isVisible("btnupdate"));
    }

    @Test
    void existingSchemeOpensWithItsStoredNodes() {
        long id = storedScheme();
        FormView wizard = openWizard(id, OperationStatus.VIEW, false);

        // Opening with a pkId switches the cached operation to update and loads the stored header,
        // so number and name are the ones storedScheme wrote. Name is a localized value, hence the
        // toString.
        assertEquals("update", wizard.getPageCache().get("jobScmOper"));
        assertEquals("JS09", wizard.getModel().getValue("number"));
        assertEquals("已有体系", wizard.getModel().getValue("name").toString());
        assertNotNull(wizard.getPageCache().get("jobScmBaseInfo"));
        // The right tree is rebuilt from the stored rows as one path: the stored sequence, its
        // family, then its class.
        TreeNode added = tree(wizard, "tree_hasseqfamilyclass").getNodes().get(0);
        assertEquals(Arrays.asList("专业序列"), texts(added.getChildren()));
        assertEquals(Arrays.asList("软件类"), texts(added.getChildren().get(0).getChildren().get(0).getChildren()));
        // With hasUpdatePerm false, the update, add node and grade range buttons stay hidden, and
        // the left tree takes a single selection.
        assertFalse(wizard.isVisible("btnupdate"));
        assertFalse(wizard.isVisible("btn_addnode"));
        assertFalse(wizard.isVisible("btn_graderange"));
        assertFalse(tree(wizard, "tree_allseqfamilyclass").isMulti());

        // Once hbjm_jobscmhr is listed in Host.AUDIT_ENTITIES, the update permission alone no
        // longer shows btnupdate. The button comes back after a hbjm_jobscmhr record with this id
        // and status A is stored.
        Host.AUDIT_ENTITIES.add("hbjm_jobscmhr");
        assertFalse(openWizard(id, OperationStatus.VIEW, true).isVisible("btnupdate"));
        Host.record("hbjm_jobscmhr", "id", id, "number", "JS09", "createorg", s.org, "status", "A");
        assertTrue(openWizard(id, OperationStatus.VIEW, true).isVisible("btnupdate"));
    }

    @Test
    void stepsCheckTheNameTheNumberAndTheNodes() {
        // The stored scheme holds number JS09, which makes that number a duplicate further down.
        storedScheme();
        FormView wizard = openWizard(null, OperationStatus.ADDNEW, true);
        // Next with an empty name stays on step 1 and puts the first field tip on the localized
        // name.
        wizard.click("btnnext");
        assertEquals("“简体中文”值不能为空。", wizard.getFieldTips().get(0).getTip());
        assertEquals("tabpageap", tab(wizard));

        // A duplicate number also keeps the wizard on step 1, with a second field tip and a
        // message.
        wizard.getModel().setValue("name", "新体系");
        wizard.getModel().setValue("number", "JS09");
        wizard.click("btnnext");
        assertEquals("数据已存在", wizard.getFieldTips().get(1).getTip());
        assertEquals("校验错误", wizard.getMessages().get(0));
        assertEquals("tabpageap", tab(wizard));

        // With a unique number the wizard moves to step 2, shows Back and caches the base info,
        // which now carries JS01.
        wizard.getModel().setValue("number", "JS01");
        wizard.click("btnnext");
        assertEquals("tabpageap1", tab(wizard));
        assertTrue(wizard.isVisible("btnprev"));
        assertTrue(wizard.getPageCache().get("jobScmBaseInfo").contains("JS01"));

        // Step 2 refuses to go on while nothing has been added to the right tree.
        wizard.click("btnnext");
        assertEquals(Arrays.asList("您未添加任何职位族和职位类等数据行。"), wizard.getErrors());
        assertEquals("tabpageap1", tab(wizard));

        // Checking and adding classB alone is enough. Its sequence and family come along, so step
        // 3 shows one row in each of the sequence, family and class entries, with Save in place of
        // Next.
        tree(wizard, "tree_allseqfamilyclass").check(s.classB + "#class", true);
        wizard.click("btn_addnode");
        wizard.click("btnnext");
        assertEquals("tabpageap2", tab(wizard));
        assertFalse(wizard.isVisible("btnnext"));
        assertTrue(wizard.isVisible("btnsave"));
        assertEquals(1, wizard.getModel().getEntryEntity("seqentryentity").size());
        assertEquals(s.familyB, wizard.getModel().getEntryEntity("familyentryentity").get(0).getLong("jobfamily_id"));
        assertEquals("软件类", wizard.getModel().getEntryEntity("classentryentity").get(0).getString("classname"));

        // Back from step 3 returns to step 2.
        wizard.click("btnprev");
        assertEquals("tabpageap1", tab(wizard));
    }

    @Test
    void updatingFillsStoredSchemesAndRangesUnlessTheHeaderSchemeChanged() {
        long id = storedScheme();
        FormView wizard = openWizard(id, OperationStatus.VIEW, true);
        // Two Next clicks walk the stored scheme to step 3. There the family row takes the stored
        // grade scheme, and the class row turns its stored low and high bounds into ranges such as
        // P1-P2 and L1-L2.
        wizard.click("btnnext");
        wizard.click("btnnext");
        DynamicObject family = wizard.getModel().getEntryEntity("familyentryentity").get(0);
        DynamicObject jobClass = wizard.getModel().getEntryEntity("classentryentity").get(0);
        assertEquals(s.gradeScm, family.getLong("familygradescm_id"));
        assertEquals("P1-P2", jobClass.getString("classgraderange"));
        assertEquals("L1-L2", jobClass.getString("classlevelrange"));

        // A second enabled grade scheme is stored and set on the header after update_donothing.
        // The family row then takes the new scheme, and the class grade range is left null. The
        // level range, whose scheme was not changed, is still filled.
        long otherScm = Host.record("hbjm_jobgradescmhr", "name", "新职等方案", "enable", "1").getLong("id");
        FormView changed = openWizard(id, OperationStatus.VIEW, true);
        changed.invokeOperation("update_donothing");
        changed.getModel().setValue("jobgradescm", otherScm);
        changed.click("btnnext");
        changed.click("btnnext");
        assertEquals(otherScm, changed.getModel().getEntryEntity("familyentryentity").get(0).getLong("familygradescm_id"));
        DynamicObject changedClass = changed.getModel().getEntryEntity("classentryentity").get(0);
        assertNull(changedClass.get("classgraderange"));
        assertEquals("L1-L2", changedClass.getString("classlevelrange"));
    }

    @Test
    void leftTreeChecksPathsAndChildren() {
        FormView wizard = openWizard(null, OperationStatus.ADDNEW, true);
        TreeView left = tree(wizard, "tree_allseqfamilyclass");
        // Left tree ids are the record id followed by #seq, #family or #class.
        String seqA = s.seqA + "#seq";
        String familyA = s.familyA + "#family";
        String classA = s.classA + "#class";
        String classA2 = s.classA2 + "#class";

        // Checking a class also checks its whole path up to the root, but not its sibling classA2.
        left.check(classA, true);
        assertEquals(new HashSet<>(Arrays.asList("root#FIRST", seqA, familyA, classA)), left.getCheckedIds());
        // Each node is unchecked by hand so the next case starts from an empty check set.
        left.check(classA, false);
        left.check("root#FIRST", false);
        left.check(seqA, false);
        left.check(familyA, false);

        // With alltreeincludechilds on, checking a family also checks both its classes. Unchecking
        // the family clears it and its classes, but the root and the sequence stay checked.
        wizard.getModel().setValue("alltreeincludechilds", Boolean.TRUE);
        left.check(familyA, true);
        assertEquals(new HashSet<>(Arrays.asList("root#FIRST", seqA, familyA, classA, classA2)), left.getCheckedIds());
        left.check(familyA, false);
        assertEquals(new HashSet<>(Arrays.asList("root#FIRST", seqA)), left.getCheckedIds());

        // Checking classA2 brings its parents back, and with the switch still on, the family's
        // check pulls classA in as well. The double click that follows keeps the family and
        // classA2 but drops classA.
        left.check(classA2, true);
        assertEquals(new HashSet<>(Arrays.asList("root#FIRST", seqA, familyA, classA, classA2)), left.getCheckedIds());
        left.doubleClick(familyA);
        assertTrue(left.getCheckedIds().containsAll(Arrays.asList(familyA, classA2)));
        assertFalse(left.getCheckedIds().contains(classA));
    }

    @Test
    void searchFocusesTheMatchesInTurnAndWraps() {
        FormView wizard = openWizard(null, OperationStatus.ADDNEW, true);
        Search search = wizard.getControl("alltreesearch");
        TreeView left = tree(wizard, "tree_allseqfamilyclass");
        List<String> focused = new java.util.ArrayList<>();
        // Entering the same text again moves the focus to the next match in tree order. Three
        // classes contain 类, so the fourth enter wraps back to the first: classA, classA2, classB,
        // classA.
        for (int i = 0; i < 4; i++) {
            search.enter("类");
            focused.add(left.getFocusedId());
        }
        assertEquals(Arrays.asList(s.classA + "#class", s.classA2 + "#class", s.classB + "#class", s.classA + "#class"), focused);
        // Focusing a class expands its family.
        assertTrue(left.getExpandedIds().contains(s.familyA + "#family"));

        // A new text starts again from its first match. A text with no match leaves a tip instead.
        search.enter("族");
        assertEquals(s.familyA + "#family", left.getFocusedId());
        search.enter("没有");
        assertEquals(Arrays.asList("已完成搜索，未找到匹配项。"), wizard.getTips());
    }

    @Test
    void rightTreeAddsDeletesAndSearchesNodes() {
        FormView wizard = openWizard(null, OperationStatus.ADDNEW, true);
        TreeView left = tree(wizard, "tree_allseqfamilyclass");
        TreeView right = tree(wizard, "tree_hasseqfamilyclass");
        // Two separate adds merge into one right tree, with the sequences in the same order as in
        // the left tree.
        left.check(s.familyA + "#family", true);
        wizard.click("btn_addnode");
        left.check(s.classB + "#class", true);
        wizard.click("btn_addnode");

        TreeNode added = right.getNodes().get(0);
        assertEquals(Arrays.asList("管理序列", "专业序列"), texts(added.getChildren()));
        // After an add, the left tree's checks are cleared, the root included, and the model
        // counts as changed.
        assertFalse(left.getCheckedIds().contains("root#FIRST"));
        assertTrue(wizard.getModel().getDataChanged());

        // Deleting with the root and seqA checked on the right removes the seqA branch and keeps
        // the other sequence.
        right.check("root#FIRST", true);
        right.check(s.seqA + "#seq", true);
        wizard.click("btn_delnode");
        assertEquals(Arrays.asList("专业序列"), texts(right.getNodes().get(0).getChildren()));

        // The right tree's search only sees nodes still there: classB is found, while the deleted
        // 行政 nodes are not.
        wizard.<Search>getControl("hastreesearch").enter("软件");
        assertEquals(s.classB + "#class", right.getFocusedId());
        wizard.<Search>getControl("hastreesearch").enter("行政");
        assertEquals(Arrays.asList("已完成搜索，未找到匹配项。"), wizard.getTips());
    }

    @Test
    void closeAsksFirstOnlyForChangesWhileEditing() {
        // A new scheme closes at once on btnclose, even after a field has changed.
        FormView fresh = openWizard(null, OperationStatus.ADDNEW, true);
        fresh.getModel().setValue("number", "JS02");
        fresh.click("btnclose");
        assertTrue(fresh.isClosed());

        // A stored scheme being edited asks first. No keeps the wizard open, and a second close
        // answered Yes closes it.
        FormView wizard = openWizard(storedScheme(), OperationStatus.VIEW, true);
        wizard.invokeOperation("update_donothing");
        wizard.getModel().setValue("number", "JS10");
        wizard.click("btnclose");
        assertTrue(wizard.getConfirmMessages().get(0).startsWith("检测到您有更改内容"));
        wizard.answer(MessageBoxResult.No);
        assertFalse(wizard.isClosed());
        wizard.click("btnclose");
        wizard.answer(MessageBoxResult.Yes);
        assertTrue(wizard.isClosed());
    }
}
