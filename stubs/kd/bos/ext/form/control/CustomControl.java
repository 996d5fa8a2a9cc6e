// Host platform stand-in (kd.bos): a custom control; it keeps the last data sent to it, and
// raise() plays the control sending an event back.
package kd.bos.ext.form.control;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.mvc.form.FormView;

public class CustomControl extends Control {

    private Object data;

    public CustomControl(String key, IFormView view) {
        super(key, view);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void raise(String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(this, eventName, eventArgs);
        ((FormView) getView()).getPlugins().forEach(p -> p.customEvent(args));
    }
}
