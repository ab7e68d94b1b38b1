/*
 * Holds one player's answer, tagged with the Question.Type fixed at construction, plus four
 * request slots for multiple-choice, rapid-fire, numeric and text answers. Nothing here links the
 * type to the slots. Callers pick the setter to use from getAnswerType and read back the matching
 * getter, and unset slots stay null.
 */
package com.synoro.qwizard.android.core.entity.game;

import com.synoro.qwizard.android.core.entity.gameplay.MultipleChoiceAnswerRequest;
import com.synoro.qwizard.android.core.entity.gameplay.NumericAnswerRequest;
import com.synoro.qwizard.android.core.entity.gameplay.RapidFireAnswerRequest;
import com.synoro.qwizard.android.core.entity.gameplay.TextAnswerRequest;

public class GamePlayerAnswer {
    /**
     * Set only by the constructor and has no setter, so the type cannot change after creation.
     */
    private Question.Type answerType;
    /**
     * Each slot starts null and is set independently, so more than one may be filled at once.
     */
    private MultipleChoiceAnswerRequest mcAnswerRequest;
    private RapidFireAnswerRequest rfAnswerRequest;
    private NumericAnswerRequest nmAnswerRequest;
    private TextAnswerRequest txtAnswerRequest;

    public GamePlayerAnswer(Question.Type answerType) {
        this.answerType = answerType;
    }

    public Question.Type getAnswerType() {
        return answerType;
    }

    public MultipleChoiceAnswerRequest getMcAnswerRequest() {
        return mcAnswerRequest;
    }

    public RapidFireAnswerRequest getRfAnswerRequest() {
        return rfAnswerRequest;
    }

    public NumericAnswerRequest getNmAnswerRequest() {
        return nmAnswerRequest;
    }

    public void setMcAnswerRequest(MultipleChoiceAnswerRequest mcAnswerRequest) {
        this.mcAnswerRequest = mcAnswerRequest;
    }

    public void setRfAnswerRequest(RapidFireAnswerRequest rfAnswerRequest) {
        this.rfAnswerRequest = rfAnswerRequest;
    }

    public void setNmAnswerRequest(NumericAnswerRequest nmAnswerRequest) {
        this.nmAnswerRequest = nmAnswerRequest;
    }

    public TextAnswerRequest getTxtAnswerRequest() {
        return txtAnswerRequest;
    }

    public void setTxtAnswerRequest(TextAnswerRequest txtAnswerRequest) {
        this.txtAnswerRequest = txtAnswerRequest;
    }
}
