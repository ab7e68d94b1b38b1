/*
 * Carries one multiple-choice answer as a string under the JSON key "answer", on top of the fields
 * inherited from AnswerRequest.
 */
package com.synoro.qwizard.android.core.entity.gameplay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MultipleChoiceAnswerRequest extends AnswerRequest {
    @Expose
    @SerializedName("answer")
    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answers) {
        this.answer = answers;
    }
}
