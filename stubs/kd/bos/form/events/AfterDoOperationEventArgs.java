// Host platform stand-in (kd.bos): sent after an operation has run.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {

    public AfterDoOperationEventArgs(Object operate) {
        super(operate);
    }
}
