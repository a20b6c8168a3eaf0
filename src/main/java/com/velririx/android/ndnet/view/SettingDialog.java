/*
 * Settings dialog with close, check-update, usage-help, feedback and about entries, kept as a
 * shared instance per context. getInstance reuses the dialog until a different context is passed,
 * and resetSettingDialog always rebuilds it. The view is inflated once in the constructor, but the
 * entries are looked up and wired again on every onStart, so the update dot follows the latest
 * check status each time the dialog is shown.
 */
package com.velririx.android.ndnet.view;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.velririx.android.app.FlagUpdateManager;
import com.velririx.android.feedback.FeedBackDialog;
import com.velririx.android.net.Event;
import com.velririx.android.net.TransferListener;
import com.velririx.android.ui.dialog.AboutDialog;
import com.velririx.android.ui.guide.SingleGuideView;
import com.velririx.android.ui.tip.NDToast;
import com.velririx.android.util.SystemUtil;
import com.solderel.android.ndnet.R;
import com.umeng.update.UmengUpdateAgent;

public class SettingDialog extends Dialog implements View.OnClickListener{
 
	/**
	 * The context is static and shared by all instances. The constructor and getInstance overwrite
	 * it, and the click handlers and the about dialog use it.
	 */
	private static Context context;
	private View view;
	private static SettingDialog mDialog;  
	private ImageView set_close;
	private View setting_using_help;
	private View setting_feedback;
	private View setting_about_us;
	private boolean isShowingAboutUs = false;
	private View setting_check_update;
	
	/** 反馈  **/
	public FeedBackDialog mFeedBackDialog;
	private String rightTextString = "";
	public AboutDialog aboutDialog = null;
	
	private FlagUpdateManager flagUpdateManager;

	public SettingDialog(Context context, Handler handler) {  
	    super(context);   
	    SettingDialog.context = context;
	    // The no-title feature has to be requested before initView sets the content view, because
	    // Android rejects feature requests once content is added.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题  
	    this.setCanceledOnTouchOutside(true);//点空白处消失
	    initView();
	    // This is assigned after initView, but the first use is in initFindView from onStart, so
	    // it is set by then.
	    flagUpdateManager = FlagUpdateManager.getInstance();
	}   
	
	/**
	 * Builds the dialog on first use and again for another context; the handler matters only
	 * then. Later calls with the same context return the same dialog.
	 */
	public static SettingDialog getInstance(Context context, Handler handler) {  
	    // A dialog wraps the context it was given, so the wrapped base context is compared by
	    // identity with the new one, and only a different context causes a rebuild.
	    if (mDialog == null || ((ContextWrapper) mDialog.getContext()).getBaseContext() != context) {  
	        mDialog = new SettingDialog(context, handler);  
	    }  
	    // The static context is refreshed even when the existing dialog is reused.
	    SettingDialog.context=context;
	    return mDialog;  
	}  
	
	public static SettingDialog resetSettingDialog(Context context, Handler handler){
		SettingDialog.clearSettingDialog();
		mDialog = new SettingDialog(context, handler);  
		return mDialog;
	}
	
	public static void clearSettingDialog(){
		mDialog = null;
	}
	
	@Override  
	protected void onStart() {  
	   super.onStart();  
	   // The about flag is cleared on every show; onClick never sets it, and only
	   // setShowingAboutUs changes it.
	   isShowingAboutUs=false;
	   this.initFindView();
	   // Feedback is wired here, while initFindView wires the other four entries.
	   setting_feedback.setOnClickListener(this);
	}

	/***
	 * 加载view
	 */
	private void initView() {
		// The layout is inflated with the dialog's own context, but the string and the about
		// dialog use the static context.
		view = LayoutInflater.from(this.getContext()).inflate(R.layout.setting_layout, null);
		rightTextString = context.getResources().getString(R.string.about_message);
		aboutDialog = new AboutDialog(context,rightTextString);
		this.setContentView(view);
	}
	
	public View getView(){
		return view;
	}
	
