// Stand-in for the vendor's server (api.radar.vendor.example), which can't be had here: a small
// working HTTP server on loopback, reached through the http.proxyHost/http.proxyPort settings.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the firmware files of a folder (GetFirmWareList, then GET /firmware/NAME) and keeps a
 * registry of devices by Bluetooth MAC (SetDeviceInfo, UpdateDeviceInfoForHotel,
 * UpdateDeviceInfoForce). A device bound to one machine can move to another only by the forced
 * update, with the server's authorisation code.
 */
public class VendorServer {

    public static final String HOST = "http://api.radar.vendor.example";
    public static final int ERR_BOUND_ELSEWHERE = 10012;
    public static final int ERR_BAD_AUTH_CODE = 10020;
    public static final int ERR_BAD_REQUEST = 10030;

    private final HttpServer server;
    private final File firmwareDir;
    private final String authCode;
    /** Bluetooth MAC → the device's stored fields. */
    public final Map<String, JSONObject> devices = new HashMap<>();

    public VendorServer(File firmwareDir, String authCode) throws IOException {
        this.firmwareDir = firmwareDir;
        this.authCode = authCode;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/DeviceData/", this::deviceData);
        server.createContext("/firmware/", this::firmware);
        server.start();
    }

    /** Sends the JVM's plain HTTP requests to this server, so the app keeps its URLs. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void deviceData(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/DeviceData/".length());
        JSONObject answer;
        try {
            if (action.equals("GetFirmWareList")) {
                answer = firmwareList();
            } else {
                answer = device(action, dataJson(exchange));
            }
        } catch (JSONException e) {
            answer = answer(ERR_BAD_REQUEST, "unreadable dataJson");
        }
        if (answer == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject firmwareList() throws JSONException {
        File[] files = firmwareDir.listFiles(File::isFile);
        if (files == null) {
            return answer(1, "no firmware folder").put("list", new JSONArray());
        }
        Arrays.sort(files);
        JSONArray list = new JSONArray();
        for (File f : files) {
            list.put(new JSONObject().put("filename", f.getName()).put("filedesc", f.length() + " bytes"));
        }
        return answer(0, "ok").put("url", HOST + "/firmware/").put("list", list);
    }

    private synchronized JSONObject device(String action, JSONObject data) throws JSONException {
        String mac = data.getString("bluetooth_mac");
        JSONObject known = devices.get(mac);
        switch (action) {
            case "SetDeviceInfo":
                devices.put(mac, data);
                return answer(0, "device " + mac + " stored");
            case "UpdateDeviceInfoForHotel":
                if (known != null && known.has("machine_id") && !known.getString("machine_id").equals(data.getString("machine_id"))) {
                    return answer(ERR_BOUND_ELSEWHERE, "device " + mac + " is bound to machine " + known.getString("machine_id"));
                }
                devices.put(mac, data);
                return answer(0, "device " + mac + " bound to machine " + data.getString("machine_id"));
            case "UpdateDeviceInfoForce":
                if (!authCode.equals(data.optString("auth_code"))) {
                    return answer(ERR_BAD_AUTH_CODE, "wrong authorisation code");
                }
                devices.put(mac, data);
                return answer(0, "device " + mac + " moved to machine " + data.getString("machine_id"));
            default:
                return null;
        }
    }

    private static JSONObject answer(int errCode, String msg) {
        return new JSONObject(Map.of("err_code", errCode, "msg", msg));
    }

    /** The dataJson form field of the body, else of the query. */
    private static JSONObject dataJson(HttpExchange exchange) throws IOException, JSONException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String form : new String[]{body, query == null ? "" : query}) {
            for (String pair : form.split("&")) {
                if (pair.startsWith("dataJson=")) {
                    return new JSONObject(URLDecoder.decode(pair.substring(9), "UTF-8"));
                }
            }
        }
        throw new JSONException("no dataJson");
    }

    private void firmware(HttpExchange exchange) throws IOException {
        File file = new File(firmwareDir, exchange.getRequestURI().getPath().substring("/firmware/".length()));
        if (!file.isFile() || !file.getParentFile().equals(firmwareDir)) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
