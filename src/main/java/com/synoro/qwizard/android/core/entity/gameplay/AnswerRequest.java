package com.synoro.qwizard.android.core.entity.gameplay;

/**
 * Base of the answer requests of the different question types.
 */
public abstract class AnswerRequest {
}
