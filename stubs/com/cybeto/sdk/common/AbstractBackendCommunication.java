// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the worker's link to its backend. Requests carry the
// common parameters; a backend that cannot be reached makes later requests go to the fallback URL.
package com.cybeto.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cybeto.sdk.common.communication.Bee7HttpClient;
import com.cybeto.sdk.common.communication.Bee7HttpClientException;
import com.cybeto.sdk.common.event.TrackingEvent;
import com.cybeto.sdk.common.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBackendCommunication {

    /** The service number of the fallback backend in the backend URL setting. */
    private static final int FALLBACK_SERVICE = 2;

    protected final String TAG = getClass().getSimpleName();

    private String restUrl;
    private final String fallbackUrl;
    private final String apiKey;
    private final String userAgent;
    private final boolean optedOut;
    private final SharedPreferences prefs;
    private String testVendorId;
    private String platform = Utils.getPlatform();
    private boolean proxyEnabled;
    private String eventBaseUrl;

    protected AbstractBackendCommunication(String restUrl, String prodFallbackUrl, String devFallbackUrl, String apiKey,
                                           String userAgent, Context context, boolean optedOut) {
        this.restUrl = restUrl;
        this.fallbackUrl = Utils.getBackendUrl(context, devFallbackUrl, prodFallbackUrl, FALLBACK_SERVICE);
        this.apiKey = apiKey;
        this.userAgent = userAgent;
        this.optedOut = optedOut;
        this.prefs = context.getSharedPreferences("bee7backend_" + apiKey, Context.MODE_PRIVATE);
    }

    public synchronized String getRestUrl() {
        return restUrl;
    }

    /**
     * Appends apiKey, platform, opt-out and, when asked for and known, the advertising id. Returns whether this
     * request is the first to carry the advertising id.
     */
    protected boolean addCommonParams(StringBuilder url, String adId, boolean withAdId) throws IOException {
        url.append("apiKey=").append(URLEncoder.encode(apiKey, "UTF-8"))
                .append("&platform=").append(platform)
                .append("&optedOut=").append(optedOut);
        if (!withAdId || adId == null) {
            return false;
        }
        url.append("&adId=").append(URLEncoder.encode(adId, "UTF-8"));
        return !prefs.getBoolean("transitionedToADID", false);
    }

    protected void setTransitionedToADID(boolean transitioned) {
        prefs.edit().putBoolean("transitionedToADID", transitioned).apply();
    }

    public boolean isTestModeEnabled() {
        return !TextUtils.isEmpty(testVendorId);
    }

    public String getTestVendorId() {
        return testVendorId;
    }

    public void setTestVendorId(String testVendorId) {
        this.testVendorId = testVendorId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public void setEventBaseUrl(String eventBaseUrl) {
        this.eventBaseUrl = eventBaseUrl;
    }

    protected String getUserAgent() {
        return userAgent;
    }

    /**
     * The response, or null for 304 (nothing new). An error status throws Bee7HttpClientException; an unreachable
     * backend throws ServerNetworkingException and switches later requests to the fallback URL.
     */
    protected Bee7HttpClient.HttpResponse execute(Bee7HttpClient.HttpRequest request) throws IOException {
        Bee7HttpClient.HttpResponse response;
        try {
            response = Bee7HttpClient.execute(request, proxyEnabled);
        } catch (IOException e) {
            synchronized (this) {
                restUrl = fallbackUrl;
            }
            throw new ServerNetworkingException(e);
        }
        if (response.getStatusCode() >= 400) {
            throw new Bee7HttpClientException(response.getStatusCode());
        }
        return response.getStatusCode() == 304 ? null : response;
    }

    protected JSONObject getJsonBody(Bee7HttpClient.HttpResponse response) throws IOException, JSONException {
        return new JSONObject(response.getBody());
    }

    /** Posts the events as one JSON batch to the events URL (the backend itself when none was given). */
    public void sendTrackingEvents(List<TrackingEvent> events, String adId, String appType, boolean retry,
                                   String storeId) throws IOException, JSONException {
        JSONArray batch = new JSONArray();
        for (TrackingEvent event : events) {
            batch.put(event.toJson());
        }
        JSONObject body = new JSONObject().put("appType", appType).putOpt("adId", adId).putOpt("storeId", storeId)
                .put("events", batch);
        StringBuilder url = new StringBuilder(eventBaseUrl != null ? eventBaseUrl : getRestUrl()).append("/rest/events/?");
        addCommonParams(url, adId, false);
        try {
            execute(new Bee7HttpClient.HttpRequest(url.toString(), Bee7HttpClient.HttpMethod.POST, userAgent)
                    .setBody(body.toString()));
        } catch (ServerNetworkingException e) {
            if (retry || eventBaseUrl != null) {
                throw e;
            }
            sendTrackingEvents(events, adId, appType, true, storeId);
        }
    }
}
