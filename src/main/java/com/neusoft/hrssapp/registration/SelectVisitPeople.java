/*
 * Lets the user pick the visit person from a family member list and returns that choice to the
 * caller as an activity result. onCreate takes familyMember_list and selected_familyMemberMap from
 * the launching intent, and ImageAdapter draws each member with its selected or unselected icon by
 * comparing memberid with the current selection. A tap stores the tapped map, swaps icons and
 * returns it with RESULT_OK, while BtnbackOnClick returns the held selection with RESULT_CANCELED.
 * Both extras must be present, because binding reads memberid from the selection.
 */
package com.neusoft.hrssapp.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.sihelper.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类功能描述 选择就诊人界面
 */
public class SelectVisitPeople extends BaseActivity {

	private GridView GridView_selectvisitpeople;// 家属列表

	/**
	 * Result intent aimed at ReservationList, created once in initView and handed to setResult on
	 * a tap.
	 */
	private Intent intent;
	/**
	 * Replaced in onCreate by the passed list; each entry is read for memberid, relationAndName,
	 * itemSelectedImage and itemUnSelectedImage.
	 */
	private ArrayList<HashMap<String, Object>> familyMember_list = new ArrayList<HashMap<String, Object>>();// 家庭成员列表(包括账户本人)
	private HashMap<String, Object> selected_familyMemberMap = new HashMap<String, Object>();// 当前选择的选择

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_selectvisitpeople);
		setTitle("选择就诊人");
		// getExtras reads values put directly on the intent.
		Bundle b = this.getIntent().getExtras();
		familyMember_list = (ArrayList) b.get("familyMember_list");
		selected_familyMemberMap = (HashMap) b.get("selected_familyMemberMap");
		initView();
	}

	/**
	 * 方法功能描述 初始化控件
	 * 
	 */
	private void initView() {
		GridView_selectvisitpeople = (GridView) findViewById(R.id.GridView_selectVisitPeople);
		intent = new Intent(SelectVisitPeople.this, ReservationList.class);

		String[] from = new String[] { "itemUnSelectedImage", "relationAndName" };
		// ImageAdapter reads the keys from each map itself rather than through the from/to arrays.
		GridView_selectvisitpeople.setAdapter(new ImageAdapter(this,
				familyMember_list,
				R.layout.activity_registration_selectvisitpeople_item, from,
				new int[] { R.id.ImageView_familyMember,
						R.id.TextView_familyMember }));
		GridView_selectvisitpeople
				.setOnItemClickListener(new VisitPeopleOnItemClickListener());
	}

	/**
	 * 方法功能描述 就诊人点击事件处理类
	 */
	private class VisitPeopleOnItemClickListener implements
			AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			// getItem returns the map at that position in familyMember_list.
			HashMap<String, Object> selectedItem = (HashMap<String, Object>) adapterView
					.getItemAtPosition(position);
			selected_familyMemberMap = selectedItem;

			int itemSelectedImageId = (Integer) selectedItem
					.get("itemSelectedImage");
			ImageView imageView = (ImageView) view
					.findViewById(R.id.ImageView_familyMember);
			TextView textView = (TextView) view
					.findViewById(R.id.TextView_familyMember);
			// Only the tapped row gets the selected icon here; the loop below resets the others.
			imageView.setImageResource(itemSelectedImageId);

			// 其余成员的图标恢复为未选中状态
			for (int i = 0; i < familyMember_list.size(); i++) {
				String memberid = (String) familyMember_list.get(i).get(
						"memberid");
				// Rows are matched by memberid, so any row sharing the tapped memberid keeps its
				// current icon.
				if (!selected_familyMemberMap.get("memberid").equals(memberid)) {
					int itemUnSelectedImageId = (Integer) ((HashMap<String, Object>) adapterView
							.getItemAtPosition(i)).get("itemUnSelectedImage");
					// getChildAt counts only on-screen children, so the first visible position is
					// subtracted; list index 5 with first visible 3 gives child 2. Off-screen rows
					// return null and are skipped, and getView draws them correctly when they are
					// bound again.
					View child = adapterView.getChildAt(i
							- adapterView.getFirstVisiblePosition());
					if (child != null) {
						ImageView unSelectedImageView = (ImageView) child
								.findViewById(R.id.ImageView_familyMember);
						unSelectedImageView.setImageResource(itemUnSelectedImageId);
					}

				}
			}

			Bundle b = new Bundle();
			// The result uses the same key the caller passed the selection in with.
			b.putSerializable("selected_familyMemberMap",
					selected_familyMemberMap);
			intent.putExtras(b);
			setResult(RESULT_OK, intent);
			// Closing right after the tap means the icon swap is shown only briefly.
			SelectVisitPeople.this.finish();
		}
	}

	/**
	 * 类功能描述 就诊人的适配器
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Holds the caller's list itself, so it sees the same maps as familyMember_list.
		 */
		List<? extends Map<String, ?>> mData;

		public ImageAdapter(Context context,
				List<? extends Map<String, ?>> shortCutM_gridViewList, int resource,
				String[] from, int[] to) {
			mContext = context;
			mData = shortCutM_gridViewList;
		}

		public int getCount() {

			return mData.size();
		}

		public Object getItem(int position) {

			return mData.get(position);
		}

		public long getItemId(int position) {

			// The position doubles as the item id.
			return (long) position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled row views are reused; a new one is inflated only when none is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectVisitPeople.this)
						.inflate(
								R.layout.activity_registration_selectvisitpeople_item,
								null);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.ImageView_familyMember);
			TextView textView = (TextView) convertView
					.findViewById(R.id.TextView_familyMember);

			// The loop only finds the entry at position; that single iteration binds the views.
			for (int j = 0; j < mData.size(); j++) {
				if (j == position) {
					HashMap<String, Object> itemHashMap = (HashMap<String, Object>) mData
							.get(j);
					String memberidTemp = (String) itemHashMap.get("memberid");
					int itemUnSelectedImageId = (Integer) itemHashMap
							.get("itemUnSelectedImage");
					String relationAndName = (String) itemHashMap
							.get("relationAndName");

					// Compares with the activity's current selection, which must hold a memberid
					// or this throws.
					if (selected_familyMemberMap.get("memberid").equals(
							memberidTemp)) {
						int itemSelectedImageId = (Integer) itemHashMap
								.get("itemSelectedImage");
						imageView.setImageResource(itemSelectedImageId);
					} else {
						imageView.setImageResource(itemUnSelectedImageId);
					}

					imageView.setAdjustViewBounds(true);
					textView.setText(relationAndName);
				}
			}
			return convertView;
		}
	}

	/**
	 * 方法功能描述 返回
	 * 
	 */
	public void BtnbackOnClick(View v) {
		// Returns the held selection unchanged, with RESULT_CANCELED, so the caller can keep its
		// earlier choice.
		Intent data = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("selected_familyMemberMap", selected_familyMemberMap);
		data.putExtras(b);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller gets the platform default RESULT_CANCELED
		// with no data.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return false;
	}
}
