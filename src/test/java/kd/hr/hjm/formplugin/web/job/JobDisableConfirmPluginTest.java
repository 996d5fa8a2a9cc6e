/*
 * Tests the job disable confirm dialog opened from a parent page. Confirm returns a
 * JobDisableModel, built from the disable date and both change descriptions, through the close
 * callback. Any other operation closes the dialog with no data, and the change description F7 is
 * limited by change type.
 */
package kd.hr.hjm.formplugin.web.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.field.BasedataEdit;
import kd.bos.host.HostTest;
import kd.bos.host.Sample;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.hrmp.hbjm.business.utils.model.JobDisableModel;

class JobDisableConfirmPluginTest extends HostTest {

    @Test
    void confirmReturnsTheDisableModelToTheParent() {
        FormView dialog = openFromParent(form("hjm_jobdisableconfirm"));
        dialog.getModel().setValue("disabledate", Sample.date("2025-03-01"));
        dialog.getModel().setValue("changedesc", s.disableDesc);
        dialog.getModel().setValue("changedesc2", "部门合并");

        dialog.invokeOperation("confirm");

        // The date lands in hisDisableDate, changedesc as the chosen basedata and changedesc2 as
        // localized text.
        JobDisableModel model = (JobDisableModel) closed.getReturnData();
        assertEquals(Sample.date("2025-03-01"), model.getHisDisableDate());
        assertEquals("岗位撤销", model.getChangedesc().getString("name"));
        assertEquals("部门合并", model.getChangedesc2().getLocaleValue());
        assertTrue(dialog.isClosed());
    }

    @Test
    void anotherOperationReturnsNothing() {
        FormView dialog = openFromParent(form("hjm_jobdisableconfirm"));
        dialog.getModel().setValue("changedesc", s.disableDesc);

        // The callback still fires, under the action id "child" set by openFromParent.
        dialog.invokeOperation("close");

        assertEquals("child", closed.getActionId());
        assertNull(closed.getReturnData());
    }

    @Test
    void changeDescriptionsOfferTheDisableChangeTypeOrNone() {
        FormView dialog = openFromParent(form("hjm_jobdisableconfirm"));

        ListShowParameter list = dialog.<BasedataEdit>getControl("changedesc").pressF7();

        // Rows without a change type are offered alongside the one fixed change type.
        assertEquals("changetype.fbasedataid.id = 1030 or changetype.fbasedataid = null",
            list.getListFilterParameter().getFilter().toString());
    }
}
