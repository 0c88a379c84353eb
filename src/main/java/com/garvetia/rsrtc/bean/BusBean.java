/*
 * Describes one bus for the seat screens: name, type, seat grid size, seater, sleeper and child
 * fares, and its seats, and can be sent through a Parcel. writeToParcel and readFromParcel must
 * keep the same field order, because a Parcel is read back strictly in the order it was written.
 * CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.garvetia.rsrtc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BusBean extends AuthResBean  implements Parcelable{
	
	String BusName = "";
	String BusType = "";
	int RowCount = 0;
	int ColumnCount = 0;
	/**
	 * Fares are kept as float and start at 0 until set.
	 */
	float fare = 0;
	float sleeperFare = 0;
	float childFare = 0;
	SeatLayoutBean[] Seats = null;
	
	public BusBean() {
	}

	public BusBean(Parcel in){
		readFromParcel(in);
    }

	public String getBusName() {
		return BusName;
	}

	public void setBusName(String busName) {
		BusName = busName;
	}

	public String getBusType() {
		return BusType;
	}

	public void setBusType(String busType) {
		BusType = busType;
	}

	public int getRowCount() {
		return RowCount;
	}

	public void setRowCount(int rowCount) {
		RowCount = rowCount;
	}

	public int getColumnCount() {
		return ColumnCount;
	}

	public void setColumnCount(int columnCount) {
		ColumnCount = columnCount;
	}

	public float getFare() {
		return fare;
	}

	public void setFare(float fare) {
		this.fare = fare;
	}

	public float getSleeperFare() {
		return sleeperFare;
	}

	public void setSleeperFare(float sleeperFare) {
		this.sleeperFare = sleeperFare;
	}
	

	public float getChildFare() {
		return childFare;
	}

	public void setChildFare(float childFare) {
		this.childFare = childFare;
	}

	public SeatLayoutBean[] getSeats() {
		return Seats;
	}

	public void setSeats(SeatLayoutBean[] seats) {
		Seats = seats;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(BusName);
		parcel.writeString(BusType);
		parcel.writeInt(RowCount);
		parcel.writeInt(ColumnCount);
		parcel.writeFloat(fare);
		parcel.writeFloat(sleeperFare);
		parcel.writeFloat(childFare);
		// The flag is passed on to each seat's own writeToParcel.
		parcel.writeParcelableArray(Seats, PARCELABLE_WRITE_RETURN_VALUE);
	}
	
	private void readFromParcel(Parcel in) {
		BusName = in.readString();
		BusType = in.readString();
		RowCount = in.readInt();
		ColumnCount = in.readInt();
		fare = in.readFloat();
		sleeperFare = in.readFloat();
		childFare = in.readFloat();
		// The seat class loader lets the parcel rebuild SeatLayoutBean items, which come back in a
		// Parcelable[] and are copied into a seat array.
		Parcelable[] seats = in.readParcelableArray(SeatLayoutBean.class.getClassLoader());
		// A null seat array read back leaves Seats null; an empty one gives a zero-length array.
		if (seats != null) {
			Seats = new SeatLayoutBean[seats.length];
			System.arraycopy(seats, 0, Seats, 0, seats.length);
		}
    }

	/**
	 * Android finds this static field by the name CREATOR when unparcelling a BusBean.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public BusBean createFromParcel(Parcel in) {
			return new BusBean(in);
		}

		public BusBean[] newArray(int size) {
			return new BusBean[size];
		}
	};
	
	
}
