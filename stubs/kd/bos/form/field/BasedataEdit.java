// Host platform stand-in (kd.bos): the editor of a basedata field; pressF7() plays a user opening
// its selection list and gives back the list's parameters as the listeners left them.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, IFormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public ListShowParameter pressF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, this::getKey, parameter);
        listeners.forEach(l -> l.beforeF7Select(event));
        return parameter;
    }
}
