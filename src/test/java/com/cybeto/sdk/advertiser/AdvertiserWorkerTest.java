/*
 * Runs a real AdvertiserWorker against an HTTP server on a free local port, recording each request
 * as its URI plus body. Requests under the devices path get the configurable configuration body
 * and status, all others an empty JSON object with 200. Each test starts a worker, posts tasks and
 * polls a Feedback recorder while advancing Robolectric's clock, then checks the lifecycle calls,
 * the results, the requests sent and the activities started.
 */
package com.cybeto.sdk.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.util.Pair;

import com.cybeto.sdk.common.task.TaskFeedback;
import com.cybeto.sdk.common.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Drives the advertiser worker as the SDK's facade would, against a stand-in backend on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiserWorkerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written on the server's handler thread and read by the test thread, hence synchronized;
     * received also locks it while iterating.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    /**
     * Volatile because tests change these before starting a worker and the handler thread reads
     * them.
     */
    private volatile int configStatus = 200;
    private volatile String config = "{\"eventsEnabled\":true,\"activeEventGroups\":[\"ADVERTISER\"],\"eventsBatchSize\":1}";

    /**
     * Records the names of onStart, onError, onCancel and onFinish in call order and keeps the
     * finish result; onResults is ignored.
     */
    static class Feedback<T> implements TaskFeedback<T> {
        final List<String> calls = new ArrayList<>();
        T result;

        public void onStart() { calls.add("start"); }
        public void onError(Exception e) { calls.add("error"); }
        public void onCancel() { calls.add("cancel"); }
        public void onResults(T result) { }
        public void onFinish(T result) { calls.add("finish"); this.result = result; }
    }

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI() + " " + body);
            boolean isConfig = exchange.getRequestURI().getPath().startsWith("/rest/advertiser/v1/devices");
            byte[] reply = (isConfig ? config : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(isConfig ? configStatus : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        setBackend(1, "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    private void setBackend(int service, String url) {
        // commit writes synchronously, so the worker sees the URL as soon as it is created.
        app.getSharedPreferences(Utils.BACKEND_PREFS, 0).edit().putString("url." + service, url).commit();
    }

    /**
     * Sets context and API key before init and start, so both are in place when start fetches the
     * configuration.
     */
    private AdvertiserWorker startWorker() {
        AdvertiserWorker worker = new AdvertiserWorker();
        worker.setContext(app);
        worker.setApiKey("key");
        worker.init();
        worker.start();
        return worker;
    }

    /**
     * Polls up to 200 rounds, each advancing the fake clock 100 ms, running due main-looper tasks
     * and sleeping 10 ms for the worker's threads, so at most 20 s of fake time and about 2 s of
     * real time; it returns quietly on timeout and leaves the failure to the assertions.
     */
    private void waitFor(Feedback<?> feedback, String last) throws Exception {
        for (int i = 0; i < 200 && !feedback.calls.contains(last); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Feedback<Pair<RewardedSession, AdvertiserConfiguration>> loadState(AdvertiserWorker worker) throws Exception {
        Feedback<Pair<RewardedSession, AdvertiserConfiguration>> feedback = new Feedback<>();
        worker.postLoadState(feedback);
        waitFor(feedback, "finish");
        return feedback;
    }

    private boolean received(String text) {
        synchronized (requests) {
            for (String request : requests) {
                if (request.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startFetchesTheConfigurationAndLoadStateReturnsItWithTheSession() throws Exception {
        AdvertiserWorker worker = startWorker();
        Feedback<Pair<RewardedSession, AdvertiserConfiguration>> first = loadState(worker);

        assertEquals(Arrays.asList("start", "finish"), first.calls);
        // No session was saved yet, so the pair's first element is null while the second holds the
        // served configuration.
        assertNull(first.result.first);
        assertTrue(first.result.second.isEventsEnabled());
        assertTrue(received("/rest/advertiser/v1/devices/?apiKey=key&platform=android&optedOut=true&lastResponseTs=0"));
        assertTrue(received("CLIENT_GMS_FAILED"));

        worker.postSaveSession(new RewardedSession("publisher.app", 30));
        worker.postRewardEarnEvent(new com.cybeto.sdk.common.Reward(30, "publisher.app", 0), 7);
        Feedback<Pair<RewardedSession, AdvertiserConfiguration>> second = loadState(worker);
        assertEquals("publisher.app", second.result.first.publisherAppId);
        // The reward event is sent in the background, so this polls for it for up to about 2 s.
        for (int i = 0; i < 200 && !received("ADVERTISER_REWARD_EARN"); i++) {
            Thread.sleep(10);
        }
        assertTrue(received("ADVERTISER_REWARD_EARN"));
    }

    @Test
    public void aRejectedAppCancelsAndOtherErrorsLeaveNoConfiguration() throws Exception {
        // A 500 reply still finishes the load, with a null result rather than an error.
        configStatus = 500;
        AdvertiserWorker failing = startWorker();
        Feedback<Pair<RewardedSession, AdvertiserConfiguration>> none = loadState(failing);
        assertEquals(Arrays.asList("start", "finish"), none.calls);
        assertNull(none.result);

        // A 404 reply instead cancels the load and marks the worker rejected.
        configStatus = 404;
        AdvertiserWorker rejected = startWorker();
        Feedback<Pair<RewardedSession, AdvertiserConfiguration>> cancelled = new Feedback<>();
        rejected.postLoadState(cancelled);
        waitFor(cancelled, "cancel");
        assertEquals(Arrays.asList("start", "cancel"), cancelled.calls);
        assertTrue(rejected.isRejected());
    }

    @Test
    public void anUnreachableBackendIsRetriedOnceOnTheFallback() throws Exception {
        // Binding port 0 and closing the socket yields a port nothing listens on, so service 1
        // fails to connect and only the fallback at service 2 reaches the server.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setBackend(1, "http://localhost:" + closedPort);
        setBackend(2, "http://localhost:" + server.getAddress().getPort());

        Feedback<Pair<RewardedSession, AdvertiserConfiguration>> loaded = loadState(startWorker());
        assertTrue(loaded.result.second.isEventsEnabled());
    }

    @Test
    public void claimingARewardOpensThePublisherAppWithTheClaim() throws Exception {
        AdvertiserWorker worker = startWorker();
        Feedback<Void> feedback = new Feedback<>();
        worker.postClaimReward(25, "publisher.app", "bee7pub://claim", feedback);
        waitFor(feedback, "finish");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("publisher.app", intent.getPackage());
        Uri uri = intent.getData();
        // The opened URI is the claim URL followed by a query whose bee7claimdata parameter is
        // URL-safe Base64 of a JSON claim.
        assertEquals("bee7pub://claim", uri.toString().substring(0, uri.toString().indexOf('?')));
        JSONObject claim = new JSONObject(new String(Base64.decode(uri.getQueryParameter("bee7claimdata"), Base64.URL_SAFE)));
        assertEquals(app.getPackageName(), claim.getString("advertiserAppId"));
        assertEquals(25, claim.getInt("bee7Points"));
    }
}
