package driveserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud drive, which can't be had: a small HTTP server on this machine
 * (localhost, a free port) that the app reaches through the server-address setting. Each user's
 * drive is a folder under the root given; uploads are stored there and listings are read from
 * there. It answers in the XML the app parses (result codes: 0 done, 1 no such folder, 9 file
 * exists, 16 not enough room, 68 no session cookie, 3 upload incomplete, 2 no such file).
 *
 * GetRegisterUserInfo.ndrive tells the app its user index and the drive host (this server);
 * CheckUpload, MakeDirectory, DoUpload (multipart) and DoDelete work on files; GetList lists a
 * folder (type=1: folders only) as WebDAV multistatus items; the app reads sharedinfo "N" as a
 * shared folder, and this drive shares nothing ("F").
 */
public final class DriveServer {
    private final File root;
    private final long quota;
    private final Map<String, Integer> userIndexes = new HashMap<String, Integer>();
    private final HttpServer server;

    /** root: where the drives are kept; quota: the bytes each user may store. */
    public DriveServer(File root, long quota) throws IOException {
        this.root = root;
        this.quota = quota;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                try {
                    answer = serve(exchange);
                } catch (RuntimeException e) {
                    answer = result(500, e.toString(), "");
                }
                byte[] xml = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                exchange.sendResponseHeaders(200, xml.length);
                OutputStream out = exchange.getResponseBody();
                out.write(xml);
                out.close();
            }
        });
        server.start();
    }

    /** The address to put into the server-address setting. */
    public String getAddress() {
        return "http://" + getHost();
    }

    /** host:port, the CMS domain the app uploads to. */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored file of a user, e.g. file("me", "/Camera/a.jpg"). */
    public File file(String userId, String path) {
        return new File(new File(root, userId), path);
    }

    String serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] upload = null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        }
        String userId = params.get("userid");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (userId == null || userId.length() == 0) {
            return result(68, "no user", "");
        }
        if (!path.equals("/DoUpload.ndrive") && (cookie == null || cookie.length() == 0)) {
            return result(68, "no session cookie", "");
        }
        File drive = new File(root, userId);
        if (path.equals("/GetRegisterUserInfo.ndrive")) {
            return result(0, "success", "<userid>" + escape(userId) + "</userid><useridx>" + userIndex(userId)
                    + "</useridx><cmsdomain>" + getHost() + "</cmsdomain>");
        } else if (path.equals("/CheckUpload.ndrive")) {
            File target = new File(drive, params.get("dstresource"));
            if (!target.getParentFile().isDirectory()) {
                return result(1, "no such folder", "");
            } else if (target.exists()) {
                return result(9, "file exists", "");
            } else if (used(drive) + Long.parseLong(params.get("uploadsize")) > quota) {
                return result(16, "not enough room", "");
            }
            return result(0, "success", "");
        } else if (path.equals("/MakeDirectory.ndrive")) {
            File folder = new File(drive, params.get("dstresource"));
            return folder.isDirectory() || folder.mkdirs() ? result(0, "success", "") : result(1, "cannot make folder", "");
        } else if (path.equals("/DoUpload.ndrive")) {
            File target = new File(drive, params.get("dstresource"));
            if (upload == null || upload.length != Long.parseLong(params.get("filesize"))) {
                return result(3, "upload incomplete", "");
            } else if (!target.getParentFile().isDirectory()) {
                return result(1, "no such folder", "");
            } else if (used(drive) - (target.exists() ? target.length() : 0) + upload.length > quota) {
                return result(16, "not enough room", "");
            }
            FileOutputStream out = new FileOutputStream(target);
            out.write(upload);
            out.close();
            return result(0, "success", "");
        } else if (path.equals("/DoDelete.ndrive")) {
            File target = new File(drive, params.get("orgresource"));
            return target.isFile() && target.delete() ? result(0, "success", "") : result(2, "no such file", "");
        } else if (path.equals("/GetList.ndrive")) {
            String folderPath = params.get("orgresource");
            File[] children = new File(drive, folderPath).listFiles();
            if (children == null) {
                return result(1, "no such folder", "");
            }
            StringBuilder items = new StringBuilder("<response>");
            for (File child : children) {
                if (child.isDirectory() || !"1".equals(params.get("type"))) {
                    String[] sub = child.list();
                    items.append("<propstat><href>").append(escape(folderPath + child.getName() + (child.isDirectory() ? "/" : "")))
                            .append("</href><prop><resourcetype>").append(child.isDirectory() ? "collection" : "property")
                            .append("</resourcetype><getcontentlength>").append(child.length())
                            .append("</getcontentlength><getlastmodified>").append(child.lastModified())
                            .append("</getlastmodified><subfoldercnt>").append(sub == null ? 0 : sub.length)
                            .append("</subfoldercnt><sharedinfo>F</sharedinfo></prop></propstat>");
                }
            }
            return result(0, "success", items.append("</response>").toString());
        }
        return result(404, "unknown call " + path, "");
    }

    private synchronized int userIndex(String userId) {
        Integer index = userIndexes.get(userId);
        if (index == null) {
            index = userIndexes.size() + 1;
            userIndexes.put(userId, index);
        }
        return index;
    }

    private static long used(File folder) {
        long size = 0;
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            size += child.isDirectory() ? used(child) : child.length();
        }
        return size;
    }

    private static String result(int code, String message, String more) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><resultcode>" + code + "</resultcode><message>"
                + escape(message) + "</message>" + more + "</result>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /** Puts the text parts into params and returns the file part (null if none). */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
        byte[] file = null;
        // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged.
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, part.length() - 2);
            int name = head.indexOf("name=\"") + 6;
            if (head.contains("filename=\"")) {
                file = content.getBytes("ISO-8859-1");
            } else {
                params.put(head.substring(name, head.indexOf('"', name)), new String(content.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
        return file;
    }

}
