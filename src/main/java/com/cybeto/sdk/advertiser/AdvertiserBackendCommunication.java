/*
 * Sends the advertiser configuration request to the backend and returns the parsed JSON body. The
 * base class supplies URLs, common query parameters, request execution and body parsing. This
 * class adds the query string, maps HTTP 404 to RejectedException, and retries once on a
 * networking failure.
 */
package com.cybeto.sdk.advertiser;

import android.content.Context;
import android.text.TextUtils;

import com.cybeto.sdk.common.AbstractBackendCommunication;
import com.cybeto.sdk.common.ServerNetworkingException;
import com.cybeto.sdk.common.communication.Bee7HttpClient;
import com.cybeto.sdk.common.communication.Bee7HttpClientException;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class AdvertiserBackendCommunication extends AbstractBackendCommunication {

    /**
     * Signals that the backend answered 404 for this device, so callers can tell a refusal apart
     * from other errors.
     */
    public static class RejectedException extends Exception {}

    private final static String REST_PROD_URL = "https://prod.service.example";
    private final static String REST_DEV_URL = "https://dev.service.example";

    private static final String REST_PROD_FALLBACK_URL = "https://prod-fallback.service.example";
    private static final String REST_DEV_FALLBACK_URL = "https://dev-fallback.service.example";

    public AdvertiserBackendCommunication(Context context, String apiKey, String userAgent, boolean optedOut) {
        // The primary URL is chosen between the dev and prod addresses by Utils.getBackendUrl;
        // both fallback addresses go to the base class.
        super(Utils.getBackendUrl(context, REST_DEV_URL, REST_PROD_URL, 1), REST_PROD_FALLBACK_URL, REST_DEV_FALLBACK_URL, apiKey, userAgent, context, optedOut);
    }

    /**
     * Callers pass retry=false; the method then calls itself at most once with retry=true, so a
     * request is tried no more than twice.
     */
    public JSONObject fetchConfig(String adId, long lastResponseTs, boolean retry, String storeId) throws IOException, RejectedException, JSONException {
        StringBuilder path = new StringBuilder(getRestUrl());
        path.append("/rest/advertiser/v1/devices/?");

        // The returned flag says this request switched to the advertising id; it is recorded only
        // after a 2xx response, so a failed call leaves the transition pending.
        boolean transitionedToADID = super.addCommonParams(path, adId, true);

        // Carries the timestamp of the configuration the caller already holds; 0 when there is
        // none.
        path.append("&lastResponseTs=").append(lastResponseTs);

        if (isTestModeEnabled()) {
            path.append("&testVendorId="+super.getTestVendorId());
        }

        if (storeId != null && !TextUtils.isEmpty(storeId)) {
            // Encoded as UTF-8 because the store id is put into the query string as-is otherwise.
            path.append("&storeId=").append(URLEncoder.encode(storeId, "UTF-8"));
        }

        String url = path.toString();
        Bee7HttpClient.HttpRequest httpRequest = new Bee7HttpClient.HttpRequest(url, Bee7HttpClient.HttpMethod.POST, getUserAgent());
        Logger.debug(TAG, "Fetching configuration from {0}...", url);
        Bee7HttpClient.HttpResponse response;
        try {
            response = execute(httpRequest);
            // A null response returns null directly, skipping parsing and the transition update.
            if (response == null) return null;
            int statusCode = response.getStatusCode();
            if (statusCode >= 200 && statusCode < 300 && transitionedToADID) {
                super.setTransitionedToADID(true);
            }
        } catch (Bee7HttpClientException e) {
            // Only 404 becomes RejectedException; any other HTTP failure is rethrown unchanged.
            if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new RejectedException();
            } else {
                throw e;
            }
        } catch (ServerNetworkingException e) {
            // A second networking failure is reported as a plain IOException, so the caller sees
            // one failure after both attempts.
            if (retry) {
                throw new IOException();
            } else {
                Logger.debug(TAG, "Https exception, retrying with fallback url");
                return fetchConfig(adId, lastResponseTs, true, storeId);
            }
        }

        Logger.debug(TAG, "Fetched configuration. Response: {0}", response);
        JSONObject jsonObject = getJsonBody(response);
        // Adds the library version to the returned JSON, so every successful result carries the
        // key.
        jsonObject.put("bee7LibVersion", "5.0.3");
        return jsonObject;
    }
}
