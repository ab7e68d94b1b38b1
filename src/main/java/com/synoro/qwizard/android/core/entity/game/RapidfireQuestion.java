package com.synoro.qwizard.android.core.entity.game;

/**
 * Rapidfire question type.
 */
public class RapidfireQuestion extends Question {

}
