/*
 * Carries a count, a last update time string and a list of SyncAccInfo records on top of
 * NorResponse. count is a separate field that reads 0 until set, and nothing here keeps it equal
 * to the list size.
 */
package com.neusoft.kz.response;

import com.neusoft.kz.bean.SyncAccInfo;

import java.util.ArrayList;

public class UpdateDateResponse extends NorResponse {

	private static final long serialVersionUID = 4017731376413447669L;

	private int count;
	private String lastUpdateTime;
	private ArrayList<SyncAccInfo> accInfos;
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public ArrayList<SyncAccInfo> getAccInfos() {
		return accInfos;
	}

	public void setAccInfos(ArrayList<SyncAccInfo> accInfos) {
		this.accInfos = accInfos;
	}

}
