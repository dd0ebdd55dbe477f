/*
 * Builds AdMob ad requests that are marked for a fixed set of test devices and can optionally ask
 * for non-personalized ads.
 */
package ru.obvalix.livecamwallpaper.objects;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdsHelper {

    public static AdRequest getAdRequestWithTestHash(boolean isPersonalized) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Each listed identifier is registered as a test device, so those devices receive test ads
        // from this request.
        builder.addTestDevice("C3C9ABA51343EAF1E5E047AB4680D0FE")
                .addTestDevice("E783F7E0594A340CBE4E3129DEBB6B99")
                .addTestDevice("3C4136B4F964BCD60186390164BAFD63")
                .addTestDevice("7B03D150D1B86CFCFC203364EACC7E9E")
                .addTestDevice("56C3BF514749FE1594EF8CFFC7ECCBE8")
                .addTestDevice("81D94105C45696EABB951F7EA88DF4CE")
                .addTestDevice("9F60D35D958C2A74E9B1127518925D5E")
                .addTestDevice("BFD8FE87D3289D86A67F33A91ACC0A41")
                .addTestDevice("063C89120796DF57E9DCDF40214C5767")
                .addTestDevice("C030C44C5D309A4F55B7F18AAB23CB00")
                .addTestDevice("A2AD8BE840A0228EB94C4B6BB9CCF909")
        ;

        // When personalization is off, the AdMob adapter gets the extra npa=1, which asks for
        // non-personalized ads; otherwise the request carries no extras.
        if(!isPersonalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        return builder.build();
    }

}
