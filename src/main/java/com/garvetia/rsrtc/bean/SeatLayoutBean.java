/*
 * Describes one seat of a bus layout grid (its number, quota, seat type, status text, alignment,
 * grid position and availability) and makes it Parcelable so seats can be handed between Android
 * components. Two static helpers search an array of seats, one by grid coordinates and one by
 * object identity. writeToParcel and readFromParcel must handle the same fields in the same order,
 * or a seat comes back with its values shifted.
 */
package com.garvetia.rsrtc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SeatLayoutBean implements Parcelable
{
	private int seatNumber;
	private Constants.Quota quota;
	private Constants.SeatType seatType;
	private String status;
	private String seatAlignment;
	private int xCoordinate;
	private int yCoordinate;
	private boolean isAvailable ;
	
	
	
	/**
	 * The no-argument form sets GENERAL quota, SEATER type and unavailable, while status and
	 * alignment stay null and the coordinates stay 0.
	 */
	public SeatLayoutBean() {
		quota = Constants.Quota.GENERAL;
		seatType = Constants.SeatType.SEATER;
		isAvailable = false;
	}
	
	
	public SeatLayoutBean(int seatNumber, Constants.Quota quota, Constants.SeatType seatType, String status, String seatAlignment, int xCoordinate, int yCoordinate , boolean isAvailable) {
		this.seatNumber = seatNumber;
		this.quota = quota;
		this.seatType = seatType;
		this.status = status;
		this.seatAlignment = seatAlignment;
		this.xCoordinate = xCoordinate;
		this.yCoordinate = yCoordinate;
		this.isAvailable = isAvailable;
	}

	/**
	 * CREATOR calls this constructor to rebuild a seat from a parcel.
	 */
	public SeatLayoutBean(Parcel in)
	{
		readFromParcel(in);
	}
	public int getSeatNumber() {
		return seatNumber;
	}
	public void setSeatNumber(int seatNumber) {
		this.seatNumber = seatNumber;
	}
	public Constants.Quota getQuota() {
		return quota;
	}
	public void setQuota(Constants.Quota quota) {
		this.quota = quota;
	}
	public Constants.SeatType getSeatType() {
		return seatType;
	}
	public void setSeatType(Constants.SeatType seatType) {
		this.seatType = seatType;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSeatAlignment() {
		return seatAlignment;
	}
	public void setSeatAlignment(String seatAlignment) {
		this.seatAlignment = seatAlignment;
	}
	public int getxCoordinate() {
		return xCoordinate;
	}
	public void setxCoordinate(int xCoordinate) {
		this.xCoordinate = xCoordinate;
	}
	public int getyCoordinate() {
		return yCoordinate;
	}
	public void setyCoordinate(int yCoordinate) {
		this.yCoordinate = yCoordinate;
	}
	
	/**
	 * Scans the array in order and returns the first seat at the given grid cell, or null when no
	 * seat sits there, as with an empty cell. A null element in the array would throw a
	 * NullPointerException.
	 */
	public static SeatLayoutBean getSeatAt(SeatLayoutBean[] seatLayout, int x, int y)
	{
		for(SeatLayoutBean item: seatLayout)
		{
			if(item.xCoordinate==x && item.yCoordinate==y)
				return item;
		}
		
		return null;
	}
	
	/**
	 * Matches by reference (==), not by field values, so a seat rebuilt from a parcel is a
	 * different object and yields -1 even when its fields are identical.
	 */
	public static int getIndexOfSeat(SeatLayoutBean[] seats , SeatLayoutBean seat)
	{
		int i=0;	
		
		for(i=0; i<seats.length; i++)
		{
			if(seats[i] == seat)
				return i;
		}
		return -1;
	}
	
	
	public boolean isAvailable() {
		return isAvailable;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int parcelableFlag) {
		parcel.writeInt(seatNumber);
		// The enums are written with writeSerializable and read back with readSerializable
		// followed by a cast.
		parcel.writeSerializable(quota);
		parcel.writeSerializable(seatType);
		parcel.writeString(status);
		parcel.writeString(seatAlignment);
		parcel.writeInt(xCoordinate);
		parcel.writeInt(yCoordinate);
		// The boolean is encoded as one byte, 1 for available and 0 otherwise, which matches the
		// == 1 test when it is read back.
		parcel.writeByte((byte) (isAvailable ? 1 : 0));
		
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them: seat number, quota, type,
	 * status, alignment, x, y, availability.
	 */
	private void readFromParcel(Parcel in) {
		seatNumber = in.readInt();
		quota = (Constants.Quota) in.readSerializable();
		seatType = (Constants.SeatType) in.readSerializable();
		status = in.readString();
		seatAlignment = in.readString();
		xCoordinate = in.readInt();
		yCoordinate = in.readInt();
		isAvailable = in.readByte() ==1;
	}

	/**
	 * The Parcelable mechanism requires this static CREATOR in order to recreate single seats and
	 * seat arrays.
	 */
	public static final Parcelable.Creator<SeatLayoutBean> CREATOR = new Parcelable.Creator<SeatLayoutBean>() {
		public SeatLayoutBean createFromParcel(Parcel parcel) {
			return new SeatLayoutBean(parcel); 
		}

		public SeatLayoutBean[] newArray(int i) {
			return new SeatLayoutBean[i];
		}
	};


}
