// Host platform stand-in (kd.bos): the start. It plays the host and a user: seeds the sample,
// walks the job scheme wizard from its parent page to a saved scheme, opens a range dialog and a
// job bill with its timeline, and prints what came back.
package kd.bos.host;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class Example {

    public static void main(String[] args) {
        Sample s = Sample.seed();
        Host.currentUserId = s.user;
        Host.CTRL_STRATEGIES.put("hbjm_jobscmhr#" + s.org, "5");

        // the scheme list page opens the wizard for a new scheme
        FormShowParameter listPage = new FormShowParameter();
        listPage.setFormId("hbjm_jobscmlist");
        FormView parent = Host.open(listPage);
        parent.getPageCache().put("createOrg", SerializationUtils.toJsonString(s.org));
        FormShowParameter wizardPage = new FormShowParameter();
        wizardPage.setFormId("hjm_jobscmwizard");
        wizardPage.setCustomParam("hasUpdatePerm", Boolean.TRUE);
        wizardPage.setCustomParam("useorgId", String.valueOf(s.org));
        parent.showForm(wizardPage);
        FormView wizard = parent.getLastChild();

        // step 1: base info
        wizard.getModel().setValue("number", "JS01");
        wizard.getModel().setValue("name", "示例职位体系");
        wizard.click("btnnext");
        // step 2: pick the nodes, with their children, and add them
        wizard.getModel().setValue("alltreeincludechilds", Boolean.TRUE);
        TreeView left = wizard.getControl("tree_allseqfamilyclass");
        left.check(s.familyA + "#family", true);
        left.check(s.familyB + "#family", true);
        wizard.click("btn_addnode");
        wizard.click("btnnext");
        // step 3: schemes of both families, a grade range of the first class
        EntryGrid families = wizard.getControl("familyentryentity");
        families.selectRows(0, 1);
        wizard.invokeOperation("setgradescm");
        wizard.getLastChild().pick(s.gradeScm);
        wizard.invokeOperation("setlevelscm");
        wizard.getLastChild().pick(s.levelScm);
        EntryGrid classes = wizard.getControl("classentryentity");
        classes.selectRows(0);
        wizard.invokeOperation("setgraderange");
        FormView range = wizard.getLastChild();
        range.getModel().setValue("lowjobgrade", s.grades[0]);
        range.getModel().setValue("highjobgrade", s.grades[1]);
        range.invokeOperation("donothing");
        wizard.invokeOperation("save_donothing");

        System.out.println("saved: " + wizard.getReturnData() + ", parent operations: " + parent.getOperations());
        for (DynamicObject scheme : Host.query("hbjm_jobscmhr")) {
            System.out.println("scheme: " + scheme);
            for (String entity : new String[] {"hbjm_jobseqscm", "hbjm_jobfamilyscm", "hbjm_jobclassscm"}) {
                Host.query(entity, new QFilter("jobscm", "=", scheme.getLong("id"))).forEach(row -> System.out.println("  " + row));
            }
        }

        // the job bill with its version timeline
        BillShowParameter jobPage = new BillShowParameter();
        jobPage.setFormId("hjm_jobhr");
        jobPage.setPkId(s.jobNew);
        FormView job = Host.open(jobPage);
        CustomControl timeline = job.getControl("customcontrolap");
        System.out.println("timeline: " + JSON.toJSONString(timeline.getData()));
    }
}
