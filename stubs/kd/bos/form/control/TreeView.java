// Host platform stand-in (kd.bos): a tree control. It keeps its nodes, checked nodes, focused and
// expanded ids; check() and doubleClick() play a user and raise the events to the listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;

public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();
    private final Map<String, Map<String, Object>> checked = new LinkedHashMap<>();
    private final Set<String> expanded = new LinkedHashSet<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private String focusedId;
    private boolean multi = true;

    public TreeView(String key, IFormView view) {
        super(key, view);
    }

    /**
     * The listener is dropped in this stub, so queryTreeNodeChildren is never called; the
     * platform's TreeView registers it, as its other add-listener methods do, so that plug-ins can
     * load a node's children on demand.
     */
    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        // every node is sent whole, so children are never asked for
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void deleteAllNodes() {
        nodes.clear();
        checked.clear();
    }

    public void deleteNode(String id) {
        nodes.removeIf(n -> n.getId().equals(id));
        nodes.forEach(n -> n.deleteChildNode(id));
        checked.remove(id);
    }

    public void updateNodes(List<TreeNode> updated) {
        // the nodes' new state is theirs already
    }

    public void checkNode(TreeNode node) {
        Map<String, Object> state = new HashMap<>();
        state.put("id", node.getId());
        state.put("parentid", node.getParentid());
        state.put("text", node.getText());
        checked.put(node.getId(), state);
    }

    public void checkNodes(List<TreeNode> list) {
        list.forEach(this::checkNode);
    }

    public void uncheckNode(String id) {
        checked.remove(id);
    }

    public void uncheckNodes(List<String> ids) {
        ids.forEach(checked::remove);
    }

    public void showNode(String id) {
        expanded.add(id);
    }

    public void expand(String id) {
        expanded.add(id);
    }

    public void focusNode(TreeNode node) {
        focusedId = node.getId();
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isMulti() {
        return multi;
    }

    public TreeState getTreeState() {
        return new TreeState(new ArrayList<>(checked.values()));
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public TreeNode findNode(String id) {
        return nodes.stream().map(n -> n.getTreeNode(id)).filter(n -> n != null).findFirst().orElse(null);
    }

    public Set<String> getCheckedIds() {
        return checked.keySet();
    }

    public String getFocusedId() {
        return focusedId;
    }

    public Set<String> getExpandedIds() {
        return expanded;
    }

    public void check(String id, boolean check) {
        if (check) {
            checkNode(findNode(id));
        } else {
            uncheckNode(id);
        }
        checkListeners.forEach(l -> l.treeNodeCheck(new TreeNodeCheckEvent(this, id, check)));
    }

    public void doubleClick(String id) {
        clickListeners.forEach(l -> l.treeNodeDoubleClick(new TreeNodeEvent(this, id)));
    }

    public static class TreeState {

        private final List<Map<String, Object>> selectedNodes;

        TreeState(List<Map<String, Object>> selectedNodes) {
            this.selectedNodes = selectedNodes;
        }

        public List<Map<String, Object>> getSelectedNodes() {
            return selectedNodes;
        }
    }
}
