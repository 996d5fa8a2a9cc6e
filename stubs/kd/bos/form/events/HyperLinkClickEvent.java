// Host platform stand-in (kd.bos): a click on a list's hyperlink; the source is the list control.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {

    public HyperLinkClickEvent(Object list) {
        super(list);
    }
}
