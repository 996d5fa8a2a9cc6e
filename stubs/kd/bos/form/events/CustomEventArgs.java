// Host platform stand-in (kd.bos): an event that a custom control raised.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {

    private final String eventName;
    private final String eventArgs;

    public CustomEventArgs(Object control, String eventName, String eventArgs) {
        super(control);
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}
