/*
 * Turns annotated data objects into a flattened tree for a ListView. The constructor reads each
 * item by reflection into a Node, links children to parents by id, and orders all nodes
 * depth-first. It then filters that list down to the rows whose ancestors are all expanded. A
 * click toggles the clicked node, rebuilds the visible list and then notifies the listener.
 * Subclasses supply only the row view through getConvertView.
 */
package com.neusoft.sihelper.mine.record.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 树形列表的适配器：按注解把数据转成节点，点击展开/折叠并回调
 *
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	/** 每一层的缩进（dp） */
	private static final int INDENT_DP = 30;

	protected Context mContext;
	protected LayoutInflater mInflater;
	/** 所有节点，按树的先序排列 */
	protected List<Node> mAllNodes;
	/** 当前可见的节点 */
	protected List<Node> mNodes;

	private OnTreeNodeClickListener onTreeNodeClickListener;

	/**
	 * 节点点击回调，叶子和非叶子节点都会回调
	 */
	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * @param mTree 展示树的 ListView，点击事件由本适配器设置
	 * @param context
	 * @param datas 带 TreeNodeId、TreeNodePid、TreeNodeLabel 注解字段的数据
	 * @param defaultExpandLevel 默认展开的层数，0 表示只显示折叠的根节点
	 */
	public TreeListViewAdapter(final ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// mAllNodes is built once and never changes; mNodes is always derived from it, so expand
		// state lives in the nodes themselves.
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNode(mAllNodes);

		mTree.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views shift ListView positions, so position 0 of the adapter is position
				// getHeaderViewsCount() of the list; out-of-range clicks, such as on a header, are
				// ignored.
				int index = position - mTree.getHeaderViewsCount();
				if (index < 0 || index >= mNodes.size()) {
					return;
				}
				Node node = mNodes.get(index);
				// The node is toggled before the callback, so the listener sees its new expanded
				// state; index is the adapter position, not the list position.
				expandOrCollapse(index);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, index);
				}
			}
		});
	}

	/**
	 * 展开或折叠第 position 个可见节点（叶子节点不变）
	 */
	public void expandOrCollapse(int position) {
		Node node = mNodes.get(position);
		if (node != null && !node.isLeaf()) {
			node.setExpand(!node.isExpand());
			// Recomputing from mAllNodes keeps the depth-first order, so a node's revealed
			// children appear directly below it.
			mNodes = filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		int indent = (int) (INDENT_DP * mContext.getResources().getDisplayMetrics().density + 0.5f);
		// This overwrites any padding the row layout declared.
		convertView.setPadding(node.getLevel() * indent, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	/**
	 * 通过反射读取注解字段，生成节点并建立父子关系，返回先序排列的节点
	 */
	private static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		// Null data gives an empty tree.
		if (datas != null) {
			for (T t : datas) {
				nodes.add(convertToNode(t));
			}
		}

		// id 相同时取第一个节点
		HashMap<Long, Node> idMap = new HashMap<Long, Node>();
		for (Node node : nodes) {
			// A later item with a duplicate id still becomes a node; it can only be attached as a
			// child, never be found as a parent.
			if (!idMap.containsKey(node.getId())) {
				idMap.put(node.getId(), node);
			}
		}
		// pid 找不到对应节点（或指向自己）的为根节点
		List<Node> roots = new ArrayList<Node>();
		for (Node node : nodes) {
			Node parent = idMap.get(node.getPid());
			// A pid that equals the node's own id would make the node its own parent, so it is
			// treated as a root instead; roots keep the data order.
			if (parent == null || parent == node) {
				roots.add(node);
			} else {
				node.setParent(parent);
				parent.getChildren().add(node);
			}
		}

		List<Node> result = new ArrayList<Node>();
		for (Node root : roots) {
			// Depth-first: each root is followed by its whole subtree before the next root.
			addNode(result, root, 0, defaultExpandLevel);
		}
		return result;
	}

	private static void addNode(List<Node> result, Node node, int level, int defaultExpandLevel) {
		node.setLevel(level);
		// Example: with defaultExpandLevel 1, roots are expanded and level-1 nodes are collapsed,
		// so the roots and their direct children are visible. With 0, only the roots are visible.
		node.setExpand(level < defaultExpandLevel);
		result.add(node);
		for (Node child : node.getChildren()) {
			addNode(result, child, level + 1, defaultExpandLevel);
		}
	}

	private static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot() || node.isParentExpand()) {
				result.add(node);
			}
		}
		return result;
	}

	private static Node convertToNode(Object t) throws IllegalArgumentException, IllegalAccessException {
		long id = 0;
		long pid = 0;
		String label = null;
		// The class and its superclasses are scanned; if both declare an annotated field, the
		// superclass value is read last and wins.
		for (Class<?> clazz = t.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
			for (Field f : clazz.getDeclaredFields()) {
				if (f.getAnnotation(TreeNodeId.class) != null) {
					f.setAccessible(true);
					// The field must hold a Number, so a null or non-numeric value throws. A
					// missing annotation leaves the id or pid at 0.
					id = ((Number) f.get(t)).longValue();
				}
				if (f.getAnnotation(TreeNodePid.class) != null) {
					f.setAccessible(true);
					pid = ((Number) f.get(t)).longValue();
				}
				if (f.getAnnotation(TreeNodeLabel.class) != null) {
					f.setAccessible(true);
					Object value = f.get(t);
					label = value == null ? null : value.toString();
				}
			}
		}
		return new Node(id, pid, label);
	}
}
