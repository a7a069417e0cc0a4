package com.ixtenix.ads.adapters;

/** Which of the two Chartboost entries an adapter is. */
public enum ChartboostCall {
    FIRST_CALL, SECOND_CALL
}
