package noticeserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the notice servers (the community notices', the notice SDK's), which can't be had:
 * a small HTTP server on this machine (localhost, a free port) that the app reaches through the
 * server-address setting. It keeps the notices it is given and answers the app's notice call
 * (IndicatorAppNotice.do, or indicatorAppNotice.json) and the notice SDK's (newest.json) with the
 * newest notice of the asked service that is already exposed, in the JSON the app parses:
 * {"message":{"result":{"resultCode":"0","notice":{...}}}}.
 */
public final class NoticeServer {
    private final List<Map<String, Object>> notices = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final HttpServer server;

    public NoticeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("resultCode", "0");
                Map<String, Object> notice = newest(serviceId(exchange.getRequestURI().getRawQuery()));
                if (notice != null) {
                    result.put("notice", notice);
                }
                byte[] json = new Gson().toJson(Collections.singletonMap("message", Collections.singletonMap("result", result))).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, json.length);
                OutputStream out = exchange.getResponseBody();
                out.write(json);
                out.close();
            }
        };
        server.createContext("/closed/gwauth/IndicatorAppNotice.do", handler);
        server.createContext("/appcamera/blog/indicatorAppNotice.json", handler);
        server.createContext("/notice/newest.json", handler);
        server.start();
    }

    /** The address to put into the server-address setting. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds a notice of a service (e.g. "camera"), shown from exposureDate (ms) on. type is
     * "normal" or "update"; link is where a tap leads; appVersion the version an update asks for;
     * backupOn the backup switch the notice gives.
     */
    public void addNotice(String serviceId, int seq, long exposureDate, String type, String title, String link,
            String appPackage, String appVersion, boolean backupOn) {
        Map<String, Object> notice = new HashMap<String, Object>();
        notice.put("noticeService", serviceId);
        notice.put("seq", seq);
        notice.put("exposureDate", exposureDate);
        notice.put("noticeType", type);
        notice.put("title", title);
        notice.put("link", link);
        notice.put("serviceAppPackage", appPackage);
        notice.put("appVersion", appVersion);
        notice.put("backupOn", backupOn);
        notices.add(notice);
    }

    private Map<String, Object> newest(String serviceId) {
        Map<String, Object> newest = null;
        synchronized (notices) {
            for (Map<String, Object> notice : notices) {
                if (notice.get("noticeService").equals(serviceId)
                        && (Long) notice.get("exposureDate") <= System.currentTimeMillis()
                        && (newest == null || (Integer) notice.get("seq") > (Integer) newest.get("seq"))) {
                    newest = notice;
                }
            }
        }
        return newest;
    }

    private static String serviceId(String rawQuery) throws IOException {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            if (pair.startsWith("serviceId=")) {
                return URLDecoder.decode(pair.substring(10), "UTF-8");
            }
        }
        return null;
    }
}
