/*
 * Stand-in for the energy API behind energy.api.callback.EnergyService, which can't be reached
 * here: an okhttp3 MockWebServer whose Dispatcher answers every EnergyService endpoint from the
 * state it holds per contract account (ca), seeded from energy-data.json beside this file.
 * Success answers {"data": ...}; a missing X-Api-Key or X-Client-Code header, a bad body or query
 * and an unknown ca answer a 4xx with {"errors":[{"title":..,"detail":..}]}.
 */
package energy.stub;

import energy.api.EnergyApiClient;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class EnergyServer {
    private final MockWebServer web = new MockWebServer();
    private final Map<String, JsonObject> accounts = new HashMap<>();

    /** Starts a server on this machine with a fresh copy of the seed data. */
    public static EnergyServer start() throws IOException {
        EnergyServer server = new EnergyServer();
        try (Reader in = new InputStreamReader(EnergyServer.class.getResourceAsStream("energy-data.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> account : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                server.accounts.put(account.getKey(), account.getValue().getAsJsonObject());
            }
        }
        server.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return server.answer(request);
            }
        });
        server.web.start();
        return server;
    }

    /** Base URL, ending in /energy/ like the client's own URLs. */
    public HttpUrl url() {
        return web.url("/energy/");
    }

    /**
     * Points EnergyApiClient at this server through its public fields, built as getRetrofit() builds
     * it. On a device Retrofit calls back on the main thread; on the JVM it would use OkHttp's, so
     * the main looper is named here.
     */
    public void install() {
        EnergyApiClient client = EnergyApiClient.getInstance();
        client.retrofit = new Retrofit.Builder()
                .baseUrl(url())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        client.service = null;
    }

    /** The next request received, in arrival order. */
    public RecordedRequest takeRequest() throws InterruptedException {
        return web.takeRequest();
    }

    public void shutdown() throws IOException {
        web.shutdown();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        if (isBlank(request.getHeader("X-Api-Key")) || isBlank(request.getHeader("X-Client-Code"))) {
            return error(401, "UNAUTHORIZED", "X-Api-Key and X-Client-Code headers are required");
        }
        JsonObject body = null;
        String ca = url.queryParameter("ca");
        if (!request.getMethod().equals("GET")) {
            try {
                body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            } catch (RuntimeException e) {
                return error(400, "BAD_REQUEST", "the body must be a JSON object");
            }
            ca = string(body, "ca");
        }
        if (isBlank(ca)) {
            return error(400, "BAD_REQUEST", "ca is required");
        }
        JsonObject account = accounts.get(ca);
        if (account == null) {
            return error(404, "UNKNOWN_CA", "No contract account " + ca);
        }
        String route = request.getMethod() + " " + url.encodedPath();
        switch (route) {
            case "GET /energy/billing/enquiry":
                return bill(account.getAsJsonObject("bill"), url);
            case "GET /energy/consumption-history/history":
                return history(account.getAsJsonArray("history"), String.valueOf(url.queryParameter("type")));
            case "GET /energy/messaging/message":
                return messages(account.getAsJsonArray("messages"), url.queryParameter("limit"));
            case "POST /energy/notify/send-outage":
                return sendOutage(account.getAsJsonArray("messages"), ca, string(body, "telNo"));
            case "PUT /energy/notify/cancel-send-outage":
                return cancelOutage(account.getAsJsonArray("messages"), ca);
            case "PUT /energy/register/register-ca":
                if (isBlank(string(body, "projectCode"))) {
                    return error(400, "BAD_REQUEST", "projectCode is required");
                }
                account.add("project", body);
                return data(body);
            default:
                return error(404, "NOT_FOUND", "No endpoint " + route);
        }
    }

    /** Each optional part is answered only when its require flag is "true". */
    private MockResponse bill(JsonObject bill, HttpUrl url) {
        JsonObject out = new JsonObject();
        out.add("dueDate", bill.get("dueDate"));
        out.add("amount", bill.get("amount"));
        if ("true".equals(url.queryParameter("requireQRCodeString"))) {
            List<String> lines = new ArrayList<>();
            for (JsonElement line : bill.getAsJsonArray("qrCodeLines")) {
                lines.add(line.getAsString());
            }
            out.addProperty("qrCodeString", String.join("<CR>", lines));
        }
        if ("true".equals(url.queryParameter("requireQRCodeHint"))) {
            out.add("qrCodeHint", bill.get("qrCodeHint"));
        }
        if ("true".equals(url.queryParameter("requireBarcodeHint"))) {
            out.add("barcodeHint", bill.get("barcodeHint"));
        }
        return data(out);
    }

    private MockResponse history(JsonArray history, String type) {
        if (!type.equals("amount") && !type.equals("unit") && !type.equals("all")) {
            return error(400, "BAD_REQUEST", "type must be amount, unit or all");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement element : history) {
            JsonObject row = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("month", row.get("month"));
            if (!type.equals("unit")) {
                out.add("amount", row.get("amount"));
            }
            if (!type.equals("amount")) {
                out.add("unit", row.get("unit"));
            }
            rows.add(out);
        }
        return data(rows);
    }

    /** Newest first; a limit above 0 keeps that many. */
    private MockResponse messages(JsonArray messages, String limitParam) {
        int limit;
        try {
            limit = limitParam == null ? 0 : Integer.parseInt(limitParam);
        } catch (NumberFormatException e) {
            return error(400, "BAD_REQUEST", "limit must be a number");
        }
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement message : messages) {
            sorted.add(message.getAsJsonObject());
        }
        sorted.sort(Comparator.comparing((JsonObject m) -> m.get("messageDate").getAsString()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject message : sorted.subList(0, limit > 0 ? Math.min(limit, sorted.size()) : sorted.size())) {
            out.add(message);
        }
        return data(out);
    }

    private MockResponse sendOutage(JsonArray messages, String ca, String telNo) {
        if (isBlank(telNo)) {
            return error(400, "BAD_REQUEST", "telNo is required");
        }
        JsonObject message = new JsonObject();
        message.addProperty("ca", ca);
        message.addProperty("title", "Outage reported");
        message.addProperty("detail", "Reported from " + telNo);
        message.addProperty("messageType", "NOTIOUTAGE");
        message.addProperty("messageDate", LocalDateTime.now(ZoneId.of("Asia/Bangkok"))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        message.addProperty("workStatus", 0);
        messages.add(message);
        return message("Outage report for " + ca + " received; we will call " + telNo);
    }

    private MockResponse cancelOutage(JsonArray messages, String ca) {
        boolean cancelled = false;
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("messageType").getAsString().equals("NOTIOUTAGE")
                    && message.has("workStatus") && message.get("workStatus").getAsInt() == 0) {
                message.addProperty("workStatus", 1);
                cancelled = true;
            }
        }
        if (!cancelled) {
            return error(409, "NO_OPEN_OUTAGE", "No open outage report for " + ca);
        }
        return message("Outage report for " + ca + " cancelled");
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? value.getAsString() : null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }

    private static MockResponse message(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return data(out);
    }

    private static MockResponse data(JsonElement data) {
        JsonObject out = new JsonObject();
        out.add("data", data);
        return json(200, out);
    }

    private static MockResponse error(int code, String title, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("title", title);
        error.addProperty("detail", detail);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject out = new JsonObject();
        out.add("errors", errors);
        return json(code, out);
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
