// Host platform stand-in (kd.bos): an event on a tree node.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {

    private final Object nodeId;

    public TreeNodeEvent(Object tree, Object nodeId) {
        super(tree);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
