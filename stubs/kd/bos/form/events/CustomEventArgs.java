// Host platform stand-in (kd.bos): an event that a custom control raised.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {

    private final String key;
    private final String eventName;
    private final String eventArgs;

    public CustomEventArgs(Object control, String key, String eventName, String eventArgs) {
        super(control);
        this.key = key;
        this.eventName = eventName;
        this.eventArgs = eventArgs;
    }

    public String getKey() {
        return key;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}
