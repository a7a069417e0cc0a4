// Stand-in for a part of the Bee7 ads SDK that is not in this repository: the advertiser's storage, one per api key.
package com.cybeto.sdk.advertiser;

import android.content.Context;

import com.cybeto.sdk.common.AbstractDatabase;

class AdvertiserDatabase extends AbstractDatabase {
    AdvertiserDatabase(Context context, String apiKey) {
        super(context, "bee7advertiser_" + apiKey);
    }
}
