// Host platform stand-in (kd.bos): hears tree node double-clicks.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    void treeNodeDoubleClick(TreeNodeEvent evt);
}
