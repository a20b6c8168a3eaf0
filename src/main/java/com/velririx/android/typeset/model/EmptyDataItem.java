/*
 * Holds the identity fields shared by data items: a unique id string, a channel id, a numeric id
 * and an update flag. isNew treats any id at or below zero as new, and updateToNew sets the id
 * back to 0 so the item reads as new again.
 */
package com.velririx.android.typeset.model;

/**
 * 空内容的数据
 *
 */
public class EmptyDataItem {
	protected String unique_id;
	protected Integer channelID;
	protected int id;
	private boolean isUpdate;
	
	
	public EmptyDataItem() {
		
	}

	public EmptyDataItem(String unique_id) {
		this.unique_id = unique_id;
	}

	public Integer getChannelID() {
		return channelID;
	}

	public void setChannelID(Integer channelID) {
		this.channelID = channelID;
	}
	
	public void setUnique_id(String unique_id) {
		this.unique_id = unique_id;
	}
	
	public String getUnique_id() {
		return unique_id;
	}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public boolean isNew() {
		return id <=0;
	}

	/**
	 * 把数据实体的id清空
	 */
	public void updateToNew() {
		id = 0;
	}
	
	

	/**
	 * Object.clone succeeds only when the runtime class implements Cloneable. Otherwise it throws
	 * CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return super.toString()+" id: "+id;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public boolean isUpdate() {
		return isUpdate;
	}
	
	
}
