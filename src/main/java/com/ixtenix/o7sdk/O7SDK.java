/*
 * A static facade over the SDK's parts. onCreate must run before the other calls, because most
 * methods read the stored context or the objects it builds. Privacy answers are kept in the
 * private "o7sdk" preferences and worked out again on each call: age from the saved birth year,
 * GDPR from the country code, and pending consent from the saved provider choices. Analytics
 * events wait in one shared EventQueue, which is sent on pause, on destroy and by events that ask
 * for a flush. Ad work goes to two FullpageMediation instances built from the bundled grid.
 */
package com.ixtenix.o7sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixtenix.ads.adapters.DralatecManager;
import com.ixtenix.ads.configuration.BannerConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.mediation.BannerMediation;
import com.ixtenix.ads.mediation.FullpageMediation;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.news.NewsServer;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.norvavel.unityplugin.UnityPlugin;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK the game's activity talks to: ads, billing, news, analytics, and the user's privacy choices (age gate,
 * gender, GDPR consent, ad tracking, country), which it keeps in the app's preferences.
 */
public final class O7SDK {

    /**
     * Name of the private preferences file that holds the birth year, gender, consent choices,
     * ad-tracking choice, country and player id.
     */
    private static final String PREFS = "o7sdk";
    /** Users younger than this are children: no gender gate, no ad tracking, and PRIVO parental consent in the US. */
    static final int AGE_OF_CONSENT = 13;
    /** Countries whose users must give GDPR consent (EU, EEA and the UK). */
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "IS", "LI", "NO", "GB");
    /** The ad networks of the grid, whose consent GDPR asks for. */
    private static final String[] CONSENT_PROVIDERS = {"Smaato", "SuperAwesome", "IronSource", "Bee7"};
    /**
     * Base of the privacy policy address; getPrivacyURL appends a children's path to it.
     */
    private static final String PRIVACY_URL = "https://privacy.example/talkingtomfunfair";

    /**
     * Shared by every addEvent call and flushed on pause, on destroy and by events that ask for
     * it.
     */
    private static final EventQueue events = new EventQueue();
    /**
     * Posts news callbacks onto the main thread, whichever thread calls.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context context;
    /**
     * Weak, so the SDK does not keep a finished activity alive; it starts empty, so get returns
     * null before onCreate.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static String appId;
    private static O7CrossPromoController crossPromo;
    private static NewsServer news;
    private static PurchaseManager iapManager;
    private static FullpageMediation interstitials;
    private static FullpageMediation rewardedVideos;
    private static BannerMediation banners;
    /**
     * Filled together by loadCountries on first use and reused after that.
     */
    private static String[] countryCodes;
    private static String[] countryNames;

    public static void setEnableLogs(boolean enable) {
        Logger.setEnabled(enable);
    }

    /** Starts the SDK for the main activity: billing, the ads of the grid, the tracking switch and the news. */
    public static void onCreate(Activity mainActivity, final O7CrossPromoController controller, String id) {
        // The application context is stored, not the activity, so prefs() keeps working after the
        // activity goes.
        context = mainActivity.getApplicationContext();
        activity = new WeakReference<>(mainActivity);
        appId = id;
        crossPromo = controller;
        iapManager = new PurchaseManager();
        // An unreadable grid becomes an IllegalStateException, and onCreate then stops before the
        // banners and news are created.
        try {
            BannerConfig grid = BannerConfig.load(mainActivity);
            DralatecManager.initDralatecIfSetInGrid(mainActivity, grid);
            // Both mediations read the same grid, and each takes only the entries of its own type.
            interstitials = new FullpageMediation(mainActivity, O7AdType.INTERSTITIAL, grid);
            rewardedVideos = new FullpageMediation(mainActivity, O7AdType.REWARDED, grid);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("the ads grid cannot be read", e);
        }
        banners = new BannerMediation();
        news = new NewsServer(mainActivity);
        // Posted, so the controller learns whether news is ready after onCreate returns, on the
        // main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controller.onAutoNewsReady(news.hasAutoNews());
                controller.onManualNewsReady(news.hasManualNews());
            }
        });
        // Every start queues a session event, which waits for the next flush.
        addEvent("start", "session", "", "", null, null, "", null, "", false);
    }

    /** The debug button (development builds only) runs the action, the game's debug settings. */
    public static void setDebugButtonAction(final Runnable action) {
        Activity current = activity.get();
        // Does nothing in non-development builds or when no activity is held.
        if (!AppConfig.DEVEL || current == null) {
            return;
        }
        Button button = new Button(current);
        button.setText("Debug");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action.run();
            }
        });
        // The button is laid over the activity's content at wrap-content size, and each call adds
        // another one.
        current.addContentView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public static O7FullpageAd getInterstitials() {
        return interstitials;
    }

    public static O7FullpageAd getRewardedVideos() {
        return rewardedVideos;
    }

    public static O7BannerAd getBanners() {
        return banners;
    }

    public static PurchaseManager getIapManager() {
        return iapManager;
    }

    public static void onPause(Activity paused) {
        // Flushing on pause sends the queued events before the app goes to the background.
        events.flush();
    }

    public static void onResume(Activity resumed) {
        // The latest resumed activity is the one the debug button and crash reports use.
        activity = new WeakReference<>(resumed);
    }

    public static void onDestroy() {
        events.flush();
    }

    /** No SDK page stays on screen (news pages close at once), so Back is always the app's. */
    public static boolean onBackPressed() {
        return false;
    }

    public static void onActivityResult(Activity caller, int requestCode, int resultCode, Intent data) {
        // Every result goes to the purchase manager, whatever the request code.
        iapManager.handleActivityResult(requestCode, resultCode, data);
    }

    // ---- news

    public static boolean isAutoNewsReady() {
        // Returns false before onCreate instead of failing.
        return news != null && news.hasAutoNews();
    }

    public static boolean isManualNewsReady() {
        return news != null && news.hasManualNews();
    }

    public static String getManualNewsButtonPath() {
        // Returns an empty string before onCreate.
        return news == null ? "" : news.getManualNewsButtonPath();
    }

    public static void showAutoNews() {
        // Reports the auto news as closed straight away on the main thread, without showing any
        // page.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                crossPromo.onAutoNewsClosed();
            }
        });
    }

    public static void showManualNews() {
        // Same as showAutoNews, for the manual news.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                crossPromo.onManualNewsClosed();
            }
        });
    }

    // ---- analytics

    /** Queues an analytics event; flush sends the queue now. */
    public static void addEvent(String eventId, String groupId, String p1, String p2, Long p3, Long p4, String soi,
                                Long res, String soiexp, boolean flush) {
        // Null numbers are left out of the event through putOpt, and callers pass "" for string
        // fields they don't use. playerId is added only after setPlayerId has stored one.
        try {
            events.add(new JSONObject().put("eventId", eventId).put("groupId", groupId).put("p1", p1).put("p2", p2)
                    .putOpt("p3", p3).putOpt("p4", p4).put("soi", soi).putOpt("res", res).put("soiexp", soiexp)
                    .put("appId", appId).putOpt("playerId", prefs().getString("playerId", null))
                    .put("time", System.currentTimeMillis()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Only events that ask for it are sent now; the rest wait for pause or destroy.
        if (flush) {
            events.flush();
        }
    }

    public static void addEventTutorialBegin(String tutorialId) {
        addEvent("tutorial", "begin", tutorialId, "", null, null, "", null, "", false);
    }

    public static void addEventTutorialComplete(String tutorialId) {
        addEvent("tutorial", "complete", tutorialId, "", null, null, "", null, "", false);
    }

    public static void addEventInAppPurchase(String productId, String currency, String type, int itemCount, int amount) {
        // Purchases flush at once. The item count and amount go into p3 and p4, and the purchase
        // type into soi.
        addEvent("purchase", "iap", productId, currency, (long) itemCount, (long) amount, type, null, "", true);
    }

    public static void addEventEarnCurrency(String currencyId, String source, int amount, int balance) {
        // The amount and the balance go into p3 and p4.
        addEvent("earn", "currency", currencyId, source, (long) amount, (long) balance, "", null, "", false);
    }

    public static void addEventSpendCurrency(String currencyId, String source, int amount, int balance) {
        addEvent("spend", "currency", currencyId, source, (long) amount, (long) balance, "", null, "", false);
    }

    public static void setPlayerId(Context caller, String playerId) {
        // Read when each event is built, so events already queued stay without a playerId.
        prefs().edit().putString("playerId", playerId).apply();
    }

    /** The SHA-1 of the device id, in hex. */
    public static String getUDIDHash(Context caller) {
        try {
            // Hashes the id from Util.getUDID and writes it as 40 lowercase hex digits, two for
            // each of SHA-1's 20 bytes; %02x prints a negative byte as its unsigned value.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(Util.getUDID(caller).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-1, so this exception is not expected.
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the game's crash report, then sends it. */
    public static void saveAndSendStackTrace(String stackTrace) {
        // Writes the game's trace to the file an uncaught crash would use, then sends it and
        // deletes the file at once. The handler is null unless O7Application's onCreate has run.
        TopExceptionHandler handler = O7Application.getTopExceptionHandler();
        handler.saveTrace(stackTrace);
        handler.checkAndShowStackTrace(activity.get());
    }

    static void sendStackTrace(String stackTrace) {
        // Crash traces flush at once instead of waiting in the queue.
        addEvent("crash", "debug", stackTrace, "", null, null, "", null, "", true);
    }

    // ---- age gate, gender gate, privacy

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int getAge() {
        // 0 means no birth year has been saved.
        int birthYear = prefs().getInt("birthYear", 0);
        // Age is the current calendar year minus the birth year, so a user born in year Y counts
        // as 13 for all of year Y+13, whether or not the birthday has passed. -1 marks an unknown
        // age.
        return birthYear == 0 ? -1 : Calendar.getInstance().get(Calendar.YEAR) - birthYear;
    }

    /** 1 while the user's birth year is unknown. */
    public static int mustShowAgeGate(Context caller) {
        // An int, 1 or 0; a birth year in the future also gives a negative age and so asks again.
        return getAge() < 0 ? 1 : 0;
    }

    public static void setUserBirthYear(Context caller, int year) {
        prefs().edit().putInt("birthYear", year).apply();
    }

    /** The user told a birth year and is not a child. */
    public static boolean isAgeGatePassed() {
        // An unknown age (-1) fails, so an unanswered age gate counts as not passed.
        return getAge() >= AGE_OF_CONSENT;
    }

    public static boolean mustShowGenderGate() {
        // Asked only of users past the age gate, and only until a gender of any value is stored.
        return isAgeGatePassed() && !prefs().contains("gender");
    }

    public static void setUserGender(int gender) {
        prefs().edit().putInt("gender", gender).apply();
    }

    /** The user is in a GDPR country. */
    public static boolean isGdprConsentRequired() {
        // Goes through getCountryCode, so a country the user picks changes the answer at once.
        return GDPR_COUNTRIES.contains(getCountryCode());
    }

    /** 1 when GDPR applies and some provider still waits for the user's choice. */
    public static int mustShowGdprConsent() {
        // With providers A, B, C and D and saved "A:1|B:0", C and D still wait, so a GDPR country
        // gets 1.
        return isGdprConsentRequired() && !getGdprConsentProviders(1).isEmpty() ? 1 : 0;
    }

    /**
     * 1: the providers still waiting for the user's choice, joined by "|"; 2: the choices saved so far, as the game
     * sent them ("provider:1|provider:0").
     */
    public static String getGdprConsentProviders(int which) {
        String saved = prefs().getString("gdprProviders", "");
        if (which == 2) {
            return saved;
        }
        List<String> waiting = new ArrayList<>();
        for (String provider : CONSENT_PROVIDERS) {
            // Prefixing "|" anchors each match at the start of a choice: "|A:1|B:0" contains "|A:"
            // and "|B:", while a provider whose name only ends in A does not match.
            if (!("|" + saved).contains("|" + provider + ":")) {
                waiting.add(provider);
            }
        }
        // Returns an empty string once every provider has a saved choice.
        return String.join("|", waiting);
    }

    public static void setGdprConsentProviders(String choices) {
        // Replaces all earlier choices and stores the string as given, without checks.
        prefs().edit().putString("gdprProviders", choices).apply();
    }

    public static void setAdTrackingEnabledStatus(Context caller, boolean enabled) {
        prefs().edit().putBoolean("adTracking", enabled).apply();
    }

    public static boolean getAdTrackingEnabledStatus() {
        // False until the user chooses.
        return prefs().getBoolean("adTracking", false);
    }

    /** The ePrivacy notice shows in GDPR countries until the user chose about ad tracking. */
    public static boolean showEprivacy() {
        // Tests for the key, not its value, so once either choice is saved the notice stops.
        return isGdprConsentRequired() && !prefs().contains("adTracking");
    }

    /** PRIVO parental consent is for children in the US. */
    public static boolean showPrivo() {
        int age = getAge();
        // Needs a known age under 13 and the code "US"; an unknown age never shows it.
        return age >= 0 && age < AGE_OF_CONSENT && "US".equals(getCountryCode());
    }

    public static String getPrivacyURL(boolean forChildren) {
        return forChildren ? PRIVACY_URL + "/children" : PRIVACY_URL;
    }

    // ---- country

    public static boolean isCountryCodeOverrideEnabled() {
        return true;
    }

    /**
     * Synchronized, so two first callers do not both build the arrays, and both arrays are filled
     * before the lock is released.
     */
    private static synchronized void loadCountries() {
        if (countryCodes == null) {
            countryCodes = Locale.getISOCountries();
            countryNames = new String[countryCodes.length];
            for (int i = 0; i < countryCodes.length; i++) {
                // Names are in English whatever the device language, and at the same index as
                // their code.
                countryNames[i] = new Locale("", countryCodes[i]).getDisplayCountry(Locale.ENGLISH);
            }
        }
    }

    public static String[] getValidCountryCodes() {
        loadCountries();
        // Returns copies, so callers cannot change the cached arrays.
        return countryCodes.clone();
    }

    /** The names of getValidCountryCodes' countries, in the same order. */
    public static String[] getValidCountryNames() {
        loadCountries();
        // Also a copy, so changing it leaves the cached names intact.
        return countryNames.clone();
    }

    /** Keeps the country the user picked, if it is a valid one, and reports it. */
    public static void saveCountryAndSendEvent(String countryCode, Context caller) {
        // An unknown code is dropped without notice: nothing is saved and no event is sent.
        if (!Arrays.asList(getValidCountryCodes()).contains(countryCode)) {
            return;
        }
        prefs().edit().putString("country", countryCode).apply();
        // The country event flushes at once.
        addEvent("country", "settings", countryCode, "", null, null, "", null, "", true);
    }

    /** The country the user picked, or else the device's. */
    public static String getCountryCode() {
        // The plugin's lookup runs on every call, even when a saved country means its value is not
        // used.
        return prefs().getString("country", UnityPlugin.GetCountryInfo(context));
    }
}
