/*
 * Checks which country UnityPlugin.GetCountryInfo reports under Robolectric's shadow telephony
 * manager, giving the SIM, the network and the locale each a different country so that each
 * expected value shows which source was picked.
 */
package com.norvavel.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest {

    @Test
    public void countryComesFromTheSimTheNetworkOrTheLocale() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // All three sources are lowercase and distinct, and each assertion expects the chosen one
        // in upper case, so "at" gives "AT".
        telephony.setSimCountryIso("si");
        telephony.setNetworkCountryIso("at");
        Locale.setDefault(new Locale("de", "ch"));

        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("CH", UnityPlugin.GetCountryInfo(context));

        // With a ready SIM on a GSM phone the network country is expected, while the CDMA case
        // below expects the SIM's country.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("AT", UnityPlugin.GetCountryInfo(context));

        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        assertEquals("SI", UnityPlugin.GetCountryInfo(context));
    }
}
