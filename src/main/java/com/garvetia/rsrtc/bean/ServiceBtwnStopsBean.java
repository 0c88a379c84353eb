/*
 * Carries one bus service found between two stops (its id, service type, route name, bus format
 * code, departure time and three fares as doubles) on top of the fields inherited from
 * AuthResBean. It is Serializable with a fixed serialVersionUID, which lets TempBookingBean hold
 * one inside its own serialized state.
 */
package com.garvetia.rsrtc.bean;

import java.io.Serializable;

public class ServiceBtwnStopsBean extends AuthResBean implements Serializable {

	private static final long serialVersionUID = 5658102755094198092L;
	private String serviceId;
	private String serviceType;
	private String routeName;
	private String busFormateCode;
	/**
	 * All three fares are doubles that read 0.0 until they are set, unlike the string fare fields
	 * in PassangerInfoBean.
	 */
	private double childFare;
	private double fare;
	private double slprFare;
	/**
	 * The departure time stays null until setDepartureTime is called.
	 */
	private String departureTime = null;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getBusFormateCode() {
		return busFormateCode;
	}

	public void setBusFormateCode(String busFormateCode) {
		this.busFormateCode = busFormateCode;
	}

	public double getChildFare() {
		return childFare;
	}

	public void setChildFare(double childFare) {
		this.childFare = childFare;
	}

	public double getFare() {
		return fare;
	}

	public void setFare(double fare) {
		this.fare = fare;
	}

	public double getSlprFare() {
		return slprFare;
	}

	public void setSlprFare(double slprFare) {
		this.slprFare = slprFare;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

}
