/*
 * Holds the app's folder path on external storage and three enums that turn server strings into
 * app values and back: booking status, quota and seat type.
 */
package com.garvetia.rsrtc.bean;

import android.os.Environment;

import java.io.File;

public class Constants {

	/**
	 * Built once when the class loads, as the external storage directory followed by the package
	 * name.
	 */
	public static final String PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "com.garvetia.rsrtc";
	
	
	public static enum BOOKING_STATUS{
		/**
		 * Each status value is its position plus one, which fromValue relies on.
		 */
		PENDING(1), BOOKED(2), CANCELLED(3), SUCCESS(4);
		
		int status = 1;
		
		BOOKING_STATUS(int status) {
			this.status = status;		
		}
		
		/**
		 * Matching is exact and case-sensitive; any other string, including "Success", gives
		 * PENDING, and null throws NullPointerException.
		 */
		public static BOOKING_STATUS fromString(String status){
			BOOKING_STATUS result = BOOKING_STATUS.PENDING;
			if(status.equals("Booked")){
				result = BOOKING_STATUS.BOOKED;
			} else if(status.equals("Cancelled")){
				result = BOOKING_STATUS.CANCELLED;
			}
			return result;
		}
		public String toString(){
			String s = "";
			// SUCCESS has no case of its own and prints as "Pending".
			switch(this){
			case PENDING:
				s = "Pending";
				break;
			case BOOKED:
				s = "Booked";
				break;
			case CANCELLED:
				s = "Cancelled";
				break;			
			default:
				s = "Pending";
				break;
			}
			return s;
		}
		public int toValue(){
			return this.status;
		}
		public static BOOKING_STATUS fromValue(int status){
			// Indexes values() with status minus one, so 2 gives BOOKED; values outside 1 to 4
			// throw ArrayIndexOutOfBoundsException.
			return BOOKING_STATUS.values()[status-1];
		}
		
	}
	
	
	public static enum Quota{
		GENERAL, MLA_QUOTA, MD_QUOTA, LADIES, BLIND_HANDICAPPED;
		
		/**
		 * Unknown quota strings fall back to GENERAL.
		 */
		public static Quota fromString(String quota){
			Quota result = GENERAL;
			if(quota.equals("GENERAL")){
				result = Quota.GENERAL;
			} else if(quota.equals("MLA/MLC/EX-MLA/EX-MLC")){
				result = Quota.MLA_QUOTA;
			} else if(quota.equals("MD QUOTA")){
				result = Quota.MD_QUOTA;
			} else if(quota.equals("LADIES")){
				result = Quota.LADIES;
			} else if(quota.equals("BLIND/HANDICAPPED")){
				result = Quota.BLIND_HANDICAPPED;
			}
			return result;
		}
		public String toString(){
			String s = "";
			// Returns short codes that differ from the strings fromString reads, so
			// fromString("L") gives GENERAL, not LADIES.
			switch(this){
			case GENERAL: 
				s ="G";
				break;
			case MLA_QUOTA:
				s="MLA_QUOTA";
				break;
			case MD_QUOTA: 				
				s="MD_QUOTA";
				break;
			case LADIES:
				s="L";
				break;
			case BLIND_HANDICAPPED:
				s="BLIND_HANDICAPPED";
				break;
			default:
				s="G";
				break;			
			}
			return s;
		}
	}
	
	public static enum SeatType{
		SEATER, SLEEPER;
		public static SeatType fromString(String quota){
			SeatType result = SEATER;
			if(quota.equals("Seater")){
				result = SeatType.SEATER;
			} else if(quota.equals("Sleeper")){
				result = SeatType.SLEEPER;
			}
			return result;
		}
		public String toString(){
			String s = "";
			// SLEEPER prints in capitals, which fromString does not match, so it reads back as
			// SEATER.
			switch(this){
			case SEATER: 
				s ="Seater";
				break;
			case SLEEPER:
				s="SLEEPER";
				break;			
			default:
				s="Seater";
				break;			
			}
			return s;
		}
	}

}
