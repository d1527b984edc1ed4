package eventserver;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the photo event server, which can't be had: a small HTTP server on this machine
 * (localhost, a free port) that the app reaches through the server-address setting. It hands out
 * its event's themes (POST /getCategory.do), takes photo entries sent as multipart forms (POST
 * /missionUpload.do) and keeps what it got, and takes the skin-filter event's shares (GET
 * /appEvent/cameraAppEventShareAjax.do), answering in the JSON that the app parses.
 */
public final class EventServer {
    /** One entry as the server got it. */
    public static final class Entry {
        public final Map<String, String> fields = new LinkedHashMap<String, String>();
        public String fileName;
        public byte[] file;
    }

    public final List<Entry> entries = Collections.synchronizedList(new ArrayList<Entry>());
    private final List<Map<String, String>> themes = new ArrayList<Map<String, String>>();
    private final HttpServer server;

    /** themes: one {themeId, name, code} a theme. */
    public EventServer(String[]... themes) throws IOException {
        for (String[] theme : themes) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("themeId", theme[0]);
            map.put("name", theme[1]);
            map.put("code", theme[2]);
            this.themes.add(map);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getCategory.do", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, Object> body = new HashMap<String, Object>();
                body.put("Themes", EventServer.this.themes);
                answer(exchange, body);
            }
        });
        server.createContext("/missionUpload.do", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, Collections.singletonMap("result", enter(exchange)));
            }
        });
        server.createContext("/appEvent/cameraAppEventShareAjax.do", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<String, String>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                boolean ok = !isEmpty(query.get("userId")) && !isEmpty(query.get("effectName")) && "4".equals(query.get("eventNo"));
                answer(exchange, Collections.singletonMap("resultCode", ok ? "success" : "fail"));
            }
        });
        server.start();
    }

    /** The address to put into the server-address setting. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps an entry that has a photo, a title and one of the themes; code 1 is accepted, 0 refused. */
    Map<String, String> enter(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        Entry entry = new Entry();
        if (at >= 0) {
            parseMultipart(exchange.getRequestBody().readAllBytes(), ("--" + type.substring(at + 9)).getBytes("UTF-8"), entry);
        }
        String refusal = null;
        if (entry.file == null || entry.file.length == 0) {
            refusal = "no photo";
        } else if (isEmpty(entry.fields.get("post.title"))) {
            refusal = "no title";
        } else if (!hasTheme(entry.fields.get("post.themeId"))) {
            refusal = "unknown theme";
        }
        if (refusal == null) {
            entries.add(entry);
        }
        Map<String, String> result = new LinkedHashMap<String, String>();
        result.put("code", refusal == null ? "1" : "0");
        result.put("msg", refusal == null ? "entry " + entries.size() + " received" : refusal);
        return result;
    }

    private boolean hasTheme(String themeId) {
        for (Map<String, String> theme : themes) {
            if (theme.get("themeId").equals(themeId)) {
                return true;
            }
        }
        return false;
    }

    private static void parseMultipart(byte[] body, byte[] boundary, Entry entry) throws IOException {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, "UTF-8");
            byte[] content = new byte[next - 2 - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                entry.fileName = fileName;
                entry.file = content;
            } else if (name != null) {
                entry.fields.put(name, new String(content, "UTF-8"));
            }
            start = next;
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }


    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static void answer(HttpExchange exchange, Object body) throws IOException {
        byte[] json = new Gson().toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, json.length);
        OutputStream out = exchange.getResponseBody();
        out.write(json);
        out.close();
    }
}
