/*
 * Tests the grade and level range dialogs, hjm_jobgraderange and hjm_joblevelrange. Each test
 * opens a dialog with custom params and reads the candidate filter that the dialog stored in its
 * page cache. It then checks the low and high defaults and the F7 filters, and may trigger
 * donothing to read the range returned through the close callback. Setup seeds an extra job scheme
 * in which family B uses separate grade and level schemes and class B has a range row, so
 * candidates can be traced from class to family to scheme.
 */
package kd.hr.hjm.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.form.field.BasedataEdit;
import kd.bos.host.Host;
import kd.bos.host.HostTest;
import kd.bos.list.ListFilterParameter;
import kd.bos.mvc.form.FormView;

class RangePluginsTest extends HostTest {

    /**
     * Ids generated per test by seedScheme; the other* schemes are the ones family B uses inside
     * jobScm.
     */
    private long jobScm;
    private long otherGradeScm;
    private long[] otherGrades;
    private long otherLevelScm;
    private long[] otherLevels;

    /** A job scheme whose family B uses other grade and level schemes, and class B's range in it. */
    @BeforeEach
    void seedScheme() {
        jobScm = Host.genId();
        otherGradeScm = Host.genId();
        otherGrades = new long[] {Host.genId(), Host.genId()};
        otherLevelScm = Host.genId();
        otherLevels = new long[] {Host.genId(), Host.genId()};
        // Two grades and two levels under the other schemes, with sequences 2 and 5 (2 + 3 * i for
        // i = 0, 1), written straight to the tables.
        for (int i = 0; i < 2; i++) {
            DB.execute("hr", "insert into t_hbjm_jobgrade values (?, ?, ?)", otherGradeScm, otherGrades[i], 2 + 3 * i);
            DB.execute("hr", "insert into t_hbjm_joblevel values (?, ?, ?)", otherLevelScm, otherLevels[i], 2 + 3 * i);
        }
        // Ties family B in jobScm to the other grade and level schemes, the source of the
        // family-level candidates.
        DB.execute("hr", "insert into t_hbjm_jobfamilyscm values (?, ?, ?, ?)", s.familyB, jobScm, otherGradeScm, otherLevelScm);
        // The scheme itself keeps the sample grade and level schemes, which are used when no
        // family or class row applies.
        DB.execute("hr", "insert into t_hbjm_jobscm values (?, ?, ?)", jobScm, s.gradeScm, s.levelScm);
        // Class B's range row in jobScm, so class B resolves at class level while class A does
        // not.
        Host.record("hbjm_jobclassscm", "jobscm", jobScm, "jobclass", s.classB, "jobfamily", s.familyB,
            "lowjobgrade", s.grades[1], "highjobgrade", s.grades[2], "lowjoblevel", s.levels[1], "highjoblevel", s.levels[2]);
    }

    /**
     * Deserializes the candidate filter that the dialog keeps in its page cache under globalFilter
     * and compares it as text.
     */
    private static String candidates(FormView dialog) {
        return SerializationUtils.deSerializeFromBase64(dialog.getPageCache().get("globalFilter")).toString();
    }

    /**
     * Builds the expected filter text: ids(7, 9) gives "id in (7,9)", since the empty builder
     * picks the opening only for the first id.
     */
    private static String ids(long... ids) {
        StringBuilder text = new StringBuilder();
        for (long id : ids) {
            text.append(text.length() == 0 ? "id in (" : ",").append(id);
        }
        return text.append(')').toString();
    }

    @Test
    void gradeRangeOfASchemeWithBoundsAndDefaults() {
        // Sequence bounds 2..3 keep grades[1] and grades[2]; the preset high grades[0] lies
        // outside them and is cleared, while the low preset stays.
        FormView dialog = openFromParent(form("hjm_jobgraderange", "jobgradescm", s.gradeScm, "lowjobgradeseq", 2,
            "highjobgradeseq", 3, "lowjobgrade", s.grades[1], "highjobgrade", s.grades[0]));

        assertEquals(ids(s.grades[1], s.grades[2]), candidates(dialog));
        assertEquals(s.grades[1], ((DynamicObject) dialog.getModel().getValue("lowjobgrade")).getLong("id"));
        assertNull(dialog.getModel().getValue("highjobgrade"));

        // The high F7 reuses the candidate filter, adds a sequence floor of 2 and sorts by
        // sequence.
        ListFilterParameter high = dialog.<BasedataEdit>getControl("highjobgrade").pressF7().getListFilterParameter();
        assertEquals(ids(s.grades[1], s.grades[2]), high.getQFilters().get(0).toString());
        assertEquals("jobgradeseq >= 2", high.getQFilters().get(1).toString());
        assertEquals("jobgradeseq asc", high.getOrderBy());
        // With the low cleared and grades[2] chosen as high, the low F7 gets a ceiling of 3
        // instead.
        dialog.getModel().setValue("lowjobgrade", null);
        dialog.getModel().setValue("highjobgrade", s.grades[2]);
        ListFilterParameter low = dialog.<BasedataEdit>getControl("lowjobgrade").pressF7().getListFilterParameter();
        assertEquals("jobgradeseq <= 3", low.getQFilters().get(1).toString());

        dialog.invokeOperation("donothing");

        // The low end was left empty, yet both ends come back as P3, so an empty bound is filled
        // from the other one.
        Map<?, ?> range = (Map<?, ?>) closed.getReturnData();
        assertEquals("P3", ((DynamicObject) range.get("lowjobgrade")).getString("name"));
        assertEquals("P3", ((DynamicObject) range.get("highjobgrade")).getString("name"));
        assertTrue(dialog.isClosed());
    }

