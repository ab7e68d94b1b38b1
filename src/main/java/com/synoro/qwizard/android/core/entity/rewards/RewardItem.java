/*
 * Public fields of one reward item; the boxed types allow null values.
 */
package com.synoro.qwizard.android.core.entity.rewards;

public class RewardItem {
    public String description;
    public Boolean expired;
    public String name;
    public Integer pointsRequired;
    public String url;
}
