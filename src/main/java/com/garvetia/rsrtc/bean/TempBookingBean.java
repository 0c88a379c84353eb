/*
 * Gathers the state of a provisional booking: block key and time, PNR and reference numbers, the
 * passenger list, a booking status, origin and destination codes and names, departure and booking
 * dates, a mobile charge and the chosen service. It extends AuthResBean and is Serializable, and
 * both of its nested bean types, PassangerInfoBean and ServiceBtwnStopsBean, are Serializable as
 * well. Every setter stores the given reference directly, so the caller and this bean share the
 * same list and service object.
 */
package com.garvetia.rsrtc.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TempBookingBean extends AuthResBean implements Serializable
{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 4989862209045899449L;
	
	private String PNRNumber;
	
	private String refNo;


	private String blockKey;
	private String blockTime;
	private ArrayList<PassangerInfoBean> pInfo;
	/**
	 * The booking status is null until setStatus is called.
	 */
	private Constants.BOOKING_STATUS status;
	
	private String fromCode = null;
	private String fromName = null;
	private String toCode = null;
	private String toName = null;
	
	private String departureDt = null;
	private String bookingDt = null;
	
	private String departureTime = null;
	
	/**
	 * The temporary booking id defaults to 0 until it is set.
	 */
	private int tempBookingId = 0;
	
	/**
	 * The mobile charge is a float, while the service fares use double.
	 */
	private float mobileCharge;
	
	private ServiceBtwnStopsBean serviceBetweenStopsBean = null;
	
	
	public String getBlockKey() {
		return blockKey;
	}

	public void setBlockKey(String blockKey) {
		this.blockKey = blockKey;
	}

	public String getBlockTime() {
		return blockTime;
	}
	
	public void setBlockTime(String blockTime) {
		this.blockTime = blockTime;
	}

	/**
	 * Returns the stored list itself, which may be null, so changes made through it affect this
	 * booking.
	 */
	public  ArrayList<PassangerInfoBean> getpInfo() {
		return pInfo;
	}

	public void setpInfo( ArrayList<PassangerInfoBean> pInfo) {
			this.pInfo = pInfo;
	}

	public Constants.BOOKING_STATUS getStatus() {
		return status;
	}

	public void setStatus(Constants.BOOKING_STATUS status) {
		this.status = status;
	}

	public int getTempBookingId() {
		return tempBookingId;
	}

	public void setTempBookingId(int tempBookingId) {
		this.tempBookingId = tempBookingId;
	}

	public String getPNRNumber() {
		return PNRNumber;
	}

	/**
	 * The parameter name differs from the field only in case, so the assignment needs no this
	 * qualifier.
	 */
	public void setPNRNumber(String pNRNumber) {
		PNRNumber = pNRNumber;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

	/**
	 * This static accessor simply returns the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public float getMobileCharge() {
		return mobileCharge;
	}

	public void setMobileCharge(float mobileCharge) {
		this.mobileCharge = mobileCharge;
	}

	public String getFromCode() {
		return fromCode;
	}

	public void setFromCode(String fromCode) {
		this.fromCode = fromCode;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToCode() {
		return toCode;
	}

	public void setToCode(String toCode) {
		this.toCode = toCode;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getDepartureDt() {
		return departureDt;
	}

	public void setDepartureDt(String departureDt) {
		this.departureDt = departureDt;
	}


	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public ServiceBtwnStopsBean getServiceBetweenStopsBean() {
		return serviceBetweenStopsBean;
	}

	public void setServiceBetweenStopsBean(
			ServiceBtwnStopsBean serviceBetweenStopsBean) {
		this.serviceBetweenStopsBean = serviceBetweenStopsBean;
	}

	public String getBookingDt() {
		return bookingDt;
	}

	public void setBookingDt(String bookingDt) {
		this.bookingDt = bookingDt;
	}
}
