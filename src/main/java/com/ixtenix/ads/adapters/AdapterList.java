/*
 * Builds the full set of built-in ad-network adapters, and separately creates one server-to-server
 * adapter on request. getAdapters makes a new HashSet and passes it, with the Context, to one
 * private register method per network. Each register method constructs adapters from a name and an
 * O7AdType, sometimes chaining setFingerPrint, setNetworkName, enableIBAMode or
 * enableMopubFirstMode, and adds the chained result to the set. The class keeps no state between
 * calls, so every call builds new adapter instances. createS2SAdapter uses the caller's Handler,
 * BaseConfig and DeviceSizeProvider, and picks the banner or full-page class from the ad type.
 */
package com.ixtenix.ads.adapters;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.s2s.DeviceSizeProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Static registry of every built-in adapter. Names repeat across ad types (for example "welrenex"
 * for banner, interstitial and native), so a name identifies an entry only together with its
 * O7AdType.
 */
public final class AdapterList {


    /**
     * Every call constructs every adapter again with the given Context, so two calls return two
     * independent sets of instances. The register methods run in a fixed order, but a HashSet
     * keeps no insertion order, so iterating the result does not follow the order below. Whether
     * two entries with the same name and type collapse into one depends on BaseAdapter's equals
     * and hashCode.
     */
    public static Set<BaseAdapter> getAdapters(Context ctx) {

        Set<BaseAdapter> list = new HashSet<BaseAdapter>();

        // ADMOB
        AdapterList.registerAdmobAdapters(ctx, list);

        // ADX
        AdapterList.registerAdxAdapters(ctx, list);

        // INMOBI
        AdapterList.registerInmobiAdapters(ctx, list);

        // FACEBOOK
        AdapterList.registerFacebookAdapters(ctx, list);

        // VUNGLE
        AdapterList.registerVungleAdapters(ctx, list);

        // SUPERSONIC
        AdapterList.registerSupersonicAdapters(ctx, list);


        // SMAATO
        AdapterList.registerSmaatoAdapters(ctx, list);

        // MOPUB
        AdapterList.registerMopubAdapters(ctx, list);

        // APPLOVIN
        AdapterList.registerApplovinAdapters(ctx, list);

        // APPLIFIER
        AdapterList.registerApplifierAdapters(ctx, list);

        // WELRENEX
        AdapterList.registerWelrenexAdapters(ctx, list);

        // CHARTBOOST
        AdapterList.registerChartboostAdapters(ctx, list);

        // MOBVISTA
        AdapterList.registerMobvistaAdapters(ctx, list);

        // Bee7
        AdapterList.registerBee7Adapters(ctx, list);

        // SUPERAWESOME
        AdapterList.registerSuperawesomeAdapters(ctx, list);

        // O7 OFFLINE
        AdapterList.registerO7Adapters(ctx, list);

        // MYTARGET
        AdapterList.registerMytargetAdapters(ctx, list);


        // The set is created fresh for this call and referenced nowhere else here, so a caller can
        // add or remove entries without affecting later calls.
        return list;

    }

    private static void registerO7Adapters(Context ctx, Set<BaseAdapter> list) {
        // Of the O7 entries, only this banner gets a fingerprint; NoBanner and NoClips get none.
        // Across the whole file, interstitial, rewarded and native entries never get one either.
        list.add(new O7OfflineBannerAdapter(ctx, "o7offline", O7AdType.BANNER).setFingerPrint(5));
        list.add(new NoBannerBannerAdapter(ctx, "NoBanner", O7AdType.BANNER));
        list.add(new NoRewardedAdapter(ctx, "NoClips", O7AdType.REWARDED));
    }

    private static void registerBee7Adapters(Context ctx, Set<BaseAdapter> list) {
        // The trailing boolean is the only difference between the two Bee7 entries: false for
        // "Bee7Clips" and true for the "-2nd" variant.
        list.add(new Bee7RewardedAdapter(ctx, "Bee7Clips", O7AdType.REWARDED, false));
        list.add(new Bee7RewardedAdapter(ctx, "Bee7Clips-2nd", O7AdType.REWARDED, true));

    }

