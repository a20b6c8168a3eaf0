/*
 * DataTransfer calls both methods from inside its synchronized notify methods and
 * setStatusListener.
 */
package com.velririx.android.net;

/**
 * Told of a transfer's progress (0 to 100) and of each change of its status.
 */
public interface TransferListener {

	void handleProgress(String url, float progress);

	void handleEvent(Event event);
}
