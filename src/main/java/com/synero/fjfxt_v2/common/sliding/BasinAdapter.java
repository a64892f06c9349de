/*
 * List adapter that shows a basin tree as indented, flat rows. The constructor parses the JSON
 * string into a tree with createTree and findSonTree. buildNodes then flattens the tree into
 * mNodeList, descending only into nodes whose isExpand is set. notifyDataSetChanged rebuilds that
 * list, so expand changes made on the nodes become visible. Each row is tagged with its node,
 * code, name and filter string. Rows are indented by level and highlighted when they match the
 * node given to setCurCheck.
 */
package com.synero.fjfxt_v2.common.sliding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.ui.other.LiuYuTreeNode;
import com.synero.ui.other.TreeNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minidev.json.JSONArray;
import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BasinAdapter extends BaseAdapter {
    /**
     * Visible rows in display order. buildNodes rebuilds this list from mParentList.
     */
    private ArrayList<LiuYuTreeNode> mNodeList = new ArrayList<>();
    /**
     * Level 1 roots of the tree. Stays empty when the data is empty or carries an error object.
     */
    private ArrayList<LiuYuTreeNode> mParentList = new ArrayList<>();

    private Context mContext = BaseApplication.getApplication();
    private String mFilter;
    private LiuYuTreeNode mLastCheck;
    private int mTreePaddingLeft;
    /**
     * Base left padding. mTreePaddingLeft is added once per level below the first.
     */
    private int mTreeOffset;
    private AbsListView.LayoutParams mAbs_son;


    public BasinAdapter(String data, String filter) {
        //initialize data
        mFilter = filter;

        mTreePaddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.tree_paddingleft);
        mTreeOffset = mContext.getResources().getDimensionPixelSize(R.dimen.tree_offset_paddingleft);

        createTree(data);

        mAbs_son = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.sqfw_dishi_group_height));

        buildNodes();
    }

    /**
     * Roots are the entries whose current_level is 1. Everything below them is attached by
     * findSonTree.
     */
    private void createTree(String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }

        if (null != JsonUtil.toJSONObject(data).optJSONObject("error")) {
            return;
        }

        // The parse result is cast to a minidev JSONArray, so the data must be a JSON array at the
        // top level.
        JSONArray jsonArray = (JSONArray) JsonPath.parse(data).json();
        List root = JsonPath.read(jsonArray, "$.[?(@.current_level==1)]");
        int size = root.size();

        ArrayList<LiuYuTreeNode> rootArray = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            LinkedHashMap map = (LinkedHashMap) root.get(i);
            LiuYuTreeNode node = new LiuYuTreeNode(map);
            rootArray.add(node);
        }

        // Roots are removed from the working array, so the child searches only scan the remaining
        // entries.
        jsonArray.removeAll(root);
        findSonTree(rootArray, jsonArray);

        mParentList = rootArray;
    }

    /**
     * The children of a level L node are the level L+1 entries whose code starts with the node's
     * first 2L characters. For example, level 1 code 010000 gives prefix 01, which matches level 2
     * entry 010200. Matched entries are removed from the list before recursing, so each entry is
     * attached at most once and the list shrinks as the search goes deeper. Every node code must
     * be at least 2L characters long.
     */
    private void findSonTree(ArrayList<? extends TreeNode> parent, JSONArray list) {
        int parentCount = parent.size();
        if (parentCount == 0 || list.size() == 0) {
            return;
        }

        for (int i = 0; i < parentCount; i++) {
            LiuYuTreeNode node = (LiuYuTreeNode) parent.get(i);
            int lvl = node.currentLevel;
            String code = ((LiuYuTreeNode) parent.get(i)).code;
            String pre = code.substring(0, lvl * 2);

            List subarr = JsonPath.read(list, "$.[?]", new PredicateFilter(lvl * 2, pre, lvl + 1));
            int subarrCount = subarr.size();

            if (subarrCount > 0) {
                // The synthetic entry is inserted before the real children are added, so it always
                // sits first among them.
                createAllLiuyuItem(node);
            }

            for (int c = 0; c < subarrCount; c++) {//构建下级树型结构
                node.addSonNode(new LiuYuTreeNode((LinkedHashMap) subarr.get(c)));
            }
            list.removeAll(subarr);

            findSonTree(node.getSonNodes(), list);
        }
    }


    private void buildNodes() {
        if (mParentList == null || mParentList.size() == 0) {
            return;
        }
        mNodeList.clear();
        int size = mParentList.size();
        for (int i = 0; i < size; i++) {
            LiuYuTreeNode node = mParentList.get(i);
            mNodeList.add(node);

            // Recursing right after adding each node keeps depth-first order, so children are
            // listed directly under their parent. Collapsed nodes hide their whole subtree.
            if (node.isExpand) {
                buildSonNodes(node);
            }
        }
    }

    private void buildSonNodes(TreeNode parentNode) {
        int size = parentNode.getSonNodesCount();
        for (int i = 0; i < size; i++) {
            LiuYuTreeNode node = (LiuYuTreeNode) parentNode.getSonNode(i);
            mNodeList.add(node);
            if (node.isExpand) {
                buildSonNodes(node);
            }
        }
    }

    /**
     * Adds a 全流域 entry to each node with more than one child, unless the node's own name already
     * ends with 全流域.
     */
    private void addAllLiuyuItem(ArrayList<LiuYuTreeNode> array) {
        for (LiuYuTreeNode node : array) {
            if (node.getSonNodesCount() > 1) {
                if (node.name.endsWith("全流域")) {
                    continue;
                }

                createAllLiuyuItem(node);
            }
        }
    }

    /**
     * The synthetic node copies its parent's code, sits one level deeper and starts collapsed.
     * Choosing it therefore selects the parent's whole basin. Index 0 places it above the real
     * children.
     */
    private void createAllLiuyuItem(LiuYuTreeNode rootNode) {
        LiuYuTreeNode node = new LiuYuTreeNode();
        node.name = rootNode.name + "全流域";
        node.code = rootNode.code;
        node.isExpand = false;
        node.currentLevel = rootNode.currentLevel + 1;
        rootNode.getSonNodes().add(0, node);
    }

    @Override
    public int getCount() {
        return mNodeList.size();
    }

    @Override
    public LiuYuTreeNode getItem(int position) {
        return mNodeList.get(position);
    }

    @Override
    public long getItemId(int posotion) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_liuyu_item, null);
            convertView.setLayoutParams(mAbs_son);
        }

        LiuYuTreeNode node = getItem(pos);
        TextView v = (TextView) convertView;
        // Indentation grows with depth. A level 1 row gets only mTreeOffset, and a level 3 row
        // gets mTreeOffset plus two times mTreePaddingLeft.
        v.setPadding(mTreeOffset + mTreePaddingLeft * (node.currentLevel - 1), 0, 0, 0);
        v.setText(node.name);
        convertView.setTag(R.id.filternode, node);
        convertView.setTag(StringUtils.replace(mFilter, "@f@", node.code));
        convertView.setTag(R.id.filtercode, node.code);
        convertView.setTag(R.id.filtername, node.name);

        // Rows are matched by code, so a 全流域 row and its parent highlight together because they
        // share a code.
        if (null != mLastCheck && node.code.equals(mLastCheck.code)) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.district_city_select_color));
        } else {
            convertView.setBackgroundResource(R.drawable.sqfw_qyxz_btn);
        }

        if (node.currentLevel == 1) {//第一级为一级流域，需要设置特殊颜色
            v.setTextColor(mContext.getResources().getColor(R.color.district_province_text_color));
        } else {
            v.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // mNodeList is rebuilt before the base notification, so the list reads the new count and
        // rows.
        buildNodes();
        super.notifyDataSetChanged();
    }

    public void setCurCheck(LiuYuTreeNode node) {
        mLastCheck = node;
    }

    /**
     * JsonPath predicate that accepts entries at a given level whose code starts with a given
     * prefix. An entry with a missing or non-numeric current_level counts as level 1.
     */
    class PredicateFilter implements Predicate {
        private int subindex;
        private String pre;
        private int lvl;

        PredicateFilter(int index, String pre, int lvl) {
            this.subindex = index;
            this.pre = pre;
            this.lvl = lvl;
        }

        @Override
        public boolean apply(PredicateContext ctx) {
            LinkedHashMap map = (LinkedHashMap) ctx.item();
            String code = ObjectUtils.toString(map.get("code"));
            int currentLevel = NumberUtils.toInt(ObjectUtils.toString(map.get("current_level")), 1);
            String temp = code.substring(0, subindex);
            return currentLevel == lvl && temp.equals(pre);
        }
    }
}
