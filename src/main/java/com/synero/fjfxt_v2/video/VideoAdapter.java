/*
 * Builds a tree of areas and cameras from two JSON arrays and shows it as a flat, indented list.
 * createTree treats areas whose code ends in "00" as top-level, and findSonTree recursively
 * attaches child areas by code prefix and, from level 2 down, cameras whose area_code starts with
 * the area's code; each matched item is removed from its source array so it is placed once.
 * buildNodes flattens the tree into mNodeList, descending only into expanded nodes, and
 * notifyDataSetChanged reruns it, so toggling a node's isExpand followed by notifyDataSetChanged
 * updates the visible rows.
 */
package com.synero.fjfxt_v2.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.ui.other.TreeNode;
import com.synero.ui.other.VideoListTreeNode;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.synero.common.androidutils.LogUtils;

import org.apache.commons.lang3.ObjectUtils;

public class VideoAdapter extends BaseAdapter {

    /**
     * Top-level areas only; mNodeList holds the rows currently visible.
     */
    private ArrayList<VideoListTreeNode> mParentList;
    private ArrayList<VideoListTreeNode> mNodeList = new ArrayList<>();

    private Context mContext;
    private int mTreePaddingLeft;

    public VideoAdapter(String organ1, String organ2, String camera) {
        mContext = BaseApplication.getApplication();
        // Indent per tree level, in pixels.
        mTreePaddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.tree_paddingleft);
        createTree(organ1, organ2);
        buildNodes();
    }

    /**
     * The first argument is the area array and the second the camera array; both are parsed into
     * mutable arrays that the tree building consumes.
     */
    private void createTree(String pSrcDeviceJson1, String pSrcDeviceJson2) {
        //解析机构与视频设备数据
        JSONArray src1 = (JSONArray) JsonPath.parse(pSrcDeviceJson1).json();
        JSONArray src2 = (JSONArray) JsonPath.parse(pSrcDeviceJson2).json();

        //查询第一层节点
        Predicate predicate = new TopFilter("00");
        // TopFilter keeps items whose code ends in "00", so an area coded 1200 is top-level.
        List<Object> topNodes = JsonPath.read(src1, "$.[?]", predicate);

        //将所有的第一层节点加入列表
        int size = topNodes.size();
        ArrayList<VideoListTreeNode> p = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            p.add(new VideoListTreeNode((JSONObject) topNodes.get(i), 1, VideoListTreeNode.TYPE_AREA));
        }

        //从原列表中将这些第一层节点去除
        src1.removeAll(topNodes);

        LogUtils.d("------TAG p---------", "size=" + p.size());
        findSonTree(p, src1, src2);
        mParentList = p;
    }

    /**
     * src and sdev are shared by the whole recursion and shrink as items are claimed, so an item
     * matching several prefixes goes to the first parent visited depth-first. The method returns
     * at once when there are no parents or no areas left, which also skips the camera lookup for
     * those parents.
     */
    private void findSonTree(
            ArrayList<? extends TreeNode> p, JSONArray src, JSONArray sdev) {
        int len = p.size();
        if (len == 0 || src.size() == 0) {
            return;
        }

        LogUtils.e("--------TAG---findSonTree--", " parentlist count =" + len +
                "src .lentght=" + src.size() + "camera.size()= " + sdev.size());
        //在原列表中查找每一个节点的子节点
        for (int j = 0; j < len; j++) {

            //得到该层的子节点并加入到该节点
            VideoListTreeNode n = (VideoListTreeNode) p.get(j);//获取指定位置的节点

            int curlevel = n.level;
            String code = (((VideoListTreeNode) p.get(j)).code);

            int targetlevel = curlevel + 1;

            // Each level takes two more code characters as the prefix. Example: a level-1 node
            // coded 120000 gives targetlevel 2, subindex 4 and prefix "1200", so every remaining
            // area whose code starts with "1200" becomes its level-2 child.
            int subindex = targetlevel * 2;

            //编码长度不足时直接使用整个编码作为前缀
            String pre = (subindex > code.length()) ? code : code.substring(0, subindex);
            Predicate filter = new AreaFilter(subindex, pre, 1);
            // The filter matches on prefix alone, so any remaining area sharing the prefix is
            // taken as a child at this level.
            List<Object> sub = JsonPath.read(src, "$.[?]", filter);

            //将该层节点从原列表中删除
            src.removeAll(sub);

            int sublen = sub.size();//此层节点长度
            for (int i = 0; i < sublen; i++) {

                VideoListTreeNode child = new VideoListTreeNode
                        ((JSONObject) sub.get(i), targetlevel, VideoListTreeNode.TYPE_AREA);
                n.addSonNode(child);
            }

            //level>=2 时查询该区域下的视频

            if (curlevel >= 2) {
                // Cameras match when their area_code starts with this area's whole code.
                Predicate filter1 = new AreaFilter(6, code, 2);
                List<Object> subdev = JsonPath.read(sdev, "$.[?]", filter1);

                int sdevlen = subdev.size();
                if (sdevlen > 0) {

                    sdev.removeAll(subdev);
                    for (int i = 0; i < sdevlen; i++) {
                        // Cameras share the child level, so they are indented like sibling areas.
                        VideoListTreeNode vdnode = new VideoListTreeNode
                                ((JSONObject) subdev.get(i), targetlevel, VideoListTreeNode.TYPE_CAMERA);

                        n.addSonNode(vdnode);
                    }
                }
            }

            // Recursion continues into the new children, camera nodes included.
            ArrayList<? extends TreeNode> sublist = n.getSonNodes();
            findSonTree(sublist, src, sdev);
        }
    }

    /**
     * Children of collapsed nodes are left out, so only the branches under expanded nodes appear
     * as rows.
     */
    private void buildNodes() {

        mNodeList.clear();

        int size = mParentList.size();

        for (int i = 0; i < size; i++) {

            VideoListTreeNode p = mParentList.get(i);

            mNodeList.add(p);

            if (p.isExpand) {
                buildSonNodes(p);
            }
        }
    }

    private void buildSonNodes(TreeNode pNode) {
        int count = pNode.getSonNodesCount();
        for (int i = 0; i < count; i++) {
            VideoListTreeNode c = (VideoListTreeNode) pNode.getSonNode(i);
            mNodeList.add(c);
            if (c.isExpand) {
                buildSonNodes(c);
            }
        }
    }

    @Override
    public int getCount() {
        return mNodeList.size();
    }

    @Override
    public VideoListTreeNode getItem(int i) {
        return mNodeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /***
     * 生成自定义的视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.video_list_item, null);
        }
        VideoListTreeNode n = getItem(position);
        TextView context = (TextView) convertView.findViewById(R.id.tvContext);
        ImageView imgArr = (ImageView) convertView.findViewById(R.id.img_arrow);
        // Level 1 gets no padding; a level-3 row is indented by twice tree_paddingleft.
        int paddingleft = (n.level - 1) * mTreePaddingLeft;

        convertView.setPadding(paddingleft, 0, 0, 0);
        // Areas show a down arrow when expanded and a right arrow otherwise; cameras hide the
        // arrow and show name, department and type.
        if (n.type == VideoListTreeNode.TYPE_AREA) {
            if (n.isExpand) {
                imgArr.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.arrow_d));
            } else {
                imgArr.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.arrow_r));
            }
            imgArr.setVisibility(View.VISIBLE);
            context.setText(n.name);
        } else {

            JSONObject json = n.jsonObj;
            // ObjectUtils.toString turns a missing field into an empty string rather than "null".
            String vdtype = ObjectUtils.toString(json.get("type"));
            String name = ObjectUtils.toString(json.get("vdnm"));
            String department = ObjectUtils.toString(json.get("department"));
            imgArr.setVisibility(View.GONE);
            context.setText(name + " " + department + "  " + vdtype);
        }

        // The node, code and name are tagged on the row for click handlers to read.
        convertView.setTag(R.id.filternode, n);
        convertView.setTag(R.id.filtercode, n.code);
        convertView.setTag(R.id.filtername, n.name);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        buildNodes();
        super.notifyDataSetChanged();
    }

    /**
     * Only suffix is used when matching; the other fields stay unset.
     */
    private class TopFilter implements Predicate {
        private int lvl;
        private String pre;
        private String suffix;

        public TopFilter(String suffix) {
            this.suffix = suffix;
        }

        @Override
        public boolean apply(PredicateContext predicateContext) {
            JSONObject obj = (JSONObject) predicateContext.item();
            return ObjectUtils.toString(obj.get("code")).endsWith(suffix);
        }
    }

    private class AreaFilter implements Predicate {
        private int subindex;
        private String pre;
        private int type;

        public AreaFilter(int pSubindex, String pPre, int pType) {
            subindex = pSubindex;
            pre = pPre;
            type = pType;
        }

        @Override
        public boolean apply(PredicateContext predicateContext) {
            JSONObject obj = (JSONObject) predicateContext.item();

            // Type 1 reads "code" from area items; any other type reads "area_code" from camera
            // items.
            String code = (type == 1) ? ObjectUtils.toString(obj.get("code")) : ObjectUtils
                    .toString(obj.get("area_code"));

            return code.startsWith(pre);
        }
    }
}
