package com.synoro.qwizard.android.core.entity.game;

/**
 * Type of a {@link Game}; the app reads none of its values.
 */
public enum GameType {
}
