/*
 * Builds toasts with a static single-toast policy: each makeText call cancels the last toast it
 * made before creating a new one. When a background drawable id above zero is given, the toast
 * gets a centered horizontal layout holding an icon and a styled text. Otherwise the platform's
 * plain text toast is returned. The other overloads fill in defaults: the toast_bg background, the
 * icon_hook or icon_fali icon, or a string resource resolved through the context. The makeTextShow
 * variants also show the result, and the last custom text view is kept so makeText(String) can
 * change what is on screen.
 */
package com.velririx.android.ui.tip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velririx.android.R;

/**
 * 这里可以用image + text ,也可以用text
 */
@SuppressLint("ShowToast")
public class NDToast{

	public final static int LENGTH_LONG = Toast.LENGTH_LONG;
	
	/**
	 * The last toast built, kept so the next call can cancel it and only one is visible at a time.
	 */
	private static Toast toast_msg;
	/**
	 * Replaced only when a custom layout is built; a plain toast leaves it pointing at the text of
	 * an earlier custom toast.
	 */
	private static TextView textView; 
	
	// Updates the text of the most recently built toast, if any
	public static void makeText(String str){
		if(textView != null)
			textView.setText(str);
	}
	
	public static android.widget.Toast makeText(Context context, int icon_id, int background, CharSequence text, int duration){
        // Cancelling first means a quick second call replaces the message instead of queueing
        // behind it.
        if(toast_msg != null){
        	toast_msg.cancel();
        }
        
        toast_msg = Toast.makeText(context, text, duration);
        toast_msg.setDuration(duration);
        toast_msg.setText(text);
        
        // A background of zero or less skips all custom layout and returns the plain toast made
        // above.
        if(background > 0){
        	
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setPadding(20, 20, 20, 20);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundResource(background);
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            linearLayout.setLayoutParams(params);
            
            ImageView imageView= new ImageView(context);
            // The image view is added even when icon_id is zero or less; it then shows no image.
            if(icon_id > 0){ 
            	imageView.setImageResource(icon_id);
            }
            
            linearLayout.addView(imageView, params);
            
            textView  = new TextView(context);
			textView.setText(text);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT
	        );
			params2.setMargins(10, 0, 0, 0);
			textView.setTextAppearance(context, R.style.TextAppearance);
			linearLayout.addView(textView, params2);
            toast_msg.setView(linearLayout);
            
            DisplayMetrics dm = context.getResources().getDisplayMetrics();   
            
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);   
            wm.getDefaultDisplay().getMetrics(dm); 
            
            // Only custom toasts are centered; the plain toast keeps the platform's default
            // position.
            toast_msg.setGravity(Gravity.CENTER, 0, 0);
        }
        return toast_msg;
    }

	public static android.widget.Toast makeText(Context context, int icon_id, String str, int duration) throws Resources.NotFoundException{
		return makeText(context, icon_id, R.drawable.toast_bg, str, duration);
	}
	
	public static android.widget.Toast makeText(Context context, int icon_id, int strSource, int duration) throws Resources.NotFoundException{
		return makeText(context, icon_id, R.drawable.toast_bg, context.getResources().getString(strSource), duration);
	}


	/**
	 * Defaults to the hook icon; the string resource is resolved before building, so a bad id
	 * throws Resources.NotFoundException.
	 */
	public static android.widget.Toast makeText(Context context, int strSource, int duration) throws Resources.NotFoundException{
		return makeText(context, R.drawable.icon_hook, R.drawable.toast_bg, context.getResources().getString(strSource), duration);
	}
	
	public static android.widget.Toast makeText(Context context, String str, int duration) throws Resources.NotFoundException{
		return makeText(context, R.drawable.icon_hook, R.drawable.toast_bg, str, duration);
	}
	
	public static void makeTextShow(Context context, int icon_id, String str, int duration) throws Resources.NotFoundException{
		 makeText(context, icon_id, R.drawable.toast_bg, str, duration).show();
	}

	public static void makeTextShow(Context context, int icon_id, int strSource, int duration) throws Resources.NotFoundException{
		 makeText(context, icon_id, R.drawable.toast_bg, context.getResources().getString(strSource), duration).show();
	}
	
	public static void makeTextShow(Context context, int strSource, int duration) throws Resources.NotFoundException{
		 makeText(context, R.drawable.icon_hook, R.drawable.toast_bg, context.getResources().getString(strSource), duration).show();
	}
	
	public static void makeTextShow(Context context, String str, int duration) throws Resources.NotFoundException{
		 makeText(context, R.drawable.icon_hook, R.drawable.toast_bg, str, duration).show();
	}
	
	public static void makeTextShowFail(Context context, String str, int duration) throws Resources.NotFoundException{
		 makeText(context, R.drawable.icon_fali, R.drawable.toast_bg, str, duration).show();
	}
	
	/**
	 * Values accepted by makeTextType and makeTextTypeShow to choose the icon.
	 */
	public static final int MESSAGE_TYPE_SUCCEED = 0;
	public static final int MESSAGE_TYPE_FAILURE = 1;
	
	/**
	 * NDToast.MESSAGE_TYPE_SUCCEED     :  成功
	 * NDToast.MESSAGE_TYPE_FAILURE     :  失败
	 * @param context
	 * @param messageType
	 * @param str
	 * @param duration
	 * @return
	 */
	public static android.widget.Toast makeTextType(Context context,int messageType, String str,int duration) {
		// Unknown message types fall back to the success icon, the same as MESSAGE_TYPE_SUCCEED.
		int toast_succeed_icon = R.drawable.toast_succeed_icon;
		switch (messageType) {
			case MESSAGE_TYPE_SUCCEED:
				toast_succeed_icon = R.drawable.toast_succeed_icon;
				break;
			case MESSAGE_TYPE_FAILURE:
				toast_succeed_icon = R.drawable.toast_failure_icon;
				break;
			default:
				toast_succeed_icon = R.drawable.toast_succeed_icon;
				break;
		}
		
		return makeText(context, toast_succeed_icon, R.drawable.toast_bg, str, duration);
	}
	
	
	/**
	 * NDToast.MESSAGE_TYPE_SUCCEED     :  成功
	 * NDToast.MESSAGE_TYPE_FAILURE     :  失败
	 * @param context
	 * @param messageType
	 * @param str
	 * @param duration
	 */
	public static void makeTextTypeShow(Context context,int messageType, String str,int duration) {
		makeTextType(context, messageType, str, duration).show();
	}
	
}
