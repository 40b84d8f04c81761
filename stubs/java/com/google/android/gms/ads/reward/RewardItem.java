// Stand-in for the Google Mobile Ads SDK (RewardItem), written from this project's callers.
package com.google.android.gms.ads.reward;

/**
 * The reward a user earned by watching a rewarded video.
 */
public final class RewardItem {

    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
