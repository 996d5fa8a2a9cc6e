/*
 * Builds a checkable tree of one organisation's job sequences, families and classes, and handles
 * the tree's search, check and double-click events. initTree reads the three record types through
 * queryAllTreeNode and keys each node as "<id>#seq", "<id>#family" or "<id>#class" under the root
 * "root#FIRST". It links them with HJMTreeUtil.buildTree and caches the built root in the page
 * cache as "allTreeRootNode". The event handlers each parse that cached root back, so initTree
 * must run before any event arrives. initListener registers this object on the tree and on the
 * "alltreesearch" search box.
 */
package kd.hr.hjm.formplugin.web.jobscm;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.hr.hjm.common.utils.HJMTreeUtil;
import kd.hrmp.hbjm.business.domain.repository.JobClassRepository;
import kd.hrmp.hbjm.business.domain.repository.JobFamilyRepository;
import kd.hrmp.hbjm.business.domain.repository.JobSeqRepository;

/**
 * 所有序列族类树工具
 */
public class AllSeqFamilyClassTreeUtil  implements TreeNodeQueryListener, TreeNodeCheckListener, TreeNodeClickListener,
        SearchEnterListener {

    /**
     * The tree control this helper fills and listens to; every method dereferences it, so it must
     * be passed non-null to the constructor.
     */
    private TreeView treeView = null;

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {
        // Events without a node id carry nothing to expand and are ignored.
        if (treeNodeEvent.getNodeId() == null) {
            return ;
        }
        String nodeId = treeNodeEvent.getNodeId().toString();
        nodeId.substring(0,nodeId.indexOf('#'));
        // 序列、序列族、级别类型节点的下级已全部加载
        if (nodeId.indexOf("seq")>-1 || nodeId.indexOf("family")>-1 || nodeId.indexOf("class")>-1) {
            // initTree loads the whole tree at once, so no branch loads children lazily; every
            // path through this method adds no nodes.
            return;
        }
    }

    public AllSeqFamilyClassTreeUtil(TreeView pTreeView) {
        this.treeView = pTreeView;
    }

    /**
     * 事件监听：查询树节点下级
     */
    public void initListener() {
        // All four listeners are this same object, so events from the tree and the search box
        // share the cached state below.
        treeView.addTreeNodeQueryListener(this);
        treeView.addTreeNodeClickListener(this);
        treeView.addTreeNodeCheckListener(this);
        Search search = treeView.getView().getControl("alltreesearch");
        search.addEnterListener(this);
    }

    public TreeNode createRootNode(){
        // "root#FIRST" is the key every method uses to find the root; its empty parent id is what
        // stops expandParents from climbing further.
        TreeNode rootNode = new TreeNode("", "root#FIRST", getRootNodeName(), true);
        return rootNode;
    }

    /**
     * 初始化树
     * 所有序列族类树
     */
    public void initTree(Long orgId) {
        // 创建树根节点
        TreeNode rootNode = createRootNode();
        // Opened so the first level under the root is visible right away.
        rootNode.setIsOpened(true);

        // 查询树节点
        Map<String, TreeNode> treeNodeDBMap = queryAllTreeNode(rootNode, orgId);

        // The map's parent ids decide the shape; the built root is cached so later events can
        // navigate it without querying again.
        rootNode = HJMTreeUtil.buildTree(treeNodeDBMap, "root#FIRST");
        treeView.getView().getPageCache().put("allTreeRootNode", SerializationUtils.toJsonString(rootNode));

        // 根节点加入树
        treeView.addNode(rootNode);
    }

    public static String getRootNodeName() {
        // The root label comes from the localized resource, so it follows the user's language.
        return ResManager.loadKDString("全部", "AllSeqFamilyClassTreeUtil_0", "odc-hjm-formplugin");
    }

    /**
     * 查询数据库所有树节点
     * @return
     */
    public Map<String, TreeNode> queryAllTreeNode(TreeNode rootNode, Long orgId){

        // 查询序列
        DynamicObject[] jobSeqList = JobSeqRepository.getInstance().queryJobSeqByOrgId(orgId);
        // 查询序列族
        DynamicObject[] jobFamilyList = JobFamilyRepository.getInstance().queryJobFamilyByOrgId(orgId);
        // 查询序列族类
        DynamicObject[] jobClassList = JobClassRepository.getInstance().queryJobClassByOrgId(orgId);

        // Suffixing each id with its type keeps keys distinct across tables: a sequence and a
        // family that both have id 100 become "100#seq" and "100#family". The map is sized by the
        // three result counts; the root is not counted.
        Map<String, TreeNode> treeNodeDBMap = new LinkedHashMap<>(jobSeqList.length + jobFamilyList.length + jobClassList.length);
        // 根节点加入树MAP
        treeNodeDBMap.put(rootNode.getId(), rootNode);

        for (DynamicObject jobSeq : jobSeqList) {
            // Every sequence hangs directly under the root.
            String id = jobSeq.getString("id")+"#"+"seq";
            TreeNode seqNode = new TreeNode(rootNode.getId(), id, jobSeq.getString("name"));
            treeNodeDBMap.put(seqNode.getId(), seqNode);
        }

        for (DynamicObject jobFamily : jobFamilyList) {
            // The parent key is rebuilt in the same "<id>#seq" form as the sequence nodes above,
            // which is the only way the family links to its sequence.
            String parentId = jobFamily.getString("jobseq_id") + "#" + "seq";
            String id = jobFamily.getString("id") + "#" + "family";
            TreeNode familyNode = new TreeNode(parentId, id, jobFamily.getString("name"));
            treeNodeDBMap.put(familyNode.getId(), familyNode);
        }

        for (DynamicObject jobClass : jobClassList) {
            String jobfamilyId = jobClass.getString("jobfamily_id");
            String id = jobClass.getString("id")+"#"+"class";
            // 判断是否是一级类型
            TreeNode classNode = null;
            // A level-1 class hangs under its family; any deeper class hangs under its parent
            // class. For example, a level-2 class 7 with parent_id 5 gets id "7#class" and parent
            // "5#class".
            if (jobClass.getInt("jobclasslevel") == 1) {
                jobfamilyId = jobfamilyId+"#"+"family";
                // 一级类型
                classNode = new TreeNode(jobfamilyId, id, jobClass.getString("name"));
            } else {
                // 父节点
                String parentid = jobClass.getString("parent_id")+"#"+"class";
                classNode = new TreeNode(parentid, id, jobClass.getString("name"));
            }
            treeNodeDBMap.put(classNode.getId(), classNode);
        }

        // The flat map is cached alongside the built root.
        treeView.getView().getPageCache().put("allTreeNodeMap", SerializationUtils.toJsonString(treeNodeDBMap));
        return treeNodeDBMap;
    }

    /**
     * 加载树子节点
     * @param node
     */
    protected void loadChildNodes(TreeNode node) {}

    /**
     * 查询事件
     * @param evt
     */
    @Override
    public void search(SearchEnterEvent evt) {
        // 获取输入的值，用于查询过滤
        String searchText = evt.getText();
        // 获取缓存在客户端缓存的根节点的树对象
        TreeNode rootNode = JSONObject.parseObject(treeView.getView().getPageCache().get("allTreeRootNode"), TreeNode.class);
        // Search state is kept under keys prefixed "allTree_", separate from the other tree's
        // keys.
        IPageCache pageCache = treeView.getView().getService(IPageCache.class);

        // 已经搜索过的关键字
        String oldSearchText = pageCache.get("allTree_SearchText");

        // 修改搜索条件
        pageCache.put("allTree_SearchText", searchText);

        // 已经搜索过的结果
        List<TreeNode> matchNodesCache = JSONObject.parseObject(pageCache.get("allTree_MatchNodes"),
                new TypeReference<List<TreeNode>>() {});
        List<TreeNode> treeNodes;

        // 如果是第一次搜索，或者搜索条件变了，重新搜索
        if (oldSearchText != null && !oldSearchText.equals(searchText) || StringUtils.isBlank(matchNodesCache)) {
            // 先查询匹配节点树
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList<TreeNode>(), searchText, node -> loadChildNodes(node), 100);
            // The fresh match list is cached and the index reset, so repeated Enter presses with
            // the same text step through this list.
            pageCache.put("allTree_MatchNodes", SerializationUtils.toJsonString(treeNodes));
            //更新索引
            pageCache.put("allTree_SearchIndex", String.valueOf(0));
        } else {
            treeNodes = matchNodesCache;
        }

        // An empty result only shows a tip; the stored index is left as reset above.
        if (treeNodes.isEmpty()) {
            treeView.getView().showTipNotification(
                    ResManager.loadKDString("已完成搜索，未找到匹配项。", "JobScmTreePlugin_0", "odc-hjm-formplugin"));
        } else {

            // 查找上次搜索的结果
            if (StringUtils.isNotEmpty(pageCache.get("allTree_SearchIndex"))) {
                // The stored index points at the next match to show and wraps when it reaches the
                // list size. With 3 matches, presses focus matches 0, 1 and 2; the stored 3 then
                // wraps back to 0.
                int indexCache = Integer.parseInt(pageCache.get("allTree_SearchIndex"));
                if (indexCache == treeNodes.size()) {
                    indexCache = 0;
                }
                //展开树并定位节点
                focusNode(treeView, rootNode, treeNodes.get(indexCache));
                //更新索引
                indexCache = indexCache + 1;
                pageCache.put("allTree_SearchIndex", String.valueOf(indexCache));
            } else {
                //展开树并定位节点
                focusNode(treeView, rootNode, treeNodes.get(0));
                pageCache.put("allTree_SearchIndex", String.valueOf(0));
            }
        }
    }

    /**
     * 树节点勾选事件
     * @param treeNodeCheckEvent
     */
    @Override
    public void treeNodeCheck(TreeNodeCheckEvent treeNodeCheckEvent) {
        // Node ids in this tree are the suffixed string keys built in queryAllTreeNode.
        String clickNodeId = (String)treeNodeCheckEvent.getNodeId();
        // 获取缓存在客户端缓存的根节点的树对象
        TreeNode rootNode = JSONObject.parseObject(treeView.getView().getPageCache().get("allTreeRootNode"), TreeNode.class);
        // The "alltreeincludechilds" field chooses whether checking or unchecking cascades to
        // descendants.
        if ((boolean)treeView.getModel().getValue("alltreeincludechilds")) {
            // 包含下级
            if (treeNodeCheckEvent.getChecked()) {
                // 勾选
                // 获取当前点击树节点
                TreeNode clickTreeNode = rootNode.getTreeNode(clickNodeId, 20);
                // 获取父节点以及父节点路径上的所有节点id
                List<TreeNode> parents = rootNode.getChildPathNodes(clickNodeId);
                // 获取所有子节点
                List<TreeNode> childs = getAllChildNode(clickTreeNode, true, true);

                // Checking the path nodes keeps every ancestor of a checked node checked.
                treeView.checkNodes(parents);
                // The opened and checkable flags set by getAllChildNode are sent to the client
                // before the nodes are checked. getAllChildNode returns null for a leaf.
                if (childs != null) {
                    treeView.updateNodes(childs);
                    treeView.checkNodes(childs);
                }
            } else {
                // 取消勾选
                // 获取当前点击树节点
                TreeNode clickTreeNode = rootNode.getTreeNode(clickNodeId, 20);

                // 获取所有子节点
                List<TreeNode> childs = getAllChildNode(clickTreeNode, true, false);
                if (childs != null) {
                    treeView.updateNodes(childs);
                    List<String> childIds = childs.stream().map(TreeNode::getId).collect(Collectors.toList());
                    // 取消所有子节点选择
                    treeView.uncheckNodes(childIds);
                }
            }
        } else {
            // 不包含下级
            if (treeNodeCheckEvent.getChecked()) {
                // 获取父节点
                List<TreeNode> parents = rootNode.getChildPathNodes(clickNodeId);
                // 勾选父节点
                treeView.checkNodes(parents);
            }
        }


    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent evt) {
        // In view status the double click changes nothing.
        if(OperationStatus.VIEW.equals(treeView.getView().getFormShowParameter().getStatus())) {
            return;
        }
        String clickNodeId = (String)evt.getNodeId();
        // 获取缓存在客户端缓存的根节点的树对象
        TreeNode rootNode = JSONObject.parseObject(treeView.getView().getPageCache().get("allTreeRootNode"), TreeNode.class);
        TreeNode clickTreeNode = rootNode.getTreeNode(clickNodeId, 20);
        // The double-clicked node is checked and then only its direct children are unchecked;
        // deeper descendants keep their state.
        treeView.checkNode(clickTreeNode);

        // 获取当前点击树节点的所有子节点,取消勾选选项
        if(clickTreeNode.getChildren() != null) {
            List<String> clickTreeNodeChildIds = clickTreeNode.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList());
            treeView.uncheckNodes(clickTreeNodeChildIds);
        }
    }

    /**
     * Recursively returns curNode followed by its descendants, or null for a leaf. curNode is
     * opened; every descendant gets checkable set. A child with children appears twice: for A with
     * child B, and B with child C, the result is [A, B, C, B].
     */
    public List<TreeNode> getAllChildNode(TreeNode curNode, boolean isOpened, boolean isChecked) {
        if (curNode.getChildren() != null) {
            curNode.setIsOpened(isOpened);
            // The capacity covers only the direct children; the list grows as deeper levels are
            // added.
            List<TreeNode> result = new ArrayList<>(curNode.getChildren().size());
            // 把本级放进去
            result.add(curNode);
            curNode.getChildren().forEach(node -> {
                if(node.getChildren() != null){
                    result.addAll(getAllChildNode(node,isOpened,isChecked));
                }
                node.setCheckable(isChecked);
                result.add(node);
            });
            return result;
        }
        return null;
    }

    /**
     * 展开所有父节点，定位并高亮指定节点
     * @param treeView
     * @param rootNode
     * @param treeNode
     */
    private void focusNode(TreeView treeView, TreeNode rootNode, TreeNode treeNode) {
        // The ancestors are expanded first, so the node is visible when showNode and focusNode act
        // on it.
        expandParents(treeView, rootNode, treeNode);
        treeView.showNode(treeNode.getParentid());
        treeView.focusNode(treeNode);
    }

    /**
     * 展开直到其直接父节点
     * @param treeView
     * @param rootNode
     * @param node
     */
    private void expandParents(TreeView treeView, TreeNode rootNode, TreeNode node) {
        // The recursion climbs to the top before expanding, so expansion runs top down. For
        // "7#class" under "5#class", then a family, then a sequence, the order is root, sequence,
        // family, then "5#class". The climb stops at an empty parent id or at a parent not found
        // in the cached tree.
        String parentid = node.getParentid();
        if (StringUtils.isNotBlank(parentid)) {
            TreeNode p = rootNode.getTreeNode(parentid);
            if (p != null) {
                expandParents(treeView, rootNode, p);
                treeView.expand(parentid);
            }
        }
    }

}
