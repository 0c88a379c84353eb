/*
 * Serializable confirmation holding a booking's PNR and reference numbers, both null until set;
 * the fixed serialVersionUID keeps serialized forms compatible across builds.
 */
package com.garvetia.rsrtc.bean;

import java.io.Serializable;

public class ConfirmBookingBean extends AuthResBean implements Serializable {

	private static final long serialVersionUID = -8875199970691357344L;
	String pnrNo,refNo;

	public String getPnrNo() {
		return pnrNo;
	}

	public void setPnrNo(String pnrNo) {
		this.pnrNo = pnrNo;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}
	
}