    private static void registerMobvistaAdapters(Context ctx, Set<BaseAdapter> list) {
        // The banner slot uses the native-banner class, and "mobvista-video" is a second
        // INTERSTITIAL name backed by the non-rewarded class. Mobvista therefore contributes two
        // interstitial entries.
        list.add(new MobvistaNativeBannerAdapter(ctx, "mobvista", O7AdType.BANNER).setFingerPrint(65));
        list.add(new MobvistaInterstitialAdapter(ctx, "mobvista", O7AdType.INTERSTITIAL));
        list.add(new MobvistaNonRewardedAdapter(ctx, "mobvista-video", O7AdType.INTERSTITIAL));
        list.add(new MobvistaRewardedAdapter(ctx, "mobvistaclips", O7AdType.REWARDED));
    }

    private static void registerChartboostAdapters(Context ctx, Set<BaseAdapter> list) {
        // Both the interstitial and the rewarded Chartboost classes tell their primary entry from
        // the "-2nd" entry only by the ChartboostCall value given to the constructor: FIRST_CALL
        // or SECOND_CALL.
        list.add(new ChartboostNonRewardedAdapter(ctx, "chartboost", O7AdType.INTERSTITIAL,ChartboostCall.FIRST_CALL));
        list.add(new ChartboostNonRewardedAdapter(ctx, "chartboost-2nd", O7AdType.INTERSTITIAL,ChartboostCall.SECOND_CALL));
        list.add(new ChartboostRewardedAdapter(ctx, "ChartboostClips", O7AdType.REWARDED,ChartboostCall.FIRST_CALL));
        list.add(new ChartboostRewardedAdapter(ctx, "ChartboostClips-2nd", O7AdType.REWARDED,ChartboostCall.SECOND_CALL));
    }

    private static void registerWelrenexAdapters(Context ctx, Set<BaseAdapter> list) {
        // The two Welrenex banners get separate fingerprints, 31 and 32. The interstitial entries
        // reuse the same two name strings under INTERSTITIAL.
        list.add(new WelreNexBannerAdapter(ctx, "welrenex", O7AdType.BANNER).setFingerPrint(31));
        list.add(new WelreNexBannerAdapter(ctx, "welrenex-2nd", O7AdType.BANNER).setFingerPrint(32));
        list.add(new WelreNexNonRewardedAdapter(ctx, "welrenex", O7AdType.INTERSTITIAL));
        list.add(new WelreNexNonRewardedAdapter(ctx, "welrenex-2nd", O7AdType.INTERSTITIAL));
        list.add(new WelreNexRewardedAdapter(ctx, "WelrenexClips", O7AdType.REWARDED));
        list.add(new WelreNexRewardedAdapter(ctx, "WelrenexClips-2nd", O7AdType.REWARDED));
        list.add(new WelreNexNativeAdapter(ctx, "welrenex", O7AdType.NATIVE_AD));
    }

    private static void registerApplifierAdapters(Context ctx, Set<BaseAdapter> list) {
        list.add(new ApplifierNonRewardedAdapter(ctx, "applifier", O7AdType.INTERSTITIAL));
        list.add(new ApplifierNonRewardedAdapter(ctx, "applifier-2nd", O7AdType.INTERSTITIAL));
        list.add(new ApplifierRewardedAdapter(ctx, "ApplifierClips", O7AdType.REWARDED));
        list.add(new ApplifierRewardedAdapter(ctx, "ApplifierClips-2nd", O7AdType.REWARDED));
    }

