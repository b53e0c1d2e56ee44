/*
 * Loads merchants and adverts from portal.txt and serves every path on a loopback port. advert.asp
 * gives comma-joined links and images. login.asp and checklg.asp give ok 1 for a listed phone, 2
 * on login.asp for a known merchant, and otherwise 0 with an error. Other paths serve the img file
 * named by the last segment, or 404.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the merchant portal (https://portal.merchant.example), which can't be had here: answers
 * advert.asp, login.asp, checklg.asp and the advert images from stubs/portal, reached as the JVM's proxy.
 */
public class PortalServer {
    private static final Path DIR = Paths.get("stubs", "portal");
    private final Map<String, List<String>> merchants = new HashMap<>();
    private final List<String> links = new ArrayList<>();
    private final List<String> images = new ArrayList<>();
    private final HttpServer server;

    public PortalServer(int port) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("portal.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("merchant")) {
                merchants.put(f[1], Arrays.asList(f).subList(2, f.length));
            } else if (f[0].equals("advert")) {
                links.add(f[1]);
                images.add(f[2]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        List<String> phones = merchants.get(query.get("shid"));
        boolean registered = phones != null && phones.contains(query.get("user"));
        String path = exchange.getRequestURI().getPath();
        String json = null;
        if (path.equals("/advert.asp")) {
            json = "{\"url\":\"" + String.join(",", links) + "\",\"img\":\"" + String.join(",", images) + "\"}";
        } else if (path.equals("/login.asp") || path.equals("/checklg.asp")) {
            int ok = registered ? 1 : phones != null && path.equals("/login.asp") ? 2 : 0;
            String err = phones == null ? "商家编号不存在" : "该手机号码未在本商家注册";
            json = ok == 1 ? "{\"ok\":\"1\"}" : "{\"ok\":\"" + ok + "\",\"err\":\"" + err + "\"}";
        }
        Path image = DIR.resolve("img").resolve(path.substring(path.lastIndexOf('/') + 1));
        byte[] body = json != null ? json.getBytes(StandardCharsets.UTF_8)
                : Files.isRegularFile(image) ? Files.readAllBytes(image) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
