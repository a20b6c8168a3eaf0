/*
 * Shows a cancelable, title-less dialog whose layout holds the web view used for a share's
 * authorization, with a back button and a close button. Every cancel stops the share's OAuth web
 * view from loading and hides the keyboard. When the dialog stops, it dismisses the shared
 * progress dialog.
 */
package com.solderel.android.weibo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.velririx.android.ui.progress.ProgressDlgManager;

public class AuthorDialog extends Dialog {
	WebView webView;
	Context mContext;
	Share mShare;
	private InputMethodManager imm;

	public AuthorDialog(Context context, Share share) {
		super(context);
		mContext = context;
		mShare = share;
        // Window features must be requested before content is set, so this runs in the
        // constructor, ahead of the setContentView call in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout loginLayout = (LinearLayout) inflater.inflate(R.layout.setting_author_dialog, null);
        setWebView((WebView) loginLayout.findViewById(R.id.ndview_share_author_webview));
        loginLayout.findViewById(R.id.ndview_author4share_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               // Back also asks the share's setting handler, when one is attached, to cancel its
               // setting dialog; close only cancels this dialog.
               if(mShare.mSettingHandle != null){
            	   mShare.mSettingHandle.cancelSettingDialog(mShare.share);
               }
               cancel();
            }
        });
        loginLayout.findViewById(R.id.ndview_author4share_close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               cancel();
            }
        });
        getWindow().setContentView(loginLayout);
	}

	// 对话框停止时关闭进度框
	@Override
	protected void onStop() {
		super.onStop();
		ProgressDlgManager.getInstance().dismiss();
	}
	
	@Override
	public void cancel(){
		// Loading is stopped before dismissal so the OAuth page does not keep loading after the
		// dialog goes away.
		if(mShare.oauthWebView != null){
			mShare.oauthWebView.stopLoading();
		}
		hiddenSoftInput();
		super.cancel();
	}
	
	/**
	 * @param webView
	 *            the webView to set
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	protected void hiddenSoftInput(){
		try {
			if(imm == null){
				imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			// getCurrentFocus may return null when no view has focus; the resulting exception is
			// swallowed and the keyboard is left as it is.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			// nothing
		}
	}
}
