/*
 * Each call copies the session JSON, adds the event name and data, stores the result as a record
 * in TracebackQueue, and schedules an upload pass on a single background thread. A pass reads up
 * to 50 records and posts them one at a time. Each record that gets a 2xx response is removed, and
 * the pass stops at the first record that does not, so that record and the ones after it stay
 * queued for the next pass. Because the executor has one thread, passes never overlap within one
 * sender.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's sink towards its server: log lines, errors and ad events become records in the persistent queue, and
 * the queue is uploaded, a batch at a time, with JsonHttpClient.
 */
public final class EventSender {

    private static final String TAG = "EventSender";
    private static final int BATCH = 50;

    private final TracebackQueue queue;
    private final String uploadUrl;
    private final JSONObject session;
    /**
     * A single thread, so upload passes run one after another in submission order.
     */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();

    EventSender(TracebackQueue queue, String uploadUrl, JSONObject session) {
        this.queue = queue;
        this.uploadUrl = uploadUrl;
        this.session = session;
    }

    final void send(String tag, String msg, String lineInfo, String stackTrace, JSONObject rawDict, boolean hideMsg) {
        JSONObject data = new JSONObject();
        try {
            // putOpt skips a null rawDict, so the raw key appears only when one is given.
            data.put("tag", tag).put("line", lineInfo).put("stack", stackTrace).putOpt("raw", rawDict);
            // When hideMsg is set, the message text is left out of the record; only tag, line,
            // stack and raw are kept.
            if (!hideMsg) {
                data.put("message", msg);
            }
        } catch (JSONException e) {
            // A JSONException drops the error without logging it and without scheduling an upload.
            return;
        }
        enqueue("error", data);
    }

    final void sendMessage(String tag, String msg, String lineInfo, String stackTrace) {
        send(tag, msg, lineInfo, stackTrace, null, false);
    }

    final void sendEvent(String eventName, JSONObject parameters) {
        enqueue(eventName, parameters);
    }

    private void enqueue(String name, JSONObject data) {
        try {
            // Copying leaves the shared session object untouched. Every event carries the session
            // fields plus name and data, and a session key called name or data is overwritten.
            JSONObject event = JsonUtils.copy(session).put("name", name).put("data", data);
            queue.add(new JsonRecord(TracebackQueue.wrap(event), true));
        } catch (JSONException e) {
            LogUtils.LogError(TAG, "event not queued: " + name, e);
            // Nothing is scheduled when queuing fails.
            return;
        }
        // Every queued event schedules its own pass; events queued in quick succession give
        // several passes, and the later passes find fewer records or none.
        uploader.execute(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    /** Sends the queued records; each one the server accepts leaves the queue. */
    private void upload() {
        Queue<JsonRecord> batch = queue.loadEntries(BATCH);
        if (batch == null) {
            return;
        }
        for (JsonRecord record : batch) {
            HttpResponse response = JsonHttpClient.sendJson(record.getJson(), uploadUrl);
            // Integer division keeps the hundreds digit: 204 / 100 = 2 counts as accepted, while
            // 304 or 500 stop the pass. A null response stops it too, leaving this record and the
            // later ones queued.
            if (response == null || response.getStatusCode() / 100 != 2) {
                return;
            }
            queue.remove(record);
        }
    }
}
