package com.synoro.qwizard.android.core.entity.promotion;

/**
 * A promotion game; the app reads none of its fields.
 */
public class GamePromotion {
}
