/*
 * Extends ListView with a pull-down-to-refresh header and a load-more footer, and drives both from
 * the raw touch stream in onTouchEvent. init inflates the header with its content area collapsed
 * to zero height and registers it. The footer is added only on the first setAdapter call, so it
 * follows the header and the data rows. Dragging down at the top stretches the header to half the
 * finger travel, and a release past the threshold sets refreshing and calls onRefresh. A release
 * that pulls up past the threshold at the last row calls startLoadMore. Each busy state lasts
 * until the owner calls stopRefresh or stopLoadMore.
 */
package framework.uiComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidappframework.R;

/**
 * 可下拉刷新、上拉（或点击底部）加载更多的列表。数据行之前固定有一个头部行。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Threshold in dp, scaled by display density at each use; at density 2 the header must pass
	 * 120 px, which takes a 240 px drag because the header follows half the travel.
	 */
	private static final int PULL_READY_HEIGHT = 60;
	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;
	private View footerView;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	/**
	 * Set by a release that triggers a refresh and cleared only by stopRefresh; while it is true,
	 * drags no longer resize the header and no second refresh can start.
	 */
	private boolean refreshing = false;
	/**
	 * Guards startLoadMore against repeated onLoadMore calls until stopLoadMore clears it.
	 */
	private boolean loadingMore = false;
	private boolean footerAdded = false;
	/**
	 * Raw screen Y of the last ACTION_DOWN, used as the origin for every move and release; it is
	 * reset to -1 after each release.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Starts collapsed so the header row takes no space until the user pulls.
		setHeaderHeight(0);
		addHeaderView(header);
		footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		// Tapping the footer is a second way to load more, and it passes through the same guards
		// as the pull-up gesture.
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, with the first adapter, so later setAdapter calls never add it
		// twice; its visibility follows pullLoadEnable at that moment.
		if (!footerAdded) {
			addFooterView(footerView);
			footerAdded = true;
			footerView.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Must be called once the onRefresh work is done; until then the header stays expanded with
	 * its progress bar, and pulls are ignored.
	 */
	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.INVISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerProgress.setVisibility(View.INVISIBLE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Clamped at zero because negative layout heights are read as the special MATCH_PARENT and
		// WRAP_CONTENT constants, not as sizes.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Does nothing when loading is switched off, when a load is already running, or when no
		// listener is set.
		if (pullLoadEnable && !loadingMore && listener != null) {
			loadingMore = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setVisibility(View.INVISIBLE);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float density = getResources().getDisplayMetrics().density;
		// Masking the action separates secondary-pointer events, which are ignored here.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			float delta = ev.getRawY() - lastY;
			// The header grows only while the first row is visible and the finger is below its
			// start point; for example, a 100 px drag sets the header to 50 px.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && delta > 0) {
				setHeaderHeight((int) (delta / 2));
				headerHint.setText(delta / 2 > PULL_READY_HEIGHT * density ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1 && delta < -PULL_READY_HEIGHT * density) {
				footerHint.setText(R.string.xlistview_footer_hint_ready);
			}
			break;
		// Every other action, such as up or cancel, ends the drag.
		default:
			float moved = ev.getRawY() - lastY;
			lastY = -1;
			// Uses the same half-travel rule as the move branch: at density 1.5 the drag must
			// exceed 180 px to start a refresh.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && moved / 2 > PULL_READY_HEIGHT * density) {
				refreshing = true;
				headerProgress.setVisibility(View.VISIBLE);
				headerHint.setText(R.string.xlistview_header_hint_loading);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// A release more than the threshold above the start point, with the last row visible,
			// starts loading; at density 2 the finger must rise over 120 px.
			if (getLastVisiblePosition() == getCount() - 1 && moved < -PULL_READY_HEIGHT * density) {
				startLoadMore();
			}
			break;
		}
		// The event always reaches ListView as well, so normal scrolling carries on alongside the
		// pull handling.
		return super.onTouchEvent(ev);
	}
}
