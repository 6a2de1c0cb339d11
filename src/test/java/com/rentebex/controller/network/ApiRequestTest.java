/*
 * Runs both request layers end to end. The Volley ApiRequest is set up with post, postJson or
 * postBytes, then setCallback and execute. com.rentebex.api2.ApiRequest is run through execute
 * with an activity, a URL and JSON text. Success cases go to the Backend at the app's URLs. Error
 * cases go to a JDK HttpServer on a free loopback port, started before each test, whose answer
 * handler records each request and replies according to its path. Replies arrive on other threads,
 * so await alternates idling the main looper and sleeping until the test's condition holds.
 */
package com.rentebex.controller.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.rentebex.R;
import com.rentebex.apilog.ApiErrorLog;
import com.rentebex.controller.ActivityLifecycleTracker;
import com.rentebex.controller.AppController;
import com.rentebex.enums.DialogType;
import com.rentebex.model.BaseResponse;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.ResponseData;
import com.rentebex.model.User;
import com.rentebex.model.ekyc.uploadktp.SubmitKtpDocumentResponse;
import com.rentebex.model.firebase.FirebaseToken;
import com.rentebex.model.inquiry.InquiryResponse;
import com.rentebex.model.sso.VerifyAccountResponse;
import com.rentebex.network.ResponseCallback;
import com.rentebex.utils.AppPreferences;
import com.rentebex.view.activity.DialogActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.rentebex.TestSupport.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's two request layers (Volley ApiRequest and the AsyncTask api2.ApiRequest over ApiClient)
 * against the backend stand-in, and against a loopback server for their own error cases.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private HttpServer server;
    private String base;
    /**
     * The handler appends here under a lock, because it runs on the server's own threads rather
     * than the test thread.
     */
    private final List<Seen> seen = new ArrayList<>();

    /**
     * One recorded request: its method, its raw query, its headers with lower-cased names and
     * first values only, and its full body.
     */
    static class Seen {
        String method;
        String query;
        Map<String, String> headers = new HashMap<>();
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every test starts with a signed-in user in preferences, so the logout cases can show
        // that it was cleared.
        AppPreferences.setUserData(new Gson().fromJson("{\"userPhone\":\"081234567890\",\"userId\":\"7\"}", User.class));
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Answers the layers' own cases by path: /status/N replies HTTP 200 with body statusCode N,
     * /http/N replies with HTTP status N; anything else is refused as unauthenticated.
     */
    private void answer(HttpExchange exchange) throws java.io.IOException {
        Seen request = new Seen();
        request.method = exchange.getRequestMethod();
        request.query = exchange.getRequestURI().getRawQuery();
        for (String name : exchange.getRequestHeaders().keySet())
            request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        request.body = readAll(exchange.getRequestBody());
        synchronized (seen) {
            seen.add(request);
        }
        String path = exchange.getRequestURI().getPath();
        int httpStatus = 200;
        String reply;
        try {
            // For example, /status/401 gets HTTP 200 with the body
            // {"success":false,"statusCode":401,"message":"status"}. substring(8) inserts
            // everything after "/status/" without any check.
            if (path.startsWith("/status/")) {
                reply = "{\"success\":false,\"statusCode\":" + path.substring(8) + ",\"message\":\"status\"}";
            } else if (path.startsWith("/http/")) {
                // /http/500 replies with HTTP 500. A non-numeric status makes parseInt throw, and
                // the catch then replies 400 with {}.
                httpStatus = Integer.parseInt(path.substring(6));
                reply = "{\"message\":\"failed\"}";
            } else {
                // The api2 test below shows that this error text makes that layer log the user
                // out.
                reply = "{\"error\":\"" + AppController.getInstance().getString(R.string.server_authentication_error) + "\"}";
            }
        } catch (Exception e) {
            httpStatus = 400;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is known up front because the whole reply is already in bytes. Closing the
        // response body ends the exchange.
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    /**
     * Up to 500 rounds of idle, check, then a 20 ms sleep, so it waits roughly 10 seconds before
     * failing. The check follows the idle so that callbacks posted from worker threads have run
     * first.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the response");
    }

    /**
     * A screen in front, as the logout and server error dialogs start from the tracked activity. The
     * tracker registers with the JVM's first application only, so the resume callback is given here.
     */
    private Activity screen() {
        // setup() takes the activity through create, start and resume before the tracker is told
        // it is resumed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLifecycleTracker.getInstance().onActivityResumed(activity);
        return activity;
    }

    /** Collects what an ApiRequest callback receives. */
    static class Result<T> implements ApiRequest.ResponseCallback<T> {
        T response;
        ErrorVo error;
        /**
         * Stays -1 until onErrorResponse is called.
         */
        int statusCode = -1;

        @Override
        public void onSuccessfulResponse(T object) {
            response = object;
        }

        @Override
        public void onErrorResponse(int statusCode, ErrorVo error) {
            this.statusCode = statusCode;
            this.error = error;
        }

        /**
         * True once a response or an error has arrived. A 401 that only logs the user out leaves
         * this false.
         */
        boolean done() {
            return response != null || error != null;
        }
    }

    @Test
    public void formAndJsonPostsReachTheBackendWithTheLoginAndParseIntoTheModels() throws Exception {
        // The Backend is started before signIn so that the login exists there.
        backend.Backend.start();
        signIn("081234567890");
        HashMap<String, String> params = new HashMap<>();
        params.put("idpel", "081234567890");
        ApiRequest form = new ApiRequest(ApiRequestTest.class);
        form.post("https://payments.example/api/users/getFirebaseToken", params);
        Result<FirebaseToken> token = new Result<>();
        form.setCallback(FirebaseToken.class, token);
        form.execute();
        await(token::done);
        assertEquals("081234567890", token.response.getFirebaseTokenData().getIdpel());
        // The token is expected to have three dot-separated parts.
        assertEquals(3, token.response.getFirebaseTokenData().getToken().split("\\.").length);

        JSONObject body = new JSONObject();
        // The number is sent without its leading 0, and the parsed reply gives 081234567890.
        body.put("phoneNumber", "81234567890");
        body.put("loginType", "default");
        ApiRequest json = new ApiRequest(ApiRequestTest.class);
        json.postJson("https://api.service.example/v1/members/verifyAccount", body);
        Result<VerifyAccountResponse> account = new Result<>();
        json.setCallback(VerifyAccountResponse.class, account);
        json.execute();
        await(account::done);
        assertTrue(account.response.isSuccess());
        assertEquals("081234567890", account.response.getData().getPhoneNumber());
        assertEquals(2001, account.response.getData().getStatus());
    }

    @Test
    public void uploadSendsTheImageAsMultipartWithItsParamsInTheQuery() throws Exception {
        backend.Backend.start();
        signIn("081234567890");
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        ApiRequest upload = new ApiRequest(ApiRequestTest.class);
        // The params go into the query beside the lang already in the URL, while the bytes go as
        // the multipart file part.
        upload.postBytes("https://billpay.example/api/ekyc/upload?lang=en", image, params);
        Result<SubmitKtpDocumentResponse> result = new Result<>();
        upload.setCallback(SubmitKtpDocumentResponse.class, result);
        upload.execute();
        await(result::done);

        // The stand-in kept the file part as the selfie (type 2, read from the query).
        assertTrue(result.response.isSuccess());
        assertTrue(result.response.getData().isVerified());
        // The image the Backend stored for this phone under type 2 is byte-for-byte what was sent.
        assertArrayEquals(image, backend.Wallet.ekycImage("081234567890", 2));
    }

    @Test
    public void bodyStatus401And403LogTheUserOutAndHttpErrorsReachTheErrorCallback() throws Exception {
        Activity activity = screen();

        // ApiErrorLog's own class as the log class keeps the failure log off its fixed host.
        ApiRequest unauthorised = new ApiRequest(ApiErrorLog.class);
        // A body status of 401 inside an HTTP 200 reply starts the logout dialog with reason
        // ForcedLogout, clears the user data and never calls the callback.
        unauthorised.post(base + "/status/401", new HashMap<String, String>());
        Result<BaseResponse> result401 = new Result<>();
        unauthorised.setCallback(BaseResponse.class, result401);
        unauthorised.execute();
        // The test waits for the started activity rather than the result, because a 401 never
        // reaches the callback.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(DialogType.LOGOUT, dialog.getSerializableExtra(DialogType.class.getSimpleName()));
        assertEquals("ForcedLogout", dialog.getStringExtra("reason"));
        assertFalse(result401.done());
        assertNull(AppPreferences.getUserData());

        // 403 logs out too, but the parsed response still goes on to the caller.
        AppPreferences.setUserData(new Gson().fromJson("{\"userPhone\":\"081234567890\",\"userId\":\"7\"}", User.class));
        ApiRequest forbidden = new ApiRequest(ApiErrorLog.class);
        forbidden.post(base + "/status/403", new HashMap<String, String>());
        Result<BaseResponse> result403 = new Result<>();
        forbidden.setCallback(BaseResponse.class, result403);
        forbidden.execute();
        await(result403::done);
        dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogType.LOGOUT, dialog.getSerializableExtra(DialogType.class.getSimpleName()));
        // A 403 carries the reason "Logout", unlike the "ForcedLogout" of a 401.
        assertEquals("Logout", dialog.getStringExtra("reason"));
        assertEquals(403, result403.response.getStatusCode());

        ApiRequest failing = new ApiRequest(ApiErrorLog.class);
        // An HTTP 500 gives the error callback a generic message and no response, and also starts
        // a SERVER_ERROR dialog.
        failing.post(base + "/http/500", new HashMap<String, String>());
        Result<BaseResponse> result500 = new Result<>();
        failing.setCallback(BaseResponse.class, result500);
        failing.execute();
        await(result500::done);
        assertNull(result500.response);
        assertEquals(AppController.getInstance().getString(R.string.error_something_wrong), result500.error.getMessage());
        dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogType.SERVER_ERROR, dialog.getSerializableExtra(DialogType.class.getSimpleName()));

        int closedPort;
        // Binding a ServerSocket to port 0 and closing it at once yields a port that refuses
        // connections. The failure then arrives with the connectivity error code.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = closed.getLocalPort();
        }
        ApiRequest unreachable = new ApiRequest(ApiErrorLog.class);
        unreachable.post("http://127.0.0.1:" + closedPort + "/x", new HashMap<String, String>());
        Result<BaseResponse> noConnection = new Result<>();
        unreachable.setCallback(BaseResponse.class, noConnection);
        unreachable.execute();
        await(noConnection::done);
        assertEquals(ErrorVo.ERROR_CODE_CUSTOM_CONNECTIVITY_ISSUE, noConnection.error.getStatusCode());
    }

    /** Collects what an api2 ResponseCallback receives. */
    static class Api2Result implements ResponseCallback<ResponseData> {
        ResponseData data;
        boolean success;
        boolean called;
        /**
         * Echoes the request code given to the constructor, so the test can tell which request
         * answered.
         */
        int requestCode;

        @Override
        public void onSuccess(ResponseData data, int requestCode) {
            record(data, requestCode, true);
        }

        @Override
        public void onFailure(ResponseData data, int requestCode) {
            record(data, requestCode, false);
        }

        private void record(ResponseData data, int requestCode, boolean success) {
            this.data = data;
            this.requestCode = requestCode;
            this.success = success;
            called = true;
        }
    }

    @Test
    public void api2PostsTheRawJsonAndHandsTheResponseToItsCallback() throws Exception {
        Activity activity = screen();

        // An inquiry for a seeded pay-TV bill, to the backend stand-in at the app's own URL.
        backend.Backend.start();
        User member = com.rentebex.TestSupport.signIn("081234567890");
        JSONObject inquiry = new JSONObject();
        inquiry.put("userId", member.getUserId());
        inquiry.put("userPhone", "401234567890");
        inquiry.put("p_id", "171");
        Api2Result created = new Api2Result();
        // Request code 11 is passed here and must come back unchanged in the callback.
        new com.rentebex.api2.ApiRequest(created, 11, 2)
                .execute(activity, "https://payments.example/api/inquiry/doInquiry", inquiry.toString(), false);
        await(() -> created.called);
        assertTrue(created.success);
        assertEquals(11, created.requestCode);
        assertEquals(200, created.data.getResponseCode());
        InquiryResponse response = new Gson().fromJson(created.data.getResponse(), InquiryResponse.class);
        // The raw response text is parsed by the test itself, and a positive inquiry id shows the
        // inquiry was created.
        assertTrue(response.getData().getInquiryId() > 0);

        Api2Result failed = new Api2Result();
        new com.rentebex.api2.ApiRequest(failed, 12, 2)
                .execute(activity, base + "/http/500", inquiry.toString(), false);
        await(() -> failed.called);
        assertFalse(failed.success);
        assertEquals(500, failed.data.getResponseCode());

        // A reply carrying the server's authentication error logs the user out instead.
        Api2Result rejected = new Api2Result();
        // /authFailed matches neither prefix, so answer replies with the authentication error
        // body.
        new com.rentebex.api2.ApiRequest(rejected, 13, 2)
                .execute(activity, base + "/authFailed", inquiry.toString(), false);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(DialogType.LOGOUT, dialog.getSerializableExtra(DialogType.class.getSimpleName()));
        // Neither callback runs, and the user data is cleared instead.
        assertFalse(rejected.called);
        assertNull(AppPreferences.getUserData());
    }
}
