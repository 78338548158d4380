// Stand-in for the app's server (not available here): its data. Plain classes with public fields, so tests in
// the same JVM can read and change them through Backend.state() (lock on the State object while doing so).
// The seed (bikes, messages, redeem codes, recharge packages, deposit, version, pages) is /server/seed.json.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {
    public static final long RESERVATION_MS = 15 * 60 * 1000L;

    public final Map<String, User> users = new LinkedHashMap<>();                 // by phone number
    public final Map<String, Bike> bikes = new LinkedHashMap<>();                 // by bike number
    public final Map<String, Reservation> reservations = new LinkedHashMap<>();   // open ones, by reservation id
    public final Map<String, Ride> rides = new LinkedHashMap<>();                 // all rides, by ride id
    public final Map<String, Sms> sms = new HashMap<>();                          // last code sent, by phone number
    public final Map<String, RedeemCode> redeemCodes = new LinkedHashMap<>();     // by code
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Credit> credits = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();                      // newest first
    public final List<Address> addresses = new ArrayList<>();
    public final List<Transaction> transactions = new ArrayList<>();
    public final List<PayOrder> payOrders = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();                        // 1017, 1018, Open 1010, Open 1009
    public final List<Recharge> recharges = new ArrayList<>();                    // packages of Index 1005 list
    public final Map<String, byte[]> uploads = new HashMap<>();                   // by URL path
    public final Map<String, Page> pages = new HashMap<>();                       // guide page id, or "about"
    public String deposit;            // the required deposit (Index 1029; null: 1029 answers an error)
    public BigDecimal hourPrice;      // price of every started hour of a ride
    public int version;               // Index 1028
    public String versionUrl;
    public boolean busy;              // the time preflight (Index 1002) answers 2002 while set
    private int lastId = 1000;

    public static class User {
        public String id, phone, verify = "", nickname = "", icon = "", name = "", identity = "";
        public String isReal = "0";
        public String depositStatus = "3";    // "1" refunding, "2" paid, "3" none
        public BigDecimal balance = new BigDecimal("0.00");
        public int credit = 100;
        public long created;
    }

    public static class Bike {
        public String id, number, address, mac = "", key = "", password = "", deviceId = "";
        public double lat, lng;
        public boolean lockOpen;              // set by the lock command server, cleared when a ride ends
    }

    public static class Reservation {
        public String id, userId, bike;
        public long created;
    }

    public static class Ride {
        public String id, userId, bike;
        public long start, end;               // end 0 while riding
        public BigDecimal price = new BigDecimal("0.00");
        public boolean seen;                  // the finished ride was shown (Open 1012)
        public double endLat, endLng;
    }

    public static class Sms {
        public String phone, code;
        public long sent;
        public boolean used;
    }

    public static class RedeemCode {
        public String code, price;
        public int days;
    }

    public static class Coupon {
        public String id, userId, code, price, endTime, num = "0";
        public long created;
    }

    public static class Credit {
        public String id, userId, cause, device = "", type;    // type "1" plus, "2" minus
        public int integral;
        public long created;
        public String time;                   // create_time as sent (e.g. a date alone); null: the time of created
    }

    public static class Message {
        public String id, title, pic, intro, url, createTime;
    }

    public static class Address {
        public String id, userId, address, sAddress;
        public double lat, lng;
        public long created;
    }

    public static class Transaction {
        public String id, userId, type, price, payment, state;   // type "1" deposit, "2" top-up, "3" refund
        public long created, paid;
    }

    public static class PayOrder {
        public String id, userId, payment, payType, recharge, amount, bonus = "0";
        public long created;
        public boolean paid;                  // never set by the server: payment does not complete here
    }

    public static class Report {
        public String kind, userId;           // kind: the request, e.g. "Index 1017"
        public JSONObject json;
        public long created;
    }

    public static class Recharge {
        public String id, full, send;
    }

    public static class Page {
        public String title;
        public List<String> text = new ArrayList<>();
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public User userById(String id) {
        for (User u : users.values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** The logged-in user named by the request's Id and verify, or null. */
    public User auth(JSONObject json) {
        User u = userById(json.optString("Id"));
        return u != null && !u.verify.isEmpty() && u.verify.equals(json.optString("verify")) ? u : null;
    }

    public Reservation reservationOf(User u) {
        for (Reservation r : reservations.values()) {
            if (r.userId.equals(u.id)) {
                return r;
            }
        }
        return null;
    }

    public Reservation reservationOn(Bike b) {
        for (Reservation r : reservations.values()) {
            if (r.bike.equals(b.number)) {
                return r;
            }
        }
        return null;
    }

    /** Whether another user than u holds a reservation of b (u's own reservation doesn't bar him). */
    public boolean reservedByOther(Bike b, User u) {
        Reservation r = reservationOn(b);
        return r != null && !r.userId.equals(u.id);
    }

    /** The user's ride in progress, or null. */
    public Ride rideOf(User u) {
        for (Ride r : rides.values()) {
            if (r.end == 0 && r.userId.equals(u.id)) {
                return r;
            }
        }
        return null;
    }

    public Ride rideOn(Bike b) {
        for (Ride r : rides.values()) {
            if (r.end == 0 && r.bike.equals(b.number)) {
                return r;
            }
        }
        return null;
    }

    /** Frees the reservations older than 15 minutes. */
    public void expire(long now) {
        reservations.values().removeIf(r -> now - r.created > RESERVATION_MS);
    }

    static State load() throws IOException, JSONException {
        InputStream in = State.class.getResourceAsStream("/server/seed.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        JSONObject seed = new JSONObject(out.toString("UTF-8"));
        State s = new State();
        s.deposit = seed.getString("deposit");
        s.hourPrice = new BigDecimal(seed.getString("hour_price"));
        s.version = seed.getJSONObject("version").getInt("version");
        s.versionUrl = seed.getJSONObject("version").getString("url");
        JSONArray a = seed.getJSONArray("bikes");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Bike b = new Bike();
            b.id = String.valueOf(i + 1);
            b.number = o.getString("device");
            b.lat = o.getDouble("lat");
            b.lng = o.getDouble("lng");
            b.address = o.getString("address");
            b.mac = o.optString("mac_address");
            b.key = o.optString("key");
            b.password = o.optString("password");
            b.deviceId = o.optString("device_id");
            s.bikes.put(b.number, b);
        }
        a = seed.getJSONArray("recharges");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Recharge r = new Recharge();
            r.id = o.getString("id");
            r.full = o.getString("full");
            r.send = o.getString("send");
            s.recharges.add(r);
        }
        a = seed.getJSONArray("redeem_codes");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            RedeemCode r = new RedeemCode();
            r.code = o.getString("code");
            r.price = o.getString("price");
            r.days = o.getInt("days");
            s.redeemCodes.put(r.code, r);
        }
        a = seed.getJSONArray("messages");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Message m = new Message();
            m.id = o.getString("id");
            m.title = o.getString("title");
            m.pic = o.getString("pic");
            m.intro = o.getString("intro");
            m.url = o.getString("url");
            m.createTime = o.getString("create_time");
            s.messages.add(m);
        }
        JSONObject pages = seed.getJSONObject("pages");
        for (java.util.Iterator<String> it = pages.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject o = pages.getJSONObject(id);
            Page p = new Page();
            p.title = o.getString("title");
            JSONArray text = o.getJSONArray("text");
            for (int i = 0; i < text.length(); i++) {
                p.text.add(text.getString(i));
            }
            s.pages.put(id, p);
        }
        return s;
    }
}
