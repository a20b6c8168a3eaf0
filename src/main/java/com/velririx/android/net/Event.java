/*
 * Immutable pair of a transfer's URL and status code, made fresh for each notification and for the
 * replay in setStatusListener.
 */
package com.velririx.android.net;

/**
 * A change of a transfer's status, as DataTransfer hands it to its listener.
 */
public class Event {

	private final String url;
	private final int transferStatus;

	public Event(String url, int transferStatus) {
		this.url = url;
		this.transferStatus = transferStatus;
	}

	public String getURL() {
		return url;
	}

	/**
	 * One of DataTransfer's STATUS_ codes.
	 */
	public int getTransferStatus() {
		return transferStatus;
	}
}
