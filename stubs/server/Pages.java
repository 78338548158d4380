// Stand-in for the app's server (not available here): the plain HTML pages the app opens (guide pages
// /Admin/Guide/content/id/<n>, about, the invite page "share" and the ride page "sharing"). Texts are in seed.json.
package server;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class Pages {
    private static final String GUIDE = "/Admin/Guide/content/id/";

    /** The page at this path, or null when there is none. Called with the State locked. */
    static String page(String path, Map<String, String> query) {
        State s = Backend.state();
        if (path.startsWith(GUIDE)) {
            return guide(s.pages.get(path.substring(GUIDE.length())));
        } else if (path.equals("/index.php/Admin/Api/about")) {
            return guide(s.pages.get("about"));
        } else if (path.equals("/index.php/Admin/Api/share")) {
            State.User u = s.userById(String.valueOf(query.get("uid")));
            return html("邀请好友", Arrays.asList(
                    "走路太远？打车太近？小红骑为您解决～",
                    "扫码即可开锁，路边空地还车。一小时只需一块钱，快点加入我们骑行大军吧！",
                    u == null ? "下载小红骑，注册即可用车。" : "邀请码：" + u.phone));
        } else if (path.equals("/index.php/Admin/Api/sharing")) {
            State.Ride r = s.rides.get(String.valueOf(query.get("order_id")));
            if (r == null || r.end == 0) {
                return null;
            }
            long minutes = (r.end - r.start) / 60000L;
            return html("我在「小红骑」完成了一次骑行", Arrays.asList(
                    "自行车编号：" + r.bike,
                    "骑行时间：" + minutes + "分钟",
                    "减少碳排放：" + minutes * Api.CARBON_PER_MINUTE + "克",
                    "消耗热量：" + minutes * Api.ACHIEVE_PER_MINUTE + "卡"));
        }
        return null;
    }

    private static String guide(State.Page p) {
        return p == null ? null : html(p.title, p.text);
    }

    private static String html(String title, List<String> paragraphs) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                .append(escape(title)).append("</title></head>\n<body><h3>").append(escape(title)).append("</h3>\n");
        for (String p : paragraphs) {
            b.append("<p>").append(escape(p)).append("</p>\n");
        }
        return b.append("</body></html>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
