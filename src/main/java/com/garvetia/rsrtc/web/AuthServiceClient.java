/*
 * Wraps the booking server's SOAP 1.1 web methods as static calls that each build a request, send
 * it through the soap helper and turn the JSON text in the first response property into a bean,
 * list or map. Every call follows one pattern: derive the action from NAMESPACE and the method
 * name, add properties in order, post to one of three endpoints, then read an IsError flag and the
 * payload. Every method except fetchUpdates catches failures itself, and the bean-returning ones
 * report "Parsing Error!" for XML or JSON problems and "Network Error!" for anything else. The
 * booking path passes the TempBookingId and BlockKey from doTemporaryBooking into
 * doConfirmBooking. Several calls read the stored user id or app version from StaticData
 * preferences through the activity passed in.
 */
package com.garvetia.rsrtc.web;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.garvetia.rsrtc.bean.AuthResBean;
import com.garvetia.rsrtc.bean.BookingBean;
import com.garvetia.rsrtc.bean.BusBean;
import com.garvetia.rsrtc.bean.CancelBookingBean;
import com.garvetia.rsrtc.bean.ConfirmBookingBean;
import com.garvetia.rsrtc.bean.Constants;
import com.garvetia.rsrtc.bean.FailedBookingBean;
import com.garvetia.rsrtc.bean.LoginBean;
import com.garvetia.rsrtc.bean.PairBean;
import com.garvetia.rsrtc.bean.PassangerInfoBean;
import com.garvetia.rsrtc.bean.SeatLayoutBean;
import com.garvetia.rsrtc.bean.ServiceBtwnStopsBean;
import com.garvetia.rsrtc.bean.StopCodesBean;
import com.garvetia.rsrtc.bean.TempBookingBean;
import com.garvetia.rsrtc.util.Logger;
import com.garvetia.rsrtc.util.StaticData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class AuthServiceClient.
 */
public class AuthServiceClient {

	/**
	 * Tag passed to every Log call in this class, so this client's output can be filtered as one
	 * stream.
	 */
	private final static String TAG = "AuthServiceClient";
	/** The Constant NAMESPACE. */
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Register, login and password reset use URL_AUTH. Temporary booking, confirmation and
	 * cancellation use URL_TRANSACTION. All other calls, including addFund, use URL_QUERY. The
	 * base address comes from the system property rsrtc.server when it is set.
	 */
	private static final String SERVER = System.getProperty("rsrtc.server",
			"https://booking.transit.example/");
	private static final String URL_AUTH = SERVER + "Services/AuthServices.asmx";
	private static final String URL_QUERY = SERVER + "Services/QueryServices.asmx";
	private static final String URL_TRANSACTION = SERVER + "Services/TransactionServices.asmx";

	/**
	 * One Logger instance shared by all methods here; every log line in this class goes through
	 * it.
	 */
	static final Logger Log = Logger.getInstance();

	/**
	 * Service client wraper method.
	 * 
	 * @param url
	 *            Service end point url
	 * @param request
	 *            Soap Object request to be sent.
	 * @param SOAP_ACTION
	 *            The function namespace with service name
	 * @return the soap object
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws XmlPullParserException
	 *             the xml pull parser exception
	 */
	@SuppressWarnings("unused")
	public static SoapObject soap(String url, SoapObject request,
			String SOAP_ACTION) throws IOException, XmlPullParserException {

		// Only the endpoint, method name and action are written before the call, so property
		// values stay out of the info log.
		Log.i(TAG, "url=" + url);
		// only the method name is logged, the properties may hold passwords
		Log.i(TAG, "request=" + request.getName());
		Log.i(TAG, "Action=" + SOAP_ACTION);
		// Create soap envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// The request becomes the body of the envelope; its properties are written in the order
		// the caller added them.
		envelope.setOutputSoapObject(request);
		// The second argument is the timeout in milliseconds: 1000*60 = 60000, so a call waits at
		// most one minute before failing with an IOException.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url, 1000*60);
		// With debug on, ksoap2 keeps the raw request and response text on the transport object,
		// which helps when reading server replies.
		androidHttpTransport.debug = true;

		// ASMX services expect .NET-style encoding, where child elements carry the request
		// namespace; without this flag the server can receive empty parameters.
		envelope.dotNet = true;
		// Registers base64 marshalling so byte arrays can be written into the envelope as base64
		// elements.
		new MarshalBase64().register(envelope);

		// Posts synchronously and blocks the calling thread until the reply arrives or the timeout
		// passes, so callers must run this off the Android main thread.
		androidHttpTransport.call(SOAP_ACTION, envelope);

		// A normal reply arrives as a SoapObject; a server fault arrives as another type, which is
		// only logged here.
		if (envelope.bodyIn instanceof SoapObject)
		{
		   Log.d(TAG, "Response="+envelope.bodyIn);
		}else
		{
			Log.d(TAG, "Exception in Webservice="+envelope.bodyIn);
		}
		// When bodyIn is a fault rather than a SoapObject this cast throws ClassCastException,
		// which each caller's catch of Exception reports as "Network Error!".
		return (SoapObject) envelope.bodyIn;
	}

