/*
 * Shows one channel's articles as a pull-to-refresh list and, after a tap, shows the article
 * bodies in a swipeable gallery; a ViewSwitcher flips between the two screens. Pull gestures post
 * delayed runnables that set the isAddMore, isRefresh and isReset mode flags and the
 * "page"/"listRows" request pairs. initData then submits onInitDataRunnable to a thread pool,
 * which reads the application's localDatas cache or the network (or the favorites database for
 * channel "0"). refreshData returns the decorated items to the UI thread, where the same flags
 * decide whether to append to the adapters or rebuild them. Paging state lives in the
 * application's savedNamePairs, keyed by category id, so it outlives this fragment.
 */
package com.velririx.android.ndnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.velririx.android.ndnet.adapter.NDNetListAdapter;
import com.velririx.android.ndnet.bean.ChannelItem;
import com.velririx.android.ndnet.bean.MainChannel;
import com.velririx.android.ndnet.bean.NewsDataInfo;
import com.velririx.android.ndnet.db.DBUtil;
import com.velririx.android.ndnet.utils.DataProcUtil;
import com.velririx.android.ndnet.utils.NetUtil;
import com.velririx.android.ndnet.view.XListView;
import com.velririx.android.ndnet.xml.XmlAttrs;
import com.velririx.android.typeset.content.BrowserAdapter;
import com.velririx.android.typeset.content.BrowserFlingGallery;
import com.velririx.android.typeset.content.OutOfRangeListener;
import com.velririx.android.typeset.dynamic.NDNetTypeSetAdapter;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.ui.SingleTapLinearLayout;
import com.solderel.android.ndnet.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NDNetContentFragment extends Fragment implements XmlAttrs, XListView.IXListViewListener {
	private static final String TAG = "NDNetContentFragment";
	private NDNetActivity mActivity;
	private MainChannel mChannel;
	private NDNetApplication mApplication;
	private View view;

	private XListView pullDownView;
	private Handler mHandler;

	private ViewGroup favTips;
	private ViewGroup netTips;
	private Button btnCheckNetwork;
	private Button btnTryRefreshAgain;

	/**
	 * Items on screen. On refresh or reset it is swapped for a new list, and the typeset and
	 * browser adapters are built over whatever list it points to at that moment.
	 */
	public List<DataItem> dataList;

	private NDNetListAdapter mAdapter;

	private NDNetTypeSetAdapter typeSetAdapter;
	/**
	 * Mode flags read by onInitDataRunnable and refreshData. Both check add-more before reset, and
	 * reset before refresh.
	 */
	private boolean isAddMore = false;
	private boolean isRefresh = false;
	private boolean isReset = false;
	public BrowserFlingGallery browserFlingGallery;
	/**
	 * True while the article screen (switcher child 1) is showing; touches reach the gallery only
	 * then.
	 */
	public boolean isShowContent;

	private ViewSwitcher switcher;

	private DataProcUtil procUtil;

	/**
	 * "0" marks the favorites channel, which loads from the local database and has no paging.
	 */
	public String cateID;

	private DBUtil dbUtil;

	public DataItem curOnclickdataItem;

	/**
	 * Stays -1 until a tapped item is found in dataList; loadContentView passes it to
	 * setSelection.
	 */
	private int curCheckedPosition = -1;

	/**
	 * Shared with both adapters; it is cleared whenever the list is rebuilt from scratch.
	 */
	private List<Integer> dynamicSequences = new ArrayList<Integer>();

	/**
	 * Goes back to page 1 with 20 rows. isRefresh stays true until doRefreshAndResetInUI, so
	 * onRefresh ignores further pulls in between.
	 */
	Runnable onRefreshRunnable = new Runnable() {
		public void run() {
			isAddMore = false;
			isRefresh = true;
			namePairs.put("page", "1");
			namePairs.put("listRows", "20");
			initData();
		}
	};

	/**
	 * A missing or null page counts as 0, so a first load-more asks for page 1; "3" becomes "4".
	 * Integer.valueOf throws NumberFormatException on text that isn't a number.
	 */
	Runnable onLoadMoreRunnable = new Runnable() {
		public void run() {
			int pageNum = 0;
			if (namePairs.containsKey("page")) {
				String pageNumStr = namePairs.get("page");
				if (pageNumStr != null) {
					pageNum = Integer.valueOf(pageNumStr);
				}
			}
			pageNum++;
			namePairs.put("page", pageNum + "");
			namePairs.put("listRows", "20");
			isAddMore = true;
			isRefresh = false;
			initData();
		}
	};

	/**
	 * Runs on a pool thread. Favorites are always reread from the database, cached under "0" and
	 * shown as a reset, whatever the flags say. Other channels act on the first flag set; with
	 * none set, nothing loads and refreshData is never called.
	 */
	Runnable onInitDataRunnable = new Runnable() {
		public void run() {
			Log.e(TAG, "onInitDataRunnable");
			if (cateID != null && cateID.equals("0")) {
				List<ChannelItem> mChannelItems = dbUtil.getFavoriteChannels();
				mApplication.localDatas.put("0", mChannelItems);
				isReset = true;
				refreshData(procUtil.decorateFromRSSItem(mChannelItems));
			} else {
				List<ChannelItem> mChannelItems = mApplication.localDatas.get(cateID);
				if (isAddMore) {
					doAddMoreinThread(mChannelItems);
				} else if (isReset) {
					doResetInThread(mChannelItems);
				} else if (isRefresh) {
					doRefreshInThread();
				}
			}
		}
	};

	/**
	 * The same map object is stored in savedNamePairs, so page changes made here show there even
	 * before the explicit put calls.
	 */
	private HashMap<String, String> namePairs;

	@Override
	public void onAttach(Activity activity) {
		Log.e(TAG, "NDNetContentFragment-----onAttach");
		// The host must be an NDNetActivity, or this cast throws ClassCastException.
		this.mActivity = (NDNetActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "NDNetContentFragment-----onCreate");
		this.mApplication = (NDNetApplication) getActivity().getApplicationContext();
	}

	@SuppressWarnings("static-access")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e(TAG, "NDNetContentFragment-----onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// view comes from onCreateView, which runs first. initView and initWireless must come
		// before initData, which uses switcher, netTips and procUtil. resetDatas sets isReset, so
		// the first load takes the reset path.
		initView(view);
		initWireless(view);
		resetDatas();
		initData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "NDNetContentFragment-----onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onResume() {
		Log.e(TAG, "NDNetContentFragment-----onResume");
		Log.e(TAG, this.mChannel.toString());
		super.onResume();
	}

	/**
	 * Must be called before onActivityCreated, because resetDatas dereferences mChannel and
	 * initView reads cateID.
	 */
	public void setData(MainChannel channel) {
		this.mChannel = channel;
		this.cateID = this.mChannel.cateId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "NDNetContentFragment-----onCreateView");
		view = inflater.inflate(R.layout.channels_content, container, false);
		return view;
	}

	@SuppressWarnings("static-access")
	public void resetDatas() {
		isReset = true;
		// The assignment inside the condition loads the saved map. A new map at page 1 with 20
		// rows is made, and saved, only when the key is absent or maps to null. A return visit
		// after two load-mores reuses page "3".
		if (!mApplication.savedNamePairs.containsKey(mChannel.cateId) || (this.namePairs = mApplication.savedNamePairs.get(mChannel.cateId)) == null) {
			this.namePairs = new HashMap<String, String>();
			namePairs.put("page", "1");
			namePairs.put("listRows", "20");
			mApplication.savedNamePairs.put(mChannel.cateId, namePairs);
		}
		dynamicSequences.clear();
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		Log.e(TAG, "NDNetContentFragment-----onInflate");
		super.onInflate(activity, attrs, savedInstanceState);
	}

	private void initView(View v) {
		dbUtil = DBUtil.getInstance(mActivity);
		pullDownView = (XListView) v.findViewById(R.id.basepagelistview);
		// Load-more is enabled only for non-favorite channels; a null cateID also disables it.
		if (cateID != null && !cateID.equals("0")) {
			pullDownView.setPullLoadEnable(true);
		} else {
			pullDownView.setPullLoadEnable(false);
		}
		switcher = (ViewSwitcher) v.findViewById(R.id.dynamic_view_switcher);
		// Child 0 is the list screen and child 1 the article gallery.
		switcher.setDisplayedChild(0);
		procUtil = DataProcUtil.getInstance(mActivity.getApplicationContext());
		browserFlingGallery = (BrowserFlingGallery) v.findViewById(R.id.dynamic_browser_flingGallery);
		browserFlingGallery.setOnItemSelectedListener(browserSelectedListener);
		isShowContent = false;
		isAddMore = false;
		// Bound to the thread that calls initView (the UI thread here). Every delayed post in this
		// class goes through it.
		mHandler = new Handler();
		pullDownView.setXListViewListener(this);
	}

	private void initWireless(View v) {
		favTips = (ViewGroup) v.findViewById(R.id.favorite_tips);
		netTips = (ViewGroup) v.findViewById(R.id.loading_typeset_tips);
		btnCheckNetwork = (Button) v.findViewById(R.id.btn_failed_network);
		btnTryRefreshAgain = (Button) v.findViewById(R.id.btn_failed_retry);
		btnCheckNetwork.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the system Wi-Fi settings screen.
				mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		btnTryRefreshAgain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A retry asks the activity to reload the pager position that is currently
				// selected.
				mActivity.reFreshRSSData(mApplication.currSelectedPagerPosition);
			}
		});
	}

	/**
	 * Removing and re-posting merges repeated pulls into one run one second later. Nothing is
	 * scheduled while isRefresh is true; it is cleared only in doRefreshAndResetInUI.
	 */
	public void onRefresh() {
		if (!isRefresh) {
			mHandler.removeCallbacks(onRefreshRunnable);
			mHandler.postDelayed(onRefreshRunnable, 1000);
		}
	}

	/**
	 * Same merging as onRefresh. isAddMore is cleared in doAddMoreinUI, or when the load fails.
	 */
	public void onLoadMore() {
		if (!isAddMore) {
			mHandler.removeCallbacks(onLoadMoreRunnable);
			mHandler.postDelayed(onLoadMoreRunnable, 1000);
		}
	}

	/**
	 * Ends both the refresh and load-more indicators one second later and sets the refresh-time
	 * label to "刚刚" ("just now").
	 */
	private void onLoad() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				pullDownView.stopRefresh();
				pullDownView.stopLoadMore();
				pullDownView.setRefreshTime("刚刚");
			}
		}, 1000);
	}

	/**
	 * The loading tips replace the list only when nothing is shown yet, so a populated list stays
	 * visible while it refreshes.
	 */
	public void initData() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			switcher.setVisibility(View.GONE);
			netTips.setVisibility(View.VISIBLE);
		}
		procUtil.taskPools.submit(onInitDataRunnable);
	}

	/**
	 * Called from pool threads and runs its body on the UI handler after another one-second delay.
	 * For a normal channel, null or empty data shows the failure panel and leaves the list, the
	 * flags and the indicators as they are.
	 */
	public void refreshData(final List<DataItem> datas) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (cateID != null && !cateID.equals("0") && (datas == null || datas.size() < 1)) {
					switcher.setVisibility(View.GONE);
					netTips.setVisibility(View.VISIBLE);
					netTips.findViewById(R.id.dynamic_loading_layout).setVisibility(View.GONE);
					netTips.findViewById(R.id.dynamic_loading_failed).setVisibility(View.VISIBLE);
				} else {
					// Empty favorites show the favorites hint but still go on to reset the list
					// with the empty data.
					if (cateID != null && cateID.equals("0") && (datas == null || datas.size() < 1)) {
						netTips.setVisibility(View.GONE);
						favTips.setVisibility(View.VISIBLE);
					} else {
						netTips.setVisibility(View.GONE);
						switcher.setVisibility(View.VISIBLE);
					}
					if (dataList == null) {
						dataList = new ArrayList<DataItem>();
					}
					// Appending needs non-null data; otherwise the reset/refresh branch is tried.
					if (isAddMore && datas != null) {
						doAddMoreinUI(datas);
					} else if (isReset || isRefresh) {
						dynamicSequences.clear();
						// The list is replaced by reference, not copied.
						dataList = datas;
						doRefreshAndResetInUI();
					}
					onLoad();
				}
			}
		}, 1000);
	}

	@Override
	public void onPause() {
		Log.e(TAG, "NDNetContentFragment-----onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.e(TAG, "NDNetContentFragment-----onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "NDNetContentFragment-----onDestroy");
	}

	@SuppressWarnings("static-access")
	public void loadTypeSetViews() {
		isShowContent = false;
		switcher.setInAnimation(mActivity, R.anim.bottom_in);
		switcher.setOutAnimation(mActivity, R.anim.bottom_out);
		switcher.setDisplayedChild(0);
		mActivity.changeTitleBar(isShowContent, mChannel._pageType);
		NDNetApplication.isClickEnable = true;
		if (cateID.equals("0")) {
			isRefresh = true;
			mActivity.reFreshRSSData(0);
		}
	}

	@SuppressWarnings("static-access")
	public void loadContentView() {
		contentAdapter = new BrowserAdapter(mActivity, dynamicSequences, dataList, mActivity.generateDynamicLayoutParams(), decoderWrapper, new OutOfRangeListener() {
			public void outOfRightRange() {
			}

			public void outOfLeftRange() {
			}
		});
		contentAdapter.setBrowserType(BrowserAdapter.BrowserType.BROWSER_TYPE_WEBVIEW);
		browserFlingGallery.setAdapter(contentAdapter);
		browserFlingGallery.setSelection(curCheckedPosition);
		NDNetApplication.isClickEnable = true;
	}

	public void setBrowserContentOntouch(MotionEvent event) {
		if (isShowContent) {
			browserFlingGallery.onTouchEvent(event);
		}
	}

	/**
	 * Fetches with the current namePairs (page 1 after onRefreshRunnable) and replaces the cache.
	 * Pairs are saved only on success; a failure passes null to refreshData.
	 */
	private void doRefreshInThread() {
		List<ChannelItem> netChannelItems = null;
		netChannelItems = NetUtil.getInstance(mApplication).getChannelItemsFromNet(netChannelItems, mChannel._childUrl, namePairs);
		if (netChannelItems != null) {
			mApplication.localDatas.put(cateID, netChannelItems);
			refreshData(procUtil.decorateFromRSSItem(netChannelItems));
			mApplication.savedNamePairs.put(mChannel.cateId, namePairs);
		} else {
			refreshData(null);
		}
	}

	/**
	 * A non-empty cache is shown without a network call. The network is used only when the cache
	 * is null or empty.
	 */
	private void doResetInThread(List<ChannelItem> mChannelItems) {
		List<ChannelItem> netChannelItems = null;
		if (mChannelItems == null || mChannelItems.size() < 1) {
			netChannelItems = NetUtil.getInstance(mApplication).getChannelItemsFromNet(netChannelItems, mChannel._childUrl, namePairs);
			if (netChannelItems != null) {
				mApplication.localDatas.put(cateID, netChannelItems);
				refreshData(procUtil.decorateFromRSSItem(netChannelItems));
				mApplication.savedNamePairs.put(mChannel.cateId, namePairs);
			} else {
				refreshData(null);
			}
		} else {
			refreshData(procUtil.decorateFromRSSItem(mChannelItems));
		}
	}

	/**
	 * Appends the new page to the cached list and stores the whole list, but passes only the new
	 * items to refreshData, since the UI appends them. If the fetch fails the page goes back one:
	 * a failed page "4" becomes "3", so the next load-more asks for page 4 again. The pairs are
	 * saved either way.
	 */
	private void doAddMoreinThread(List<ChannelItem> mChannelItems) {
		List<ChannelItem> netChannelItems = null;
		netChannelItems = NetUtil.getInstance(mActivity).getChannelItemsFromNet(netChannelItems, mChannel._childUrl, namePairs);
		if (netChannelItems != null) {
			if (mChannelItems == null) {
				mChannelItems = new ArrayList<ChannelItem>();
			}
			mChannelItems.addAll(netChannelItems);
			mApplication.localDatas.put(cateID, mChannelItems);
			refreshData(procUtil.decorateFromRSSItem(netChannelItems));
		} else {
			int pageNum = 0;
			if (namePairs.containsKey("page")) {
				String pageNumStr = namePairs.get("page");
				if (pageNumStr != null) {
					pageNum = Integer.valueOf(pageNumStr);
				}
			}
			pageNum--;
			namePairs.put("page", pageNum + "");
			namePairs.put("listRows", "20");
			isAddMore = false;
			onLoadinError();
		}
		mApplication.savedNamePairs.put(mChannel.cateId, namePairs);
	}

	/**
	 * Posts at once, with no delay, a toast ("data load failed, check network settings") and the
	 * indicator stop.
	 */
	private void onLoadinError() {
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, "数据加载失败,请查看网络设置", Toast.LENGTH_SHORT).show();
				onLoad();
			}
		});
	}

	@SuppressWarnings("static-access")
	private void doAddMoreinUI(List<DataItem> datas) {
		if (typeSetAdapter == null) {
			dynamicSequences.clear();
			typeSetAdapter = new NDNetTypeSetAdapter(mActivity, dataList, dynamicSequences, singleTapClickListener, mActivity.generateDynamicLayoutParams());
		} else {
			typeSetAdapter.notifyDataSetChanged(datas);
		}
		if (mAdapter == null) {
			mAdapter = new NDNetListAdapter(mActivity, typeSetAdapter, pullDownView);
			pullDownView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		isAddMore = false;
	}

	@SuppressWarnings("static-access")
	private void doRefreshAndResetInUI() {
		if (typeSetAdapter != null) {
			typeSetAdapter.recycleViewHolderCache();
			typeSetAdapter = null;
		}
		typeSetAdapter = new NDNetTypeSetAdapter(mActivity, dataList, dynamicSequences, singleTapClickListener, mActivity.generateDynamicLayoutParams());
		mAdapter = new NDNetListAdapter(mActivity, typeSetAdapter, pullDownView);
		pullDownView.setAdapter(mAdapter);
		isReset = false;
		isRefresh = false;
	}

	/**
	 * NDNetApplication.isClickEnable latches app-wide. A tap turns it off, and only
	 * loadContentView or loadTypeSetViews turn it back on, so double taps open nothing.
	 */
	private SingleTapLinearLayout.OnSingleTapClickListener singleTapClickListener = new SingleTapLinearLayout.OnSingleTapClickListener() {
		@SuppressWarnings("static-access")
		public void onSingleTapClick(View v) {
			if (NDNetApplication.isClickEnable) {
				NDNetApplication.isClickEnable = false;
				isShowContent = true;
				// Reads the DataItem stored as the tapped view's tag, then registers this fragment
				// as the activity's current one before switching to the article screen.
				curOnclickdataItem = (DataItem) v.getTag();
				mApplication.currSelectedDataItemID = curOnclickdataItem.getUnique_id();
				mActivity.curFragment = NDNetContentFragment.this;
				mActivity.contentPager.setCurFragment(NDNetContentFragment.this);
				// 通用动态展示容器切换到第二屏
				switcher.setInAnimation(mActivity, R.anim.top_in_1);
				switcher.setOutAnimation(mActivity, R.anim.top_out_1);
				switcher.setDisplayedChild(1);
				browserFlingGallery.reset();
				mActivity.changeTitleBar(isShowContent, mChannel._pageType);
				if (curOnclickdataItem != null) {
					// Searches for the tapped item off the UI thread, matching on getId(); the
					// first match wins. If nothing matches, curCheckedPosition keeps its previous
					// value (initially -1). loadContentView then runs on the UI thread.
					procUtil.taskPools.submit(new Runnable() {
						public void run() {
							for (int i = 0; i < dataList.size(); i++) {
								if (curOnclickdataItem.getId() == dataList.get(i).getId()) {
									curCheckedPosition = i;
									mApplication.currSelectedDataItemPosition = i;
									break;
								}
							}
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									loadContentView();
								}
							});
						}
					});
				}
			}
		}

		public void onSingleTapDown(View v) {
		}

		public void onSingleTapFinish(View v) {
		}

	};
	private BrowserAdapter contentAdapter;

	/**
	 * A swipe to a position within dataList makes that item current. It updates the app-wide
	 * selection and favorite state and logs an analytics event with the title. Positions past the
	 * end are ignored.
	 */
	AdapterView.OnItemSelectedListener browserSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (dataList != null && dataList.size() > position) {
				curOnclickdataItem = dataList.get(position);
				mApplication.currSelectedDataItemPosition = position;
				mApplication.currSelectedDataItemID = curOnclickdataItem.getUnique_id();
				NDNetApplication.isCurrSelectedItemFavorite = curOnclickdataItem.isFavorite_flag();
				mActivity.refreshFavoriteState();
				MobclickAgent.onEvent(mActivity, "ARTICLE_READ_COUNT", "文章阅读的次数,title:" + curOnclickdataItem.getTitle());
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	BrowserAdapter.IDecoderWrapper decoderWrapper = new BrowserAdapter.IDecoderWrapper() {
		// Returns the item at once. When its content is missing, the body is loaded in the
		// background from readingDatas by unique id, else from the favorites database if the item
		// is flagged, else from the network by link. On failure it calls toggleLoadingPage with
		// false for the selected position. On success it caches the body under dataInfo.id, fills
		// in the item and, if a holder is bound, refreshes it on the UI thread.
		public DataItem itemDecode(final DataItem dirtyDataItem) {
			if (dirtyDataItem.getContent() == null) {
				procUtil.taskPools.submit(new Runnable() {
					public void run() {
						NewsDataInfo dataInfo = null;
						if (mApplication.readingDatas.containsKey(dirtyDataItem.getUnique_id())) {
							dataInfo = mApplication.readingDatas.get(dirtyDataItem.getUnique_id());
						} else if (dirtyDataItem.isFavorite_flag()) {
							dataInfo = dbUtil.getFavoriteNewsData(dirtyDataItem.getUnique_id());
						} else {
							dataInfo = NetUtil.getInstance(mActivity).getDataInfoFromNet(dirtyDataItem.getLink());
						}
						if (dataInfo == null) {
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									contentAdapter.toggleLoadingPage(mApplication.currSelectedDataItemPosition, false);
								}
							});
						} else {
							mApplication.readingDatas.put(dataInfo.id, dataInfo);
							procUtil.getDataInfoAndConvertToDataItemsDatainfo(dirtyDataItem, dataInfo);
							isShowContent = true;
							final BrowserAdapter.BrowserViewHolder browserViewHolder = contentAdapter.getItemHolder(dirtyDataItem);
							if (browserViewHolder != null) {
								mActivity.runOnUiThread(new Runnable() {
									public void run() {
										browserViewHolder.notifyDataSetChanged();
									}
								});
							}
						}
					}
				});
			}
			return dirtyDataItem;
		}
	};

	/**
	 * Item last tapped or swiped to; null before any selection.
	 */
	public DataItem getCurDataItem() {
		return curOnclickdataItem;
	}

	public BrowserAdapter getContentAdapter() {
		return contentAdapter;
	}

}
