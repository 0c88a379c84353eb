/*
 * Stand-in for the bus operator's booking web services, which can't be had here: SOAP 1.1 over
 * HTTP at the three .asmx paths the app calls, answering the 14 methods of AuthServiceClient with
 * the JSON text it reads. Users, holds, bookings, failed transactions and wallet requests live in
 * memory; stops, services, seat layouts, fares and the news line come from stubs/booking-data.json.
 * Mail is a line on standard output, also kept for lastMail. Billing is not rebuilt: a hold counts
 * as paid only after markPaid, which only a test's own call makes.
 * Run by itself: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stub.BookingServer -Dexec.args=8080
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class BookingServer {

	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Map<String, List<String>> PATHS = new HashMap<String, List<String>>();
	static {
		PATHS.put("/Services/AuthServices.asmx",
				Arrays.asList("RegisterUser", "Login", "ResetPassword"));
		PATHS.put("/Services/TransactionServices.asmx",
				Arrays.asList("DoTempBooking", "DoConfirmBooking", "DoCancelBooking"));
		PATHS.put("/Services/QueryServices.asmx", Arrays.asList("SendNotification",
				"GetBookingHistory", "GetStopCodeByName", "GetServicesBetweenStops",
				"GetSeatLayoutWithAvailability", "GetBoardingStops", "GetFailedBookings",
				"InsertFunds"));
	}

	private static BookingServer shared;

	private final JSONObject data;
	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final List<Booking> bookings = new ArrayList<Booking>();
	private final List<JSONObject> failed = new ArrayList<JSONObject>();
	private final List<JSONObject> funds = new ArrayList<JSONObject>();
	private final Map<String, String> mails = new HashMap<String, String>();

	/** A hold on seats, then a booking once confirmed. */
	private static class Booking {
		int id;
		String userId, blockKey, pnr, refNo, bookingDate, date, from, to;
		JSONObject service;
		JSONArray passengers;
		long expires;
		boolean paid, booked, cancelled;
		double refund, charges;
	}

	public BookingServer(int port) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/booking-data.json")
				.toPath()), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		for (String path : PATHS.keySet())
			http.createContext(path, this::exchange);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		BookingServer server = new BookingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Booking server stand-in at " + server.address());
	}

	/** One server for the whole JVM; the app is pointed at it through rsrtc.server. */
	public static synchronized BookingServer shared() throws Exception {
		if (shared == null) {
			shared = new BookingServer(0);
			System.setProperty("rsrtc.server", shared.address());
		}
		return shared;
	}

	public String address() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	/** The text of the last mail sent to this address, or null. */
	public synchronized String lastMail(String email) {
		return mails.get(email.toLowerCase(Locale.ENGLISH));
	}

	/** The billing service's part: the hold with this temp booking id has been paid. */
	public synchronized void markPaid(int tempBookingId) {
		for (Booking b : bookings)
			if (b.id == tempBookingId)
				b.paid = true;
	}

	private void exchange(HttpExchange ex) {
		String reply;
		int code = 200;
		try {
			Element call = body(ex.getRequestBody());
			String method = call.getLocalName();
			String action = ex.getRequestHeaders().getFirst("SOAPAction");
			if (!PATHS.get(ex.getHttpContext().getPath()).contains(method)
					|| action == null || !action.replace("\"", "").equals(NAMESPACE + method))
				throw new IllegalArgumentException(
						"Server did not recognize the value of HTTP Header SOAPAction: " + action);
			Map<String, String> params = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					params.put(n.getLocalName(), n.getTextContent());
			reply = "<" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method + "Result>"
					+ escape(handle(method, params)) + "</" + method + "Result></" + method
					+ "Response>";
		} catch (Exception e) {
			code = 500;
			reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
				+ ENV + "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		try {
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Element body(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		byte[] request = in.readAllBytes();
		Element env = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request))
				.getDocumentElement();
		for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "Body".equals(n.getLocalName()))
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
					if (c instanceof Element)
						return (Element) c;
		throw new IllegalArgumentException("No SOAP Body");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Answers one web method with the JSON text the app reads. Tests may call it directly. */
	public synchronized String handle(String method, Map<String, String> p) throws JSONException {
		switch (method) {
		case "RegisterUser":
			return register(p);
		case "Login":
			return login(p.get("username"), p.get("password"));
		case "ResetPassword":
			return resetPassword(p.get("username"));
		case "SendNotification":
			return ok(data.getString("news"));
		case "GetBookingHistory":
			return history(p.get("userid"));
		case "GetStopCodeByName":
			return stopCodes(p.get("stopName"));
		case "GetServicesBetweenStops":
			return services(p).toString();
		case "GetSeatLayoutWithAvailability":
			return seatLayout(p);
		case "GetBoardingStops":
			return boardingStops(p);
		case "DoTempBooking":
			return tempBooking(p);
		case "DoConfirmBooking":
			return confirm(p.get("userid"), p.get("tempBookingId"), p.get("blockKey"));
		case "DoCancelBooking":
			return cancel(p.get("userid"), p.get("pnr"));
		case "GetFailedBookings":
			return failedBookings(p.get("userid"));
		case "InsertFunds":
			return insertFunds(p);
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	private static String ok(String message) throws JSONException {
		return new JSONObject().put("IsError", false).put("Message", message).toString();
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("IsError", true).put("Message", message).toString();
	}

	// ---- sign-in ----

	private String register(Map<String, String> p) throws JSONException {
		String email = p.get("email");
		if (email == null || email.trim().isEmpty() || p.get("name") == null)
			return error("Name and email are required!");
		email = email.trim().toLowerCase(Locale.ENGLISH);
		if (users.containsKey(email))
			return error("This email is already registered!");
		JSONObject user = new JSONObject().put("UserId", String.valueOf(1001 + users.size()))
				.put("Name", p.get("name")).put("Email", email).put("MobileNo", p.get("mobileno"))
				.put("Gender", p.get("gender")).put("DOB", p.get("dateOfBirth"));
		users.put(email, user);
		newPassword(user);
		return ok("Registration successful! Your password has been mailed to " + email + ".");
	}

	private void newPassword(JSONObject user) throws JSONException {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++)
			password.append(chars.charAt(random.nextInt(chars.length())));
		user.put("Password", password.toString());
		String email = user.getString("Email");
		String text = "Dear " + user.getString("Name") + ", your password is " + password;
		mails.put(email, text);
		System.out.println("MAIL to " + email + ": " + text);
	}

	private JSONObject user(String email) {
		return email == null ? null : users.get(email.trim().toLowerCase(Locale.ENGLISH));
	}

	private JSONObject userById(String userId) throws JSONException {
		for (JSONObject u : users.values())
			if (u.getString("UserId").equals(userId))
				return u;
		return null;
	}

	private String login(String email, String password) throws JSONException {
		JSONObject u = user(email);
		if (u == null || !u.getString("Password").equals(password))
			return error("Invalid username or password!");
		JSONObject reply = new JSONObject(ok("Login successful!"));
		for (String key : new String[] { "Name", "UserId", "MobileNo", "Gender", "DOB" })
			reply.put(key, u.get(key));
		return reply.toString();
	}

	private String resetPassword(String email) throws JSONException {
		JSONObject u = user(email);
		if (u == null)
			return error("This email is not registered!");
		newPassword(u);
		return ok("A new password has been mailed to " + u.getString("Email") + ".");
	}

	// ---- stops, services, seats ----

	private String stopCodes(String text) throws JSONException {
		JSONArray found = new JSONArray();
		JSONArray stops = data.getJSONArray("stops");
		for (int i = 0; i < stops.length(); i++) {
			JSONObject s = stops.getJSONObject(i);
			if (text != null && s.getString("name").contains(text.trim().toUpperCase(Locale.ENGLISH)))
				found.put(new JSONObject().put("Name", s.getString("name"))
						.put("Code", s.getString("code")).put("District", s.getString("district")));
		}
		if (found.length() == 0)
			return error("No bus stop found by that name!");
		return new JSONObject().put("IsError", false).put("StopCodes", found).toString();
	}

	private String stopName(String code) throws JSONException {
		JSONArray stops = data.getJSONArray("stops");
		for (int i = 0; i < stops.length(); i++)
			if (stops.getJSONObject(i).getString("code").equals(code))
				return stops.getJSONObject(i).getString("name");
		return code;
	}

	/** Index of the stop on the service's route, or -1. */
	private static int stopIndex(JSONObject service, String code) throws JSONException {
		JSONArray stops = service.getJSONArray("stops");
		for (int i = 0; i < stops.length(); i++)
			if (stops.getJSONArray(i).getString(0).equals(code))
				return i;
		return -1;
	}

	/** Kilometres between the two stops, or -1 when the service doesn't go from one to the other. */
	private static int distance(JSONObject service, String from, String to) throws JSONException {
		int f = stopIndex(service, from), t = stopIndex(service, to);
		if (f < 0 || t <= f)
			return -1;
		JSONArray stops = service.getJSONArray("stops");
		return stops.getJSONArray(t).getInt(1) - stops.getJSONArray(f).getInt(1);
	}

	private static boolean runsOn(JSONObject service, String date) throws JSONException {
		try {
			SimpleDateFormat web = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
			web.setLenient(false);
			Calendar cal = Calendar.getInstance();
			cal.setTime(web.parse(date));
			return service.getString("days").contains("" + cal.get(Calendar.DAY_OF_WEEK));
		} catch (Exception e) {
			return false;
		}
	}

	private JSONObject service(String id) throws JSONException {
		JSONArray services = data.getJSONArray("services");
		for (int i = 0; i < services.length(); i++)
			if (services.getJSONObject(i).getString("id").equals(id))
				return services.getJSONObject(i);
		return null;
	}

	private static long fare(JSONObject service, int km) throws JSONException {
		return Math.round(km * service.getDouble("rate"));
	}

	private static long sleeperFare(JSONObject service, int km) throws JSONException {
		return Math.round(km * service.getDouble("sleeperRate"));
	}

	private JSONArray services(Map<String, String> p) throws JSONException {
		JSONArray found = new JSONArray();
		JSONArray services = data.getJSONArray("services");
		String type = p.get("busTypeCode") == null ? "" : p.get("busTypeCode");
		for (int i = 0; i < services.length(); i++) {
			JSONObject s = services.getJSONObject(i);
			int km = distance(s, p.get("fromStop"), p.get("toStop"));
			if (km < 0 || !runsOn(s, p.get("date")) || !(type.isEmpty() || s.getString("type").equals(type)))
				continue;
			long fare = fare(s, km);
			found.put(new JSONObject().put("ServiceId", s.getString("id"))
					.put("ServiceType", s.getString("typeName")).put("RouteName", s.getString("route"))
					.put("BusFormatCd", s.getString("format")).put("Fare", fare)
					.put("ChildFare", Math.round(fare / 2.0)).put("SleeperFare", sleeperFare(s, km))
					.put("DepartureTime", s.getJSONArray("stops")
							.getJSONArray(stopIndex(s, p.get("fromStop"))).getString(2)));
		}
		return found;
	}

	/** Seats of the layout in reading order: number, x (row), y (column), quota, type. */
	private JSONArray seats(JSONObject service) throws JSONException {
		JSONArray rows = data.getJSONObject("layouts").getJSONObject(service.getString("format"))
				.getJSONArray("rows");
		JSONArray seats = new JSONArray();
		for (int x = 0; x < rows.length(); x++) {
			String row = rows.getString(x);
			for (int y = 0; y < row.length(); y++) {
				char c = row.charAt(y);
				if (c == '_')
					continue;
				String quota = c == 'L' || c == 'W' ? "LADIES" : c == 'M' ? "MLA/MLC/EX-MLA/EX-MLC"
						: "GENERAL";
				seats.put(new JSONObject().put("SeatNumber", seats.length() + 1).put("Quota", quota)
						.put("SeatType", c == 'B' || c == 'W' ? "Sleeper" : "Seater")
						.put("xCoordinate", x + 1).put("yCoordinate", y + 1));
			}
		}
		return seats;
	}

	/** A seat is taken while it is held, unexpired, or booked on that service and date. */
	private boolean taken(JSONObject service, String date, int seatNo) throws JSONException {
		long now = System.currentTimeMillis();
		for (Booking b : bookings) {
			if (b.service != service || !b.date.equals(date) || b.cancelled
					|| !(b.booked || b.expires > now))
				continue;
			for (int i = 0; i < b.passengers.length(); i++)
				if (b.passengers.getJSONObject(i).getInt("SeatNo") == seatNo)
					return true;
		}
		return false;
	}

	private String seatLayout(Map<String, String> p) throws JSONException {
		JSONObject s = service(p.get("serviceId"));
		if (s == null || !s.getString("format").equals(p.get("busFormatCode")))
			return error("No such bus service!");
		int km = distance(s, p.get("fromStopCode"), p.get("toStopCode"));
		if (km < 0 || !runsOn(s, p.get("date")))
			return error("This bus doesn't run between these stops on that date!");
		JSONObject layout = data.getJSONObject("layouts").getJSONObject(s.getString("format"));
		JSONArray rows = layout.getJSONArray("rows");
		JSONArray seats = seats(s);
		for (int i = 0; i < seats.length(); i++) {
			JSONObject seat = seats.getJSONObject(i);
			seat.put("IsAvailable", !taken(s, p.get("date"), seat.getInt("SeatNumber")));
		}
		long fare = fare(s, km);
		return new JSONObject(ok("")).put("BusName", layout.getString("name"))
				.put("BusType", s.getString("typeName")).put("RowCount", "" + rows.length())
				.put("ColumnCount", "" + rows.getString(0).length()).put("Fare", fare)
				.put("SleeperFare", sleeperFare(s, km)).put("ChildFare", Math.round(fare / 2.0))
				.put("Seats", seats).toString();
	}

	private String boardingStops(Map<String, String> p) throws JSONException {
		JSONObject s = service(p.get("serviceId"));
		if (s == null || distance(s, p.get("fromStop"), p.get("toStop")) < 0)
			return error("No such bus service!");
		JSONArray stops = s.getJSONArray("stops"), boarding = new JSONArray(),
				alighting = new JSONArray();
		int from = stopIndex(s, p.get("fromStop")), to = stopIndex(s, p.get("toStop"));
		for (int i = from; i <= to; i++) {
			String name = stopName(stops.getJSONArray(i).getString(0));
			if (i < to)
				boarding.put(name);
			if (i > from)
				alighting.put(name);
		}
		return new JSONObject(ok("")).put("BoardingStops", boarding)
				.put("AlightingStops", alighting).toString();
	}

	// ---- holds, bookings, cancellation ----

	private String tempBooking(Map<String, String> p) throws JSONException {
		if (userById(p.get("userid")) == null)
			return error("Please login again!");
		JSONObject s = service(p.get("serviceId"));
		String date = p.get("dateofJourney"), from = p.get("fromStopCode"), to = p.get("toStopCode");
		int km = s == null ? -1 : distance(s, from, to);
		if (km < 0 || !runsOn(s, date))
			return error("This bus doesn't run between these stops on that date!");
		JSONArray request = new JSONArray(p.get("passengerDetail"));
		if (request.length() == 0 || request.length() > data.getInt("maxSeats"))
			return error("Book 1 to " + data.getInt("maxSeats") + " seats in a transaction!");
		JSONArray seats = seats(s), passengers = new JSONArray();
		Set<Integer> asked = new HashSet<Integer>();
		for (int i = 0; i < request.length(); i++) {
			JSONObject r = request.getJSONObject(i);
			int seatNo = r.getInt("SeatNo"), age;
			if (!asked.add(seatNo) || seatNo < 1 || seatNo > seats.length()
					|| taken(s, date, seatNo))
				return error("Seat " + seatNo + " is already booked, please select another seat!");
			try {
				age = Integer.parseInt(r.getString("Age").trim());
			} catch (NumberFormatException e) {
				return error("Invalid age of " + r.getString("Name") + "!");
			}
			JSONObject seat = seats.getJSONObject(seatNo - 1);
			boolean senior = "CT".equals(r.optString("Concession"));
			if (senior && age < 60)
				return error("Senior citizen concession is for passengers aged 60 and above!");
			long adult = fare(s, km), child = Math.round(adult / 2.0);
			long basic = age < data.getInt("childAgeBelow") ? child : adult;
			int rate = senior ? data.getInt("seniorConcessionPercent") : 0;
			basic = Math.round(basic * (100 - rate) / 100.0);
			long sleeper = seat.getString("SeatType").equals("Sleeper") ? sleeperFare(s, km) : 0;
			passengers.put(new JSONObject().put("TB_RsrtcPassengerId", 1 + i)
					.put("SeatNo", seatNo).put("SeatType", seat.getString("SeatType"))
					.put("PassengerName", r.getString("Name")).put("Gender", r.getString("Gender"))
					.put("Email", p.get("email")).put("ContactNumber", p.get("mobileNo"))
					.put("Age", age).put("Concession", r.optString("Concession"))
					.put("ConcessionProof", r.optString("ConcessionProof"))
					.put("TotalFare", basic + sleeper + data.getInt("reservationCharge")
							+ data.getInt("accidentRelief"))
					.put("Acc", data.getInt("accidentRelief")).put("AdultFare", adult)
					.put("ChildFare", child).put("HR", 0).put("IT", 0).put("Octroi", 0)
					.put("Other", 0).put("ReservationCharge", data.getInt("reservationCharge"))
					.put("SleeperCharge", sleeper).put("Toll", 0)
					.put("Disc_ServiceNo", s.getString("id")).put("Disc_ConcessionRate", rate)
					.put("Disc_DiscountType", senior ? "SeniorCitizen" : "")
					.put("Disc_FromStopCode", from).put("Disc_IsApplicable", senior)
					.put("Disc_MaxNumSeats", data.getInt("maxSeats")).put("Disc_TillStopCode", to));
		}
		Booking b = new Booking();
		b.id = 5001 + bookings.size();
		b.userId = p.get("userid");
		b.blockKey = Long.toHexString(random.nextLong());
		b.service = s;
		b.date = date;
		b.from = from;
		b.to = to;
		b.passengers = passengers;
		b.expires = System.currentTimeMillis() + data.getInt("blockMinutes") * 60000L;
		bookings.add(b);
		return new JSONObject(ok("")).put("TempBookingId", b.id).put("BlockKey", b.blockKey)
				.put("BlockTime", "" + data.getInt("blockMinutes")).put("Status", "Pending")
				.put("MobileCharge", data.getInt("mobileCharge")).put("Passengers", passengers)
				.toString();
	}

	private static double total(Booking b) throws JSONException {
		double total = 0;
		for (int i = 0; i < b.passengers.length(); i++)
			total += b.passengers.getJSONObject(i).getDouble("TotalFare");
		return total;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date());
	}

	private String confirm(String userId, String tempBookingId, String blockKey)
			throws JSONException {
		Booking hold = null;
		for (Booking b : bookings)
			if (String.valueOf(b.id).equals(tempBookingId) && b.userId.equals(userId))
				hold = b;
		String refused = hold == null ? "No such booking!"
				: hold.booked || hold.cancelled ? "This booking is already confirmed!"
				: !hold.blockKey.equals(blockKey) ? "Invalid block key!"
				: hold.expires < System.currentTimeMillis() ? "The seats' hold has expired!"
				: !hold.paid ? "Payment has not been received for this booking!" : null;
		if (refused != null) {
			if (userById(userId) != null)
				failed.add(new JSONObject().put("UserId", userId).put("RefNo", "RF" + tempBookingId)
						.put("TransactionNo", "TX" + (70001 + failed.size())).put("Date", now())
						.put("Amount", String.format(Locale.ENGLISH, "%.2f", hold == null ? 0
								: total(hold) + data.getInt("mobileCharge")))
						.put("PaymentMethod", "Online"));
			return error(refused);
		}
		hold.booked = true;
		hold.pnr = "PNR" + (100000 + hold.id);
		hold.refNo = "RF" + hold.id;
		hold.bookingDate = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
		return new JSONObject(ok("")).put("PNR", hold.pnr).put("RefNo", hold.refNo).toString();
	}

	private String cancel(String userId, String pnr) throws JSONException {
		for (Booking b : bookings) {
			if (pnr == null || !pnr.equals(b.pnr) || !b.userId.equals(userId))
				continue;
			if (b.cancelled)
				return error("This booking is already cancelled!");
			double total = total(b);
			b.charges = Math.round(total * data.getInt("cancelChargePercent")) / 100.0;
			b.refund = total - b.charges;
			b.cancelled = true;
			return new JSONObject(ok("Booking " + pnr + " is cancelled, Rs. " + b.refund
					+ " will be refunded.")).put("PNR", pnr).put("RefundAmount", b.refund)
					.put("Charges", b.charges).toString();
		}
		return error("No booking with PNR " + pnr + "!");
	}

	private String history(String userId) throws JSONException {
		JSONArray list = new JSONArray();
		String[][] keys = { { "RsrtcPId", "TB_RsrtcPassengerId" }, { "Name", "PassengerName" },
				{ "ConcessionRate", "Disc_ConcessionRate" }, { "DiscountType", "Disc_DiscountType" },
				{ "IsApplicable", "Disc_IsApplicable" }, { "MaxNumSeats", "Disc_MaxNumSeats" } };
		for (Booking b : bookings) {
			if (!b.userId.equals(userId) || !b.booked)
				continue;
			JSONArray passengers = new JSONArray();
			for (int i = 0; i < b.passengers.length(); i++) {
				JSONObject pass = new JSONObject(b.passengers.getJSONObject(i).toString());
				for (String[] k : keys)
					pass.put(k[0], pass.get(k[1]));
				passengers.put(pass);
			}
			JSONArray stops = b.service.getJSONArray("stops");
			list.put(new JSONObject().put("Id", b.id).put("BlockKey", b.blockKey)
					.put("BlockTime", "" + data.getInt("blockMinutes"))
					.put("BookingDate", b.bookingDate).put("JourneyDate", b.date)
					.put("DepartureTime", stops.getJSONArray(stopIndex(b.service, b.from)).getString(2))
					.put("FromCode", b.from).put("FromName", stopName(b.from)).put("ToCode", b.to)
					.put("ToName", stopName(b.to)).put("MobileCharge", data.getInt("mobileCharge"))
					.put("ServiceId", b.service.getString("id"))
					.put("ServiceType", b.service.getString("typeName"))
					.put("Status", b.cancelled ? 3 : 2).put("Passengers", passengers)
					.put("PNRNumber", b.pnr).put("ReferenceNo", b.refNo)
					.put("CancellationCharges", b.charges).put("RefundAmount", b.refund));
		}
		return new JSONObject().put("IsError", false).put("PnrDetails", list).toString();
	}

	// ---- failed transactions, wallet ----

	private String failedBookings(String userId) throws JSONException {
		if (userById(userId) == null)
			return error("Please login again!");
		JSONArray list = new JSONArray();
		for (JSONObject f : failed)
			if (f.getString("UserId").equals(userId))
				list.put(f);
		return new JSONObject().put("IsError", false).put("Transactions", list).toString();
	}

	private String insertFunds(Map<String, String> p) throws JSONException {
		JSONObject u = userById(p.get("userid"));
		if (u == null)
			return error("Please login again!");
		double amount;
		try {
			amount = Double.parseDouble(p.get("amount"));
		} catch (Exception e) {
			amount = 0;
		}
		if (!(amount > 0))
			return error("Please enter a valid amount!");
		JSONObject request = new JSONObject();
		for (Map.Entry<String, String> e : p.entrySet())
			request.put(e.getKey(), e.getValue());
		funds.add(request);
		return ok("Your " + p.get("payby") + " deposit of Rs. " + p.get("amount") + " is recorded;"
				+ " your wallet is credited once it is realized.");
	}
}
