// Stand-in for the app's server (not available here): the codes of Api/Index/index and Api/Open/open
// (and "login"), and Admin/Pay/pay, which only records an unpaid order. Every answer has
// resCode, resMsg and resData; prices, amounts and times are JSON strings. Called with the State locked.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Api {
    static final int PAGE_SIZE = 10;
    static final long SMS_VALID_MS = 5 * 60 * 1000L;
    static final int CARBON_PER_MINUTE = 40;      // grams of CO2 saved per riding minute
    static final int ACHIEVE_PER_MINUTE = 5000;   // calories (卡) burnt per riding minute
    private static final Random random = new Random();

    static JSONObject index(String code, JSONObject j, Map<String, Backend.Part> files) throws Exception {
        State s = Backend.state();
        long now = Backend.now();
        switch (code) {
            case "1002":
                return s.busy ? res("2002", "系统繁忙", "") : res("2001", "", new JSONObject().put("times", String.valueOf(now / 1000)));
            case "1001":
                return sendSms(s, j.optString("iphone"), now);
            case "1003":
                return login(s, j, now);
            case "1019":
                return upload(s, files.get("img"), now);
            case "1023":
                return messages(s, page(j));
            case "1027":
                return tripDetail(s, j.optString("Id"), now);
            case "1028":
                return res("28001", "", new JSONObject().put("version", s.version).put("url", s.versionUrl));
            case "1029":
                return s.deposit == null ? res(fail(code), "系统繁忙", "") : res("29003", "", new JSONObject().put("deposit", s.deposit));
        }
        State.User u = s.auth(j);
        if (u == null) {
            return res(fail(code), "请先登录", "");
        }
        switch (code) {
            case "1004":
                if (j.optString("name").isEmpty() || j.optString("identity").isEmpty()) {
                    return res("4001", "请填写姓名和身份证号", "");
                }
                u.name = j.optString("name");
                u.identity = j.optString("identity");
                u.isReal = "1";
                return res("4003", "实名认证成功", "");
            case "1005": {
                JSONObject info = new JSONObject().put("status", u.depositStatus).put("balance", money(u.balance))
                        .put("deposit", s.deposit);
                JSONArray list = new JSONArray();
                for (State.Recharge r : s.recharges) {
                    list.put(new JSONObject().put("id", r.id).put("full", r.full).put("send", r.send));
                }
                return res("5003", "", new JSONObject().put("info", info).put("list", list));
            }
            case "1007": {
                List<JSONObject> items = new ArrayList<>();
                for (State.Transaction t : s.transactions) {
                    if (t.userId.equals(u.id)) {
                        items.add(0, new JSONObject().put("id", t.id).put("type", t.type).put("user_id", t.userId)
                                .put("price", t.price).put("create_time", Backend.time(t.created))
                                .put("pay_time", t.paid == 0 ? "" : Backend.time(t.paid))
                                .put("payment", t.payment).put("state", t.state));
                    }
                }
                return res("7003", "", page(items, page(j)));
            }
            case "1008": {
                List<JSONObject> items = new ArrayList<>();
                for (State.Coupon c : s.coupons) {
                    if (c.userId.equals(u.id)) {
                        items.add(0, new JSONObject().put("id", c.id).put("user_id", c.userId).put("num", c.num)
                                .put("end_time", c.endTime).put("price", c.price));
                    }
                }
                JSONArray a = page(items, page(j));
                return a.length() > 0 ? res("8003", "", a) : res("8004", page(j) == 0 ? "暂无优惠券" : "没有更多了", "");
            }
            case "1009": {
                if (addresses(s, u).size() >= 2) {
                    return res("9001", "最多设置两个常用地址", "");
                }
                State.Address a = new State.Address();
                a.id = s.nextId();
                a.userId = u.id;
                a.created = now;
                setAddress(a, j);
                s.addresses.add(a);
                return res("9003", "设置成功", a.id);
            }
            case "1010":
                for (State.Address a : addresses(s, u)) {
                    if (a.id.equals(j.optString("AId"))) {
                        setAddress(a, j);
                        return res("10003", "修改成功", "");
                    }
                }
                return res("10001", "常用地址不存在", "");
            case "1011": {
                JSONArray a = new JSONArray();
                for (State.Address ad : addresses(s, u)) {
                    a.put(new JSONObject().put("id", ad.id).put("lat", ad.lat).put("lng", ad.lng)
                            .put("address", ad.address).put("s_address", ad.sAddress)
                            .put("create_time", Backend.time(ad.created)));
                }
                return a.length() > 0 ? res("11003", "", a) : res("11004", "暂无常用地址", "");
            }
            case "1012": {
                boolean negative = j.optString("type").equals("1");
                List<JSONObject> items = new ArrayList<>();
                for (State.Credit c : s.credits) {
                    if (c.userId.equals(u.id) && (!negative || c.type.equals("2"))) {
                        items.add(0, new JSONObject().put("id", c.id).put("cause", c.cause).put("device", c.device)
                                .put("type", c.type).put("integral", String.valueOf(c.integral))
                                .put("create_time", c.time != null ? c.time : Backend.time(c.created)));
                    }
                }
                return res("12003", "", page(items, page(j)));
            }
            case "1013": {
                State.Credit last = null;
                for (State.Credit c : s.credits) {
                    if (c.userId.equals(u.id)) {
                        last = c;
                    }
                }
                return res("13003", "", new JSONObject().put("integral", String.valueOf(u.credit))
                        .put("l_integral", last == null ? "0" : String.valueOf(last.integral))
                        .put("create_time", last != null && last.time != null ? last.time : Backend.time(last == null ? u.created : last.created)));
            }
            case "1014": {
                List<JSONObject> items = new ArrayList<>();
                for (State.Ride r : s.rides.values()) {
                    if (r.userId.equals(u.id) && r.end != 0) {
                        items.add(0, new JSONObject().put("id", r.id).put("user_id", r.userId).put("equip", r.bike)
                                .put("consum", String.valueOf(minutes(r, now))).put("price", money(r.price))
                                .put("create_time", Backend.time(r.start)));
                    }
                }
                JSONArray a = page(items, page(j));
                return a.length() > 0 ? res("14003", "", a) : res("14004", page(j) == 0 ? "暂无行程" : "没有更多了", "");
            }
            case "1015": {
                long minutes = 0;
                for (State.Ride r : s.rides.values()) {
                    if (r.userId.equals(u.id) && r.end != 0) {
                        minutes += minutes(r, now);
                    }
                }
                int count = 0;
                for (State.Coupon c : s.coupons) {
                    if (c.userId.equals(u.id)) {
                        count++;
                    }
                }
                return res("15003", "", new JSONObject().put("icon", u.icon).put("nickname", u.nickname)
                        .put("iphone", u.phone).put("integral", String.valueOf(u.credit)).put("balance", money(u.balance))
                        .put("consum", String.valueOf(minutes)).put("carbon", String.valueOf(minutes * CARBON_PER_MINUTE))
                        .put("achieve", String.valueOf(minutes * ACHIEVE_PER_MINUTE)).put("count", String.valueOf(count)));
            }
            case "1016":
                if (!u.depositStatus.equals("2")) {
                    return res("16001", "没有可退还的押金", "");
                }
                u.depositStatus = "1";
                return res("16003", "申请退还押金成功", "");
            case "1017":
                report(s, "Index 1017", u, j, now);
                return res("17003", "反馈成功", "");
            case "1018":
                report(s, "Index 1018", u, j, now);
                return res("18003", "报修成功", "");
            case "1020":
                u.icon = j.optString("img");
                return res("20003", "头像修改成功", u.icon);
            case "1021": {
                String phone = j.optString("iphone");
                if (s.users.containsKey(phone)) {
                    return res("21002", "该手机号已被注册", "");
                }
                if (!useSms(s, phone, j.optString("code"), now)) {
                    return res("21001", "验证码错误或已过期", "");
                }
                s.users.remove(u.phone);
                u.phone = phone;
                s.users.put(phone, u);
                return res("21003", "手机号修改成功", phone);
            }
            case "1022":
                if (j.optString("nickname").isEmpty()) {
                    return res("22001", "昵称不能为空", "");
                }
                u.nickname = j.optString("nickname");
                return res("22003", "昵称修改成功", u.nickname);
            case "1025":
                return res("25003", "", new JSONObject().put("id", u.id).put("nickname", u.nickname).put("icon", u.icon)
                        .put("iphone", u.phone).put("name", u.name).put("is_real", u.isReal));
            case "1026": {
                State.RedeemCode rc = s.redeemCodes.get(j.optString("CdKey"));
                if (rc == null) {
                    return res("26001", "兑换码无效", "");
                }
                for (State.Coupon c : s.coupons) {
                    if (c.userId.equals(u.id) && rc.code.equals(c.code)) {
                        return res("26002", "您已兑换过该兑换码", "");
                    }
                }
                State.Coupon c = new State.Coupon();
                c.id = s.nextId();
                c.userId = u.id;
                c.code = rc.code;
                c.price = rc.price;
                c.created = now;
                c.endTime = Backend.format("yyyy-MM-dd", now + rc.days * 24L * 3600 * 1000);
                s.coupons.add(c);
                return res("26003", "兑换成功", "");
            }
        }
        return res(fail(code), "未知请求", "");
    }

    static JSONObject open(String code, JSONObject j) throws Exception {
        State s = Backend.state();
        long now = Backend.now();
        switch (code) {
            case "1007": {
                double lat = j.optDouble("lat"), lng = j.optDouble("lng");
                JSONArray a = new JSONArray();
                for (State.Bike b : s.bikes.values()) {
                    if (s.reservationOn(b) == null && s.rideOn(b) == null && distance(lat, lng, b.lat, b.lng) <= 1000) {
                        a.put(new JSONObject().put("id", b.id).put("device", b.number).put("device_id", b.deviceId)
                                .put("password", b.password).put("mac_address", b.mac).put("key", b.key)
                                .put("gps_num", b.deviceId).put("qrcode", b.number).put("position", "")
                                .put("address", b.address).put("lat", b.lat).put("lng", b.lng));
                    }
                }
                return a.length() > 0 ? res("7002", "", a) : res("7003", "此处暂无车辆", "");
            }
            case "1012": {
                State.Ride r = s.rides.get(j.optString("orderId"));
                if (r == null || r.end == 0) {
                    return res("1201", "行程不存在", "");
                }
                r.seen = true;
                return res("1203", "", "");
            }
        }
        State.User u = s.auth(j);
        if (u == null) {
            return res(fail(code), "请先登录", "");
        }
        switch (code) {
            case "1001": {
                State.Bike b = s.bikes.get(j.optString("equip"));
                if (b == null) {
                    return res("1001", "车辆不存在", "");
                }
                if (s.reservationOf(u) != null || s.rideOf(u) != null) {
                    return res("1001", "您已有预约或进行中的行程", "");
                }
                if (s.reservationOn(b) != null || s.rideOn(b) != null) {
                    return res("1001", "该车辆已被预约或正在使用", "");
                }
                State.Reservation r = new State.Reservation();
                r.id = s.nextId();
                r.userId = u.id;
                r.bike = b.number;
                r.created = now;
                s.reservations.put(r.id, r);
                return res("1003", "预约成功", r.id);
            }
            case "1002": {
                State.Reservation r = s.reservations.get(j.optString("OId"));
                if (r == null || !r.userId.equals(u.id)) {
                    return res("2001", "预约已结束", "");
                }
                s.reservations.remove(r.id);
                return res("2003", "已取消预约", "");
            }
            case "1003":
            case "1013":
                return startRide(s, u, s.bikes.get(j.optString("EId")), code.equals("1013"), now);
            case "1005": {
                State.Bike b = s.bikes.get(j.optString("EId"));
                if (b == null) {
                    return res("5001", "车辆不存在", "");
                }
                return res("5003", "", new JSONObject().put("enabled", s.rideOn(b) != null || b.lockOpen ? 1 : 0)
                        .put("is_sub", s.reservedByOther(b, u) ? 1 : 0).put("mac_address", b.mac)
                        .put("device_id", b.deviceId).put("device_type", b.mac.isEmpty() ? "2" : "1")
                        .put("key", b.key).put("password", b.password));
            }
            case "1006": {
                State.Ride r = s.rideOf(u);
                if (r == null) {
                    return res("6001", "没有进行中的行程", "");
                }
                endRide(s, r, j.optDouble("c_lat", 0), j.optDouble("c_lng", 0), now);
                return res("6003", "还车成功", bill(r, u, now));
            }
            case "1008": {
                State.Reservation r = s.reservationOf(u);
                if (r == null) {
                    return res("8004", "暂无预约", "");
                }
                State.Bike b = s.bikes.get(r.bike);
                return res("8003", "", new JSONObject().put("id", r.id).put("equip", r.bike).put("lat", b.lat)
                        .put("lng", b.lng).put("create_time", Backend.time(r.created))
                        .put("current_time", Backend.time(now)));
            }
            case "1009": {
                State.Ride r = s.rides.get(j.optString("rId"));
                if (r == null || !r.userId.equals(u.id)) {
                    return res("9001", "行程不存在", "");
                }
                report(s, "Open 1009", u, j, now);
                return res("9003", "分享成功", "");
            }
            case "1010": {
                report(s, "Open 1010", u, j, now);
                State.Ride r = s.rideOf(u);
                if (r != null) {
                    endRide(s, r, j.optDouble("c_lat", 0), j.optDouble("c_lng", 0), now);
                }
                return res("1012", "提交成功", "");
            }
            case "1011": {
                JSONObject data = new JSONObject();
                State.Ride r = s.rideOf(u);
                if (r != null) {
                    long m = minutes(r, now);
                    data.put("order", new JSONObject().put("id", r.id).put("equip", r.bike).put("consum", String.valueOf(m))
                            .put("carbon", String.valueOf(m * CARBON_PER_MINUTE))
                            .put("achieve", String.valueOf(m * ACHIEVE_PER_MINUTE)));
                } else {
                    data.put("order", "");
                }
                State.Ride unseen = null;
                for (State.Ride x : s.rides.values()) {
                    if (x.userId.equals(u.id) && x.end != 0 && !x.seen) {
                        unseen = x;
                    }
                }
                data.put("read", unseen == null ? "" : bill(unseen, u, now));
                return res("1103", "", data);
            }
        }
        return res(fail(code), "未知请求", "");
    }

    /** Admin/Pay/pay: records an unpaid order and answers its order text; payment never completes here. */
    static JSONObject pay(Map<String, String> form) throws Exception {
        State s = Backend.state();
        long now = Backend.now();
        State.User u = s.userById(String.valueOf(form.get("user_id")));
        if (u == null) {
            return new JSONObject().put("code", "10111").put("msg", "请先登录");
        }
        State.PayOrder o = new State.PayOrder();
        if ("1".equals(form.get("pay_type"))) {
            o.amount = s.deposit;
        } else if ("2".equals(form.get("pay_type"))) {
            for (State.Recharge r : s.recharges) {
                if (r.id.equals(form.get("recharge"))) {
                    o.amount = r.full;
                    o.bonus = r.send;
                }
            }
        }
        if (o.amount == null) {
            return new JSONObject().put("code", "10112").put("msg", "请选择充值金额");
        }
        o.id = Backend.format("yyyyMMddHHmmss", now) + s.nextId();
        o.userId = u.id;
        o.payment = "1".equals(form.get("payment")) ? "1" : "2";
        o.payType = form.get("pay_type");
        o.recharge = form.get("recharge");
        o.created = now;
        s.payOrders.add(o);
        String subject = o.payType.equals("1") ? "小红骑押金" : "小红骑余额充值";
        String url;
        if (o.payment.equals("1")) {
            String timestamp = String.valueOf(now / 1000);
            String nonce = md5(o.id + now).substring(0, 16);
            // Every field of this WeChat order is made up locally. The prepay id is "wx" plus the
            // order id, and the sign is an MD5 of id, nonce and timestamp. In WeChat Pay the
            // prepay id comes from WeChat itself and the sign covers the sorted parameters with
            // the merchant key. The stub SDK's sendReq sends nothing, so this string is never
            // checked.
            url = new JSONObject().put("partnerid", "stand-in").put("prepayid", "wx" + o.id).put("package", "Sign=WXPay")
                    .put("noncestr", nonce).put("timestamp", timestamp)
                    .put("sign", md5(o.id + nonce + timestamp).toUpperCase()).toString();
        } else {
            url = "out_trade_no=" + o.id + "&subject=" + subject + "&total_amount=" + o.amount;
        }
        return new JSONObject().put("code", "10113").put("msg", "下单成功").put("url", url);
    }

    private static JSONObject sendSms(State s, String phone, long now) throws JSONException {
        if (!phone.matches("1\\d{10}")) {
            return res("1001", "请输入正确的手机号码", "");
        }
        State.Sms m = new State.Sms();
        m.phone = phone;
        m.code = String.format("%06d", random.nextInt(1000000));
        m.sent = now;
        s.sms.put(phone, m);
        // The code only reaches the log; no text message goes to the phone, so logging in here
        // needs the code read from the log.
        Backend.log("SMS " + phone + ": " + m.code);
        return res("1003", "验证码已发送", "");
    }

    /** Uses up the code last sent to the phone if it matches and is younger than 5 minutes. */
    private static boolean useSms(State s, String phone, String code, long now) {
        State.Sms m = s.sms.get(phone);
        if (m == null || m.used || !m.code.equals(code) || now - m.sent > SMS_VALID_MS) {
            return false;
        }
        m.used = true;
        return true;
    }

    private static JSONObject login(State s, JSONObject j, long now) throws JSONException {
        String phone = j.optString("iphone");
        if (!useSms(s, phone, j.optString("code"), now)) {
            return res("3001", "验证码错误或已过期", "");
        }
        State.User u = s.users.get(phone);
        if (u == null) {
            u = new State.User();
            u.id = s.nextId();
            u.phone = phone;
            u.created = now;
            s.users.put(phone, u);
            State.Credit c = new State.Credit();
            c.id = s.nextId();
            c.userId = u.id;
            c.cause = "注册赠送信用积分";
            c.type = "1";
            c.integral = u.credit;
            c.created = now;
            s.credits.add(c);
        }
        u.verify = md5(u.id + phone + now + random.nextLong());
        return res("3003", "登录成功", new JSONObject().put("id", u.id).put("verify", u.verify).put("iphone", u.phone)
                .put("is_real", u.isReal).put("is_deposit", u.depositStatus.equals("2") ? "1" : "0")
                .put("balance", money(u.balance)));
    }

    private static JSONObject upload(State s, Backend.Part img, long now) throws Exception {
        if (img == null || img.data.length == 0) {
            return res("19001", "上传失败", "");
        }
        int dot = img.filename.lastIndexOf('.');
        String ext = dot >= 0 && img.filename.length() - dot <= 5 ? img.filename.substring(dot).toLowerCase() : ".jpg";
        String path = "/Public/upload/" + Backend.format("yyyyMMdd", now) + "/" + md5(s.nextId() + now).substring(0, 13) + ext;
        s.uploads.put(path, img.data);
        // The image is kept only in the in-memory uploads map under this path. The answer's host
        // uses the reserved .example domain, which does not resolve on the public internet.
        return res("19002", "上传成功", "http://app.bikeshare.example" + path);
    }

    private static JSONObject messages(State s, int page) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (State.Message m : s.messages) {
            items.add(new JSONObject().put("id", m.id).put("title", m.title).put("pic", m.pic).put("intro", m.intro)
                    .put("url", m.url).put("create_time", m.createTime));
        }
        JSONArray a = page(items, page);
        return a.length() > 0 ? res("23001", "", a) : res("23002", page == 0 ? "暂无消息" : "没有更多了", "");
    }

    private static JSONObject tripDetail(State s, String rideId, long now) throws JSONException {
        State.Ride r = s.rides.get(rideId);
        State.User u = r == null ? null : s.userById(r.userId);
        if (u == null) {
            return res("27001", "行程不存在", "");
        }
        long m = minutes(r, now);
        return res("27002", "", new JSONObject().put("icon", u.icon).put("nickname", u.nickname).put("iphone", u.phone)
                .put("equip", r.bike).put("consum", String.valueOf(m)).put("carbon", String.valueOf(m * CARBON_PER_MINUTE))
                .put("achieve", String.valueOf(m * ACHIEVE_PER_MINUTE)));
    }

    private static JSONObject startRide(State s, State.User u, State.Bike b, boolean remote, long now)
            throws JSONException {
        if (b == null) {
            return res("3001", "车辆不存在", "");
        }
        if (s.rideOf(u) != null) {
            return res("3001", "您有进行中的行程", "");
        }
        if (s.rideOn(b) != null || s.reservedByOther(b, u)) {
            return res("3001", "该车辆已被预约或正在使用", "");
        }
        if (remote && !b.lockOpen) {
            return res("3001", "车锁未打开", "");
        }
        State.Reservation own = s.reservationOf(u);
        if (own != null) {
            s.reservations.remove(own.id);      // one reservation or ride per user
        }
        State.Ride r = new State.Ride();
        r.id = s.nextId();
        r.userId = u.id;
        r.bike = b.number;
        r.start = now;
        s.rides.put(r.id, r);
        return res("3003", "开锁成功", new JSONObject().put("id", r.id));
    }

    /** Ends a ride where the user stands: 1 hour price per started hour, taken from the balance. */
    private static void endRide(State s, State.Ride r, double lat, double lng, long now) {
        State.Bike b = s.bikes.get(r.bike);
        State.User u = s.userById(r.userId);
        r.end = now;
        long hours = Math.max(1, (r.end - r.start + 3600000L - 1) / 3600000L);
        r.price = s.hourPrice.multiply(BigDecimal.valueOf(hours)).setScale(2, RoundingMode.HALF_UP);
        u.balance = u.balance.subtract(r.price);
        r.endLat = lat;
        r.endLng = lng;
        Backend.log("RIDE " + r.id + " of bike " + r.bike + " ended at " + lat + "," + lng);
        if (lat != 0 || lng != 0) {
            b.lat = lat;
            b.lng = lng;
        }
        b.lockOpen = false;
    }

    private static JSONObject bill(State.Ride r, State.User u, long now) throws JSONException {
        return new JSONObject().put("consum", String.valueOf(minutes(r, now))).put("price", money(r.price))
                .put("balance", money(u.balance)).put("equip", r.bike).put("id", r.id);
    }

    private static long minutes(State.Ride r, long now) {
        return ((r.end == 0 ? now : r.end) - r.start) / 60000L;
    }

    private static List<State.Address> addresses(State s, State.User u) {
        List<State.Address> list = new ArrayList<>();
        for (State.Address a : s.addresses) {
            if (a.userId.equals(u.id)) {
                list.add(a);
            }
        }
        return list;
    }

    private static void setAddress(State.Address a, JSONObject j) {
        a.lat = j.optDouble("lat", 0);
        a.lng = j.optDouble("lng", 0);
        a.address = j.optString("address");
        a.sAddress = j.optString("s_address");
    }

    private static void report(State s, String kind, State.User u, JSONObject j, long now) {
        State.Report r = new State.Report();
        r.kind = kind;
        r.userId = u.id;
        r.json = j;
        r.created = now;
        s.reports.add(r);
    }

    private static int page(JSONObject j) {
        try {
            return Math.max(0, Integer.parseInt(j.optString("page", "0")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONArray page(List<JSONObject> items, int page) {
        JSONArray a = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(items.size(), (page + 1) * PAGE_SIZE); i++) {
            a.put(items.get(i));
        }
        return a;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The failure code of a request code: 10NN gives NN001 (e.g. 1005 -> 5001, 1015 -> 15001). */
    private static String fail(String code) {
        try {
            return (Integer.parseInt(code) - 1000) + "001";
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    static JSONObject res(String code, String msg, Object data) throws JSONException {
        return new JSONObject().put("resCode", code).put("resMsg", msg).put("resData", data);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
