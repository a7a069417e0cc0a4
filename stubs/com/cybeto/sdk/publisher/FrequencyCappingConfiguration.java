// Stand-in for a part of the Bee7 ads SDK that is not in this repository: how often offers of each kind may be shown.
package com.cybeto.sdk.publisher;

public class FrequencyCappingConfiguration {

    public enum OfferType {
        REGULAR, CROSS_PROMO
    }
}
