/*
 * Subclasses run the transfer in run and report through notifyProgress and notifyStatus, which
 * share one lock with setStatusListener, so a listener set during the transfer either gets the
 * replay or the later events. pauseTransfer and interruptTransfer only set stopped, which the
 * subclass must poll.
 */
package com.velririx.android.net;

/**
 * One transfer run on its own thread. It reports its progress and its status codes to the
 * listener it holds at the time; a listener set after the transfer has ended is told the end.
 */
public abstract class DataTransfer implements Runnable {

	public static final int STATUS_START = 101;
	/** Paused or interrupted: DownloadManager counts it as not downloading. */
	public static final int STATUS_STOP = 102;
	public static final int STATUS_ERROR = 103;
	public static final int STATUS_FINISH = 104;
	/** The file was already whole: nothing was left to fetch. */
	public static final int STATUS_COMPLETE = 105;

	/**
	 * 0 until the first notifyStatus; then the last status reported.
	 */
	public volatile int transferStatus;
	protected final String url;
	protected String ndinfoValue;
	protected volatile boolean stopped;
	/**
	 * Cleared by any status other than START, so it stays true before run starts.
	 */
	private volatile boolean running = true;
	private TransferListener statusListener;

	protected DataTransfer(String url) {
		this.url = url;
	}

	public boolean isRunning() {
		return running;
	}

	public void setNdinfoValue(String ndinfoValue) {
		this.ndinfoValue = ndinfoValue;
	}

	public synchronized void setStatusListener(TransferListener listener) {
		statusListener = listener;
		// Only FINISH and COMPLETE are replayed, as progress 100 and then the end event; a
		// listener set after STOP or ERROR hears nothing.
		if (listener != null && (transferStatus == STATUS_FINISH || transferStatus == STATUS_COMPLETE)) {
			listener.handleProgress(url, 100f);
			listener.handleEvent(new Event(url, transferStatus));
		}
	}

	public void pauseTransfer() {
		stopped = true;
	}

	public void interruptTransfer() {
		stopped = true;
	}

	protected synchronized void notifyProgress(float progress) {
		if (statusListener != null) {
			statusListener.handleProgress(url, progress);
		}
	}

	protected synchronized void notifyStatus(int status) {
		// Stored before the listener runs, so the listener reads the new status.
		transferStatus = status;
		if (status != STATUS_START) {
			running = false;
		}
		if (statusListener != null) {
			statusListener.handleEvent(new Event(url, status));
		}
	}
}
