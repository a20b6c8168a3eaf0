/*
 * Keeps one process-wide modal waiting dialog built from a custom layout. getInstance lazily
 * creates the shared instance under LOCK, and init must store a Context before showProcessDialog
 * is called. showProcessDialog replaces any open dialog with a new one. dismiss cancels the dialog
 * and forgets it, so isDismiss and show both depend on whether the field is null.
 */
package com.velririx.android.ui.progress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.velririx.android.R;
import com.velririx.android.util.UninitException;

public class ProgressDlgManager {

	
	/**
	 * Null whenever no dialog is open; showProcessDialog sets it and dismiss clears it.
	 */
	private Dialog progressDialog;
	
	Context mContext ;

	/**
	 * Shared with the subclass. Either getInstance creates a ProgressMessageManager, so
	 * getInstance_2 can always cast it to the subclass.
	 */
	protected static final Object LOCK = new Object();
	protected static ProgressDlgManager instance;
	
	ProgressDlgManager(){

	}
	

	public static ProgressDlgManager getInstance() {
		synchronized (LOCK) {
			if (instance == null)
				instance = new ProgressMessageManager();
			return instance;
		}
	}
	
	public void init(Context context){
		mContext = context;
	}
	

	/**
	 * 显示等待对话框,并且是模态的
	 */
	public void showProcessDialog(String mMessage) {
		try {
			// Both showProcessDialog and dismiss do nothing while the Activity is finishing; a
			// null context fails this instanceof test and reaches the check below.
			if (mContext instanceof Activity) {
        Activity activity = (Activity) mContext;
        if(activity.isFinishing()) return;
			}
			if (mContext == null) {
				// Thrown when init was never called; the catch below only prints it, so no dialog
				// appears.
				throw new UninitException();
			}
			if(progressDialog != null) progressDialog.dismiss();
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			View view = layoutInflater
					.inflate(R.layout.progress_dialog_layout, null);
			TextView mMessageText = (TextView) view.findViewById(R.id.progress_msg_text);
			Button progress_btn_close = (Button) view.findViewById(R.id.progress_btn_close);
			if (mMessage != null) {
				mMessageText.setText(mMessage);
			}
			progress_btn_close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
		    progressDialog = new AlertDialog.Builder(mContext).create();
		    progressDialog.show();
		    // The content view is set after show because an AlertDialog installs its own layout
		    // when it is first shown, which would replace a view set earlier.
		    progressDialog.setContentView(view);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show() {
		if(progressDialog != null){
			progressDialog.show();
		}
	}
	
	public Dialog getProgressDialog() {
		return progressDialog;
	}

	public boolean isDismiss(){
		return progressDialog == null;
	}
	
	public void dismiss() {
		try {
			if (mContext instanceof Activity) {
        Activity activity = (Activity) mContext;
        if(activity.isFinishing()) return;
			}
			if (progressDialog != null) {
				// cancel, unlike dismiss on the dialog, also fires any listener set through
				// setOnCancelListener.
				progressDialog.cancel();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies only to the dialog open at call time, so call it after showProcessDialog; the next
	 * showProcessDialog builds a dialog without it.
	 */
	public void setOnCancelListener(final OnCancelListener onCancelListener){
		if(progressDialog != null){
			
			progressDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					onCancelListener.onCancel(dialog);
				}
			});
		}
	}

	
}
