/*
 * Starts the in-app web view activity and checks three things: it loads the bundled EULA asset,
 * the asset holds the licence heading, and the view next to the web view closes the activity.
 */
package com.ixtenix.talkingtomfunfair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class InternalWebviewActivityTest {

    @Test
    public void showsTheEulaAndItsButtonClosesIt() throws Exception {
        InternalWebviewActivity activity = Robolectric.buildActivity(InternalWebviewActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.myWebView);

        assertEquals("file:///android_asset/eula.htm", shadowOf(webView).getLastLoadedUrl());
        try (InputStream eula = activity.getAssets().open("eula.htm")) {
            assertTrue(new String(eula.readAllBytes(), "UTF-8").contains("License Agreement"));
        }
        ((ViewGroup) webView.getParent()).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
