// Host platform stand-in (kd.bos): a tree node with its children; a JSON-friendly bean.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TreeNode {

    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children;
    private boolean isOpened;
    private boolean checkable = true;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public TreeNode(String parentid, String id, String text, boolean hasChildren) {
        this(parentid, id, text);
        if (hasChildren) {
            children = new ArrayList<>();
        }
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public TreeNode getTreeNode(String nodeId) {
        return getTreeNode(nodeId, Integer.MAX_VALUE);
    }

    /** The node with that id at most depth levels below this one, or null. */
    public TreeNode getTreeNode(String nodeId, int depth) {
        if (id.equals(nodeId)) {
            return this;
        }
        if (children != null && depth > 0) {
            for (TreeNode child : children) {
                TreeNode found = child.getTreeNode(nodeId, depth - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nodes from this one down to the node with that id, both included; empty when absent. */
    public List<TreeNode> getChildPathNodes(String nodeId) {
        List<TreeNode> path = new ArrayList<>();
        if (id.equals(nodeId)) {
            path.add(this);
        } else if (children != null) {
            for (TreeNode child : children) {
                List<TreeNode> below = child.getChildPathNodes(nodeId);
                if (!below.isEmpty()) {
                    path.add(this);
                    path.addAll(below);
                    break;
                }
            }
        }
        return path;
    }

    /** Adds to result, depth first, the nodes whose text holds the given text, up to max of them. */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> result, String searchText, Consumer<TreeNode> loader, int max) {
        if (result.size() < max && text != null && text.contains(searchText)) {
            result.add(this);
        }
        loader.accept(this);
        if (children != null) {
            children.forEach(child -> child.getTreeNodeListByText(result, searchText, loader, max));
        }
        return result;
    }

    public void deleteChildNode(String nodeId) {
        if (children != null) {
            children.removeIf(child -> child.getId().equals(nodeId));
            children.forEach(child -> child.deleteChildNode(nodeId));
        }
    }
}
