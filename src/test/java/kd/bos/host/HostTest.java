package kd.bos.host;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

/** Base of the tests: a fresh host with the seeded sample, and a parent page that hears callbacks. */
public abstract class HostTest {

    protected Sample s;
    protected ClosedCallBackEvent closed;

    @BeforeEach
    void seed() {
        Host.reset();
        s = Sample.seed();
        Host.currentUserId = s.user;
        closed = null;
    }

    protected static FormShowParameter form(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return parameter;
    }

    protected static FormView openBill(String formId, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        return Host.open(parameter);
    }

    /** Opens a form from a parent page whose plug-in keeps the close callback it hears. */
    protected FormView openFromParent(FormShowParameter parameter) {
        FormView parent = Host.open(form("parentpage"));
        AbstractFormPlugin listener = new AbstractFormPlugin() {
            @Override
            public void closedCallBack(ClosedCallBackEvent evt) {
                closed = evt;
            }
        };
        parameter.setCloseCallBack(new CloseCallBack(listener, "child"));
        parent.showForm(parameter);
        return parent.getLastChild();
    }
}
