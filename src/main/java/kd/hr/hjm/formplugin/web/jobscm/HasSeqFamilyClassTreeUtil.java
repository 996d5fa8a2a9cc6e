/*
 * Maintains the added-items tree, which lists the sequences, families and classes linked to one
 * job scheme, and copies checked nodes into it from the full tree. Two page cache entries are kept
 * in step: "hasTreeNodeMap" holds the flat id-to-node map and "hasTreeRootNode" holds the built
 * tree. initRightTree loads both from the scheme's records, and refreshRightTree resets both to
 * the root alone. addSelectNode merges the other tree's checked nodes into the map, and
 * deleteSelectNode removes this tree's selected nodes. Search walks the cached root and steps
 * through matches cached under "hasTree_MatchNodes"; adding and deleting clear that list so the
 * next search runs again.
 */
package kd.hr.hjm.formplugin.web.jobscm;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.hr.hjm.common.utils.HJMTreeUtil;
import kd.hrmp.hbjm.business.domain.repository.JobClassScmRepository;
import kd.hrmp.hbjm.business.domain.repository.JobFamilyScmRepository;
import kd.hrmp.hbjm.business.domain.repository.JobSeqScmRepository;

/**
 * 已选序列族类树公共
 */
public class HasSeqFamilyClassTreeUtil implements TreeNodeQueryListener, SearchEnterListener {

    /**
     * The added-items tree this helper fills.
     */
    private TreeView treeView = null;

    /**
     * The full tree whose checked nodes addSelectNode copies. Both trees use the same "<id>#type"
     * keys, so a copied node lands on its existing entry or parent.
     */
    private TreeView allSeqFamilyClassTreeView = null;

    public HasSeqFamilyClassTreeUtil(TreeView allSeqFamilyClassTreeView, TreeView pTreeView) {
        this.allSeqFamilyClassTreeView = allSeqFamilyClassTreeView;
        this.treeView = pTreeView;
    }

    /**
     * 事件监听：查询树节点下级
     */
    public void initListener() {
        // Only child queries and search are handled here; this tree has no check or click
        // handlers.
        treeView.addTreeNodeQueryListener(this);
        Search search = treeView.getView().getControl("hastreesearch");
        search.addEnterListener(this);
    }

    public TreeNode createRootNode(){
        TreeNode rootNode = new TreeNode("", "root#FIRST", getRootNodeName(), true);
        // Opened so the first level is visible; initRightTree sets the same flag again.
        rootNode.setIsOpened(true);
        return rootNode;
    }

    /**
     * 初始化右侧已添加树
     */
    public void initRightTree(Long jobScmId) {
        // 创建树根节点
        TreeNode rootNode = createRootNode();
        rootNode.setIsOpened(true);

        // 查询序列族类职务数据
        Map<String, TreeNode> treeNodeMap = queryDBNode(rootNode, jobScmId);

        // 刷新已选树
        rootNode = HJMTreeUtil.buildTree(treeNodeMap, "root#FIRST");
        treeView.getView().getPageCache().put("hasTreeRootNode", SerializationUtils.toJsonString(rootNode));
        // 根节点加入树
        treeView.addNode(rootNode);
    }

    /**
     * 重置已选树，只保留根节点
     */
    public void refreshRightTree(){
        // 创建树根节点
        TreeNode rootNode = createRootNode();
        // A TreeMap orders its keys as strings, not by insertion.
        Map<String, TreeNode> treeNodeDBMap = new TreeMap<>();
        treeNodeDBMap.put(rootNode.getId(), rootNode);
        // The cached map is reset along with the control, so a later addSelectNode starts from the
        // root alone.
        treeView.getView().getPageCache().put("hasTreeNodeMap", SerializationUtils.toJsonString(treeNodeDBMap));
        // 已选树清空
        treeView.deleteAllNodes();
        treeView.getView().getPageCache().put("hasTreeRootNode", SerializationUtils.toJsonString(rootNode));
        treeView.addNode(rootNode);
    }

    public static String getRootNodeName() {
        return ResManager.loadKDString("已添加", "HasSeqFamilyClassTreeUtil_0", "odc-hjm-formplugin");
    }

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {
    }