	/**
	 * This relies on findViewById, so setContentView must already have run, which initView does in
	 * the constructor.
	 */
	private void initFindView(){
		set_close=(ImageView)findViewById(R.id.setting_colse);
		setting_using_help=findViewById(R.id.setting_using_help);
		setting_feedback=findViewById(R.id.setting_feedback);
		setting_about_us=findViewById(R.id.setting_about_us);
		setting_check_update=findViewById(R.id.check_update);
		
		setting_using_help.setOnClickListener(this);
		set_close.setOnClickListener(this);
		setting_about_us.setOnClickListener(this);
		setting_check_update.setOnClickListener(this);
		
		/*新版下面的圆点的隐现设置*/
		View check_update_tip=findViewById(R.id.check_update_tip);
		// The dot next to check-update shows only while the manager's last check status is true.
		if(flagUpdateManager.getLastCheckStatus()){
			check_update_tip.setVisibility(View.VISIBLE);
		}else{
			check_update_tip.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_colse:
			dismiss();
			break;
		case R.id.check_update:
			// The forced update is started first, and only after that is the manager's own
			// download state checked. A download that is running and not yet installing shows a
			// toast and stops here.
			UmengUpdateAgent.forceUpdate(context);
			
			if(flagUpdateManager.isDownload()
					&& !flagUpdateManager.isInstallStart()){
				NDToast.makeTextShow(context, "正在下载...", Toast.LENGTH_LONG);
				break;
			}
			// The listener and response callbacks are empty, so nothing here reacts to progress,
			// errors or success. Both dialogs are then asked to show right after the check is
			// started.
			flagUpdateManager.checkUpdatePackageUnSilent(context, 
					context.getResources().getString(R.string.service_app_id), SystemUtil.getAppVersionName(context), 
					new TransferListener() {
						
						@Override
						public void handleProgress(String url, float f) {
						}
						
						@Override
						public void handleEvent(Event event) {
						}
					}
					, new FlagUpdateManager.Response() {
						
						@Override
						public void error(String msg) {
						}

						@Override
						public void downloadSuccess() {
						}
					});
			flagUpdateManager.showDownloadDialog(context);
			flagUpdateManager.showUpdateDialog(context);
			break;
		case R.id.setting_using_help:
			// The settings dialog is closed before the guide opens. Each rect is paired by index
			// with the drawable at the same position, and only left and top are set.
			this.dismiss();
			
			Rect rect_1 = new Rect(365, 600, 0, 0);
			Rect rect_2 = new Rect(779, 537, 0, 0);
			Rect rect_3 = new Rect(570, 419, 0, 0);
			Rect rect_4 = new Rect(472, 490, 0, 0);
			Rect rect_5 = new Rect(772, 253, 0, 0);
			Rect rect_6 = new Rect(880, 221, 0, 0);
			Rect rect_7 = new Rect(880, 195, 0, 0);
			Rect rect_8 = new Rect(746, 305, 0, 0);
			
			Rect rects[] = { rect_1, rect_2, rect_3, rect_4, rect_5, rect_6, rect_7, rect_8 };

			// 设置图片资源
			Integer id_array[] = { 
					R.drawable.guid_1,R.drawable.guid_2, R.drawable.guid_3, 
					R.drawable.guid_4, R.drawable.guid_5, R.drawable.guid_6,
					R.drawable.guid_7, R.drawable.guid_8, 
					};
			SingleGuideView setGuidPic = new SingleGuideView(context, id_array, rects);
			setGuidPic.showAppGuideView(false);
			break;
		case R.id.setting_feedback:
			// A new feedback dialog is made on every click.
			mFeedBackDialog = new FeedBackDialog(context,"NDNet");
			mFeedBackDialog.show();
			break;
		case  R.id.setting_about_us: 
			// aboutDialog is created in initView, but the field is public and can be set to null,
			// so it is rebuilt here if needed.
			if(aboutDialog == null){
				rightTextString = context.getResources().getString(R.string.about_message);
				aboutDialog = new AboutDialog(context,rightTextString);
			}
			
			aboutDialog.show();
			break;
		default:
			break;
		}
		
	}
	
	public boolean isShowingAboutUs() {
		return isShowingAboutUs;
	}

	public void setShowingAboutUs(boolean isShowingAboutUs) {
		this.isShowingAboutUs = isShowingAboutUs;
	}

	/**
	 * This takes no arguments and is not the framework callback, so the owner must call it. It
	 * forwards the change only while the about dialog is showing.
	 */
	public void onConfigurationChanged(){
		if(aboutDialog!=null&&aboutDialog.isShowing()){
			aboutDialog.onConfigurationChanged();
		}
	}
}
