/*
 * Holds one failed transaction of the user as five strings, each behind a plain getter and setter;
 * nothing is parsed or checked, so the date and amount keep whatever text form they were given.
 */
package com.garvetia.rsrtc.bean;

/**
 * One failed transaction of the user, all values as the server sent them.
 */
public class FailedBookingBean {

	/**
	 * All five stay null until set.
	 */
	private String refNo, transactionNo, date, amount, paymentMethod;

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

	public String getTransactionNo() {
		return transactionNo;
	}

	public void setTransactionNo(String transactionNo) {
		this.transactionNo = transactionNo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

}