    /**
     * 添加选择的节点
     */
    public void addSelectNode() {
        // 创建树根节点
        TreeNode rootNode = createRootNode();

        // Holds the nodes added so far; it is empty or absent until one of the other methods
        // caches a map.
        String treeNodeMapStr = treeView.getView().getPageCache().get("hasTreeNodeMap");
        // 开始合并
        Map<String, TreeNode> treeNodeMap = new TreeMap<>();
        if (StringUtils.isNotEmpty(treeNodeMapStr)) {
            // Earlier entries are kept, and new selections are merged on top of them.
            treeNodeMap.putAll(JSONObject.parseObject(treeNodeMapStr, new TypeReference<TreeMap<String, TreeNode>>() {}));
        }

        // A fresh root replaces any cached one, so its label and opened flag are always current.
        treeNodeMap.put(rootNode.getId(), rootNode);

        // 获取勾选的节点
        List<Map<String, Object>> selectedNodes = allSeqFamilyClassTreeView.getTreeState().getSelectedNodes();

        for (Map<String, Object> node : selectedNodes) {
            // Each selected entry from the client state gives parentid, id and text. Because keys
            // are unique, selecting a node that is already present just overwrites its entry
            // instead of duplicating it.
            TreeNode treeNode = new TreeNode((String)node.get("parentid"), (String)node.get("id"), (String)node.get("text"));
            treeNode.setIsOpened(true);
            // The full tree's root is skipped so it cannot replace the fresh root put above.
            if(!treeNode.getId().equals("root#FIRST")) {
                treeNodeMap.put(treeNode.getId(), treeNode);
            }
        }

        // 存入客户端
        treeView.getView().getPageCache().put("hasTreeNodeMap", SerializationUtils.toJsonString(treeNodeMap));

        // 组成树
        rootNode = HJMTreeUtil.buildTree(treeNodeMap, "root#FIRST");

        // 已选树清空
        treeView.deleteAllNodes();
        // The control is cleared first, so it holds only the rebuilt tree.
        treeView.addNode(rootNode);
        // 取消全部树根节点的勾选
        allSeqFamilyClassTreeView.uncheckNode("root#FIRST");

        // The built root is cached for search and deleteSelectNode, and the old matches are
        // cleared so the next search reruns on the new tree.
        treeView.getView().getPageCache().put("hasTreeRootNode", SerializationUtils.toJsonString(rootNode));
        treeView.getView().getPageCache().put("hasTree_MatchNodes", SerializationUtils.toJsonString(new ArrayList<>()));
    }

    /**
     * 删除勾选节点
     */
    public void deleteSelectNode() {
        // 获取选择的树
        List<Map<String, Object>> selectedNodes = treeView.getTreeState().getSelectedNodes();

        // 获取缓存的已选树
        Map<String, TreeNode> treeNodeMap = JSONObject.parseObject(treeView.getView().getPageCache().get("hasTreeNodeMap"),
                new TypeReference<TreeMap<String, TreeNode>>() {});
        // Both cache entries must have been written by initRightTree, refreshRightTree or
        // addSelectNode before this runs.
        TreeNode rootNode = JSONObject.parseObject(treeView.getView().getPageCache().get("hasTreeRootNode"), TreeNode.class);

        for (Map<String, Object> node : selectedNodes) {
            // The root is never deleted, even when it is selected.
            if(!"root#FIRST".equals(node.get("id"))){
                // Each node is removed from the flat map, the control and the cached tree, so all
                // three stay consistent.
                treeNodeMap.remove(node.get("id"));
                treeView.deleteNode((String)node.get("id"));
                rootNode.deleteChildNode((String)node.get("id"));
            }
        }

        // Both cache entries are written back, together with an empty match list, so search cannot
        // jump to a deleted node.
        treeView.getView().getPageCache().put("hasTreeNodeMap", SerializationUtils.toJsonString(treeNodeMap));
        // 缓存根节点的树对象
        treeView.getView().getPageCache().put("hasTreeRootNode", SerializationUtils.toJsonString(rootNode));
        // 删除了已选树匹配结果清空
        treeView.getView().getPageCache().put("hasTree_MatchNodes", SerializationUtils.toJsonString(new ArrayList<>()));
    }

