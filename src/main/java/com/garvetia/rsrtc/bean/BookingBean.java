/*
 * Serializable record pairing a booking's details with its cancellation details; both start null
 * and either may stay unset. UpdateDBService hands each one to DbAdapter.insertPassengerDetails.
 */
package com.garvetia.rsrtc.bean;

import java.io.Serializable;

public class BookingBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private TempBookingBean bookingInfo = null;
	private CancelBookingBean cancelBookingBean = null;

	public TempBookingBean getBookingInfo() {
		return bookingInfo;
	}

	public void setBookingInfo(TempBookingBean bookingInfo) {
		this.bookingInfo = bookingInfo;
	}

	public CancelBookingBean getCancelBookingBean() {
		return cancelBookingBean;
	}

	public void setCancelBookingBean(CancelBookingBean cancelBookingBean) {
		this.cancelBookingBean = cancelBookingBean;
	}

	
}
