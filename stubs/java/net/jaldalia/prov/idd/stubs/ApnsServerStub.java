/*
 * Stand-in for the push (APNs) server (not part of the app): a small HTTP server on 127.0.0.1
 * doing task=register and task=inquire for the push library's HttpUtil and NotificationService.
 * It reads the parameters from the url's query or a form body, keeps the devices that register
 * and hands each one the messages it has not had yet, in the device's language, from a data file
 * in stubs/resources or from addMessage.
 */
package net.jaldalia.prov.idd.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;

public class ApnsServerStub {

    private static final String[] REQUIRED = {"task", "username", "password", "appid", "appname",
        "appversion", "deviceuid", "deviceversion", "language"};

    /** One message to send, in English and Chinese, for every account or for one. */
    static class Message {
        String pid, account, uri;
        Map<String, String> title = new HashMap<>(), text = new HashMap<>();
    }

    /** A registered device and the messages it has had. */
    static class Device {
        String password, language;
        Set<String> delivered = new HashSet<>();
    }

    private final HttpServer server;
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Device> devices = new HashMap<>();
    /** While true the server drops every connection unanswered, as a server that is down. */
    public volatile boolean down;
    /** Every query received, newest last. */
    public final List<Map<String, String>> requests = new ArrayList<>();
    /** Every request's uri, newest last. */
    public final List<String> uris = new ArrayList<>();

    /** Starts the server with the messages of dataResource, or none when it is null. */
    public ApnsServerStub(String dataResource) throws Exception {
        if (dataResource != null) {
            for (Element element : new SAXReader().read(ApnsServerStub.class.getResourceAsStream(dataResource))
                    .getRootElement().elements("message")) {
                Message message = new Message();
                message.pid = element.attributeValue("pid");
                message.account = element.attributeValue("account");
                message.uri = element.attributeValue("uri", "");
                for (Element title : element.elements("title")) {
                    message.title.put(title.attributeValue("lang"), title.getText());
                }
                for (Element text : element.elements("text")) {
                    message.text.put(text.attributeValue("lang"), text.getText());
                }
                messages.add(message);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address HttpUtil reads from the system property apns.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/androidapns/apns.do";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addMessage(String pid, String account, String title, String text, String uri) {
        Message message = new Message();
        message.pid = pid;
        message.account = account;
        message.uri = uri;
        message.title.put("en", title);
        message.text.put("en", text);
        messages.add(message);
    }

    public synchronized boolean isRegistered(String username) {
        return devices.containsKey(username);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        Map<String, String> query = new HashMap<>();
        // the parameters of the url's query and of a form body, as a servlet reads them
        String raw = exchange.getRequestURI().getRawQuery() + "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            uris.add(exchange.getRequestURI().toString());
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body;
        try {
            body = answer(query).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            body = "{\"result\":\"fail\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(Map<String, String> query) throws JSONException {
        requests.add(query);
        JSONObject json = new JSONObject();
        for (String name : REQUIRED) {
            if (!query.containsKey(name) || query.get(name).isEmpty()) {
                return json.put("result", "paramError");
            }
        }
        String username = query.get("username");
        Device device = devices.get(username);
        if ("register".equals(query.get("task"))) {
            if (device == null) {
                device = new Device();
                devices.put(username, device);
            }
            device.password = query.get("password");
            device.language = query.get("language");
            return json.put("result", "success");
        }
        if (!"inquire".equals(query.get("task")) || device == null || !device.password.equals(query.get("password"))) {
            return json.put("result", "fail");
        }
        for (Message message : messages) {
            boolean forDevice = message.account == null || message.account.equals(query.get("account"));
            if (forDevice && device.delivered.add(message.pid)) {
                String language = message.title.containsKey(device.language) ? device.language : "en";
                return json.put("pid", message.pid).put("title", message.title.get(language))
                        .put("message", message.text.get(language)).put("uri", message.uri);
            }
        }
        return json.put("result", "noMessage");
    }
}
