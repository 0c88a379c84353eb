/*
 * Adds the user's profile to the error flag and message inherited from AuthResBean, so one object
 * carries both the outcome of the reply and the user's details.
 */
package com.garvetia.rsrtc.bean;

/**
 * The Login reply: the user's profile as registered.
 */
public class LoginBean extends AuthResBean {

	/**
	 * Each stays null until set; dob is kept as text, not parsed.
	 */
	private String name, usrId, mobNum, gender, dob;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsrId() {
		return usrId;
	}

	public void setUsrId(String usrId) {
		this.usrId = usrId;
	}

	public String getMobNum() {
		return mobNum;
	}

	public void setMobNum(String mobNum) {
		this.mobNum = mobNum;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

}
