/*
 * Stand-in for the SDK's backend server (a game's server that can't be had here), for tests and
 * the example: small, in memory, loopback only, JSON over HTTP. Not the real server.
 */
package io.lorrerel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members, their tokens and their linkings (provider + user id, one member per provider user).
 * Apps older than the latest version are told to update; in maintenance, logins are refused with
 * code 411 carrying the maintenance details as JSON.
 */
public class LorreRelStubServer {
    private final HttpServer server;
    private final int latestVersion;
    private final String url;
    private final JSONObject maintenance;
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int nextId = 1;

    private static class Member {
        String password;
        final List<JSONObject> linkings = new ArrayList<>();
    }

    private static class Refusal extends Exception {
        final int status;
        final int code;

        Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /**
     * Starts on a free loopback port. A null maintenance message means no maintenance.
     */
    public LorreRelStubServer(int latestVersion, String url, String maintenanceMessage, String startedAt, String endedAt) throws IOException, JSONException {
        this.latestVersion = latestVersion;
        this.url = url;
        this.maintenance = maintenanceMessage == null ? null : new JSONObject().put("localeMessage", maintenanceMessage)
                .put("url", url).put("startedAt", startedAt).put("endedAt", endedAt);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? "" : auth.replace("Bearer ", "");
            answer = answer(exchange.getRequestURI().getPath(), body, token).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Refusal r) {
            status = r.status;
            answer = ("{\"code\":" + r.code + ",\"message\":" + JSONObject.quote(r.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            answer = ("{\"code\":400,\"message\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject answer(String path, JSONObject body, String token) throws Refusal, JSONException {
        switch (path) {
            case "/status":
                if (maintenance != null) {
                    return new JSONObject(maintenance.toString()).put("status", "maintenance").put("message", maintenance.get("localeMessage"));
                }
                if (body.optInt("version") < latestVersion) {
                    return new JSONObject().put("status", "update").put("message", "A new version is out.").put("url", url);
                }
                return new JSONObject().put("status", "ok");
            case "/log":
                System.out.println("[server log] " + body.optString("tag") + ": " + body.optString("message"));
                return new JSONObject();
            case "/guest":
                checkMaintenance();
                String guestId = body.optString("memberId");
                if (guestId.isEmpty()) {
                    guestId = newMember("guest", null);
                    members.get(guestId).password = UUID.randomUUID().toString();
                    return login(guestId).put("password", members.get(guestId).password);
                }
                Member guest = members.get(guestId);
                if (guest == null || !body.optString("password").equals(guest.password)) {
                    throw new Refusal(401, 401, "Unknown guest member or wrong password.");
                }
                return login(guestId);
            case "/social":
                checkMaintenance();
                String owner = owner(body.getString("provider"), body.getString("userId"));
                return login(owner != null ? owner : newMember(body.getString("provider"), body.getString("userId")));
        }

        String memberId = tokens.get(token);
        if (memberId == null) {
            throw new Refusal(401, 401, "Not logged in.");
        }
        Member member = members.get(memberId);
        switch (path) {
            case "/link":
                String holder = owner(body.getString("provider"), body.getString("userId"));
                if (holder != null && !holder.equals(memberId)) {
                    throw new Refusal(409, 409, "This account is already linked to another member.");
                }
                if (holder == null) {
                    member.linkings.add(linking(body.getString("provider"), body.getString("userId")));
                }
                return new JSONObject().put("linkings", new JSONArray(member.linkings));
            case "/unlink":
                if (member.linkings.size() == 1) {
                    throw new Refusal(409, 409, "A member keeps at least one linking.");
                }
                String id = new String(Base64.getDecoder().decode(body.getString("id")), StandardCharsets.UTF_8).replaceFirst("^Linking:", "");
                if (!member.linkings.removeIf(l -> l.optString("id").equals(id))) {
                    throw new Refusal(404, 404, "No such linking.");
                }
                return new JSONObject().put("linkings", new JSONArray(member.linkings));
            case "/logout":
                tokens.remove(token);
                return new JSONObject();
            case "/delete":
                members.remove(memberId);
                tokens.values().removeIf(memberId::equals);
                return new JSONObject();
            default:
                throw new Refusal(404, 404, "No such call: " + path);
        }
    }

    private void checkMaintenance() throws Refusal {
        if (maintenance != null) {
            throw new Refusal(503, 411, maintenance.toString());
        }
    }

    /**
     * The member holding this provider user, or null. A guest's linking holds its member id.
     */
    private String owner(String provider, String userId) {
        for (Map.Entry<String, Member> entry : members.entrySet()) {
            for (JSONObject l : entry.getValue().linkings) {
                if (l.optString("provider").equals(provider) && l.optString("userId").equals(userId)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    private String newMember(String provider, String userId) throws JSONException {
        String memberId = String.valueOf(nextId++);
        Member member = new Member();
        member.linkings.add(linking(provider, userId != null ? userId : memberId));
        members.put(memberId, member);
        return memberId;
    }

    private JSONObject linking(String provider, String userId) throws JSONException {
        return new JSONObject().put("id", String.valueOf(nextId++)).put("provider", provider).put("userId", userId);
    }

    private JSONObject login(String memberId) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, memberId);
        return new JSONObject().put("memberId", memberId).put("token", token).put("linkings", new JSONArray(members.get(memberId).linkings));
    }
}
