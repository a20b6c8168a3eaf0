/*
 * Registers itself as the ListView's real scroll listener and forwards to any listener set later.
 * Moves at the top resize the header's content by a damped amount; on release its height decides
 * between a refresh, holding the header at REFRESH_HEIGHT, and collapsing. The footer, added with
 * the first adapter, starts a load when tapped or when a scroll stops on the last row, gated by
 * pullLoadEnable and pullLoading. Nothing but stopRefresh and stopLoadMore clears those two busy
 * flags, so the caller must call them when its work ends.
 */
package com.velririx.android.ndnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solderel.android.ndnet.R;

/**
 * A pull-to-refresh list. Pulling its header down past a line and letting go reports onRefresh;
 * with load-more enabled, its footer reports onLoadMore when tapped or when a scroll stops at the
 * end of the list. stopRefresh and stopLoadMore put them back. A scroll listener set on it still
 * gets every scroll event.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * A layout height in pixels: release above it starts a refresh, and the header is held at it
	 * while refreshing.
	 */
	private static final int REFRESH_HEIGHT = 60;

	private final View headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final ImageView headerArrow;
	private final ProgressBar headerProgress;
	private final View footerView;
	private final TextView footerHint;
	private final ProgressBar footerProgress;
	private IXListViewListener listener;
	private AbsListView.OnScrollListener scrollListener;
	private boolean pullRefreshing;
	private boolean pullLoading;
	private boolean pullLoadEnable;
	private boolean footerAdded;
	/**
	 * -1 means no gesture start has been recorded.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Added as not selectable, then collapsed to zero height until pulled.
		addHeaderView(header, null, false);
		setHeaderHeight(0);
		footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		// startLoadMore itself checks pullLoadEnable and pullLoading, so taps while disabled or
		// loading do nothing.
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before super.setAdapter, so the list wraps the adapter with it
		// even when setAdapter is called again.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Hides only the footer's content; the footer row stays in the list, and loading is gated
		// by pullLoadEnable anyway.
		footerView.findViewById(R.id.xlistview_footer_content).setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		// A call while not refreshing changes nothing.
		if (pullRefreshing) {
			pullRefreshing = false;
			showHeader(R.string.xlistview_header_hint_normal, false);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerHint.setText(R.string.xlistview_footer_hint_normal);
			footerProgress.setVisibility(View.GONE);
		}
	}

	private void startLoadMore() {
		if (pullLoadEnable && !pullLoading) {
			pullLoading = true;
			// The footer shows the header's loading string.
			footerHint.setText(R.string.xlistview_header_hint_loading);
			footerProgress.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = headerContent.getLayoutParams();
		// Negative heights clamp to 0: a height of 10 pushed up by 30 raw pixels gives 10 - 16 =
		// -6, so 0.
		params.height = Math.max(height, 0);
		headerContent.setLayoutParams(params);
	}

	private void showHeader(int hint, boolean loading) {
		headerHint.setText(hint);
		headerArrow.setVisibility(loading ? View.GONE : View.VISIBLE);
		headerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Delta from the previous event; with no recorded start the delta is 0.
			float deltaY = ev.getRawY() - (lastY < 0 ? ev.getRawY() : lastY);
			lastY = ev.getRawY();
			int height = headerContent.getLayoutParams().height;
			// The header moves only while its row is visible, no refresh runs, and it is already
			// open or the finger moves down, so an upward move on a closed header scrolls the
			// list.
			if (getFirstVisiblePosition() == 0 && !pullRefreshing && (height > 0 || deltaY > 0)) {
				// Damped: a 90-pixel move grows the header by 90 / 1.8 = 50.
				setHeaderHeight(height + (int) (deltaY / 1.8f));
				// The hint is chosen from the height before this move.
				showHeader(height > REFRESH_HEIGHT ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal, false);
				// Pins the list at the top while the header grows; returning true keeps the list
				// from scrolling with the same move.
				setSelection(0);
				return true;
			}
			break;
		default:
			// Every action other than down and move, up and cancel included, ends the gesture.
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && !pullRefreshing) {
				// A header dragged to 80 starts a refresh; at exactly 60 it collapses.
				if (headerContent.getLayoutParams().height > REFRESH_HEIGHT) {
					pullRefreshing = true;
					showHeader(R.string.xlistview_header_hint_loading, true);
					setHeaderHeight(REFRESH_HEIGHT);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		// Stored only, since this view must stay the registered listener for load-more to work.
		scrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so with 10 items the last position is 11,
		// the footer: stopping there starts a load.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
