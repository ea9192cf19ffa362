/*
 * Supplies the row view for each visible tree node: an expand or collapse icon and the node's
 * name. TreeListViewAdapter.getView adds the level indentation afterwards. Rows are recycled, and
 * each keeps a ViewHolder in its tag.
 */
package com.neusoft.sihelper.mine.record.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.sihelper.R;

import java.util.List;

/**
 * 树形列表的行：展开/折叠图标 + 名称
 *
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when the list has no recycled view to offer; a reused row gets
		// its holder back from the tag, which avoids repeated findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_complaint_tree_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 叶子节点不显示图标
		if (node.isLeaf()) {
			// INVISIBLE rather than GONE keeps the icon's space, so a leaf's label does not shift
			// left.
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.isExpand() ? R.drawable.tree_ec : R.drawable.tree_ec_no);
		}
		viewHolder.label.setText(node.getName());
		return convertView;
	}

	private static final class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
