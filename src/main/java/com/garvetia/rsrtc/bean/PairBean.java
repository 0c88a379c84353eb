package com.garvetia.rsrtc.bean;

/**
 * One bus stop found online: its name, code and district.
 */
public class PairBean {

	private String name, code, district;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

}
