// Host platform stand-in (kd.bos): a tree node was checked or unchecked.
package kd.bos.form.control.events;

public class TreeNodeCheckEvent extends TreeNodeEvent {

    private final boolean checked;

    public TreeNodeCheckEvent(Object tree, Object nodeId, boolean checked) {
        super(tree, nodeId);
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}
