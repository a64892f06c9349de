/*
 * Keeps a tree of nodes with a tri-state check value: each node has a boolean check and a
 * checkType of all, none or some. setChecked pushes a value down to every descendant and then
 * recomputes checkType up the ancestor chain from sibling states. setInitChecked updates only one
 * node and its ancestors.
 */
package com.synero.ui.other;

import android.annotation.SuppressLint;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public abstract class TreeNode {
	public static final int FIRE_CHECKED_ALL = 1;
	public static final int FIRE_CHECKED_NO = 2;
	public static final int FIRE_CHECKED_SOME = 3;

	public static final int CHECKED_ALL = 1;
	public static final int CHECKED_NO = 2;
	public static final int CHECKED_SOME = 3;

	public int checkType = CHECKED_NO;
	public boolean check = false;
	public boolean isExpand = false;

	private Object tag;
	public TreeNode parentNode;
	/**
	 * addSonNode links each child back through parentNode, which getLayer and checkParent follow;
	 * getSonNodes returns this list itself, so adding through it skips that link.
	 */
	private ArrayList<TreeNode> sonNodes = new ArrayList<TreeNode>();

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void addSonNode(TreeNode node) {
		sonNodes.add(node);
		node.parentNode = this;
	}

	public ArrayList<TreeNode> getSonNodes() {
		return sonNodes;
	}

	public int getSonNodesCount() {
		return sonNodes.size();
	}

	/**
	 * Gives depth from the root: the root is 0 and its child is 1.
	 */
	public int getLayer() {
		if (this.parentNode != null) {
			return this.parentNode.getLayer() + 1;
		} else {
			return 0;
		}
	}

	public TreeNode getSonNode(int index) {
		return sonNodes.get(index);
	}

	public void setAllSonNodesChecked(boolean check) {
		if (check) {
			this.checkType = CHECKED_ALL;
		} else {
			this.checkType = CHECKED_NO;
		}
		for (int i = 0, n = sonNodes.size(); i < n; i++) {
			TreeNode node = sonNodes.get(i);
			node.check = check;
			node.setAllSonNodesChecked(check);
		}
	}

	public void setInitChecked(boolean check) {
		this.check = check;
		checkType = check ? CHECKED_ALL : CHECKED_NO;

		this.checkParent();
	}

	public void setChecked(boolean check) {
		this.check = check;
		this.setAllSonNodesChecked(check);

		this.checkParent();
	}

	/**
	 * Sets the parent state from sibling checkTypes: no ALL and no SOME gives NO, all ALL gives
	 * ALL, and anything else gives SOME. For example, three children with one ALL give SOME. For
	 * children added through addSonNode, each sibling's parentNode is this parentNode, so the loop
	 * recomputes the grandparent once per sibling.
	 */
	public void checkParent() {
		if (parentNode == null) {
			// 如果没有父结点
			return;
		}

		int t = 0;// 全选的数量
		int s = 0;// 选中一半的数量
		int len = parentNode.getSonNodesCount();

		for (int i = 0; i < len; i++) {
			TreeNode slibingNode = parentNode.getSonNode(i);
			if (slibingNode.checkType == CHECKED_ALL) {
				t++;
			} else if (slibingNode.checkType == CHECKED_SOME) {
				s++;
			}
		}
		if (t == 0 && s == 0) {
			parentNode.checkType = CHECKED_NO;
		} else if (t == len) {
			parentNode.checkType = CHECKED_ALL;
		} else if (s > 0 || t < len) {
			parentNode.checkType = CHECKED_SOME;
		}
		for (int i = 0; i < len; i++) {
			// 递归地向上更新父结点的状态
			parentNode.getSonNode(i).parentNode.checkParent();
		}
	}

}