    private static void registerApplovinAdapters(Context ctx, Set<BaseAdapter> list) {

        list.add(new ApplovinBannerAdapter(ctx, "applovin", O7AdType.BANNER).setFingerPrint(73));
        list.add(new ApplovinBannerAdapter(ctx, "applovin-2nd", O7AdType.BANNER).setFingerPrint(74));
        // setFingerPrint runs before enableIBAMode here. Each call must return a BaseAdapter,
        // because the chained result is what goes into the set. Among the AppLovin entries, only
        // the "-13plus" names are switched to IBA mode.
        list.add(new ApplovinBannerAdapter(ctx, "applovin-13plus", O7AdType.BANNER).setFingerPrint(75).enableIBAMode(AdNetworkName.APPLOVIN));

        list.add(new ApplovinNonRewardedAdapter(ctx, "applovin", O7AdType.INTERSTITIAL));
        list.add(new ApplovinNonRewardedAdapter(ctx, "applovin-2nd", O7AdType.INTERSTITIAL));
        list.add(new ApplovinNonRewardedAdapter(ctx, "applovin-13plus", O7AdType.INTERSTITIAL).enableIBAMode(AdNetworkName.APPLOVIN));


        list.add(new ApplovinRewardedAdapter(ctx, "ApplovinClips", O7AdType.REWARDED));
        list.add(new ApplovinRewardedAdapter(ctx, "ApplovinClips-2nd", O7AdType.REWARDED));
        list.add(new ApplovinRewardedAdapter(ctx, "ApplovinClips-13plus", O7AdType.REWARDED).enableIBAMode(AdNetworkName.APPLOVIN));
    }

    private static void registerMopubAdapters(Context ctx, Set<BaseAdapter> list) {

        // Three plain interstitial names (mopub, mopub-first, mopub-video) share one class and get
        // no extra setup. The two "twitter" names are the ones put into IBA mode.
        list.add(new MoPubNonRewardedAdapter(ctx, "mopub", O7AdType.INTERSTITIAL));
        list.add(new MoPubNonRewardedAdapter(ctx, "mopub-first", O7AdType.INTERSTITIAL));
        list.add(new MoPubNonRewardedAdapter(ctx, "mopub-video", O7AdType.INTERSTITIAL));
        list.add(new MoPubNonRewardedAdapter(ctx, "mopub-twitter", O7AdType.INTERSTITIAL).enableIBAMode(AdNetworkName.MOPUB));
        list.add(new MoPubNonRewardedAdapter(ctx, "mopub-twitter-video", O7AdType.INTERSTITIAL).enableIBAMode(AdNetworkName.MOPUB));

        list.add(new MoPubRewardedAdapter(ctx, "MopubClips", O7AdType.REWARDED));
        // Among the rewarded MoPub entries, only "MopubClips-13plus" gets IBA mode.
        // "MopubClips-first" is constructed like the plain entry.
        list.add(new MoPubRewardedAdapter(ctx, "MopubClips-13plus", O7AdType.REWARDED).enableIBAMode(AdNetworkName.MOPUB));
        list.add(new MoPubRewardedAdapter(ctx, "MopubClips-first", O7AdType.REWARDED));

        list.add(new MoPubBannerAdapter(ctx, "mopub", O7AdType.BANNER).setFingerPrint(9));
        list.add(new MoPubBannerAdapter(ctx, "mopub-twitter", O7AdType.BANNER).setFingerPrint(29).enableIBAMode(AdNetworkName.MOPUB));
        // Of the three "mopub-first" names, enableMopubFirstMode is called only on this banner.
        // Here the mode call comes before setFingerPrint, the reverse of the order used where IBA
        // mode is chained.
        list.add(new MoPubBannerAdapter(ctx, "mopub-first", O7AdType.BANNER).enableMopubFirstMode().setFingerPrint(62));
    }

