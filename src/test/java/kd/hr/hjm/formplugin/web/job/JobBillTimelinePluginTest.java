/*
 * Tests the job bill's version timeline, which the plug-in sets as a JobBillTimelineResult on the
 * custom control customcontrolap. The tests read that data back to check the event name sent on
 * open and on rebind, and the order and fields of the version nodes. They also check that a
 * showdetail event raised with a node's JSON opens that version read-only.
 */
package kd.hr.hjm.formplugin.web.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.host.HostTest;
import kd.bos.mvc.form.FormView;
import kd.hrmp.hbjm.common.model.JobBillTimeline;
import kd.hrmp.hbjm.common.model.JobBillTimelineResult;

class JobBillTimelinePluginTest extends HostTest {

    /**
     * Reads whatever data the plug-in last set on the timeline control.
     */
    private static JobBillTimelineResult timeline(FormView view) {
        return (JobBillTimelineResult) view.<CustomControl>getControl("customcontrolap").getData();
    }

    @Test
    void timelineListsTheVersionsNewestFirst() {
        // Opening the old version loads a chain of two versions; the first load sends the init
        // event with status 1.
        JobBillTimelineResult result = timeline(openBill("hjm_jobhr", s.jobOld));

        assertEquals("init", result.getEventName());
        assertEquals(1, result.getStatus());
        List<JobBillTimeline> nodes = result.getData();
        assertEquals(2, nodes.size());
        // Nodes run newest first, and the newest carries the change reason and type, their ids,
        // and the ids of both bills.
        JobBillTimeline newest = nodes.get(0);
        assertEquals("2025-01-01", newest.getTime());
        assertEquals("高级软件工程师", newest.getName());
        assertEquals("张三", newest.getOperator());
        assertEquals("组织调整", newest.getChangeReason());
        assertEquals("职位变更", newest.getChangeType());
        assertEquals(s.reason, newest.getCustomJson().getChangereasonId());
        assertEquals(s.changeType, newest.getCustomJson().getChangetypeId());
        assertEquals(String.valueOf(s.jobNew), newest.getCustomJson().getCurrentBillId());
        assertEquals(String.valueOf(s.jobOld), newest.getCustomJson().getPreBillId());
        // The oldest node has no previous bill or change reason, and shows "-" as operator.
        JobBillTimeline oldest = nodes.get(1);
        assertEquals("-", oldest.getOperator());
        assertNull(oldest.getChangeReason());
        assertNull(oldest.getCustomJson().getPreBillId());
    }

    @Test
    void rebindSendsUpdateAfterAChangeAndNothingWhileEditing() {
        FormView view = openBill("hjm_jobhr", s.jobNew);
        // After dochange a rebind sends update; confirmchange recorded as the last button in the
        // page cache does the same.
        view.invokeOperation("dochange");
        view.bindData();
        assertEquals("update", timeline(view).getEventName());

        FormView confirmed = openBill("hjm_jobhr", s.jobNew);
        confirmed.getPageCache().put("lastButton", "confirmchange");
        confirmed.bindData();
        assertEquals("update", timeline(confirmed).getEventName());

        CustomControl control = view.getControl("customcontrolap");
        control.setData(null);
        // In edit page status the rebind leaves the control alone, so the data cleared just before
        // stays null.
        view.getPageCache().put("pageStatus", "edit");
        view.bindData();
        assertNull(control.getData());
    }

    @Test
    void showdetailOpensThatVersionForViewing() {
        FormView view = openBill("hjm_jobhr", s.jobNew);
        // The older node's customJson serialized as the payload of a showdetail event.
        String node = JSON.toJSONString(timeline(view).getData().get(1).getCustomJson());

        view.<CustomControl>getControl("customcontrolap").raise("showdetail", node);

        // The older version opens in view status with isHisView set, and its page id is the bill
        // id, an underscore and the host page id.
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        assertEquals("hjm_jobhr", shown.getFormId());
        assertEquals(String.valueOf(s.jobOld), shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals("职位 - 软件工程师", shown.getCaption());
        assertEquals(s.jobOld + "_" + view.getPageId(), shown.getPageId());
        assertEquals(Boolean.TRUE, shown.getCustomParam("isHisView"));
    }

    @Test
    void showdetailWithTextThatIsNotJsonShowsNothing() {
        FormView view = openBill("hjm_jobhr", s.jobNew);

        // Text that is not JSON opens no form and throws nothing out of the event.
        view.<CustomControl>getControl("customcontrolap").raise("showdetail", "not a node");

        assertTrue(view.getShownForms().isEmpty());
    }
}
