// Stand-in for a part of the Bee7 ads SDK that is not in this repository: runs a worker's work on its own thread. start()
// asks Google Play services for the advertising id (this build has none, which is reported), then fetches a new
// configuration from the backend and keeps it in the state store.
package com.cybeto.sdk.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.cybeto.sdk.common.event.TrackingEventHelper;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;

import org.json.JSONObject;

public abstract class AbstractWorker<C extends AbstractConfiguration> {

    protected static final String USER_AGENT = "Bee7 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    /** Google Play services' code for "service missing". */
    private static final int GMS_SERVICE_MISSING = 1;

    protected final String TAG = getClass().getSimpleName();
    protected Handler executor;
    protected TrackingEventHelper trackingEventHelper;
    protected String platform = Utils.getPlatform();

    private Context context;
    private String apiKey;
    private String testVendorId;
    private boolean proxyEnabled;
    private AbstractStateStore stateStore;
    private AbstractBackendCommunication backendCommunication;

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setTestVendorId(String testVendorId) {
        this.testVendorId = testVendorId;
    }

    protected Context getContext() {
        return context;
    }

    protected String getApiKey() {
        return apiKey;
    }

    /** The worker's database; the state store keeps its state there. */
    protected void setDatabase(AbstractDatabase database) {
    }

    protected void setStateStore(AbstractStateStore stateStore) {
        this.stateStore = stateStore;
    }

    protected void setBackendCommunication(AbstractBackendCommunication backendCommunication) {
        this.backendCommunication = backendCommunication;
    }

    protected void init(String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        executor = new Handler(thread.getLooper());
    }

    public void start() {
        trackingEventHelper = new TrackingEventHelper(context, backendCommunication, executor);
        executor.post(new Runnable() {
            @Override
            public void run() {
                if (getAdvertisingId() == null) {
                    reportGMSFailure(GMS_SERVICE_MISSING);
                }
                try {
                    fetchNewConfig(loadConfig());
                } catch (Exception e) {
                    Logger.debug(TAG, e, "Failed to fetch configuration");
                }
            }
        });
    }

    public String getUserAgent() {
        return USER_AGENT;
    }

    protected boolean isAdvertisingOptOut() {
        return getAdvertisingId() == null;
    }

    protected String getTestVendorId() {
        return testVendorId;
    }

    protected boolean isProxyEnabled() {
        return proxyEnabled;
    }

    /** The advertising id comes from Google Play services, which this build does not include. */
    protected String getAdvertisingId() {
        return null;
    }

    protected C loadConfig() throws Exception {
        JSONObject json = stateStore.loadConfigJson();
        return json == null ? null : createConfig(json, stateStore.loadConfigTimestamp());
    }

    /** A new configuration from the backend, kept in the state store; null when there is nothing new. */
    protected C fetchNewConfig(C oldConfiguration) throws Exception {
        JSONObject json = fetchConfig(oldConfiguration);
        if (json == null) {
            return null;
        }
        long timestamp = System.currentTimeMillis();
        C configuration = createConfig(json, timestamp);
        stateStore.saveConfig(json, timestamp);
        return configuration;
    }

    protected abstract JSONObject fetchConfig(C oldConfiguration) throws Exception;

    protected abstract C createConfig(JSONObject json, long lastResponseTs) throws Exception;

    protected void reportGMSFailure(int code) {
    }
}
