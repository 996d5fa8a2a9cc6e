package kd.hr.hjm.common.utils;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

/**
 * 职位管理树工具
 */
public class HJMTreeUtil {

    /**
     * 由扁平的节点Map按父节点id组成树，返回根节点。父节点不在Map中的节点不挂入树。
     *
     * @param treeNodeMap 节点id -> 节点
     * @param rootId      根节点id
     * @return 根节点
     */
    public static TreeNode buildTree(Map<String, TreeNode> treeNodeMap, String rootId) {
        // Children come only from this map, so those a node carried before are dropped first.
        treeNodeMap.values().forEach(node -> node.setChildren(null));
        TreeNode rootNode = treeNodeMap.get(rootId);
        rootNode.setChildren(new ArrayList<>());
        for (TreeNode node : treeNodeMap.values()) {
            TreeNode parent = node == rootNode ? null : treeNodeMap.get(node.getParentid());
            if (parent != null) {
                parent.addChild(node);
            }
        }
        return rootNode;
    }
}
