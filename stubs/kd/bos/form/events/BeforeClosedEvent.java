// Host platform stand-in (kd.bos): sent before a form closes.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    public BeforeClosedEvent(Object view) {
        super(view);
    }
}
