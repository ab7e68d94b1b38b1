/*
 * Maps item names to reward items; getItem returns null when the map is null or empty, or when it
 * lacks the name.
 */
package com.synoro.qwizard.android.core.entity.rewards;

import java.util.Map;

public class RewardItems {
    public Map<String, RewardItem> items;

    public RewardItem getItem(String itemName){
        if(items == null || items.isEmpty()){
            return null;
        } else {
            return items.get(itemName);
        }
    }
}
