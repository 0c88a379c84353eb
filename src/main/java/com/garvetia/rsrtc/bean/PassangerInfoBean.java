/*
 * Holds one passenger's booking details as plain fields with getters and setters: name, gender,
 * age, contact data, concession choice and proof, seat number and type, fare parts, a total fare
 * and a group of disc-prefixed discount attributes. Nothing here computes or validates anything,
 * so the total fare is only what a caller last set and is not derived from the component fare
 * strings. The class is Serializable, so it can travel inside other serialized objects such as the
 * passenger list of TempBookingBean.
 */
package com.garvetia.rsrtc.bean;

import java.io.Serializable;

public class PassangerInfoBean implements Serializable 
{
	private String name;
	private String gender;
	/**
	 * Age is kept as text, so nothing here checks that it is numeric or in range.
	 */
	private String age;
	private String email;
	private String contactNum;
	private String concession;
	private String concessionProof;
	/**
	 * Fare amounts are stored as strings, and callers must parse them before doing any arithmetic.
	 */
	private String adultFare,childFare;
	private String acc,sleeperFare;
	/**
	 * These charge components are separate strings, and none of them feeds into totFare
	 * automatically.
	 */
	private String it,octroi,tollCharge,other,reservationCharge,hr;
	/**
	 * The total fare is an int that defaults to 0 until setTotFare is called, and it keeps no
	 * fractional part.
	 */
	private int totFare;
	/**
	 * The seat number defaults to 0 until set, so a 0 here can mean no seat has been assigned yet.
	 */
	private int seatNo;
	private String seatType;
	/**
	 * The temporary passenger id also defaults to 0 when it has not been set.
	 */
	private int tempRsrtcPassengerId;


	/**
	 * The discount attributes, including the applicability flag and the seat limit, are held as
	 * raw strings and are not parsed here.
	 */
	private String discServiceNum;
	private String discConcessionRate;
	private String discDiscountType;
	private String discFromStopCode;
	private String discIsApplicable;
	private String discMaximumSeats;
	private String discToStopCode;


	public int getTempRsrtcPassengerId() {
		return tempRsrtcPassengerId;
	}
	public void setTempRsrtcPassengerId(int tempRsrtcPassengerId) {
		this.tempRsrtcPassengerId = tempRsrtcPassengerId;
	}
	public int getSeatNo() {
		return seatNo;
	}
	public void setSeatNo(int seatNo) {
		this.seatNo = seatNo;
	}

	public String getSeatType() {
		return seatType;
	}
	public void setSeatType(String seatType) {
		this.seatType = seatType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getContactNum() {
		return contactNum;
	}
	public void setContactNum(String contactNum) {
		this.contactNum = contactNum;
	}
	public String getConcession() {
		return concession;
	}
	public void setConcession(String concession) {
		this.concession = concession;
	}
	public int getTotFare() {
		return totFare;
	}
	/**
	 * This overwrites the total directly; changing a component fare later does not update it.
	 */
	public void setTotFare(int totFare) {
		this.totFare = totFare;
	}
	public String getAcc() {
		return acc;
	}
	public void setAcc(String acc) {
		this.acc = acc;
	}
	public String getAdultFare() {
		return adultFare;
	}
	public void setAdultFare(String adultFare) {
		this.adultFare = adultFare;
	}
	public String getSleeperFare() {
		return sleeperFare;
	}
	public void setSleeperFare(String sleeperFare) {
		this.sleeperFare = sleeperFare;
	}
	public String getChildFare() {
		return childFare;
	}
	public void setChildFare(String childFare) {
		this.childFare = childFare;
	}
	public String getHr() {
		return hr;
	}
	public void setHr(String hr) {
		this.hr = hr;
	}
	public String getIt() {
		return it;
	}
	public void setIt(String it) {
		this.it = it;
	}
	public String getOctroi() {
		return octroi;
	}
	public void setOctroi(String octroi) {
		this.octroi = octroi;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	public String getReservationCharge() {
		return reservationCharge;
	}
	public void setReservationCharge(String reservationCharge) {
		this.reservationCharge = reservationCharge;
	}
	public String getTollCharge() {
		return tollCharge;
	}
	public void setTollCharge(String tollCharge) {
		this.tollCharge = tollCharge;
	}
    public String getDiscServiceNum() {
		return discServiceNum;
	}
	public void setDiscServiceNum(String discServiceNum) {
		this.discServiceNum = discServiceNum;
	}
	public String getDiscConcessionRate() {
		return discConcessionRate;
	}
	public void setDiscConcessionRate(String discConcessionRate) {
		this.discConcessionRate = discConcessionRate;
	}
	public String getDiscDiscountType() {
		return discDiscountType;
	}
	public void setDiscDiscountType(String discDiscountType) {
		this.discDiscountType = discDiscountType;
	}

	public String getDiscFromStopCode() {
		return discFromStopCode;
	}
	public void setDiscFromStopCode(String discFromStopCode) {
		this.discFromStopCode = discFromStopCode;
	}
	public String getDiscIsApplicable() {
		return discIsApplicable;
	}
	public void setDiscIsApplicable(String discIsApplicable) {
		this.discIsApplicable = discIsApplicable;
	}
	public String getDiscMaximumSeats() {
		return discMaximumSeats;
	}
	public void setDiscMaximumSeats(String discMaximumSeats) {
		this.discMaximumSeats = discMaximumSeats;
	}
	public String getDiscToStopCode() {
		return discToStopCode;
	}
	public void setDiscToStopCode(String discToStopCode) {
		this.discToStopCode = discToStopCode;
	}
	public String getConcessionProof() {
		return concessionProof;
	}
	public void setConcessionProof(String concessionProof) {
		this.concessionProof = concessionProof;
	}


}
