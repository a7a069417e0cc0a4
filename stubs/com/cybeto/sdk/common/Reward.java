// Stand-in for a part of the Bee7 ads SDK that is not in this repository: a reward of Bee7 points that an app granted.
package com.cybeto.sdk.common;

public class Reward {

    private final int bee7Points;
    private final String appId;
    private final long campaignId;

    public Reward(int bee7Points, String appId, long campaignId) {
        this.bee7Points = bee7Points;
        this.appId = appId;
        this.campaignId = campaignId;
    }

    public int getBee7Points() {
        return bee7Points;
    }

    public String getAppId() {
        return appId;
    }

    public long getCampaignId() {
        return campaignId;
    }
}