    /**
     * 查询数据库职务序列族类已选树
     * @return
     */
    public Map<String, TreeNode> queryDBNode(TreeNode rootNode, Long jobScmId){

        // 查询序列
        DynamicObject[] jobSeqScmList = JobSeqScmRepository.getInstance().queryJobSeqScmByScmId(jobScmId);
        // 查询序列族
        DynamicObject[] jobFamilyScmList = JobFamilyScmRepository.getInstance().queryJobFamilyScmByScmId(jobScmId);
        // 查询序列族类
        DynamicObject[] jobClassScmList = JobClassScmRepository.getInstance().queryJobClassScmByScmId(jobScmId);

        // The keys follow queryAllTreeNode's format, but nodes come from the scheme's link rows
        // and their referenced records, so the ids match those of the full tree.
        Map<String, TreeNode> treeNodeDBMap = new LinkedHashMap<>(jobSeqScmList.length + jobFamilyScmList.length + jobClassScmList.length);
        // 根节点加入树MAP
        treeNodeDBMap.put(rootNode.getId(), rootNode);

        for (DynamicObject jobSeqScm : jobSeqScmList) {
            DynamicObject jobSeq = jobSeqScm.getDynamicObject("jobseq");
            String id = jobSeq.getString("id")+"#"+"seq";
            TreeNode seqNode = new TreeNode(rootNode.getId(), id, jobSeq.getString("name"));
            treeNodeDBMap.put(seqNode.getId(), seqNode);
        }

        for (DynamicObject jobFamilyScm : jobFamilyScmList) {
            DynamicObject jobFamily = jobFamilyScm.getDynamicObject("jobfamily");
            // The family's parent comes from the link row's "jobseq_id", built into the same
            // "<id>#seq" key as the sequence nodes.
            String parentId = jobFamilyScm.getString("jobseq_id") + "#" + "seq";
            String id = jobFamily.getString("id") + "#" + "family";
            TreeNode familyNode = new TreeNode(parentId, id, jobFamily.getString("name"));
            treeNodeDBMap.put(familyNode.getId(), familyNode);
        }

        for (DynamicObject jobClassScm : jobClassScmList) {
            DynamicObject jobClass = jobClassScm.getDynamicObject("jobclass");
            DynamicObject jobFamily = jobClassScm.getDynamicObject("jobfamily");
            // 序列族Id
            String jobfamilyId = jobFamily.getString("id");

            String id = jobClass.getString("id")+"#"+"class";
            // 判断是否是一级类型
            TreeNode classNode = null;
            // A level-1 class hangs under "<familyId>#family"; deeper classes hang under
            // "<parent_id>#class". For example, a level-3 class 9 with parent 4 is placed under
            // "4#class".
            if (jobClass.getInt("jobclasslevel") == 1) {
                jobfamilyId = jobfamilyId + "#" + "family";
                // 一级类型
                classNode = new TreeNode(jobfamilyId, id, jobClass.getString("name"));
            } else {
                // 父节点
                String parentid = jobClass.getString("parent_id")+"#"+"class";
                classNode = new TreeNode(parentid, id, jobClass.getString("name"));
            }
            treeNodeDBMap.put(classNode.getId(), classNode);
        }

        // Cached so addSelectNode merges new selections into what the scheme already holds.
        treeView.getView().getPageCache().put("hasTreeNodeMap", SerializationUtils.toJsonString(treeNodeDBMap));
        return treeNodeDBMap;
    }

    /**
     * 搜索事件
     * @param evt
     */
    @Override
    public void search(SearchEnterEvent evt) {
        // 获取输入的值，用于查询过滤
        String searchText = evt.getText();
        // Keys here are prefixed "hasTree_", so this tree's search state is separate from the full
        // tree's.
        IPageCache pageCache = treeView.getView().getPageCache();
        // 获取缓存在客户端缓存的根节点的树对象
        TreeNode rootNode = JSONObject.parseObject(pageCache.get("hasTreeRootNode"), TreeNode.class);

        // 已经搜索过的关键字
        String oldSearchText = pageCache.get("hasTree_SearchText");

        // 修改搜索条件
        pageCache.put("hasTree_SearchText", searchText);

        // 已经搜索过的结果
        List<TreeNode> matchNodesCache = JSONObject.parseObject(pageCache.get("hasTree_MatchNodes"),
                new TypeReference<List<TreeNode>>() {});
        List<TreeNode> treeNodes;

        // 如果是第一次搜索，或者搜索条件变了，重新搜索
        if (oldSearchText != null && !oldSearchText.equals(searchText) || matchNodesCache == null || matchNodesCache.isEmpty()) {
            // 先查询匹配节点树
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText, node -> loadChildNodes(node), 100);
            // The fresh matches are cached and the index reset, so repeated Enter presses step
            // through this list.
            pageCache.put("hasTree_MatchNodes", SerializationUtils.toJsonString(treeNodes));
            //更新索引
            pageCache.put("hasTree_SearchIndex", String.valueOf(0));
        } else {
            treeNodes = matchNodesCache;
        }

        if (treeNodes.isEmpty()) {
            treeView.getView().showTipNotification(
                    ResManager.loadKDString("已完成搜索，未找到匹配项。", "JobScmTreePlugin_0", "odc-hjm-formplugin"));
        } else {

            // 查找上次搜索的结果
            if (StringUtils.isNotEmpty(pageCache.get("hasTree_SearchIndex"))) {
                // The index names the next match and wraps at the list size: with 2 matches,
                // presses focus 0, 1, then 0 again.
                int indexCache = Integer.parseInt(pageCache.get("hasTree_SearchIndex"));
                if (indexCache == treeNodes.size()) {
                    indexCache = 0;
                }
                //展开树并定位节点
                focusNode(treeView, rootNode, treeNodes.get(indexCache));
                //更新索引
                indexCache = indexCache + 1;
                pageCache.put("hasTree_SearchIndex", String.valueOf(indexCache));
            } else {
                //展开树并定位节点
                focusNode(treeView, rootNode, treeNodes.get(0));
                pageCache.put("hasTree_SearchIndex", String.valueOf(0));
            }

        }
    }

    /**
     * 加载树子节点,允许重写
     * @param node
     */
    protected void loadChildNodes(TreeNode node) {}

    /**
     * 展开所有父节点，定位并高亮指定节点
     * @param treeView
     * @param rootNode
     * @param treeNode
     */
    private void focusNode(TreeView treeView, TreeNode rootNode, TreeNode treeNode) {
        // The ancestors are expanded before the node is shown and focused.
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
        // Climbs to the top and expands from there down through the node's direct parent, stopping
        // at an empty or unknown parent id.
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
