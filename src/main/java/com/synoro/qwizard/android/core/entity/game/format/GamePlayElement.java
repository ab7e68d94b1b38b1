package com.synoro.qwizard.android.core.entity.game.format;

/**
 * An element of a {@link Segment}; the app reads none of its fields.
 */
public class GamePlayElement {
}
