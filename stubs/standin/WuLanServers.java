/*
 * Stand-ins, on the JDK's HttpServer at 127.0.0.1, for the servers the WuLan SDK talks to:
 * - the WuLan log server (port 50000, /appLog/log): keeps each array of events it receives and
 *   answers success, or HTTP 503 while refuseLogs is set;
 * - the app verification server (port 7030): app verification is a licence check on the SDK, and
 *   this stand-in always refuses it, 10005 when sha1Code is empty, else 10001;
 * - the automation analysis endpoints (appParam, upload, tcData): keep what arrives, answer
 *   "connect";
 * - the reverse geocoder: the nearest city of a small table, status "OK" within one degree of it,
 *   "NO_RESULT" farther.
 * start() points DataURL at them.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welterel.wulansdk.sdk.interfaces.DataURL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WuLanServers {

    /** The JSON arrays of events that the log server received. */
    public static final List<String> LOGS = new CopyOnWriteArrayList<String>();

    /** While set, the log server keeps what it receives but answers 503. */
    public static volatile boolean refuseLogs;

    /** What the automation endpoints received, by endpoint name (appParam, upload, tcData). */
    public static final Map<String, List<byte[]>> AUTOMATION = new ConcurrentHashMap<String, List<byte[]>>();

    /** City, province, latitude, longitude. */
    private static final Object[][] CITIES = {
            {"南宁市", "广西壮族自治区", 22.817, 108.366},
            {"柳州市", "广西壮族自治区", 24.326, 109.428},
            {"桂林市", "广西壮族自治区", 25.274, 110.290},
            {"北海市", "广西壮族自治区", 21.481, 109.120},
            {"广州市", "广东省", 23.129, 113.264},
    };

    private static HttpServer log;
    private static HttpServer verify;
    private static HttpServer other;

    public static synchronized void start() throws IOException {
        if (log != null) {
            return;
        }
        log = server(50000);
        log.createContext("/appLog/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean refuse = refuseLogs;
                LOGS.add(new String(read(exchange), "UTF-8"));
                if (refuse) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
                answer(exchange, "{\"resultCode\":\"0\",\"resultMsg\":\"success\"}");
            }
        });
        verify = server(7030);
        verify.createContext("/appverify/api/v1/appverify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = new JsonParser().parse(new String(read(exchange), "UTF-8")).getAsJsonObject();
                boolean noSha1 = !request.has("sha1Code") || request.get("sha1Code").isJsonNull()
                        || request.get("sha1Code").getAsString().isEmpty();
                JsonObject result = new JsonObject();
                result.addProperty("resultCode", noSha1 ? "10005" : "10001");
                result.addProperty("resultMsg", noSha1 ? "sha1Code is empty" : "application not registered");
                answer(exchange, result.toString());
            }
        });
        other = server(0);
        other.createContext("/AnalyzeDataView/rest/SDK/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String name = path.substring(path.lastIndexOf('/') + 1);
                AUTOMATION.putIfAbsent(name, new CopyOnWriteArrayList<byte[]>());
                AUTOMATION.get(name).add(read(exchange));
                answer(exchange, "connect");
            }
        });
        other.createContext("/geocoder", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, geocode(exchange.getRequestURI().getQuery()));
            }
        });
        String base = "http://127.0.0.1:" + other.getAddress().getPort();
        DataURL.IP = "127.0.0.1";
        DataURL.LOCATION_URL = base + "/geocoder";
        DataURL.URL_AUTOMATION_CONNECT = base + "/AnalyzeDataView/rest/SDK/appParam";
        DataURL.URL_AUTOMATION_UPLOAD_IMAGE = base + "/AnalyzeDataView/rest/SDK/upload";
        DataURL.URL_AUTOMATION_CLICKINFO = base + "/AnalyzeDataView/rest/SDK/tcData";
    }

    public static synchronized void stop() {
        if (log != null) {
            log.stop(0);
            verify.stop(0);
            other.stop(0);
            log = null;
        }
    }

    private static String geocode(String query) {
        double latitude = 0;
        double longitude = 0;
        for (String pair : query.split("&")) {
            if (pair.startsWith("location=")) {
                String[] location = pair.substring("location=".length()).split(",");
                latitude = Double.parseDouble(location[0]);
                longitude = Double.parseDouble(location[1]);
            }
        }
        Object[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Object[] city : CITIES) {
            double distance = Math.hypot(latitude - (Double) city[2], longitude - (Double) city[3]);
            if (distance < nearestDistance) {
                nearest = city;
                nearestDistance = distance;
            }
        }
        JsonObject reply = new JsonObject();
        if (nearestDistance > 1) {
            reply.addProperty("status", "NO_RESULT");
            return reply.toString();
        }
        JsonObject address = new JsonObject();
        address.addProperty("city", (String) nearest[0]);
        address.addProperty("province", (String) nearest[1]);
        JsonObject result = new JsonObject();
        result.add("addressComponent", address);
        reply.addProperty("status", "OK");
        reply.add("result", result);
        return reply.toString();
    }

    private static HttpServer server(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.start();
        return server;
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