    private static void registerSmaatoAdapters(Context ctx, Set<BaseAdapter> list) {

        list.add(new SmaatoNonRewardedAdapter(ctx, "smaato", O7AdType.INTERSTITIAL));
        list.add(new SmaatoNonRewardedAdapter(ctx, "smaato-2nd", O7AdType.INTERSTITIAL));
        list.add(new SmaatoNonRewardedAdapter(ctx, "smaato-13plus", O7AdType.INTERSTITIAL).enableIBAMode(AdNetworkName.SMAATO));

        list.add(new SmaatoRewardedAdapter(ctx, "SmaatoClips", O7AdType.REWARDED));
        list.add(new SmaatoRewardedAdapter(ctx, "SmaatoClips-2nd", O7AdType.REWARDED));
        list.add(new SmaatoRewardedAdapter(ctx, "SmaatoClips-13plus", O7AdType.REWARDED).enableIBAMode(AdNetworkName.SMAATO));

        // In this file no two banner entries share a fingerprint number. Smaato takes 52, 60 and
        // 61, so a new banner given one of these would duplicate an existing number.
        list.add(new SmaatoBannerAdapter(ctx, "smaato", O7AdType.BANNER).setFingerPrint(52));
        list.add(new SmaatoBannerAdapter(ctx, "smaato-2nd", O7AdType.BANNER).setFingerPrint(60));
        list.add(new SmaatoBannerAdapter(ctx, "smaato-13plus", O7AdType.BANNER).setFingerPrint(61).enableIBAMode(AdNetworkName.SMAATO));
    }


    private static void registerFacebookAdapters(Context ctx, Set<BaseAdapter> list) {
        // Every Facebook entry is put into IBA mode, including the plain and "-2nd" ones. For the
        // other networks, enableIBAMode is called on only some names or on none.
        list.add(new FacebookBannerAdapter(ctx, "facebook", O7AdType.BANNER).setFingerPrint(12).enableIBAMode(AdNetworkName.FACEBOOK));
        list.add(new FacebookBannerAdapter(ctx, "facebook-2nd", O7AdType.BANNER).setFingerPrint(71).enableIBAMode(AdNetworkName.FACEBOOK));
        list.add(new FacebookNonRewardedAdapter(ctx, "facebook", O7AdType.INTERSTITIAL).enableIBAMode(AdNetworkName.FACEBOOK));
        list.add(new FacebookNonRewardedAdapter(ctx, "facebook-2nd", O7AdType.INTERSTITIAL).enableIBAMode(AdNetworkName.FACEBOOK));
        list.add(new FacebookRewardedAdapter(ctx, "FacebookClips", O7AdType.REWARDED).enableIBAMode(AdNetworkName.FACEBOOK));
        list.add(new FacebookRewardedAdapter(ctx, "FacebookClips-2nd", O7AdType.REWARDED).enableIBAMode(AdNetworkName.FACEBOOK));
        list.add(new FacebookNativeAdapter(ctx, "facebook", O7AdType.NATIVE_AD).enableIBAMode(AdNetworkName.FACEBOOK));
        list.add(new FacebookNativeAdapter(ctx, "facebook-2nd", O7AdType.NATIVE_AD).enableIBAMode(AdNetworkName.FACEBOOK));


    }

    private static void registerInmobiAdapters(Context ctx, Set<BaseAdapter> list) {

        // The banner is registered as "InMobi", while the interstitial names are lowercase
        // "inmobi". The strings are added exactly as written.
        list.add(new InMobiBannerAdapter(ctx, "InMobi", O7AdType.BANNER).setFingerPrint(2));
        list.add(new InMobiBannerAdapter(ctx, "InMobi-13plus", O7AdType.BANNER).setFingerPrint(35).enableIBAMode(AdNetworkName.INMOBI));

        list.add(new InMobiNonRewardedAdapter(ctx, "inmobi", O7AdType.INTERSTITIAL));
        list.add(new InMobiNonRewardedAdapter(ctx, "inmobi-13plus", O7AdType.INTERSTITIAL).enableIBAMode(AdNetworkName.INMOBI));

        list.add(new InMobiRewardedAdapter(ctx, "InmobiClips", O7AdType.REWARDED));
        list.add(new InMobiRewardedAdapter(ctx, "InmobiClips-2nd", O7AdType.REWARDED));
        list.add(new InMobiRewardedAdapter(ctx, "InmobiClips-13plus", O7AdType.REWARDED).enableIBAMode(AdNetworkName.INMOBI));
    }

