/*
 * Runs the main reading screen. A right-side menu drawer wraps a layout that holds a horizontal
 * strip of radio-button channel tabs above a fragment pager. Checking a tab moves the pager, and
 * selecting a page checks its tab, both through positions kept on the shared application object.
 * onCreate shows a guide overlay and attaches the drawer, then initView builds the tabs before
 * initData binds the pager adapter. A static click gate on the application class guards several
 * handlers, and reFreshRSSData rebuilds the tabs and pager from the channel list and then reopens
 * that gate.
 */
package com.velririx.android.ndnet;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.solderel.android.ndnet.R;
import com.velririx.android.ndnet.adapter.NDFragmentPagerAdapter;
import com.velririx.android.ndnet.adapter.RSSOutlineAdapter;
import com.velririx.android.ndnet.db.DBUtil;
import com.velririx.android.ndnet.utils.DataProcUtil;
import com.velririx.android.ndnet.view.CustomerViewPager;
import com.velririx.android.ndnet.view.SettingDialog;
import com.velririx.android.ndnet.view.SyncHorizontalScrollView;
import com.velririx.android.typeset.content.BrowserAdapter;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.ui.TypefacePopupSeekBar;
import com.velririx.android.ui.button.ChangeButton;
import com.velririx.android.ui.guide.SingleGuideView;
import com.velririx.android.ui.popup.SharePopupMenu;
import com.velririx.android.ui.progress.ProgressDlgManager;
import com.velririx.android.ui.tip.NDToast;
import com.solderel.android.weibo.ui.ShareManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class NDNetActivity extends BaseActivity {

	/**
	 * Pager with one fragment per channel. Its page index equals the tab id, because
	 * initTabContent gives each tab its list position as its id.
	 */
	public CustomerViewPager contentPager;
	/**
	 * Created once in initData; later calls only notify it of changes.
	 */
	public NDFragmentPagerAdapter pagerAdapter;
	
	private Button refreshBtn; // 刷新按钮
	private Button settingBtn; // 设置按钮
	private Button rss_btn;// RSS源选择按钮
	
	private SyncHorizontalScrollView topchannels;
	private RelativeLayout top_scroll;
	private RadioGroup tab_content;
	/**
	 * Tab buttons indexed like the channels. reFreshRSSData clears and rebuilds them, and
	 * onPageSelected reads them to keep the checked tab in step with the page.
	 */
	private List<RadioButton> top_pages = new ArrayList<RadioButton>();
	private FragmentManager mManager;
	
	private ViewSwitcher titleSwitcher;
	private TextView title;
	
	/**
	 * Main-thread handler for work posted from the data pool task and from refreshFavoriteState
	 * and toastFavoriteState.
	 */
	private Handler uiHandler;
	
	private DisplayMetrics dm;
	private MenuDrawer mMenuDrawer;
	
	// RSS源弹出菜单相关*********
	private ListView rss_list;  
	private RSSOutlineAdapter rss_adapter;
  /**
   * Replaced by a new instance on each popMenu call.
   */
  private PopupWindow pop;
	//************************
	
  //计算Drawer打开时控件Drawer需要隐藏 
  private View layoutView;        
  /**
   * Cover shown while the drawer is in use; hidden when the drawer reports new state 1 or 0, or
   * when the popup is dismissed.
   */
  private View mainCover; 
	
	/**
	 * checkedId doubles as the pager index. The gate is closed while this runs, so any nested
	 * check event raised as the pager moves is skipped, and finally reopens it even if something
	 * throws. The strip scrolls so the checked tab sits where the third tab sits: with 100-pixel
	 * tabs, tab 5 scrolls to 500 - 200 = 300, while ids 0 and 1 give a target of -200.
	 */
	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (NDNetApplication.isClickEnable) {
				NDNetApplication.isClickEnable = false;
				try {
					if (null != tab_content && tab_content.getChildCount() > 0 && tab_content.getChildAt(checkedId)!=null) {
						contentPager.setCurrentItem(checkedId);
						topchannels.smoothScrollTo((checkedId>1?((RadioButton) tab_content.getChildAt(checkedId)).getLeft():0)-((RadioButton) tab_content.getChildAt(2)).getLeft(), 0);
						MobclickAgent.onEvent(NDNetActivity.this, "CHANNEL_READ_COUNT", "各频道查看的次数");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					NDNetApplication.isClickEnable = true;
				}
			}
		}
	};
	
	/*
	 * 弹出菜单上的分享相关操作
	 */
	View.OnClickListener onViewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			shareManager.setShareInfo(getShareInfo());
			switch (v.getId()) {
			case com.velririx.android.R.id.sina:
				shareManager.shareMenuRegist("SINA");
				break;
			case com.velririx.android.R.id.tencent:
				shareManager.shareMenuRegist("TENCENT");
				break;
			case com.velririx.android.R.id.renren:
				shareManager.shareMenuRegist("RENREN");
				break;
			case com.velririx.android.R.id.edit_btn_unfavorite:
				removeFavorite();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = this.getApplicationContext().getResources().getDisplayMetrics();
		mManager = getSupportFragmentManager();
		uiHandler = new Handler();
		// These eight rectangles pair by index with the eight guide drawables below; only left and
		// top are given.
		Rect[] guide_rects = {
				//引导1
				new Rect(365, 600, 0, 0),
				new Rect(779, 537, 0, 0),
				//引导2
				new Rect(570, 419, 0, 0),
				//引导3
				new Rect(472, 490, 0, 0),
				//引导4
				new Rect(772, 253, 0, 0),
				new Rect(880, 221, 0, 0),
				new Rect(880, 195, 0, 0),
				//引导5
				new Rect(746, 305, 0, 0)
				};
		SingleGuideView sgv=new SingleGuideView(this, new Integer[]{
				R.drawable.guid_1,
				R.drawable.guid_2,
				R.drawable.guid_3,
				R.drawable.guid_4,
				R.drawable.guid_5,
				R.drawable.guid_6,
				R.drawable.guid_7,
				R.drawable.guid_8,
		}, guide_rects);
		sgv.showAppGuideView(true);
		//初始化menuDrawer
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.RIGHT, 0);
    // The drawer owns the content view, so the findViewById calls in initView only work after this
    // call.
    mMenuDrawer.setContentView(R.layout.activity_ndnet);
    
    mMenuDrawer.setMenuView(R.layout.rss_popup_list);
    // Touch mode 0 is passed here; the drawer is opened by the RSS button's toggleMenu and closed
    // in onBackPressed.
    mMenuDrawer.setTouchMode(0);
    mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
		  @Override
		  public void onDrawerStateChange(int oldState, int newState) {
			   //当前选中最后一个频道时,回滚频道列表
         if((oldState == 8 || oldState == 4 || newState == 1 || newState == 0) && (mApplication.rssChannels.size()-1)==mApplication.currSelectedPagerPosition) {
				    topchannels.smoothScrollTo(mApplication.currSelectedPagerPosition*100, 0);
			   }
         // The cover hides for new states 1 and 0 and shows for every other state.
         if(newState==1 || newState==0){
            mainCover.setVisibility(View.GONE);
         }else{
            mainCover.setVisibility(View.VISIBLE);
         }
		  }

		  @Override
		  public void onDrawerSlide(float openRatio, int offsetPixels) {
		  }
		});
	    
		// initView must run first, because it looks up the contentPager that initData gives an
		// adapter.
		initView();
		initData();
		// 开启友盟更新提醒
		UmengUpdateAgent.update(this);
		// 开启在无WiFi下也能更新的策略
		UmengUpdateAgent.setUpdateOnlyWifi(false);
	}

	/**
	 * Does nothing when the channel list is null or empty, which leaves the pager without an
	 * adapter. The first non-empty call builds the adapter; later calls only notify it.
	 */
	private void initData() {
		if(mApplication.rssChannels!=null && mApplication.rssChannels.size()>0){
			if (pagerAdapter == null) {
				pagerAdapter = new NDFragmentPagerAdapter(mManager, mApplication.rssChannels);
				contentPager.setAdapter(pagerAdapter);
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Appends one 100-pixel-wide tab per channel to top_pages, so the list must be empty first, as
	 * reFreshRSSData ensures by clearing it. Each tab's id is its index. Gaining focus clicks the
	 * tab, so focus alone switches channels.
	 */
	private void initTabContent() {
		for (int i = 0; i < mApplication.rssChannels.size(); i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.homepage_tabgroup_item, null);
			radioButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						v.performClick();

				}
			});
			radioButton.setId(i);
			// initTabValue overwrites this text with the spaced form.
			radioButton.setText(mApplication.rssChannels.get(i)._pageType);
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
			top_pages.add(radioButton);
		}
	}
	
	/**
	 * Keeps the first occurrence of each element in encounter order, testing with contains
	 * (equals), which makes it quadratic in list size. A null element is kept once. Returns a new
	 * list and leaves the input unchanged.
	 */
	public static List removeDuplicate(List list)   { 
    List newlist=new ArrayList(); 
	  for(Iterator it=list.iterator();it.hasNext();){ 
	    Object obj=it.next(); 
	    if(!newlist.contains(obj)) 
	    	newlist.add(obj); 
	  } 
	  return newlist; 
  } 
	
	/**
	 * Assumes top_pages holds at least one tab per channel, as built by initTabContent from the
	 * same list. Clearing the group first stops tabs being added twice, and clearing its check lets
	 * the new tabs be checked again.
	 */
	private void initTabValue() {
		tab_content.removeAllViews();
		tab_content.clearCheck();
		for (int i = 0; i < mApplication.rssChannels.size(); i++) {
			// Two-character names get spaced, so "AB" shows as "A B".
			top_pages.get(i).setText(convertToTitleStyle(mApplication.rssChannels.get(i)._pageType));
			tab_content.addView(top_pages.get(i));
		}
	}
	
	private void setListener() {
		// On first setup the listener is attached only after the tabs are added. On rebuilds it
		// stays attached, and the -1 that clearCheck raises matches no child, so the listener
		// skips it.
		tab_content.setOnCheckedChangeListener(tab_onCheckedChangeListener);
	}

	private void initView() {
		// Must be assigned before the channel checks below; the drawer listener and the handlers
		// read it later.
		mApplication=(NDNetApplication)this.getApplicationContext();
		layoutView = findViewById(R.id.activity_ndnet_layout);
		mainCover=findViewById(R.id.main_cover);
		topchannels = (SyncHorizontalScrollView) findViewById(R.id.topchannels);
		top_scroll = (RelativeLayout) findViewById(R.id.top_scroll);
		tab_content = (RadioGroup) findViewById(R.id.tab_content);
		topchannels.setSomeParam(top_scroll, null, null, NDNetActivity.this);
		// With a null channel list, no tabs or tab listener are set up; reFreshRSSData repeats
		// these three steps later.
		if(mApplication.rssChannels!=null){
			initTabContent();
			initTabValue();
			setListener();
		}
		contentPager = (CustomerViewPager) findViewById(R.id.vPager);
		titleSwitcher = (ViewSwitcher) findViewById(R.id.top_title_switch);
		title = (TextView) findViewById(R.id.browser_title_channel);
		rss_btn= (Button) findViewById(R.id.btn_add);
		refreshBtn = (Button) findViewById(R.id.btn_refresh);
		settingBtn = (Button) findViewById(R.id.btn_setting);
		// Syncs accounts through the share manager, then shows the dialog that initSettings
		// created.
		settingBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(NDNetApplication.isClickEnable){
					shareManager.syncAccount();
					settingDialog.show();
				}
			}
		});
		rss_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(NDNetApplication.isClickEnable){
					rss_list = (ListView) findViewById(R.id.rss_lv);  
			    // If the network channel list isn't loaded, the refresh runs on the data pool and
			    // the adapter is set back on the main thread via uiHandler; otherwise it is set at
			    // once. Either way the drawer toggles right away, so it can open before the list
			    // is filled.
			    if(mApplication.netChannels==null || mApplication.netChannels.size()<1){
			       DataProcUtil.getInstance(mApplication).taskPools.submit(
	                new Runnable() {
	                    @Override
	                    public void run() {
	                        DataProcUtil.getInstance(mApplication).refreshRssChannels();
	                        uiHandler.post(new Runnable(){
	                            public void run(){
	                              showRssWindow();
	                            }
	                        });
	                    }
	                });
			    }else{
			    	showRssWindow();
			    }
			    mMenuDrawer.toggleMenu();
			    mainCover.setVisibility(View.VISIBLE);
				}
			}
		});
		// Rebuilds for the stored position; reFreshRSSData maps -1 to 1.
		refreshBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(NDNetApplication.isClickEnable){
					reFreshRSSData(mApplication.currSelectedPagerPosition);
				}
			}
		});
		contentPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Must come before setShareFeeder, since initSettings assigns shareManager.
		initSettings();
		shareManager.setShareFeeder(new ShareManager.ShareFeeder(){
			@Override
			public void shareSuccess() {
				MobclickAgent.onEvent(NDNetActivity.this, "SNS_SHARE_COUNT", "1");
			}

			@Override
			public SharePopupMenu getShareMenu() {
				return sharePopupMenu;
			}
		});
	}
	
	/**
	 * Builds a fresh adapter on each call. rss_list must already have been looked up by the RSS
	 * button handler.
	 */
	private void showRssWindow(){
		rss_adapter = new RSSOutlineAdapter(NDNetActivity.this);  
	  rss_list.setAdapter(rss_adapter); 
	}
	

	/**
	 * Creates the settings dialog, a share menu with three targets and the share manager
	 * singleton, then routes the manager's setting callbacks to the dialog. The three state-image
	 * getters return null.
	 */
	protected void initSettings() {
		settingDialog = new SettingDialog(this, new Handler());
		ProgressDlgManager.getInstance().init(this);
		mSharePopupMenu = new SharePopupMenu(this);
		mSharePopupMenu.setOnViewClick(this.onViewClick, new int[] { com.velririx.android.R.id.sina, com.velririx.android.R.id.tencent, com.velririx.android.R.id.renren });
		shareManager = ShareManager.getInstance();
		shareManager.setContext(this);
		shareManager.setSettingFeeder(new ShareManager.SettingFeeder() {
			@Override
			public void openSetting() {
				settingDialog.show();
			}

			@Override
			public void closeSetting() {
				settingDialog.cancel();
			}

			@Override
			public ChangeButton getSinaChangeButton() {
				return (ChangeButton) settingDialog.getView().findViewById(R.id.ndbookreader_settings_sinaweibo);
			}

			@Override
			public ChangeButton getTencentChangeButton() {
				return (ChangeButton) settingDialog.getView().findViewById(R.id.ndbookreader_settings_tencentweibo);
			}

			@Override
			public ChangeButton getRenrenChangeButton() {
				return (ChangeButton) settingDialog.getView().findViewById(R.id.ndbookreader_settings_renrennet);
			}

			@Override
			public ImageView getSinaStateImage() {
				return null;
			}

			@Override
			public ImageView getTencentStateImage() {
				return null;
			}

			@Override
			public ImageView getRenrenStateImage() {
				return null;
			}
		});
		// Syncs once, now that the feeder can reach the dialog's buttons.
		shareManager.syncAccount();
	}
	
	
	/**
	 * Dispatches the three toolbar buttons by id only while the click gate is open; other ids do
	 * nothing.
	 */
	public void toosOnclick(View v) {
		int id = v.getId();
		if (NDNetApplication.isClickEnable) {
			switch (id) {
				case R.id.browser_btn_typeface://排版
					toggleTypeFacePopupWindow(v);
					break;
				case R.id.browser_btn_favorite://收藏
					toggleFavorite();
					break;
				case R.id.browser_btn_share://分享到
					toggleSharePopupWindow(v);
					break;
			}
		}
	}
	
	/**
	 * 切换分享弹出框的可显示状态
	 * 
	 * @param view
	 */
	protected void toggleSharePopupWindow(View view) {
		// Built on first use with five ids, two more than the menu in initSettings, then reused. A
		// null view only makes sure the menu exists.
		if (sharePopupMenu == null) {
			sharePopupMenu = new SharePopupMenu(this);
			sharePopupMenu.setOnViewClick(this.onViewClick, new int[] { com.velririx.android.R.id.sina, com.velririx.android.R.id.tencent, com.velririx.android.R.id.renren, com.velririx.android.R.id.email, com.velririx.android.R.id.edit_btn_unfavorite });
		}
		if (view != null) {
			sharePopupMenu.showAtLocation(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mApplication.rssChannels!=null && mApplication.rssChannels.size()>0){
			// Selects the tab of the page last selected, or the second channel (id 1) before any.
			// Checking it fires the tab listener, which moves the pager.
			tab_content.check(mApplication.currSelectedPagerPosition==-1?1:mApplication.currSelectedPagerPosition);
			// check returns early without firing the listener when the id is already checked.
			// getChildAt gives null for an id past the last tab, which skips the explicit
			// re-check.
			int checkId = tab_content.getCheckedRadioButtonId();
			if (null != tab_content && tab_content.getChildAt(checkId)!=null) {
				((RadioButton) tab_content.getChildAt(checkId)).setChecked(true);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_ndnet, menu);
		return true;
	}
	
	/**
	 * 动态计算文本阅读区域
	 * @return
	 */
	public ViewGroup.LayoutParams generateDynamicLayoutParams() {
	  // Full display width; the height is 56 pixels short, so a 1280-pixel-high display gives
	  // 1224.
	  final int base_width = dm.widthPixels;
	  final int base_height = dm.heightPixels - 56;
	  return new FrameLayout.LayoutParams(base_width, base_height);
	}
	
	/**
	 * Set by a configuration change while content is shown. The next back press in content mode
	 * runs one deferred rebuild and clears it.
	 */
	private boolean refreshTag = false;
	
	@Override
	public void onBackPressed(){
		// If the drawer state is 8 or 4, back closes the drawer, re-scrolls the strip when the
		// last channel is selected, and stops there. Otherwise, in content mode it dismisses the
		// typeface popup, else the share menu, else calls loadTypeSetViews; outside content mode
		// it finishes.
		final int drawerState = mMenuDrawer.getDrawerState();
	  if (drawerState == 8 || drawerState == 4) {
	      mMenuDrawer.closeMenu();
	      if((mApplication.rssChannels.size()-1)==mApplication.currSelectedPagerPosition) {
				    topchannels.smoothScrollTo(mApplication.currSelectedPagerPosition*100, 0);
			  }
            return;
    }		
		if(curFragment!=null && curFragment.isShowContent){
			if(typefacePopupWindow!=null && typefacePopupWindow.isShowing()){
				typefacePopupWindow.dismiss();
			}else if(sharePopupMenu!=null && sharePopupMenu.isShowing()){
				sharePopupMenu.dismiss();
			}else{
				curFragment.loadTypeSetViews();
			}
			// Runs after whichever branch above ran, even if back only dismissed a popup.
			if(refreshTag){
				reFreshRSSData(mApplication.currSelectedPagerPosition);
				refreshTag = false;
			}
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		//关闭数据库连接
		DBUtil.getInstance(this.getApplicationContext()).closeDB();
	  super.onDestroy();
	}
	
	
	/**
	 * Puts one space between the two characters of a two-character string ("AB" becomes "A B") and
	 * returns other lengths unchanged. A null str throws.
	 */
	public String convertToTitleStyle(String str){
		if(str.length()==2){
			char[] chr = str.toCharArray();
			str = chr[0]+" "+chr[1];
		}
		return str;
	}
	
	/**
	 * Content mode shows child 1 with the top animations and puts two spaces into a two-character
	 * title. List mode shows child 0 with the bottom animations and leaves the title text as it
	 * is.
	 */
	public void changeTitleBar(boolean isShowContent, String titleStr) {
		if (isShowContent) {
			if(titleStr==null || titleStr.length()!=2){
				title.setText(titleStr);
			}else{
				char[] chr = titleStr.toCharArray();
				title.setText(chr[0]+"  "+chr[1]);
			}
			titleSwitcher.setInAnimation(this, R.anim.top_in_1);
			titleSwitcher.setOutAnimation(this, R.anim.top_out_1);
			titleSwitcher.setDisplayedChild(1);
		} else {
			titleSwitcher.setInAnimation(this, R.anim.bottom_in);
			titleSwitcher.setOutAnimation(this, R.anim.bottom_out);
			titleSwitcher.setDisplayedChild(0);
		}
	}
	
  public void popMenu(View menuview, View view)  
  {  
    // Shows menuview as a focusable 256-pixel-wide popup at the right while layoutView slides 256
    // pixels left over 500 ms. fillAfter holds that shift until dismissal slides it back over 400
    // ms.
    pop = new PopupWindow(menuview, 256, ViewGroup.LayoutParams.MATCH_PARENT,true);  
    pop.setBackgroundDrawable(new ColorDrawable(0));
    pop.setAnimationStyle(R.style.RSSOutlineSlide);
    pop.setOnDismissListener(new PopupWindow.OnDismissListener(){  
          
        @Override  
        public void onDismiss() {  
            pop.dismiss();
            mainCover.setVisibility(View.GONE);
            TranslateAnimation am = new TranslateAnimation(-256, 0, 0, 0); 
            am.setDuration(400);  
            am.setFillAfter(true);
            layoutView.startAnimation(am);

            // Same last-channel scroll rule as the drawer listener.
            if((mApplication.rssChannels.size()-1)==mApplication.currSelectedPagerPosition){
                topchannels.smoothScrollTo(mApplication.currSelectedPagerPosition*100, 0);
            }
        }  
    });  
    TranslateAnimation am = new TranslateAnimation(0, -256, 0, 0);  
    am.setDuration(500);  
    am.setFillAfter(true);  
    layoutView.startAnimation(am);
    pop.showAtLocation(view, Gravity.RIGHT, 0, 0);  
    pop.update();  
  }
  
  // 分享到微博中容纳数据的方法实现
	@Override
	public DataItem getSharedData() {
		// Reads the item from curFragment, which must be non-null when sharing.
		return curFragment.getCurDataItem();
	}
	
	@Override
	protected void toggleTypeFacePopupWindow(View view){
		// Built once. onTypefaceChange re-lays the gallery at the new size for the selected
		// position and logs an analytics event, while onQuickTypefaceChange only previews the
		// current page. Both do nothing unless the gallery's adapter is a BrowserAdapter.
		if(typefacePopupWindow==null){
			typefacePopupWindow = new TypefacePopupSeekBar(this);
			typefacePopupWindow.addTypefaceChangeListener(new TypefacePopupSeekBar.TypefaceChangeListener(){
				@Override
				public void onTypefaceChange(float text_size) {
					System.err.println("addTypefaceChangeListener.onTypefaceChange: "+text_size);
					if(curFragment.browserFlingGallery!=null && curFragment.browserFlingGallery.getAdapter() instanceof BrowserAdapter){
						BrowserAdapter browserAdapter = (BrowserAdapter)(curFragment.browserFlingGallery.getAdapter());
						if(browserAdapter!=null){
							browserAdapter.notifyDataSetChanged(text_size, curFragment.browserFlingGallery.getSelectedItemPosition(), true);
						}
					}
					MobclickAgent.onEvent(NDNetActivity.this, "FONTSIZE_CHANGE_COUNT", text_size+"");
				}
				@Override
				public void onQuickTypefaceChange(float text_size) {
					System.err.println("addTypefaceChangeListener.onQuickTypefaceChange: "+text_size);
					if(curFragment.browserFlingGallery!=null && curFragment.browserFlingGallery.getAdapter() instanceof BrowserAdapter){
						BrowserAdapter browserAdapter = (BrowserAdapter)(curFragment.browserFlingGallery.getAdapter());
						if(curFragment.browserFlingGallery!=null){
							browserAdapter.previewCurrentDataSetChanged(text_size, curFragment.browserFlingGallery.getSelectedItemPosition());
						}
					}
				}
			});
		}
		if(typefacePopupWindow.isShowing()){
			typefacePopupWindow.dismiss();
		}else{
			typefacePopupWindow.showAsDropDown(view);
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In content mode the rebuild is deferred through refreshTag, and only the content adapter
		// gets new layout params. In list mode the tabs and pager are rebuilt at once. The
		// settings dialog is told in both cases.
		if(curFragment!=null && curFragment.isShowContent){
			if(curFragment!=null && curFragment.isShowContent){
				refreshTag = true;
				curFragment.getContentAdapter().setLayoutParams(generateDynamicLayoutParams());
			}
		}else{
			reFreshRSSData(mApplication.currSelectedPagerPosition);
		}
		settingDialog.onConfigurationChanged();
	}
	
	@Override
	public void refreshFavoriteState(){
		// Posted to the main thread so callers may run elsewhere. The static favorite flag is read
		// when the runnable runs, not when it is posted.
		uiHandler.post(new Runnable(){
			public void run(){
				View view = NDNetActivity.this.findViewById(R.id.browser_btn_favorite);
				view.setSelected(NDNetApplication.isCurrSelectedItemFavorite);
				if(NDNetApplication.isCurrSelectedItemFavorite){
					view.setBackgroundResource(R.drawable.btn_favor2_click);
				}else{
					view.setBackgroundResource(R.drawable.btn_favor_normal);
				}
				view.postInvalidate();
			}
		});
  }
	
	@Override
  public void toastFavoriteState(final String msg){
		// Posted to the main thread like refreshFavoriteState; shows a long toast using the
		// application context.
		uiHandler.post(new Runnable(){
			public void run(){
				NDToast.makeTextShow(mApplication, msg, Toast.LENGTH_LONG);
			}
		});
  }
	
	/**
	 * Rebuilds from the channel list: it clears and recreates the tab buttons, checks the tab for
	 * index (mapping -1 to 1, as before any page is selected), removes the pager's page views,
	 * then binds or notifies the adapter and moves the pager. It ends by reopening the click gate,
	 * which tab checks or other handlers may have closed.
	 */
	public void reFreshRSSData(int index) {
		// 数据处理
		top_pages.clear();
		if(mApplication.rssChannels!=null){
			initTabContent();
			initTabValue();
			setListener();
		}
		if(mApplication.rssChannels!=null && mApplication.rssChannels.size()>0){
			tab_content.check(index==-1?1:index);
			int checkId = tab_content.getCheckedRadioButtonId();
			if (null != tab_content && tab_content.getChildAt(checkId)!=null) {
				((RadioButton) tab_content.getChildAt(checkId)).setChecked(true);
			}
		}
		contentPager.removeAllViews();
		if(mApplication.rssChannels!=null && mApplication.rssChannels.size()>0){
			initData();
		}
		contentPager.setCurrentItem(index==-1?1:index);
		
		NDNetApplication.isClickEnable = true;
	}
	
	
	/**
	 * Keeps the stored position and the checked tab in step with swipes.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// Stored first, so reFreshRSSData and the last-channel scroll checks see the new
			// position.
			mApplication.currSelectedPagerPosition = position; 
			if(top_pages!=null && top_pages.size() > position){
				// Clicking checks the tab, which fires the tab listener; while that listener
				// already holds the gate, the click only updates the check.
				top_pages.get(position).performClick();
			}
			// Landing on page 0 rebuilds the tabs and pager at index 0 each time it is selected.
			if(position==0){
				reFreshRSSData(0);
			}
		}
	}
}
