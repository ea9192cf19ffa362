/*
 * A tree entry built from a data item's id, parent id and label. TreeListViewAdapter fills in the
 * parent link, child list, depth and expanded flag when it builds the tree. Collapsing a node
 * cascades to all of its descendants, and whether a node is visible is worked out by walking up
 * its chain of parents.
 */
package com.neusoft.sihelper.mine.record.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的节点：由 TreeBean 中带注解的 id、pid、name 字段生成
 *
 */
public class Node {
	private long id;
	/** 父节点 id，找不到对应 id 的节点即为根节点 */
	private long pid;
	private String name;
	/** 层级，根节点为 0 */
	private int level;
	/** 是否展开 */
	private boolean isExpand = false;
	/**
	 * Filled by the adapter in data order; isLeaf depends only on whether this list is empty.
	 */
	private List<Node> children = new ArrayList<Node>();
	private Node parent;

	public Node(long id, long pid, String name) {
		this.id = id;
		this.pid = pid;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public long getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * 折叠时同时折叠所有子孙节点
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		if (!isExpand) {
			for (Node node : children) {
				// Recursion reaches every descendant, so expanding a node again later shows only
				// its direct children.
				node.setExpand(false);
			}
		}
	}

	public List<Node> getChildren() {
		return children;
	}

	public Node getParent() {
		return parent;
	}

	void setParent(Node parent) {
		this.parent = parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/**
	 * 所有祖先节点都展开时才可见
	 */
	public boolean isParentExpand() {
		// A root never enters the loop and so counts as visible.
		for (Node p = parent; p != null; p = p.getParent()) {
			if (!p.isExpand()) {
				return false;
			}
		}
		return true;
	}
}
