/*
 * Gson model of a reward-event answer sent to the server: question type, numeric question id,
 * answer text and timestamp. The HTTP layer writes the question id into the request path and
 * serialises the whole object as the POST body.
 */
package com.synoro.qwizard.android.core.entity.rewards;

import com.google.gson.annotations.SerializedName;
import com.synoro.qwizard.android.core.entity.game.Question;

public class RewardEventAnswerRequest {

    @SerializedName("type")
    private Question.Type type;

    @SerializedName("questionId")
    private int questionId;

    @SerializedName("answer")
    private String answer;

    @SerializedName("timestamp")
    private String timestamp;

    public void setType(Question.Type type) {
        this.type = type;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
