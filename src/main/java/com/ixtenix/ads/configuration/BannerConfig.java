/*
 * Loads the bundled grid by reading the asset whole as UTF-8 JSON. The base class then parses the
 * per-type adapter lists, and this constructor adds the one global setting found under "ad".
 */
package com.ixtenix.ads.configuration;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** The grid as the server sends it; the shipped one is the asset grid.json. */
public class BannerConfig extends BaseConfig {

    public static final String ASSET = "grid.json";

    /** Settings that are not per adapter. */
    public static class Ad {
        public String dralatecTrackingAppId;
    }

    public final Ad ad = new Ad();

    public BannerConfig(JSONObject grid) throws JSONException {
        super(grid);
        JSONObject adSettings = grid.optJSONObject("ad");
        // A missing "ad" object or a missing key leaves the id null instead of throwing, so
        // readers of dralatecTrackingAppId must allow null.
        ad.dralatecTrackingAppId = adSettings == null ? null : adSettings.optString("dralatecTrackingAppId", null);
    }

    public static BannerConfig load(Context context) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(ASSET)) {
            return new BannerConfig(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }
}
