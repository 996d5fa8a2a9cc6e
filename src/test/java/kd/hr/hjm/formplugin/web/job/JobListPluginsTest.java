/*
 * Tests the job list pages: the change record list, the history list and the F7 tree list. Each
 * list test opens a page, then sets host filters or query fields and refreshes or clicks. It then
 * checks the resulting filters, sort order and rows, or the forms shown. Hyperlink tests focus a
 * row and check the BillShowParameter shown, or the error for a row id that matches no job.
 */
package kd.hr.hjm.formplugin.web.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.host.Host;
import kd.bos.host.HostTest;
import kd.bos.host.Sample;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbjm.formplugin.web.job.JobTreeListPlugin;

class JobListPluginsTest extends HostTest {

    @Test
    void changeRecordListKeepsOldVersionsAndRetargetsPermissionIds() {
        ListView list = (ListView) Host.open(form("hjm_jobchangerecordlist"));
        // A permission filter of the form "ctrlstrategy = 5 or id in ..." and an unrelated filter
        // with the same or-of-id shape.
        QFilter permission = new QFilter("ctrlstrategy", "=", "5").or(new QFilter("id", "in", Arrays.asList(s.jobNew)));
        QFilter other = new QFilter("name", "=", "x").or(new QFilter("id", "=", 1L));
        list.getHostFilters().addAll(Arrays.asList(permission, other));

        list.refresh();

        List<QFilter> filters = list.getFilters();
        // Only the filter that starts with ctrlstrategy has its id retargeted to boid; the other
        // one keeps id.
        assertEquals("ctrlstrategy = 5 or boid in (" + s.jobNew + ")", filters.get(0).toString());
        assertEquals("name = x or id = 1", filters.get(1).toString());
        // A third filter is appended that keeps non-current versions and excludes data statuses -1
        // and -4.
        assertEquals("datastatus not in (-1,-4) and iscurrentversion = 0", filters.get(2).toString());
    }

    @Test
    void changeRecordHyperlinkOpensTheJobUnderTheMainView() {
        ListView list = (ListView) Host.open(form("hjm_jobchangerecordlist"));
        FormView main = Host.open(form("mainpage"));
        // With a main view set, the opened job's page id is the job id, an underscore and the main
        // view's page id.
        list.setMainView(main);
        list.focusRow(s.jobOld);

        list.clickHyperLink();

        BillShowParameter shown = (BillShowParameter) list.getShownForms().get(0);
        assertEquals("hjm_jobhr", shown.getFormId());
        assertEquals(s.jobOld, shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals("职位 - 软件工程师", shown.getCaption());
        assertEquals("view", shown.getCustomParam("pageStatus"));
        assertEquals(String.valueOf(s.jobOld), shown.getCustomParam("currentObjectPKId"));
        assertEquals(s.jobOld + "_" + main.getPageId(), shown.getPageId());
    }

    @Test
    void hyperlinkOnADeletedJobShowsAnError() {
        for (String formId : new String[] {"hjm_jobchangerecordlist", "hjm_jobhislist"}) {
            ListView list = (ListView) Host.open(form(formId));
            // -1 matches no stored job, and both lists report the same error.
            list.focusRow(-1L);

            list.clickHyperLink();

            assertEquals(Arrays.asList("数据已被删除，请检查。"), list.getErrors());
            assertTrue(list.getShownForms().isEmpty());
        }
    }

    @Test
    void historyListFiltersByQueryDateAndUseOrgs() {
        // A second org, so that useorg holds two values and the filter joins them with or inside
        // parentheses.
        long otherOrg = Host.record("bos_org", "name", "分部").getLong("id");
        ListView list = (ListView) Host.open(form("hjm_jobhislist"));
        list.getModel().setValue("bsed", Sample.date("2024-06-01"));
        list.getModel().setValue("useorg", Arrays.asList(s.org, otherOrg));

        list.refresh();

        // A version is valid on the query date when it starts on or before that date and ends on
        // or after it; only enabled, non-current versions in data status 1 or 2 are kept.
        assertEquals("bsed <= 2024-06-01 and bsled >= 2024-06-01 and (useorg = " + s.org + " or useorg = " + otherOrg
            + ") and datastatus in (1,2) and enable = 1 and iscurrentversion = 0", list.getFilters().get(0).toString());
        assertEquals("jobscm,jobseq,jobfamily,jobclass,number", list.getOrderBy());
        // Only the old version of the sample job is in force on that date.
        assertEquals(1, list.getRows().size());
        assertEquals(s.jobOld, list.getRows().get(0).getLong("id"));
    }

    @Test
    void historyListWithoutDateOrOrgShowsNothing() {
        ListView list = (ListView) Host.open(form("hjm_jobhislist"));
        // Until both a date and a use org are set, the filter is the always-false 1 != 1, even
        // after a refresh.
        assertEquals("1 != 1", list.getFilters().get(0).toString());

        list.getModel().setValue("bsed", Sample.date("2024-06-01"));
        list.refresh();
        assertEquals("1 != 1", list.getFilters().get(0).toString());
        assertTrue(list.getRows().isEmpty());
    }

    @Test
    void historyQueryButtonRebuildsTheFilter() {
        ListView list = (ListView) Host.open(form("hjm_jobhislist"));
        list.getModel().setValue("bsed", Sample.date("2024-06-01"));
        list.getModel().setValue("useorg", Arrays.asList(s.org));

        // The query button rebuilds the filter as refresh does; a single org gives a plain
        // equality without parentheses.
        list.click("query");

        assertEquals("bsed <= 2024-06-01 and bsled >= 2024-06-01 and useorg = " + s.org
            + " and datastatus in (1,2) and enable = 1 and iscurrentversion = 0", list.getFilters().get(0).toString());
    }

    @Test
    void historyHyperlinkOpensTheJobWithoutAPageId() {
        ListView list = (ListView) Host.open(form("hjm_jobhislist"));
        list.setMainView(Host.open(form("mainpage")));
        list.focusRow(s.jobOld);

        list.clickHyperLink();

        BillShowParameter shown = (BillShowParameter) list.getShownForms().get(0);
        assertEquals(s.jobOld, shown.getPkId());
        assertEquals("职位 - 软件工程师", shown.getCaption());
        assertEquals("view", shown.getCustomParam("pageStatus"));
        assertEquals(String.valueOf(s.jobOld), shown.getCustomParam("currentObjectPKId"));
        // Unlike the change record list, the page id is not tied to the main view and starts with
        // the form id and a dash.
        assertTrue(shown.getPageId().startsWith("hjm_jobhr-"));
    }

    @Test
    void f7JobListRunsTheJobTreeListPlugin() {
        FormView list = Host.open(form("hjm_jobf7treelist"));

        // The F7 list runs exactly one plug-in, a JobF7TreeListPlugin that is also a
        // JobTreeListPlugin.
        assertEquals(1, list.getPlugins().size());
        assertInstanceOf(JobF7TreeListPlugin.class, list.getPlugins().get(0));
        assertInstanceOf(JobTreeListPlugin.class, list.getPlugins().get(0));
    }
}
