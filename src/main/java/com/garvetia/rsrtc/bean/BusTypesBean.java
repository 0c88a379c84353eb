/*
 * Serializable holder for one bus type offer: type, departure time, fare, available and total
 * seats, all kept as text and null until set.
 */
package com.garvetia.rsrtc.bean;

import java.io.Serializable;

public class BusTypesBean implements Serializable {
	
	/**
	 * No value is parsed or checked here, so fare and seat counts must be converted by the caller
	 * before any arithmetic.
	 */
	private String busType;
	private String busTime;
	private String fare;
	private String availSeats;
	private String totalSeats;
	
	public String getBusType() {
		return busType;
	}
	public void setBusType(String busType) {
		this.busType = busType;
	}
	public String getBusTime() {
		return busTime;
	}
	public void setBusTime(String busTime) {
		this.busTime = busTime;
	}
	public String getFare() {
		return fare;
	}
	public void setFare(String fare) {
		this.fare = fare;
	}
	public String getAvailSeats() {
		return availSeats;
	}
	public void setAvailSeats(String availSeats) {
		this.availSeats = availSeats;
	}
	public String getTotalSeats() {
		return totalSeats;
	}
	public void setTotalSeats(String totalSeats) {
		this.totalSeats = totalSeats;
	}
	
	
	
}