    @Test
    void gradeCandidatesComeFromClassThenFamilyThenScheme() {
        // Class B has a range row in jobScm, so only otherGrades[0] is offered.
        FormView byClass = Host.open(form("hjm_jobgraderange", "jobscmid", jobScm, "jobfamilyid", s.familyB, "jobclassid", s.classB));
        assertEquals(ids(otherGrades[0]), candidates(byClass));

        // Class A has no row in jobScm, so every grade of family B's scheme is offered.
        FormView byFamily = Host.open(form("hjm_jobgraderange", "jobscmid", jobScm, "jobfamilyid", s.familyB, "jobclassid", s.classA));
        assertEquals(ids(otherGrades), candidates(byFamily));

        // Family A has no family row in jobScm, so the scheme's own grade scheme applies; the
        // scheme id is also accepted as a string.
        FormView byScheme = Host.open(form("hjm_jobgraderange", "jobscmid", String.valueOf(jobScm), "jobfamilyid", s.familyA));
        assertEquals(ids(s.grades), candidates(byScheme));
    }

    @Test
    void gradeRangeOfAJobUsesItsGradesAndEmptyReturnsNulls() {
        // Opened for a job, the candidates are that job's grades, grades[0] and grades[1], and the
        // preset high shows as P2.
        FormView dialog = openFromParent(form("hjm_jobgraderange", "job", s.jobNew, "highjobgrade", s.grades[1]));

        assertEquals(ids(s.grades[0], s.grades[1]), candidates(dialog));
        assertEquals("P2", ((DynamicObject) dialog.getModel().getValue("highjobgrade")).getString("name"));
        dialog.getModel().setValue("highjobgrade", null);

        dialog.invokeOperation("donothing");

        Map<?, ?> range = (Map<?, ?>) closed.getReturnData();
        // With both ends empty, the returned map still holds the keys, with null values.
        assertTrue(range.containsKey("lowjobgrade") && range.get("lowjobgrade") == null && range.get("highjobgrade") == null);
    }

    @Test
    void levelRangeOfASchemeWithBoundsAndDefaults() {
        // Only a high sequence bound of 2 is given, so levels[0] and levels[1] remain and the
        // preset high levels[2] is cleared.
        FormView dialog = openFromParent(form("hjm_joblevelrange", "joblevelscm", s.levelScm, "highjoblevelseq", 2,
            "lowjoblevel", s.levels[0], "highjoblevel", s.levels[2]));

        assertEquals(ids(s.levels[0], s.levels[1]), candidates(dialog));
        assertEquals(s.levels[0], ((DynamicObject) dialog.getModel().getValue("lowjoblevel")).getLong("id"));
        assertNull(dialog.getModel().getValue("highjoblevel"));
        ListFilterParameter high = dialog.<BasedataEdit>getControl("highjoblevel").pressF7().getListFilterParameter();
        // Here the high F7 gets a sequence floor of 1.
        assertEquals("joblevelseq >= 1", high.getQFilters().get(1).toString());
        assertEquals("joblevelseq asc", high.getOrderBy());

        dialog.invokeOperation("donothing");

        // The empty high end is filled from the low end, so both ends return L1.
        Map<?, ?> range = (Map<?, ?>) closed.getReturnData();
        assertEquals("L1", ((DynamicObject) range.get("lowjoblevel")).getString("name"));
        assertEquals("L1", ((DynamicObject) range.get("highjoblevel")).getString("name"));
    }

    @Test
    void levelCandidatesComeFromClassThenFamilyThenSchemeOrJob() {
        FormView byClass = Host.open(form("hjm_joblevelrange", "jobscmid", jobScm, "jobfamilyid", s.familyB, "jobclassid", s.classB));
        assertEquals(ids(otherLevels[0]), candidates(byClass));

        FormView byFamily = Host.open(form("hjm_joblevelrange", "jobscmid", jobScm, "jobfamilyid", s.familyB, "jobclassid", s.classA));
        assertEquals(ids(otherLevels), candidates(byFamily));

        // With only a scheme id, the scheme's own level scheme supplies every sample level.
        FormView byScheme = Host.open(form("hjm_joblevelrange", "jobscmid", jobScm));
        assertEquals(ids(s.levels), candidates(byScheme));

        // A job alone also yields all sample levels.
        FormView byJob = Host.open(form("hjm_joblevelrange", "job", s.jobNew));
        assertEquals(ids(s.levels), candidates(byJob));
    }
}
