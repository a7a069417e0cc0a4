/*
 * Drives the activity through the public methods the game calls and checks two outputs: messages
 * sent to the game, collected by UnityPlayer, and analytics events collected by AnalyticsServer.
 * Both collections keep growing across tests. Each test instance therefore remembers their sizes,
 * and sent() and received() return only what arrived since the previous call. start() first clears
 * the listeners and offer state left by earlier activities, and asynchronous steps are followed by
 * idle() so main-looper callbacks land before assertions. Static switches such as the no-fill
 * flags and AppConfig.DEVEL are restored after use.
 */
package com.ixtenix.talkingtomfunfair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cybeto.sdk.ads.Bee7State;
import com.cybeto.sdk.publisher.DefaultPublisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7sdk.analytics.AnalyticsServer;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.event.EventBus;
import com.norvavel.notificationlibrary.NotificationService;
import com.smaato.soma.AdSettings;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.superawesome.sdk.publisher.SAServer;

/** The calls the game makes on the activity, through the activity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when JUnit creates the instance for a test, so messages from earlier tests are never
     * returned by sent().
     */
    private int messagesBefore = UnityPlayer.getMessages().size();
    private int eventsBefore = AnalyticsServer.getReceived().size();
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    /** Starts the activity; the events and messages of activities started by earlier tests are left behind. */
    private UnityPlayerActivity start() throws Exception {
        // The EventBus instance is shared, so listeners left by earlier tests' activities would
        // also react here; its private map is emptied by reflection before the new activity
        // starts.
        Field listeners = EventBus.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(EventBus.getInstance())).clear();
        Bee7State.reset();
        // setup already resumes the activity; the extra pause and resume take it through a second
        // resume before any test call.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup().pause().resume();
        activity = controller.get();
        idle();
        // Startup analytics are skipped here, but startup messages are kept for the test to read
        // or discard with sent().
        received();
        return activity;
    }

    @After
    public void networksFillAgain() {
        AdSettings.setNoFill(false);
        SAServer.setNoFill(false);
        com.ironsource.mediationsdk.IronSource.setNoFill(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to the game since the last call. */
    private List<String> sent() {
        // The result is a view from the remembered size to the current end: with 3 messages before
        // and 5 now it holds the last two, and the cursor moves to 5.
        List<String> all = UnityPlayer.getMessages();
        List<String> recent = all.subList(messagesBefore, all.size());
        messagesBefore = all.size();
        return recent;
    }

    /** The analytics events received since the last call. */
    private List<JSONObject> received() {
        List<JSONObject> all = AnalyticsServer.getReceived();
        List<JSONObject> recent = all.subList(eventsBefore, all.size());
        eventsBefore = all.size();
        return recent;
    }

    @Test
    public void startsAsTheLauncherUnderTheAppAndReportsTheNews() throws Exception {
        start();
        // The application object is TomApplication itself, so its setup is part of every start.
        assertTrue(app instanceof TomApplication);
        assertEquals(activity, UnityPlayer.currentActivity);
        assertTrue(app.getSharedPreferences("prefs", 0).getBoolean("first_grid_downloaded", false));
        List<String> messages = sent();
        // Startup sends exactly one message, the image path, and that file must exist.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("RecivePlatformMessage.O7ImagePathMessage("));
        assertTrue(new File(activity.getManualImagePath()).isFile());
    }

    @Test
    public void billingListsProductsAndMapsEachPurchaseOutcomeToTheLiveActivityAlone() throws Exception {
        start();
        sent();
        // Product ids go in as one "|"-joined string, and the first message in reply is the
        // country list.
        activity.initBillingInfo("coins|gems");
        assertTrue(sent().get(0).startsWith("RecivePlatformMessage.O7CountryListMessage("));
        activity.setAllProductInfos();
        // getAllProductInfo stays empty; the products instead reach the game in the
        // ProductListMessage expected below, each id suffixed _test and followed by "|".
        assertEquals("", activity.getAllProductInfo());

        PurchaseManager store = O7SDK.getIapManager();
        // Per the expected list, a cancelled coins buy reports coins_2 and a purchased one
        // coins_3, while the gems buy, given no scripted answer, reports gems_1; only gems ends up
        // consumed.
        activity.buyProduct("coins");
        store.answerNextPurchase(PurchaseManager.PurchaseState.CANCELED);
        activity.buyProduct("coins");
        store.answerNextPurchase(PurchaseManager.PurchaseState.PURCHASED);
        activity.buyProduct("gems");
        assertEquals(Arrays.asList("RecivePlatformMessage.ProductListMessage(coins_test|gems_test|)",
                "RecivePlatformMessage.PurchaseStateMessage(coins_2)",
                "RecivePlatformMessage.PurchaseStateMessage(coins_3)",
                "RecivePlatformMessage.PurchaseStateMessage(gems_1)"), sent());
        assertEquals(Arrays.asList("gems"), store.getConsumed());

        // After the first activity is destroyed, the relaunched one's cancel yields a single
        // message, so only the live activity reports the outcome.
        controller.pause().stop().destroy();
        UnityPlayerActivity relaunched = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        sent();
        relaunched.buyProduct("coins");
        store.answerNextPurchase(PurchaseManager.PurchaseState.CANCELED);
        assertEquals(Arrays.asList("RecivePlatformMessage.PurchaseStateMessage(coins_2)"), sent());
    }

    @Test
    public void aRewardedAdLoadsPlaysAndRewardsThenCannotPlayAgainUntilLoadedAndBee7FillsWhenTheOthersCannot() throws Exception {
        start();
        sent();
        // Load then play sends LoadSuccess, ShowSuccess, a resume and onAdClosed_Over; the second
        // play without a new load sends only the resume message.
        activity.loadRewardAd();
        idle();
        assertTrue(activity.isLoadAdSuccess());
        activity.playAd();
        idle();
        activity.playAd();
        idle();
        // With the three networks empty, the Bee7 offers fill the next load, and showing it gives
        // their first offer one impression.
        AdSettings.setNoFill(true);
        SAServer.setNoFill(true);
        com.ironsource.mediationsdk.IronSource.setNoFill(true);
        activity.loadRewardAd();
        idle();
        activity.playAd();
        idle();
        AppOffersModel bee7 = DefaultPublisher.getInstance().getAppOffersModel();
        assertEquals(1, bee7.getCurrentOrderedAppOffers(AppOffersModel.AppOffersState.ANY).get(0).getImpressions());
        // With no offers left either, the load reports LoadFail and isLoadAdSuccess turns false.
        bee7.setAppOffers(Collections.<AppOffer>emptyList());
        activity.loadRewardAd();
        idle();

        assertEquals(Arrays.asList("RecivePlatformMessage.PlayAdState(LoadSuccess)",
                "RecivePlatformMessage.PlayAdState(ShowSuccess)", "RecivePlatformMessage.ResumGameMessage(1)",
                "RecivePlatformMessage.PlayAdState(onAdClosed_Over)", "RecivePlatformMessage.ResumGameMessage(1)",
                "RecivePlatformMessage.PlayAdState(LoadSuccess)", "RecivePlatformMessage.PlayAdState(ShowSuccess)",
                "RecivePlatformMessage.ResumGameMessage(1)", "RecivePlatformMessage.PlayAdState(onAdClosed_Over)",
                "RecivePlatformMessage.PlayAdState(LoadFail)"), sent());
        assertFalse(activity.isLoadAdSuccess());
    }

    @Test
    public void newsAreReadyAndClosingThemResumesTheGame() throws Exception {
        start();
        sent();
        // Both kinds of news report ready as "1" right after start.
        assertEquals("1", activity.getAutoNewsOnReady());
        assertEquals("1", activity.getManulNewsOnReady());
        activity.openAutoNews();
        activity.openManualNews();
        idle();
        // Only one OpenAutoNewsMessage is expected, last in the list, although
        // onAutoNewsReady(true) runs both before and after enterLuaCode; the two resume messages
        // come first.
        activity.onAutoNewsReady(true);
        activity.enterLuaCode();
        activity.onAutoNewsReady(true);
        assertEquals(Arrays.asList("RecivePlatformMessage.ResumGameMessage(1)", "RecivePlatformMessage.ResumGameMessage(1)",
                "RecivePlatformMessage.OpenAutoNewsMessage(1)"), sent());
    }

    @Test
    public void theAgeGateThenTheGenderGateThenGdprConsent() throws Exception {
        start();
        // The age gate gets a birth year: 12 years before the current year fails and 13 years
        // before passes.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        activity.setCountryCode("DE");
        sent();
        activity.checkO7AgeGate();
        activity.SendAgeGate(1, year - 12);
        assertFalse(activity.isPassAgeGatye());
        activity.SendAgeGate(1, year - 13);
        assertTrue(activity.isPassAgeGatye());
        // In DE a passed gate still expects base ad requests, tracking off and eprivacy "1" until
        // changeCheckBoxAd(true) below.
        assertTrue(activity.checkBaseAdRequest());
        assertFalse(activity.getAdTrackingEnabledStatus());
        assertEquals("1", activity.getEprivacy());

        activity.SendAgeGate(2, 1);
        // Consent is one string of provider:flag pairs joined by "|" and is read back unchanged;
        // the game later receives the provider names alone, still joined by "|".
        activity.setGdprInfo("Smaato:1|SuperAwesome:0|IronSource:1|Bee7:1");
        assertEquals("Smaato:1|SuperAwesome:0|IronSource:1|Bee7:1", activity.getGdprConsentProvidersFromSetting());
        activity.SendAgeGate(2, 1);
        activity.checkO7AgeGate();
        activity.changeCheckBoxAd(true);
        assertTrue(activity.getAdTrackingEnabledStatus());
        assertEquals("0", activity.getEprivacy());
        assertEquals(Arrays.asList("LoginBG.OnDataReceive(1)", "RecivePlatformMessage.O7GenderGateStateMessage(0)",
                "RecivePlatformMessage.O7GenderGateStateMessage(1)",
                "RecivePlatformMessage.O7GenderGateStateMessage(Smaato|SuperAwesome|IronSource|Bee7)",
                "RecivePlatformMessage.O7GenderGateStateMessage(-1)", "LoginBG.OnDataReceive(0)"), sent());
    }

    @Test
    public void outsideGdprAnAdultIsTrackedAndAChildInTheUsNeedsPrivo() throws Exception {
        start();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        activity.setCountryCode("US");
        // In the US a 30-year-old needs no base ad requests and is tracked, with provi "0".
        activity.SendAgeGate(1, year - 30);
        assertFalse(activity.checkBaseAdRequest());
        assertTrue(activity.getAdTrackingEnabledStatus());
        assertEquals("0", activity.getProvi());
        // An 8-year-old in the US sets provi to "1", and switching to CA clears it, so the flag
        // depends on country as well as age.
        activity.SendAgeGate(1, year - 8);
        assertEquals("1", activity.getProvi());
        activity.setCountryCode("CA");
        assertEquals("0", activity.getProvi());
    }

    @Test
    public void theCountryListAndThePickedCountry() throws Exception {
        start();
        sent();
        // The list message joins code_name entries with "|", one per valid code, with the first
        // code first and the last name last.
        activity.setO7OtherInfo();
        String list = sent().get(0);
        String[] codes = O7SDK.getValidCountryCodes();
        assertTrue(list.startsWith("RecivePlatformMessage.O7CountryListMessage(" + codes[0] + "_"));
        assertTrue(list.endsWith("_" + O7SDK.getValidCountryNames()[codes.length - 1] + ")"));
        assertEquals(codes.length, list.split("\\|").length);
        activity.setCountryCode("FR");
        // The unknown code XX leaves FR in place, and the first analytics event since start has
        // eventId "country".
        activity.setCountryCode("XX");
        assertEquals("FR", activity.GetCountryInfo());
        assertEquals("country", received().get(0).optString("eventId"));
    }

    @Test
    public void analyticsEventsAreBuiltQueuedAndFlushed() throws Exception {
        start();
        // The player id set here is carried by later events, as the level event's playerId shows.
        activity.sendGameUserIdToO7("player-7");
        activity.handleSendEvent("1");
        // Only five events are expected from six sends plus the destroy, so "9" and one of the two
        // crash reports add nothing.
        activity.handleSendEvent("9");
        // The leading field chooses the purchase event; gems goes to p1, and 2 and 199 go to p3
        // and p4 as numbers.
        activity.handleSendEvent("3|gems|USD|consumable|2|199");
        // From these nine fields p1 comes back empty, hard lands in p2, 5 in p3, and a 0 in res.
        activity.addAndSendEventToO7("level|game|0|null|hard|5|0|null|null", true);
        // The single crash:debug expected joins the message and the trace with ";" in p1.
        activity.AndroidExceptionRecived("boom", "at Game.Update");
        activity.enterLuaCode();
        activity.AndroidExceptionRecived("boom", "at Game.Update");
        // Destroying the activity adds the final exit:session event.
        controller.pause().stop().destroy();

        List<JSONObject> events = received();
        String[] ids = new String[events.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = events.get(i).getString("eventId") + ":" + events.get(i).getString("groupId");
        }
        assertEquals(Arrays.asList("tutorial:begin", "purchase:iap", "level:game", "crash:debug", "exit:session"),
                Arrays.asList(ids));
        JSONObject purchase = events.get(1);
        assertEquals("gems", purchase.getString("p1"));
        assertEquals(2, purchase.getLong("p3"));
        assertEquals(199, purchase.getLong("p4"));
        JSONObject level = events.get(2);
        assertEquals("", level.getString("p1"));
        assertEquals("hard", level.getString("p2"));
        assertEquals(0, level.getLong("res"));
        assertEquals(5, level.getLong("p3"));
        assertEquals("player-7", level.getString("playerId"));
        assertEquals("boom;at Game.Update", events.get(3).getString("p1"));
        // The device id hash must be exactly 40 lowercase hex digits.
        assertTrue(activity.getUDIDHash().matches("[0-9a-f]{40}"));
    }

    @Test
    public void aCrashTraceLeftByThePreviousRunIsSentAndDeleted() throws Exception {
        File trace = new File(app.getFilesDir(), "stack.trace");
        // The trace file is written before the activity starts, as a crash in an earlier run would
        // leave it.
        Files.write(trace.toPath(), "java.lang.IllegalStateException: earlier".getBytes(StandardCharsets.UTF_8));
        received();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        List<JSONObject> events = received();
        // Startup sends the file's text as p1 of its last event and deletes the file, so each
        // trace is reported once.
        assertEquals("java.lang.IllegalStateException: earlier", events.get(events.size() - 1).getString("p1"));
        assertFalse(trace.exists());

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The application's own handler must be the default for uncaught exceptions.
        assertTrue(handler == TomApplication.getTopExceptionHandler());
    }

    @Test
    public void linksOpenTheBrowserAndFilesAreUnpacked() throws Exception {
        start();
        activity.openPrivacyPolicy();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Both links leave the app as ACTION_VIEW intents, the privacy one carrying O7SDK's URL
        // for the false flag.
        assertEquals(O7SDK.getPrivacyURL(false), privacy.getDataString());
        activity.gotoURL("https://game.example/help");
        assertEquals("https://game.example/help", shadowOf(app).getNextStartedActivity().getDataString());
        // The OBB path must end in the package's obb folder with a main.0 file named after the
        // package.
        assertTrue(UnityPlayerActivity.getObbFilePath(activity).endsWith(
                "/Android/obb/" + app.getPackageName() + "/main.0." + app.getPackageName() + ".obb"));

        File zip = new File(app.getCacheDir(), "data.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry comes before the file entry, so unzip must handle both;
            // IsExistIconFile then tells an extracted file from a missing one.
            out.putNextEntry(new ZipEntry("levels/"));
            out.putNextEntry(new ZipEntry("levels/one.txt"));
            out.write("level one".getBytes(StandardCharsets.UTF_8));
        }
        String target = UnityPlayerActivity.createDirectoryIfNeeded(app.getCacheDir() + "/unpacked");
        UnityPlayerActivity.unzip(zip, target);
        assertTrue(activity.IsExistIconFile(target + "/levels/one.txt"));
        assertFalse(activity.IsExistIconFile(target + "/levels/two.txt"));
        // isNetworkAvalible is expected to report true in the default Robolectric environment.
        assertTrue(activity.isNetworkAvalible(activity));
    }

    @Test
    public void theLicenceCheckIsRefused() {
        // The refusal shows only in the log, so every line under the tag is scanned for that exact
        // message.
        UnityPlayerActivity.getObbUrl(app, "key");
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayerActivity")) {
            refused |= item.msg.equals("dontAllow:561");
        }
        assertTrue(refused);
    }

    @Test
    public void testAdsAndTheDebugButtonOpenTheDebugScreenWhoseCheckboxesTheAdsRead() throws Exception {
        // DEVEL is true only while the activity starts and is reset in finally, so no later test
        // sees it.
        AppConfig.DEVEL = true;
        try {
            start();
        } finally {
            AppConfig.DEVEL = false;
        }
        activity.testAds();
        assertEquals(Preferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The debug button is the last view added to the content root.
        View debugButton = content.getChildAt(content.getChildCount() - 1);
        assertTrue(debugButton instanceof Button);
        debugButton.performClick();
        assertEquals(Preferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        CheckBoxPreference testMode = (CheckBoxPreference) screen.findPreference("adsInTestMode");
        assertFalse(AdsPreferenceUtil.isAdsPreferenceChecked(app, "adsInTestMode"));
        // Ticking the box on the Preferences screen changes what AdsPreferenceUtil reads for the
        // same key, so both use one preference store.
        testMode.setChecked(true);
        assertTrue(AdsPreferenceUtil.isAdsPreferenceChecked(app, "adsInTestMode"));
        assertTrue(screen.findPreference("debugMode") instanceof CheckBoxPreference);
    }

    @Test
    public void theTimeTickKeepsTheNotificationServiceAlive() {
        // The broadcast goes to the application's registered receivers and idle() delivers it; the
        // notification service must then be the next service started.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
