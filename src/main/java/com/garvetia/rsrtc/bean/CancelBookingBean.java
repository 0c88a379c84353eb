/*
 * Result of a cancellation: the PNR number, the refund amount and the cancellation charges. The
 * two amounts start at 0 and pnrNo at null until set; BookingBean carries it.
 */
package com.garvetia.rsrtc.bean;

public class CancelBookingBean extends AuthResBean{
	
	private String pnrNo;
	private float refundAmmount = 0;
	private float cancellationCharges = 0;
	
	
	public String getPnrNo() {
		return pnrNo;
	}
	public void setPnrNo(String pnrNo) {
		this.pnrNo = pnrNo;
	}
	public float getRefundAmmount() {
		return refundAmmount;
	}
	public void setRefundAmmount(float refundAmmount) {
		this.refundAmmount = refundAmmount;
	}
	public float getCancellationCharges() {
		return cancellationCharges;
	}
	public void setCancellationCharges(float cancellationCharges) {
		this.cancellationCharges = cancellationCharges;
	}
	
	
}
