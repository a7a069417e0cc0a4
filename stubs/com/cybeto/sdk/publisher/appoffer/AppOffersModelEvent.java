// Stand-in for a part of the Bee7 ads SDK that is not in this repository: a change of the offers.
package com.cybeto.sdk.publisher.appoffer;

public class AppOffersModelEvent {
}