	/**
	 * Sends registration request to the server.
	 * 
	 * @param ctx
	 *            android activity context
	 * @return object of AuthResBean
	 */
	public static AuthResBean register(Activity ctx, String name, String email,
			String mobileNo, char gender, String dOB, String simId, String imei) {

		// Each call names its web method in a local, so calls on other threads can't change it.
		// Set it first, because SOAP_ACTION and the request below are both built from it.
		String METHOD_NAME = "RegisterUser";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		// The same bean is returned on every path, so callers always get a non-null result and
		// must check its error flag.
		AuthResBean reg = new AuthResBean();

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("name", name);
		request.addProperty("email", email);
		request.addProperty("mobileno", mobileNo);
		// Concatenating with an empty string turns the char into a one-letter String, e.g. 'M'
		// becomes "M".
		request.addProperty("gender", "" + gender);
		request.addProperty("dateOfBirth", dOB);
		request.addProperty("imei", imei);
		request.addProperty("simId", simId);
		// The app version comes from stored preferences and falls back to 0 when AppVersion was
		// never saved.
		request.addProperty("versioncode",
				StaticData.pref(ctx).getInt("AppVersion", 0));

		try {

			// The web method returns its payload as one JSON string; property 0 is that string,
			// and parsing of the rest depends on it.
			String result = soap(URL_AUTH, request, SOAP_ACTION)
					.getProperty(0).toString();

			Log.e(TAG, "Reg  Response   " + result);

			JSONObject json = new JSONObject(result);
			// Only the text "false", in any letter case, means success; "true", "0" or any other
			// value marks an error, and a missing key throws JSONException.
			reg.setError(!json.getString("IsError").equalsIgnoreCase("false"));
			reg.setMessage("" + json.getString("Message"));

		} catch (XmlPullParserException e) {
			// This catch sits before the one for Exception because Java picks the first matching
			// clause; placed after it, the more specific parse message would never be set.
			reg.setError(true);
			reg.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (JSONException e) {
			reg.setError(true);
			reg.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (Exception e) {
			// Reached by transport IOExceptions, a fault body's ClassCastException and any other
			// runtime failure, all reported to the user as a network problem.
			reg.setError(true);
			reg.setMessage("Network Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		}

		return reg;
	}

	/**
	 * Sends a fund deposit record with its bank, cheque and payment details and reports only the
	 * server's error flag and message. Every value, the amount included, is sent as the caller's
	 * string with no local check.
	 */
	public static AuthResBean addFund(String userId, String name,
			String bankName, String branchName, String amount, String date,
			String chequeNo, String refNo, String accNNo, String ifsc,
			String payby) {

		String METHOD_NAME = "InsertFunds";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		AuthResBean fund = new AuthResBean();

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("userid", userId);
		request.addProperty("name", name);
		request.addProperty("bankname", bankName);
		request.addProperty("branchname", branchName);
		request.addProperty("amount", amount);
		request.addProperty("date", date);
		request.addProperty("chequeno", chequeNo);
		request.addProperty("refno", refNo);
		request.addProperty("accountno", accNNo);
		request.addProperty("ifsc", ifsc);
		request.addProperty("payby", payby);

		try {

			// Unlike the account calls, this request goes to the query endpoint.
			String result = soap(URL_QUERY, request, SOAP_ACTION)
					.getProperty(0).toString();

			Log.e(TAG, "Response   " + result);

			JSONObject json = new JSONObject(result);
			fund.setError(!json.getString("IsError").equalsIgnoreCase("false"));
			fund.setMessage("" + json.getString("Message"));

		} catch (XmlPullParserException e) {
			fund.setError(true);
			fund.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (JSONException e) {
			fund.setError(true);
			fund.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (Exception e) {
			fund.setError(true);
			fund.setMessage("Network Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		}

		return fund;
	}
	
	
	
	
	
	
	/**
	 * Sends reset password request to the server.<br>
	 * 
	 * @return AuthResBean
	 */
	public static AuthResBean resetPassword(String username, String simId,
			String imei) {
		// Needs no preferences, so unlike register and login it takes no activity.
		String METHOD_NAME = "ResetPassword";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		AuthResBean reset = new AuthResBean();

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("username", username);
		request.addProperty("imei", imei);
		request.addProperty("simId", simId);

		try {

			String result = soap(URL_AUTH, request, SOAP_ACTION)
					.getProperty(0).toString();

			Log.e(TAG, "Reg  Response   " + result);

			JSONObject json = new JSONObject(result);
			// Same success rule as register: only "false", in any case, clears the error flag.
			reset.setError(!json.getString("IsError").equalsIgnoreCase("false"));
			reset.setMessage("" + json.getString("Message"));

		} catch (XmlPullParserException e) {
			reset.setError(true);
			reset.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (JSONException e) {
			reset.setError(true);
			reset.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (Exception e) {
			reset.setError(true);
			reset.setMessage("Network Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		}

		return reset;
	}

	/**
	 * Sends login request to the server.<br>
	 * 
	 * @param ctx
	 *            android activity context
	 * @return LoginBean
	 */
	public static LoginBean login(Activity ctx, String email, String pswd,
			String simId, String imei) {
		// Property names below must match the server's parameter names exactly; login sends
		// "simid" while register and resetPassword send "simId".
		String METHOD_NAME = "Login";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		LoginBean lb = new LoginBean();

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("username", email);
		request.addProperty("password", pswd);
		request.addProperty("imei", imei);
		request.addProperty("simid", simId);
		// Sends the same stored app version as register, 0 when none was saved.
		request.addProperty("versioncode",
				StaticData.pref(ctx).getInt("AppVersion", 0));

		try {
			String result = soap(URL_AUTH, request, SOAP_ACTION)
					.getProperty(0).toString();

			Log.e(TAG, "Login  Response   " + result);

			JSONObject json = new JSONObject(result);
			lb.setError(!json.getString("IsError").equalsIgnoreCase("false"));
			lb.setMessage("" + json.getString("Message"));
			// Profile fields are read only on success; if any of them is missing the JSONException
			// sends control to the catch, which marks the bean as an error and replaces the server
			// message with "Parsing Error!".
			if(!lb.isError())
			{
				// Appending an empty string makes sure each setter receives a String even though
				// getString already returns one.
				lb.setName(json.getString("Name") + "");
				lb.setUsrId(json.getString("UserId") + "");
				lb.setMobNum(json.getString("MobileNo") + "");
				lb.setGender(json.getString("Gender") + "");
				lb.setDob(json.getString("DOB") + "");
				
			}
		} catch (XmlPullParserException e) {
			lb.setError(true);
			lb.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (JSONException e) {
			lb.setError(true);
			lb.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (Exception e) {
			lb.setError(true);
			lb.setMessage("Network Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		}

		return lb;
	}

	/**
	 * Gets the Stop Codes by name.<br>
	 * 
	 * @return StopCodeBean
	 */
	public static StopCodesBean stopCodesbyName(String stopName) {
		String METHOD_NAME = "GetStopCodeByName";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		StopCodesBean sb = new StopCodesBean();
		
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// The stop name is sent as typed; any matching is done on the server.
		request.addProperty("stopName", stopName);
		try {
			// execute service
			String result = soap(URL_QUERY, request, SOAP_ACTION)
					.getProperty(0).toString();

			// json string
			Log.e(TAG, "GetStopCodeByName  Response   "+ result);
			
			JSONObject json = new JSONObject(result);

			// Unlike login, the Message is read only on the error branch, so a successful bean
			// keeps its default message.
			sb.setError(!json.getString("IsError").equalsIgnoreCase("false"));
			if (!sb.isError()) {
				
				// An empty StopCodes array yields an empty but non-null list; a missing key throws
				// JSONException and marks the bean as a parse error.
				JSONArray jArray = json.getJSONArray("StopCodes");
				
				ArrayList<PairBean> codes = new ArrayList<PairBean>();

				for (int i = 0; i < jArray.length(); i++) {
					PairBean pb = new PairBean();
					JSONObject j = jArray.getJSONObject(i);
					// Each entry needs Name, Code and District; one missing field fails the whole
					// lookup, not just that entry.
					pb.setName("" + j.getString("Name"));
					pb.setCode("" + j.getString("Code"));
					pb.setDistrict(""+j.getString("District"));
					codes.add(pb);
				}
				sb.setStopCodes(codes);
			} else {
				sb.setMessage("" + json.getString("Message"));
			}
		} catch (XmlPullParserException e) {
			sb.setError(true);
			sb.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (JSONException e) {
			sb.setError(true);
			sb.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (Exception e) {
			sb.setError(true);
			sb.setMessage("Network Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		}
		return sb;
	}

	/**
	 * Gets the service between stops.
	 * 
	 * @param fromStop
	 *            from stop code
	 * @param toStop
	 *            to stop code
	 * @param busType
	 *            bus type code
	 * @param date
	 *            the date
	 * @return the service between stops
	 */

	public static ArrayList<ServiceBtwnStopsBean> serviceBetweenStops(
			String fromStop, String toStop, String busType, String date) {
		String METHOD_NAME = "GetServicesBetweenStops";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		// This list is returned on every path, so a failed call and a search with no services both
		// give an empty list.
		ArrayList<ServiceBtwnStopsBean> stopList = new ArrayList<ServiceBtwnStopsBean>();

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("fromStop", fromStop);
		request.addProperty("toStop", toStop);
		request.addProperty("busTypeCode", busType);
		request.addProperty("date", date);
		try {
			// execute service
			String result = soap(URL_QUERY, request, SOAP_ACTION)
					.getProperty(0).toString();

			// json string
			Log.e(TAG, "GetServicesBetweenStops  Response   " + result);
			// This reply is a bare JSON array with no IsError wrapper; if the server sends an
			// object instead, the constructor throws JSONException and the list stays empty.
			JSONArray arr = new JSONArray(result);
			for (int i = 0; i < arr.length(); i++) {

				JSONObject j = arr.getJSONObject(i);
				ServiceBtwnStopsBean sb = new ServiceBtwnStopsBean();

				sb.setServiceId("" + j.getString("ServiceId"));
				sb.setServiceType("" + j.getString("ServiceType"));
				sb.setRouteName("" + j.getString("RouteName"));
				sb.setBusFormateCode("" + j.getString("BusFormatCd"));
				sb.setChildFare(j.getDouble("ChildFare"));
				// Fares are kept as doubles here, while GetSeatLayoutWithAvailability narrows the
				// same fields to float.
				sb.setFare(j.getDouble("Fare"));
				double sleeperFare = j.getDouble("SleeperFare");
				// The sleeper fare is stored as a total: Fare 250 with SleeperFare 50 gives 300,
				// while SleeperFare 0 stays 0 instead of becoming 250.
				sb.setSlprFare(sleeperFare == 0 ? 0 : (j.getDouble("Fare") + sleeperFare));
				sb.setDepartureTime(""+j.getString("DepartureTime"));

				stopList.add(sb);
			}

		} catch (XmlPullParserException e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		}

		return stopList;
	}

	/**
	 * Gets the seat layout with availability.
	 * 
	 * @param serviceId
	 *            The Service Id - numeric
	 * @param busFormatCode
	 *            The Bus format Code
	 * @param date
	 *            the date
	 * @param fromStopCode
	 *            from stop code
	 * @param toStopCode
	 *            to stop code
	 * @return the bus with its seat layout
	 */
	public static BusBean GetSeatLayoutWithAvailability(int serviceId,
			String busFormatCode, String date, String fromStopCode,
			String toStopCode) {
		String METHOD_NAME = "GetSeatLayoutWithAvailability";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		
		BusBean bus = new BusBean();
		
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// serviceId is added as an int, so the envelope types it as a number rather than a string.
		request.addProperty("serviceId", serviceId);
		request.addProperty("busFormatCode", busFormatCode);
		request.addProperty("date", date);
		request.addProperty("fromStopCode", fromStopCode);
		request.addProperty("toStopCode", toStopCode);

		try {
			String result = soap(URL_QUERY, request, SOAP_ACTION)
					.getProperty(0).toString();

			Log.e(TAG,"GetSeatLayoutWithAvailability  Response   "+ result);
			JSONObject json = new JSONObject(result);
			bus.setError(!json.getString("IsError").equalsIgnoreCase("false"));
			// Message is read on both branches, so a successful bean also carries the server's
			// text.
			bus.setMessage(json.getString("Message"));

			if (!bus.isError()) {
				bus.setBusName(json.getString("BusName"));
				bus.setBusType(json.getString("BusType"));
				// The counts are read as strings and parsed; a non-numeric value throws
				// NumberFormatException, which falls to the last catch and reads as "Network
				// Error!".
				bus.setColumnCount(Integer.parseInt(json.getString("ColumnCount")));
				bus.setRowCount(Integer.parseInt(json.getString("RowCount")));
				bus.setFare((float) json.getDouble("Fare"));
				double sleeperFare = json.getDouble("SleeperFare");
				// The same sum rule as in serviceBetweenStops, narrowed to float: Fare 250 with
				// SleeperFare 50 gives 300, and 0 stays 0.
				bus.setSleeperFare((float) (sleeperFare == 0 ? 0 : (json.getDouble("Fare") + sleeperFare)));
				bus.setChildFare((float) json.getDouble("ChildFare"));
				
				JSONArray arr = json.getJSONArray("Seats");
				// The array is sized from Seats, and index i keeps the server's seat order.
				SeatLayoutBean[] listSeats = new SeatLayoutBean[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					JSONObject j = arr.getJSONObject(i);
					listSeats[i] = new SeatLayoutBean();
					listSeats[i].setSeatNumber(j.getInt("SeatNumber"));
					// Quota and SeatType strings are mapped to Constants enums through their
					// fromString methods.
					listSeats[i].setQuota(Constants.Quota.fromString(j.getString("Quota")));
					listSeats[i].setSeatType(Constants.SeatType.fromString(j.getString("SeatType")));
					listSeats[i].setxCoordinate(j.getInt("xCoordinate"));
					listSeats[i].setyCoordinate(j.getInt("yCoordinate"));
					// Availability is read per seat for the date and stop pair that were sent.
					listSeats[i].setAvailable(j.getBoolean("IsAvailable"));
				}
				bus.setSeats(listSeats);
			}

		}catch (XmlPullParserException e) {
			// These catches only print the trace and do not write through Log, unlike the other
			// methods.
			e.printStackTrace();
			bus.setError(true);
			bus.setMessage("Parsing Error!");
		} catch (JSONException e) {
			e.printStackTrace();
			bus.setError(true);
			bus.setMessage("Parsing Error!");
		} catch (Exception e) {
			e.printStackTrace();
			bus.setError(true);
			bus.setMessage("Network Error!");
			
		}
		
		
		return bus;
	}

	
	/**
	 * Holds seats for a journey and returns the block details that doConfirmBooking needs. The
	 * time and both stop names are not sent; they are copied into the bean only on success,
	 * together with the date and stop codes, so the bean describes the whole trip. The passenger
	 * detail string is forwarded exactly as given.
	 */
	public static TempBookingBean doTemporaryBooking(Activity ctx, 
			String serviceId, String date, String time, String fromStopcode,
			String fromStopName, String toStopCode, String toStopName,
			String email, String mobNum, String pDetails) 
	{
		String METHOD_NAME = "DoTempBooking";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		TempBookingBean booking = new TempBookingBean();

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// The user id comes from stored preferences, and "0" is sent when none is saved.
		request.addProperty("userid", StaticData.pref(ctx)
				.getString("UserId", "0"));
		request.addProperty("serviceId", serviceId);
		request.addProperty("dateofJourney", date);
		request.addProperty("fromStopCode", fromStopcode);
		request.addProperty("toStopCode", toStopCode);
		request.addProperty("mobileNo", mobNum);
		request.addProperty("email", email);
		// passengerDetail is sent as one string; any structure inside it is left to the server.
		request.addProperty("passengerDetail", pDetails);

		try {
			String result = soap(URL_TRANSACTION, request, SOAP_ACTION)
					.getProperty(0).toString();

			Log.e(TAG, "doTemporaryBooking  Response   " + result);

			JSONObject json = new JSONObject(result);
				// Only "false", in any case, clears the error flag.
				booking.setError(!json.getString("IsError")
					.equalsIgnoreCase("false"));
			
			
			if (!booking.isError()) {
				// TempBookingId and BlockKey are the two values doConfirmBooking takes to complete
				// this booking.
				booking.setTempBookingId(json.getInt("TempBookingId"));
				booking.setBlockKey(json.getString("BlockKey"));
				booking.setBlockTime(json.getString("BlockTime"));
				booking.setStatus(Constants.BOOKING_STATUS.fromString(json
						.getString("Status")));
				booking.setMobileCharge((float) json.getDouble("MobileCharge"));
				// These values come from the caller's arguments, not the response, so they are set
				// only on the success path.
				booking.setFromCode(fromStopcode);
				booking.setFromName(fromStopName);
				booking.setToCode(toStopCode);
				booking.setToName(toStopName);
				booking.setDepartureDt(date);
				booking.setDepartureTime(time);
				// Every passenger field is required; one missing key throws JSONException and
				// marks the whole booking as a parse error.
				JSONArray jArray = json.getJSONArray("Passengers");

				ArrayList<PassangerInfoBean> pInfo = new ArrayList<PassangerInfoBean>();

				for (int i = 0; i < jArray.length(); i++) {
					PassangerInfoBean pb = new PassangerInfoBean();
					JSONObject j = jArray.getJSONObject(i);
					// This reply names the id TB_RsrtcPassengerId, while the history reply in
					// fetchUpdates uses RsrtcPId for the same setter.
					pb.setTempRsrtcPassengerId(j.getInt("TB_RsrtcPassengerId"));
					pb.setSeatNo(j.getInt("SeatNo"));
					pb.setSeatType("" + j.getString("SeatType"));
					pb.setName("" + j.getString("PassengerName"));
					pb.setGender("" + j.getString("Gender"));
					pb.setEmail(j.getString("Email"));
					pb.setContactNum(""
							+ j.getString("ContactNumber"));
					pb.setAge(""+j.getString("Age"));
					pb.setConcession(""+j.getString("Concession"));
					pb.setConcessionProof(j.getString("ConcessionProof"));
					// getInt truncates a decimal value, e.g. 412.5 becomes 412, and throws
					// JSONException for non-numeric text.
					pb.setTotFare(j.getInt("TotalFare"));
					
					// The fare components below are kept as strings, exactly as the server sent
					// them.
					pb.setAcc(""+j.getString("Acc"));
					pb.setAdultFare(""+j.getString("AdultFare"));
					pb.setChildFare(""+j.getString("ChildFare"));
					pb.setHr(j.getString("HR"));
					pb.setIt(""+j.getString("IT"));
					pb.setOctroi(""+j.getString("Octroi"));
					pb.setOther(""+j.getString("Other"));
					pb.setReservationCharge(j.getString("ReservationCharge"));
					pb.setSleeperFare(""+j.getString("SleeperCharge"));
					pb.setTollCharge(j.getString("Toll"));

					// Here the discount fields come from per-passenger Disc_ keys, whereas
					// fetchUpdates fills the service and stop codes from booking-level values.
					pb.setDiscServiceNum(""+j.getString("Disc_ServiceNo"));
					pb.setDiscConcessionRate(""+j.getString("Disc_ConcessionRate"));
					pb.setDiscDiscountType(""+j.getString("Disc_DiscountType"));
					pb.setDiscFromStopCode((j.getString("Disc_FromStopCode")));
					pb.setDiscIsApplicable(""+j.getString("Disc_IsApplicable"));
					pb.setDiscMaximumSeats(""+j.getString("Disc_MaxNumSeats"));
					pb.setDiscToStopCode(""+j.getString("Disc_TillStopCode"));

					
					pInfo.add(pb);
				}
				booking.setpInfo(pInfo);
			}else {
				// Message is set only on failure; a successful bean keeps its default message.
				booking.setMessage("" + json.getString("Message"));
			}
		
	} catch (XmlPullParserException e) {
		Log.e(TAG, e.getStackTrace().toString());
		e.printStackTrace();
		booking.setError(true);
		booking.setMessage("Parsing Error!");
	} catch (JSONException e) {
		Log.e(TAG, e.getStackTrace().toString());
		e.printStackTrace();
		booking.setError(true);
		booking.setMessage("Parsing Error!");
	} catch (Exception e) {
		Log.e(TAG, e.getStackTrace().toString());
		e.printStackTrace();
		booking.setError(true);
		booking.setMessage("Network Error!");
	}

	return booking;
}

	/**
	 * Does confirm booking.
	 * 
	 * @param ctx
	 *            the ctx
	 * @param tempBookingId
	 *            The Temporary Booking ID
	 * @param blockKey
	 *            the block key
	 * @return the confirm booking bean
	 */
	public static ConfirmBookingBean doConfirmBooking(Activity ctx,
			int tempBookingId, String blockKey) {
		String METHOD_NAME = "DoConfirmBooking";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		ConfirmBookingBean booking = new ConfirmBookingBean();

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("userid", StaticData.pref(ctx)
				.getString("UserId","0"));
		// tempBookingId is sent as an int and must come from the matching doTemporaryBooking reply
		// along with its blockKey.
		request.addProperty("tempBookingId", tempBookingId);
		request.addProperty("blockKey", blockKey);

		try {
			String result = soap(URL_TRANSACTION, request, SOAP_ACTION)
					.getProperty(0).toString();

			Log.e(TAG, "doConfirmBooking  Response   " + result);

			JSONObject json = new JSONObject(result);
			booking.setError(!json.getString("IsError")
					.equalsIgnoreCase("false"));
			if (!booking.isError()) {
				// PNR and RefNo are read only on success; the Message is read only on failure.
				booking.setPnrNo(json.getString("PNR"));
				booking.setRefNo(json.getString("RefNo"));
			} else {
				booking.setMessage("" + json.getString("Message"));
			}

		} catch (XmlPullParserException e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
			booking.setError(true);
			booking.setMessage("Parsing Error!");
		} catch (JSONException e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
			booking.setError(true);
			booking.setMessage("Parsing Error!");
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
			booking.setError(true);
			booking.setMessage("Network Error!");
		}

		return booking;
	}

	/**
	 * Does cancel booking.
	 * 
	 * @param ctx
	 *            the ctx
	 * @param pnr
	 *            pnr Number
	 * @return the cancel booking bean
	 */
	public static CancelBookingBean doCancelBooking(Activity ctx, String pnr) {
		String METHOD_NAME = "DoCancelBooking";
		// The PNR is logged before the request is built, so it appears even if the call later
		// fails.
		Log.e(TAG, "PNR number   " + pnr);
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		CancelBookingBean cb = new CancelBookingBean();

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("userid", StaticData.pref(ctx)
				.getString("UserId", "0"));
		request.addProperty("pnr", pnr);

		try {
			// Cancellation goes to the transaction endpoint, like the temporary and confirmed
			// bookings.
			String result = soap(URL_TRANSACTION, request, SOAP_ACTION)
					.getProperty(0).toString();

			Log.e(TAG, "doCancelBooking  Response   " + result);

			JSONObject json = new JSONObject(result);
			cb.setError(!json.getString("IsError").equalsIgnoreCase("false"));
			if (!cb.isError()) {
				cb.setPnrNo(json.getString("PNR"));
				try
				{
					// The amount arrives as text; text that does not parse, such as an empty
					// string, gives 0 instead of an error, but a missing key still throws
					// JSONException and fails the whole call.
					cb.setRefundAmmount(Float.parseFloat(json.getString("RefundAmount")));
				}catch(NumberFormatException e)
				{
					cb.setRefundAmmount(0);
				}
				try
				{
					// Charges follow the same rule: unparseable text becomes 0, while a missing
					// key fails the call.
					cb.setCancellationCharges(Float.parseFloat(json.getString("Charges")));
				}catch(NumberFormatException e)
				{
					cb.setCancellationCharges(0);
				}
				
				// On this call the Message is read on both branches, so a successful cancellation
				// also carries the server's text.
				cb.setMessage(""+json.getString("Message"));

			} else {
				cb.setMessage("" + json.getString("Message"));
			}

		} catch (XmlPullParserException e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
			cb.setError(true);
			cb.setMessage("Parsing Error!");
		} catch (JSONException e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
			cb.setError(true);
			cb.setMessage("Parsing Error!");
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
			cb.setError(true);
			cb.setMessage("Network Error!");
		}

		return cb;
	}

	/**
	 * Gets the boarding Points.
	 * 
	 * @param serviceId
	 *            The Service ID
	 * @param busType
	 *            The Bus type code
	 * @param fromStopCode
	 *            from stop code
	 * @param toStopCode
	 *            to stop code
	 * @return the boarding points
	 */
	public static HashMap<String, String[]> GetBoardingPoints(String serviceId,
			String busType, String fromStopCode, String toStopCode) {
		// Both keys are put on every path, so callers always find them and must treat a null value
		// as failure.
		HashMap<String, String[]> result = new HashMap<String, String[]>();

		String METHOD_NAME = "GetBoardingStops";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("serviceId", serviceId);
		request.addProperty("busTypeCode", busType);
		request.addProperty("fromStop", fromStopCode);
		request.addProperty("toStop", toStopCode);

		try {
			String response = soap(URL_QUERY, request, SOAP_ACTION)
					.getProperty(0).toString();

			Log.e(TAG, "GetBoardingStops  Response   " + response);

			JSONObject json = new JSONObject(response);
			boolean error = !json.getString("IsError").equalsIgnoreCase("false");

			if (!error) {
				// Both arrays must be present; if either is missing, the JSONException path sets
				// both values to null.
				JSONArray jsonBoardingPts = json.getJSONArray("BoardingStops");
				JSONArray jsonAlightingPts = json
						.getJSONArray("AlightingStops");

				String[] boardingPoints = new String[jsonBoardingPts.length()];
				String[] alightingPoints = new String[jsonAlightingPts.length()];

				for (int i = 0; i < jsonBoardingPts.length(); i++) {
					// getString converts non-string elements to text, so numeric stop entries
					// still come back as strings.
					boardingPoints[i] = jsonBoardingPts.getString(i);
				}
				for (int i = 0; i < jsonAlightingPts.length(); i++) {
					alightingPoints[i] = jsonAlightingPts.getString(i);
				}

				result.put("BoardingPoints", boardingPoints);
				result.put("AlightingPoints", alightingPoints);

			} else {
				// An error reply stores null for both keys instead of empty arrays.
				result.put("BoardingPoints", null);
				result.put("AlightingPoints", null);
			}

		} catch (XmlPullParserException e) {
			Log.e(TAG, e.getStackTrace().toString());

			e.printStackTrace();
			result.put("BoardingPoints", null);
			result.put("AlightingPoints", null);
		} catch (JSONException e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
			result.put("BoardingPoints", null);
			result.put("AlightingPoints", null);
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
			result.put("BoardingPoints", null);
			result.put("AlightingPoints", null);
		}

		return result;
	}

	/**
	 * Reads the user's booking history into BookingBeans that pair a TempBookingBean with
	 * cancellation amounts. Unlike the other calls it catches nothing at the top level: transport,
	 * parse and server errors all reach the caller, and a server error is thrown as an Exception
	 * whose message is the server's Message text.
	 */
	public static ArrayList<BookingBean> fetchUpdates(String userId)
			throws Exception {
		ArrayList<BookingBean> result = new ArrayList<BookingBean>();

		String METHOD_NAME = "GetBookingHistory";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("userid", userId);

		String response = soap(URL_QUERY, request, SOAP_ACTION)
				.getProperty(0).toString();

		Log.e(TAG, "GetBookingHistory  Response   " + response);

		JSONObject json = new JSONObject(response);
		boolean error = !json.getString("IsError").equalsIgnoreCase("false");

		if (!error) {
			JSONArray bookings = json.getJSONArray("PnrDetails");

			for (int i = 0; i < bookings.length(); i++) {
				JSONObject jsonBooking = bookings.getJSONObject(i);
				BookingBean bean = new BookingBean();

				TempBookingBean tempBooking = new TempBookingBean();

				// The history reply names the temporary booking id Id, not TempBookingId as in
				// doTemporaryBooking.
				tempBooking.setTempBookingId(jsonBooking.getInt("Id"));
				tempBooking.setBlockKey(jsonBooking.getString("BlockKey"));
				tempBooking.setBlockTime(jsonBooking.getString("BlockTime"));
				tempBooking.setBookingDt(jsonBooking.getString("BookingDate"));
				tempBooking.setDepartureDt(jsonBooking.getString("JourneyDate"));
				tempBooking.setDepartureTime(jsonBooking
						.getString("DepartureTime"));
				tempBooking.setFromCode(jsonBooking.getString("FromCode"));
				tempBooking.setFromName(jsonBooking.getString("FromName"));
				tempBooking.setMobileCharge((float) jsonBooking
						.getDouble("MobileCharge"));

				// Service between stops

				ServiceBtwnStopsBean serviceBtwnStopsBean = new ServiceBtwnStopsBean();
				// Only the service id and type are filled in, so the bean's other fields stay at
				// their defaults.
				serviceBtwnStopsBean.setServiceId(jsonBooking
						.getString("ServiceId"));
				serviceBtwnStopsBean.setServiceType(jsonBooking
						.getString("ServiceType"));
				tempBooking.setServiceBetweenStopsBean(serviceBtwnStopsBean);
				
				// Status arrives here as a number and is mapped through fromValue, whereas
				// doTemporaryBooking maps a string through fromString.
				tempBooking.setStatus(Constants.BOOKING_STATUS.fromValue(jsonBooking.getInt("Status")));
				tempBooking.setToCode(jsonBooking.getString("ToCode"));
				tempBooking.setToName(jsonBooking.getString("ToName"));

				// Passengers

				ArrayList<PassangerInfoBean> listPassengers = new ArrayList<PassangerInfoBean>();
				JSONArray arrPassengers = jsonBooking
						.getJSONArray("Passengers");

				for (int j = 0; j < arrPassengers.length(); j++) {
					JSONObject obj = arrPassengers.getJSONObject(j);
					PassangerInfoBean item = new PassangerInfoBean();
					item.setTempRsrtcPassengerId(obj.getInt("RsrtcPId"));
					item.setSeatNo(obj.getInt("SeatNo"));
					item.setSeatType("" + obj.getString("SeatType"));
					item.setName(""+obj.getString("Name"));
					item.setGender(""+obj.getString("Gender"));
					item.setEmail(obj.getString("Email"));
					item.setContactNum("" + obj.getString("ContactNumber"));
					item.setAge(""+obj.getString("Age"));
					item.setConcession(""+obj.getString("Concession"));
					item.setConcessionProof(obj.getString("ConcessionProof"));
					item.setTotFare(obj.getInt("TotalFare"));
					
					item.setAcc(""+obj.getString("Acc"));
					item.setAdultFare(""+obj.getString("AdultFare"));
					item.setChildFare(""+obj.getString("ChildFare"));
					item.setHr(obj.getString("HR"));
					item.setIt(""+obj.getString("IT"));
					item.setOctroi(""+obj.getString("Octroi"));
					item.setOther(""+obj.getString("Other"));
					item.setReservationCharge(obj.getString("ReservationCharge"));
					item.setSleeperFare(""+obj.getString("SleeperCharge"));
					item.setTollCharge(obj.getString("Toll"));
					
					// These discount fields are copied from booking-level values set above, so
					// setServiceBetweenStopsBean, setFromCode and setToCode must run before this
					// loop or they would read nothing.
					item.setDiscServiceNum(tempBooking.getServiceBetweenStopsBean().getServiceId());
					item.setDiscConcessionRate(""+obj.getString("ConcessionRate"));
					item.setDiscDiscountType(""+obj.getString("DiscountType"));
					item.setDiscFromStopCode(tempBooking.getFromCode());
					item.setDiscIsApplicable(""+obj.getString("IsApplicable"));
					item.setDiscMaximumSeats(""+obj.getString("MaxNumSeats"));
					item.setDiscToStopCode(tempBooking.getToCode());
					
					listPassengers.add(item);
				}

				tempBooking.setpInfo(listPassengers);
				tempBooking.setPNRNumber(jsonBooking.getString("PNRNumber"));
				tempBooking.setRefNo(jsonBooking.getString("ReferenceNo"));

				bean.setBookingInfo(tempBooking);

				CancelBookingBean cancelBookingInfo = new CancelBookingBean();

				// A missing or non-numeric charge is logged and becomes 0 and does not abort the
				// history.
				try {
					cancelBookingInfo.setCancellationCharges((float) jsonBooking
							.getDouble("CancellationCharges"));
				} catch (Exception ex) {
					Log.e(TAG, ex.getStackTrace().toString());
					cancelBookingInfo.setCancellationCharges(0);
				}

				try {
					// The refund amount follows the same fallback to 0.
					cancelBookingInfo.setRefundAmmount((float) jsonBooking
							.getDouble("RefundAmount"));
				} catch (Exception ex) {
					Log.e(TAG, ex.getStackTrace().toString());
					cancelBookingInfo.setRefundAmmount(0);
				}

				bean.setCancelBookingBean(cancelBookingInfo);

				result.add(bean);

			}

		} else {
			// The server's Message becomes the exception text for the caller to show or log.
			throw new Exception(json.getString("Message"));
		}
		return result;
	}

	public static ArrayList<FailedBookingBean> getFailedBookings(String userId) {
		String METHOD_NAME = "GetFailedBookings";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		ArrayList<FailedBookingBean> bookingList = new ArrayList<FailedBookingBean>();

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("userid", userId);

		try {
			// No response text is logged for this call, unlike the others.
			String result = soap(URL_QUERY, request, SOAP_ACTION)
					.getProperty(0).toString();

			JSONObject json = new JSONObject(result);
			boolean error = !json.getString("IsError").equalsIgnoreCase("false");
			if (!error) {
				JSONArray arrBookings = json.getJSONArray("Transactions");
				for (int i = 0; i < arrBookings.length(); i++) {
					JSONObject j = arrBookings.getJSONObject(i);
					FailedBookingBean fb = new FailedBookingBean();

					// All transaction fields are kept as strings, the amount included.
					fb.setRefNo(""+j.getString("RefNo"));
					fb.setTransactionNo(""+j.getString("TransactionNo"));
					fb.setDate(""+j.getString("Date"));
					fb.setAmount(""+j.getString("Amount"));
					fb.setPaymentMethod(""+j.getString("PaymentMethod"));
				

					bookingList.add(fb);

				}
			} else {
				// This throw is caught by the catch of Exception below, so on a server error
				// callers receive an empty list and the message only reaches the log.
				throw new Exception(json.getString("Message"));
			}

		} catch (XmlPullParserException e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		}

		return bookingList;
	}

	/**
	 * Calls SendNotification with a request that has no properties and returns the server's error
	 * flag and Message text in an AuthResBean, using the same error handling as register.
	 */
	public static AuthResBean fetchNews(FragmentActivity activity) {

		String METHOD_NAME = "SendNotification";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		AuthResBean news = new AuthResBean();

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		try {

			String result = soap(URL_QUERY, request, SOAP_ACTION)
					.getProperty(0).toString();

			// The log label repeats the one used for registration, so news replies appear under
			// "Reg  Response" in the log.
			Log.e(TAG, "Reg  Response   " + result);

			JSONObject json = new JSONObject(result);
			// Same success rule as the other calls: only "false", in any case, clears the error
			// flag.
			news.setError(!json.getString("IsError").equalsIgnoreCase("false"));
			news.setMessage(""+json.getString("Message"));

		} catch (XmlPullParserException e) {
			news.setError(true);
			news.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (JSONException e) {
			news.setError(true);
			news.setMessage("Parsing Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		} catch (Exception e) {
			news.setError(true);
			news.setMessage("Network Error!");
			Log.e(TAG, e.getStackTrace().toString());
			e.printStackTrace();
		}

		return news;
	}
}
