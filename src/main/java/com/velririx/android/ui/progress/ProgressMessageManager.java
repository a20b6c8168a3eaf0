/*
 * Adds auto-closing messages to the shared waiting dialog: show opens it and schedules a TimerTask
 * on one Timer to dismiss it after the given number of milliseconds. Each show cancels the
 * previous task. The task's identity check and the shared monitor keep an earlier timeout from
 * closing a later message.
 */
package com.velririx.android.ui.progress;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示消息提示,自动消失
 */
public class ProgressMessageManager extends ProgressDlgManager{
	
	/**
	 * Delays in milliseconds, passed to Timer.schedule by show.
	 */
	public static final int LENGTH_SHORT = 2000;
	public static final int LENGTH_LONG = 3500;
	
	private TimerTask timerTask;

	private Timer timer = new Timer();
	
	public static ProgressDlgManager getInstance(){
		return getInstance_2();
	}

	
	public static ProgressMessageManager getInstance_2() {
		synchronized (LOCK) {
			if (instance == null)
				instance = new ProgressMessageManager();
			return (ProgressMessageManager) instance;
		}
	}
	
	
	
	public void show(final int length){
		show(null, length);
	}
	
	public synchronized void show(final String message,final int length){
		showProcessDialog(message);
		try{

			if(timerTask != null){
				timerTask.cancel();
			}
			
			timerTask = new TimerTask() {
				
				@Override
				public void run() {

          // Runs on the Timer thread, not the UI thread; a task that a newer show replaced
          // closes nothing.
          synchronized (ProgressMessageManager.this) {
            if(timerTask == this && !isDismiss()) dismiss();
          }

				}
			};
			timer.schedule(timerTask, length);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
