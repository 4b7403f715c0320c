/*
 * Robolectric tests of the energy API request classes against EnergyServer, a local HTTP server
 * started fresh for every test. Each request is given a Result, which records the single callback
 * the request makes and waits for it by idling the main looper, where Retrofit delivers callbacks.
 * The tests cover the requests sent, the parsed answers, the shared headers and base URLs, the
 * mapping of errors, and that a cancelled call never calls back. setUp clears the AppConfig and
 * EnergyApiClient singletons first, so the configuration and the client are rebuilt for each
 * server.
 */
package energy.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.api.ApiResponses;
import app.api.Environment;
import energy.api.callback.ArrayObjectCallback;
import energy.api.callback.JsonArrayCallback;
import energy.stub.EnergyServer;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class EnergyApiTest {
    private static final String CA = "0200012345";
    private EnergyServer server;

    /** Records the one callback a request makes; Retrofit delivers it on the main looper. */
    static class Result implements ArrayObjectCallback, JsonArrayCallback {
        /**
         * kind is null until the first callback; set then refuses a second one, so a request that
         * answers twice fails the test.
         */
        String kind;
        Object value;

        public void onObjectReceived(JSONObject object) { set("object", object); }
        /**
         * Both error paths are recorded under "errors", so error() reads the failures of either
         * interface the same way.
         */
        public void onArrayReceived(JSONArray array) { set("errors", array); }
        public void onResult(JSONArray array) { set("result", array); }
        public void onError(JSONArray array) { set("errors", array); }

        private void set(String kind, Object value) {
            assertNull("second callback " + kind, this.kind);
            this.kind = kind;
            this.value = value;
        }

        Object await(String expected) throws InterruptedException {
            // Polls for up to 5 seconds: each 2 ms sleep lets the network thread progress, and
            // idling the main looper runs any callback it has posted.
            long end = System.currentTimeMillis() + 5000;
            while (kind == null && System.currentTimeMillis() < end) {
                Thread.sleep(2);
                ShadowLooper.idleMainLooper();
            }
            // The value's text is the failure message, so a wrong kind shows what actually
            // arrived; a timeout leaves kind null and fails here.
            assertEquals(String.valueOf(value), expected, kind);
            return value;
        }
        JSONObject object() throws InterruptedException { return (JSONObject) await("object"); }
        JSONArray result() throws InterruptedException { return (JSONArray) await("result"); }
        /**
         * Errors arrive as an array, and the tests check only the title of its first object.
         */
        JSONObject error() throws Exception { return ((JSONArray) await("errors")).getJSONObject(0); }
    }

    @Before
    public void setUp() throws Exception {
        // Clearing both singletons makes the next getInstance build fresh objects, so no settings
        // from an earlier test, such as a changed environment, carry over.
        AppConfig.instance = null;
        EnergyApiClient.instance = null;
        AppConfig.getInstance().setCaAndClientCode("api-key", "client-1");
        AppConfig.getInstance().loadPackageName(RuntimeEnvironment.getApplication());
        server = EnergyServer.start();
        server.install();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void registerProjectSendsTheProjectAndHandsBackTheStoredOne() throws Exception {
        Result result = new Result();
        AppConfig.getInstance().registerProject(CA, "P-01", "โครงการ", "Project", "ที่อยู่", "Address", result);
        JSONObject project = result.object();
        assertEquals(CA, project.getString("ca"));
        assertEquals("P-01", project.getString("projectCode"));
        assertEquals("Address", project.getString("projectAddressEn"));
        // takeRequest gives recorded requests in arrival order; this test made only one.
        assertEquals("PUT", server.takeRequest().getMethod());
    }

    @Test
    public void requestQrCodesAnswersTheBill() throws Exception {
        Result result = new Result();
        new QrCodeRequest().requestQrCodes(CA, true, true, true, result);
        JSONObject bill = result.object();
        assertEquals("2024-07-15", bill.getString("dueDate"));
        assertEquals(1234.5, bill.getDouble("amount"), 0);
        assertEquals(4, bill.getString("qrCodeString").split("<CR>").length);
        assertTrue(bill.has("qrCodeHint") && bill.has("barcodeHint"));
        assertEquals("true", server.takeRequest().getRequestUrl().queryParameter("requireBarcodeHint"));
    }

    @Test
    public void fetchConsumptionMapsTheTypeAndCancelDropsTheCall() throws Exception {
        Result result = new Result();
        new ConsumptionRequest().fetchConsumption(CA, ConsumptionRequest.ConsumptionType.UNIT, result);
        JSONArray rows = result.result();
        assertEquals(5, rows.length());
        assertEquals(210, rows.getJSONObject(0).getInt("unit"));
        assertFalse(rows.getJSONObject(0).has("amount"));
        assertEquals("unit", server.takeRequest().getRequestUrl().queryParameter("type"));
        assertEquals("amount", new ConsumptionRequest().typeName(ConsumptionRequest.ConsumptionType.AMOUNT));
        assertEquals("all", new ConsumptionRequest().typeName(null));

        ConsumptionRequest request = new ConsumptionRequest();
        Result cancelled = new Result();
        request.fetchConsumption(CA, ConsumptionRequest.ConsumptionType.ALL, cancelled);
        // Cancelling right after the call is enqueued must suppress its callback, even if the
        // server has already answered.
        request.cancel();
        assertNoCallbackAfterNextRequest(cancelled);
    }

    @Test
    public void fetchMessagesAllAndLimitedAndCancel() throws Exception {
        Result all = new Result();
        new MessageRequest().fetchMessages(CA, all);
        JSONArray messages = all.result();
        assertEquals(4, messages.length());
        assertEquals("WARNING", messages.getJSONObject(0).getString("messageType"));

        Result limited = new Result();
        new MessageRequest().fetchMessagesWithLimit(CA, 2, limited);
        assertEquals(2, limited.result().length());
        // The first recorded request is the unlimited fetch. Each fetch was awaited before the
        // next, so the limited one is second.
        server.takeRequest();
        assertEquals("2", server.takeRequest().getRequestUrl().queryParameter("limit"));

        MessageRequest request = new MessageRequest();
        Result cancelled = new Result();
        request.fetchMessagesWithLimit(CA, 0, cancelled);
        request.cancel();
        assertNoCallbackAfterNextRequest(cancelled);
    }

    @Test
    public void sendOutageStoresAnOpenReportAndCancelClosesIt() throws Exception {
        Result sent = new Result();
        new OutageRequest().sendOutageNotification(CA, "0812345678", sent);
        assertTrue(sent.object().getString("message").contains("0812345678"));
        // newestMessage fetches with limit 1, so it relies on the server listing the newest
        // message first.
        JSONObject report = newestMessage();
        assertEquals("NOTIOUTAGE", report.getString("messageType"));
        // workStatus 0 marks the report as open; cancelling below sets it to 1 on the same
        // message, which is still the newest.
        assertEquals(0, report.getInt("workStatus"));
        assertTrue(report.getString("detail").contains("0812345678"));

        Result cancelled = new Result();
        new OutageRequest().cancelOutageNotification(CA, cancelled);
        assertTrue(cancelled.object().has("message"));
        assertEquals(1, newestMessage().getInt("workStatus"));
    }

    @Test
    public void headersComeFromAppConfigAndTheBaseUrlFromTheEnvironment() throws Exception {
        // The answer is never awaited; only the outgoing request is checked.
        new QrCodeRequest().requestQrCodes(CA, true, true, true, new Result());
        RecordedRequest request = server.takeRequest();
        assertEquals("api-key", request.getHeader("X-Api-Key"));
        assertEquals("client-1", request.getHeader("X-Client-Code"));
        assertEquals("android", request.getHeader("X-Sdk-Platform"));
        assertEquals("1.1.3", request.getHeader("X-Sdk-Version"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), request.getHeader("X-Android-Package"));

        EnergyApiClient client = new EnergyApiClient();
        // A fresh client under the default environment uses devUrl. getBaseUrl reads the
        // environment on each call, so setting it afterwards switches the same client to the
        // staging or production URL.
        assertEquals(client.devUrl, client.getRetrofit().baseUrl().toString());
        AppConfig.getInstance().setEnvironment(Environment.QA);
        assertEquals(client.stagingUrl, client.getBaseUrl());
        AppConfig.getInstance().setEnvironment(Environment.PRODUCTION);
        assertEquals(client.productionUrl, client.getBaseUrl());
    }

    @Test
    public void apiResponsesReportServerErrorsUnreadableBodiesAndNetworkFailures() throws Exception {
        Result unknownCa = new Result();
        new MessageRequest().fetchMessages("0000000000", unknownCa);
        assertEquals("UNKNOWN_CA", unknownCa.error().getString("title"));

        // An empty client code makes the server refuse the request.
        AppConfig.getInstance().setCaAndClientCode("api-key", "");
        Result noClientCode = new Result();
        new QrCodeRequest().requestQrCodes(CA, true, true, true, noClientCode);
        assertEquals("UNAUTHORIZED", noClientCode.error().getString("title"));

        // A 502 with an HTML body instead of JSON is fed straight to ApiResponses, and both
        // handlers must report it as CLIENT_ERROR rather than parse it.
        Response<JsonObject> html = Response.error(502, ResponseBody.create(MediaType.get("text/html"), "<html>"));
        Result unreadable = new Result();
        ApiResponses.handleArrayResponse(unreadable, html);
        assertEquals("CLIENT_ERROR", unreadable.error().getString("title"));
        Result unreadableObject = new Result();
        ApiResponses.handleObjectResponse(unreadableObject, html);
        assertEquals("CLIENT_ERROR", unreadableObject.error().getString("title"));

        // With the server down, the calls fail before any HTTP response arrives, and both callback
        // types report that as CLIENT_ERROR too.
        server.shutdown();
        Result offline = new Result();
        new ConsumptionRequest().fetchConsumption(CA, ConsumptionRequest.ConsumptionType.ALL, offline);
        assertEquals("CLIENT_ERROR", offline.error().getString("title"));
        Result offlineObject = new Result();
        new OutageRequest().sendOutageNotification(CA, "0812345678", offlineObject);
        assertEquals("CLIENT_ERROR", offlineObject.error().getString("title"));
    }

    private JSONObject newestMessage() throws Exception {
        Result result = new Result();
        new MessageRequest().fetchMessagesWithLimit(CA, 1, result);
        return result.result().getJSONObject(0);
    }

    /** A cancelled call must stay silent, while a later call on the same client still answers. */
    private void assertNoCallbackAfterNextRequest(Result cancelled) throws Exception {
        Result next = new Result();
        new QrCodeRequest().requestQrCodes(CA, false, false, false, next);
        // Waiting for a later request's answer gives the cancelled call time to answer too. The
        // extra idle then flushes anything still queued on the main looper before the check that
        // cancelled stayed silent.
        next.object();
        ShadowLooper.idleMainLooper();
        assertNull(cancelled.kind);
    }
}
