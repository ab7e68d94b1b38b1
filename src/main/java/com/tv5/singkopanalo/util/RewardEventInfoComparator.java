/*
 * Orders reward events by start time, ascending, parsing each start time as a long. When either
 * event is null or either start time fails FieldValidator.isStringValid, compare returns 0 and the
 * pair counts as equal.
 */
package com.tv5.singkopanalo.util;

import com.synoro.qwizard.android.core.entity.rewards.RewardEventInfo;
import com.synoro.qwizard.android.core.utils.FieldValidator;

import java.util.Comparator;

public class RewardEventInfoComparator implements Comparator<RewardEventInfo> {
    @Override
    public int compare(RewardEventInfo one, RewardEventInfo two) {
        int result = 0;
        if (one != null && two != null && FieldValidator.isStringValid(one.getStartTime()) && FieldValidator.isStringValid(two.getStartTime())) {
            // Long.parseLong throws NumberFormatException here if a start time passes validation
            // but is not a whole number, for example "12:30".
            long oneTime = Long.parseLong(one.getStartTime());
            long twoTime = Long.parseLong(two.getStartTime());

            if (oneTime > twoTime) {
                result = 1;
            } else if (oneTime < twoTime) {
                result = -1;
            }
        }
        return result;
    }
}