    private static void registerAdmobAdapters(Context ctx, Set<BaseAdapter> list) {

        // The banner name is spelled "adMob", while the other AdMob entries use "admob". Plain and
        // "-2nd" entries call setNetworkName(ADMOB), and the "-13plus" entries pass ADMOB to
        // enableIBAMode instead. Outside AdMob and Adx, plain entries call neither method.
        list.add(new AdmobBannerAdapter(ctx, "adMob", O7AdType.BANNER).setFingerPrint(1).setNetworkName(AdNetworkName.ADMOB));
        list.add(new AdmobBannerAdapter(ctx, "admob-13plus", O7AdType.BANNER).setFingerPrint(69).enableIBAMode(AdNetworkName.ADMOB));
        list.add(new AdmobBannerAdapter(ctx, "admob-2nd", O7AdType.BANNER).setFingerPrint(70).setNetworkName(AdNetworkName.ADMOB));

        list.add(new AdmobNonRewardedAdapter(ctx, "admob", O7AdType.INTERSTITIAL).setNetworkName(AdNetworkName.ADMOB));
        list.add(new AdmobNonRewardedAdapter(ctx, "admob-13plus", O7AdType.INTERSTITIAL).enableIBAMode(AdNetworkName.ADMOB));
        list.add(new AdmobNonRewardedAdapter(ctx, "admob-2nd", O7AdType.INTERSTITIAL).setNetworkName(AdNetworkName.ADMOB));

        list.add(new AdmobRewardedAdapter(ctx, "AdMobClips", O7AdType.REWARDED).setNetworkName(AdNetworkName.ADMOB));
        list.add(new AdmobRewardedAdapter(ctx, "AdMobClips-2nd", O7AdType.REWARDED).setNetworkName(AdNetworkName.ADMOB));
        list.add(new AdmobRewardedAdapter(ctx, "AdMobClips-13plus", O7AdType.REWARDED).enableIBAMode(AdNetworkName.ADMOB));

        // AdMob registers native entries in the same three variants as its other ad types: plain,
        // "-2nd" and "-13plus".
        list.add(new AdmobNativeAdapter(ctx, "admob", O7AdType.NATIVE_AD).setNetworkName(AdNetworkName.ADMOB));
        list.add(new AdmobNativeAdapter(ctx, "admob-2nd", O7AdType.NATIVE_AD).setNetworkName(AdNetworkName.ADMOB));
        list.add(new AdmobNativeAdapter(ctx, "admob-13plus", O7AdType.NATIVE_AD).enableIBAMode(AdNetworkName.ADMOB));

    }

    private static void registerAdxAdapters(Context ctx, Set<BaseAdapter> list) {

        // Adx follows the AdMob pattern: setNetworkName(ADX) on the plain and "-2nd" entries, and
        // enableIBAMode(ADX) on "-13plus". It registers only banner and interstitial entries.
        list.add(new AdxBannerAdapter(ctx, "adx", O7AdType.BANNER).setFingerPrint(13).setNetworkName(AdNetworkName.ADX));
        list.add(new AdxBannerAdapter(ctx, "adx-2nd", O7AdType.BANNER).setFingerPrint(36).setNetworkName(AdNetworkName.ADX));
        list.add(new AdxBannerAdapter(ctx, "adx-13plus", O7AdType.BANNER).setFingerPrint(44).enableIBAMode(AdNetworkName.ADX));


        list.add(new AdxNonRewardedAdapter(ctx, "adx", O7AdType.INTERSTITIAL).setNetworkName(AdNetworkName.ADX));
        list.add(new AdxNonRewardedAdapter(ctx, "adx-2nd", O7AdType.INTERSTITIAL).setNetworkName(AdNetworkName.ADX));
        list.add(new AdxNonRewardedAdapter(ctx, "adx-13plus", O7AdType.INTERSTITIAL).enableIBAMode(AdNetworkName.ADX));

    }

