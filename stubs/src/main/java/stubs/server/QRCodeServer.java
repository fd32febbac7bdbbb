/*
 * Stand-in for the maker's QR-code login server (the DobbyAcctMap QR calls and the aiwx QR pages), not
 * rebuilt: a small HTTP server on loopback that keeps each code's state, by product id, device serial
 * number and kind ("binding" or "dev_relationship"). Point the project at it with the system property
 * tvs.qrcode.server set to url().
 *   POST /qrcode/wup       a UniPacket: getQRCodeStateAndAcctInfo gives the code's state (a new code starts
 *                          not scanned, 1) and the account that scanned it; setQRCodeState sets the state
 *                          (1 to 4). retCode -1 for a request without product id or serial number, or with
 *                          an unknown state.
 *   GET /qrcode/loginQR?productId=..&dsn=..   a phone scans a binding code: the code becomes scanned (2);
 *   GET /qrcode/friendQR?productId=..&dsn=..&acctType=..&acctAppId=..&acctId=..   a phone scans a family
 *                          code: also records the scanning account. 404 for a code never asked for.
 */
package stubs.server;

import SmartService.GetQRCodeStateAndAcctInfoReq;
import SmartService.GetQRCodeStateAndAcctInfoResp;
import SmartService.SetQRCodeStateReq;
import SmartService.SetQRCodeStateResp;

import com.qq.jce.wup.UniPacket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class QRCodeServer {

    /** One code: its state and the account that scanned it. */
    private static final class Code {
        volatile int state = 1;
        volatile Map<String, String> scanner;
    }

    private final Map<String, Code> codes = new ConcurrentHashMap<String, Code>();
    private final HttpServer server;

    public QRCodeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/qrcode/wup", this::wup);
        server.createContext("/qrcode/loginQR", exchange -> scan(exchange, "binding"));
        server.createContext("/qrcode/friendQR", exchange -> scan(exchange, "dev_relationship"));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String key(String productId, String dsn, String kind) {
        return productId + "|" + dsn + "|" + kind;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private void wup(HttpExchange exchange) throws IOException {
        UniPacket in = new UniPacket();
        try {
            in.decode(read(exchange.getRequestBody()));
        } catch (RuntimeException e) {
            answer(exchange, 400, "bad packet".getBytes(StandardCharsets.UTF_8));
            return;
        }
        UniPacket out = new UniPacket();
        out.setServantName(in.getServantName());
        out.setFuncName(in.getFuncName());
        Object request = in.get("request");
        if (request instanceof GetQRCodeStateAndAcctInfoReq) {
            out.put("response", get((GetQRCodeStateAndAcctInfoReq) request));
        } else if (request instanceof SetQRCodeStateReq) {
            out.put("response", set((SetQRCodeStateReq) request));
        } else {
            answer(exchange, 404, ("unknown call " + in.getFuncName()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer(exchange, 200, out.encode());
    }

    private GetQRCodeStateAndAcctInfoResp get(GetQRCodeStateAndAcctInfoReq request) {
        GetQRCodeStateAndAcctInfoResp response = new GetQRCodeStateAndAcctInfoResp();
        if (empty(request.strProductID) || empty(request.strDSN)) {
            response.retCode = -1;
            response.errMsg = "no product id or dsn";
            return response;
        }
        Code code = codes.computeIfAbsent(key(request.strProductID, request.strDSN, request.strBusName), k -> new Code());
        response.eQRCodeState = code.state;
        response.strBusName = request.strBusName;
        response.strProductId = request.strProductID;
        response.strDSN = request.strDSN;
        Map<String, String> scanner = code.scanner;
        if (scanner != null) {
            String openId = scanner.get("acctId");
            response.strAcctType = scanner.get("acctType");
            response.strAppId = scanner.get("acctAppId");
            response.strOpenID = openId;
            response.strTVSId = AccountServer.derive("tvs", response.strAcctType, openId);
            response.strClientID = AccountServer.derive("client", openId, request.strProductID, request.strDSN);
            response.strNickName = "user-" + openId.substring(0, Math.min(6, openId.length()));
        }
        return response;
    }

    private SetQRCodeStateResp set(SetQRCodeStateReq request) {
        SetQRCodeStateResp response = new SetQRCodeStateResp();
        if (empty(request.strProductID) || empty(request.strDSN) || request.eQRCodeState < 1 || request.eQRCodeState > 4) {
            response.retCode = -1;
            response.errMsg = "bad request";
            return response;
        }
        codes.computeIfAbsent(key(request.strProductID, request.strDSN, request.strBusName), k -> new Code()).state =
                request.eQRCodeState;
        return response;
    }

    private void scan(HttpExchange exchange, String kind) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Code code = codes.get(key(query.get("productId"), query.get("dsn"), kind));
        if (code == null) {
            answer(exchange, 404, "no such code".getBytes(StandardCharsets.UTF_8));
            return;
        }
        code.state = 2;
        if (!empty(query.get("acctId"))) {
            code.scanner = query;
        }
        String body = "{\"ret\":0,\"state\":2,\"productId\":\"" + query.get("productId") + "\",\"dsn\":\"" + query.get("dsn")
                + "\",\"pp\":\"" + query.get("pp") + "\"}";
        answer(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
