/*
 * Adds a list of stop-code pairs to AuthResBean, and that list is null until setStopCodes supplies
 * one.
 */
package com.garvetia.rsrtc.bean;

import java.util.ArrayList;

public class StopCodesBean extends AuthResBean{
	private ArrayList<PairBean> stopCodes;


	public ArrayList<PairBean> getStopCodes() {
		return stopCodes;
	}

	public void setStopCodes(ArrayList<PairBean> stopCodes) {
		this.stopCodes = stopCodes;
	}

}