    private static void registerVungleAdapters(Context ctx, Set<BaseAdapter> list) {
        // Vungle, like Supersonic below, registers only interstitial and rewarded entries, each
        // with a "-2nd" twin and no IBA variant.
        list.add(new VungleNonRewardedAdapter(ctx, "vungle", O7AdType.INTERSTITIAL));
        list.add(new VungleNonRewardedAdapter(ctx, "vungle-2nd", O7AdType.INTERSTITIAL));
        list.add(new VungleRewardedAdapter(ctx, "VungleClips", O7AdType.REWARDED));
        list.add(new VungleRewardedAdapter(ctx, "VungleClips-2nd", O7AdType.REWARDED));
    }

    private static void registerSupersonicAdapters(Context ctx, Set<BaseAdapter> list) {
        list.add(new SupersonicNonRewardedAdapter(ctx, "supersonic", O7AdType.INTERSTITIAL));
        list.add(new SupersonicNonRewardedAdapter(ctx, "supersonic-2nd", O7AdType.INTERSTITIAL));
        list.add(new SupersonicRewardedAdapter(ctx, "SupersonicClips", O7AdType.REWARDED));
        list.add(new SupersonicRewardedAdapter(ctx, "SupersonicClips-2nd", O7AdType.REWARDED));
    }

    private static void registerSuperawesomeAdapters(Context ctx, Set<BaseAdapter> list) {
        // SuperAwesome has one entry each for banner, interstitial and rewarded and no native
        // entry. Only the banner carries a fingerprint, 76.
        list.add(new SuperawesomeBannerAdapter(ctx, "superawesome", O7AdType.BANNER).setFingerPrint(76));
        list.add(new SuperawesomeNonRewardedAdapter(ctx, "superawesome", O7AdType.INTERSTITIAL));
        list.add(new SuperawesomeRewardedAdapter(ctx, "SuperawesomeClips", O7AdType.REWARDED));
    }

    private static void registerMytargetAdapters(Context ctx, Set<BaseAdapter> list) {

        list.add(new MytargetBannerAdapter(ctx, "mytarget", O7AdType.BANNER).setFingerPrint(78));
        // Each of MyTarget's four ad types has a "-13plus" variant in IBA mode. The rewarded names
        // use the lowercase "mytargetclips" spelling.
        list.add(new MytargetBannerAdapter(ctx, "mytarget-13plus", O7AdType.BANNER).setFingerPrint(80).enableIBAMode(AdNetworkName.MYTARGET));


        list.add(new MytargetNonRewardedAdapter(ctx, "mytarget", O7AdType.INTERSTITIAL));
        list.add(new MytargetNonRewardedAdapter(ctx, "mytarget-13plus", O7AdType.INTERSTITIAL).enableIBAMode(AdNetworkName.MYTARGET));


        list.add(new MytargetRewardedAdapter(ctx, "mytargetclips", O7AdType.REWARDED));
        list.add(new MytargetRewardedAdapter(ctx, "mytargetclips-13plus", O7AdType.REWARDED).enableIBAMode(AdNetworkName.MYTARGET));


        list.add(new MytargetNativeAdapter(ctx, "mytarget", O7AdType.NATIVE_AD));
        list.add(new MytargetNativeAdapter(ctx, "mytarget-13plus", O7AdType.NATIVE_AD).enableIBAMode(AdNetworkName.MYTARGET));

    }

    /**
     * Builds one server-to-server adapter per call and keeps no reference to it. When name or
     * templateName is null it returns null, so callers must check the result. For example,
     * INTERSTITIAL with both strings set yields a full-page adapter, while BANNER yields the
     * banner class.
     */
    public static BaseAdapter createS2SAdapter(Context context, Handler handler, BaseConfig config, DeviceSizeProvider sizeProvider,
                                               String name, String templateName, O7AdType adType) {
        BaseAdapter adapter = null;
        if (name != null && templateName != null) {
            // This is a reference comparison. A null adType fails it and falls to the full-page
            // branch, as does every value other than BANNER.
            if (adType == O7AdType.BANNER) {
                adapter = new S2SBannerAdapter(context, name, adType, handler, templateName, config, sizeProvider);
            } else {
                adapter = new S2SFullpageAdapter(context, name, adType, handler, templateName, config, sizeProvider);
            }
        }
        return adapter;
    }
}
