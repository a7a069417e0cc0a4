/*
 * Starts or stops Dralatec traceback tracking on a background thread, based on whether the banner
 * configuration has a non-empty dralatecTrackingAppId. The SDK is initialized only while the
 * static flag is false, and shut down only while it is true, so repeated calls with the same
 * configuration change nothing. Before initialization, consent is set to false and the SDK starts
 * without GAID collection. The ad listener it installs only logs displayed and closed ads.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.text.TextUtils;

import com.ixtenix.ads.configuration.BannerConfig;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.funnetworks.util.Util;
import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.DralatecTraceback;

/**
 * Turns Dralatec traceback tracking on or off according to the grid's dralatecTrackingAppId. Whether
 * tracking is on is kept in the static isEnabled flag.
 */
public class DralatecManager {

    private static O7AdsLogger log = O7AdsLoggerFactory.getO7AdsLogger(DralatecManager.class.getName());
    /**
     * Set to true just before initialization and back to false after shutdown. It is read and
     * written only inside the threads this class starts.
     */
    private static boolean isEnabled = false;

    /**
     * Reads the two preferences on the caller's thread, then does all SDK work on a new thread, so
     * this returns before tracking has actually changed. Example: a first call with an id
     * initializes the SDK, a second call with the same id does nothing, and a later call with an
     * empty id shuts the SDK down.
     */
    public static void initDralatecIfSetInGrid(final Activity activity, BannerConfig gridConfig) {
        // Dralatec gets test mode only when both the adsInTestMode and debugMode preferences are
        // checked.
        final boolean isTestAndDebugMode = AdsPreferenceUtil.isAdsPreferenceChecked(activity, "adsInTestMode") &&
                AdsPreferenceUtil.isAdsPreferenceChecked(activity, "debugMode");
        // Final copy so the anonymous Runnable can capture the configuration.
        final BannerConfig bannerConfig = gridConfig;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dralatecAppIdentifier = bannerConfig.ad.dralatecTrackingAppId;
                log.debug("Dralatec tracking value = " + dralatecAppIdentifier + "  testMode = " + isTestAndDebugMode);
                // TextUtils.isEmpty treats null and "" alike, so a missing id counts as a request
                // to disable.
                boolean isDralatecAppIdEmpty = TextUtils.isEmpty(dralatecAppIdentifier);
                if (!isDralatecAppIdEmpty) {
                    if (!isEnabled) {
                        log.debug("Dralatec tracking enabled.");
                        isEnabled = true;
                        // The device UDID from Util is used as the Dralatec user id.
                        String userId = Util.getUDID(activity.getApplicationContext());
                        // Consent is refused before initialize is called, so the SDK starts with
                        // consent already set to false.
                        DralatecTraceback.getInstance().setUserConsent(false);
                        // The combined test-and-debug flag is passed as the SDK's test flag.
                        DralatecTraceback.getInstance().initializeWithoutGAIDCollection(activity, dralatecAppIdentifier, userId, isTestAndDebugMode);
                        DralatecTraceback.getInstance().setAdListener(new AdListener() {
                            @Override
                            public void adDisplayed(String identifier, Advertising.AdType adType) {
                                log.debug("adDisplayed adNetwork = " + identifier + " [type = " + adType.getValue() + ", name = " + adType.name() + "]");
                            }

                            @Override
                            public void adClosed(String identifier, Advertising.AdType adType) {
                                log.debug("adClosed adNetwork = " + identifier + " [type = " + adType.getValue() + ", name = " + adType.name() + "]");
                            }
                        });
                    }
                } else if (isEnabled) {
                    log.debug("Dralatec tracking disabled.");
                    // Shutdown runs before the flag is cleared, and only if an earlier call
                    // enabled tracking.
                    DralatecTraceback.getInstance().shutdown();
                    isEnabled = false;
                }
            }
        }).start();
    }
}
