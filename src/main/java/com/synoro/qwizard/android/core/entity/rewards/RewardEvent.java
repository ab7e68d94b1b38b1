/*
 * Adds to the reward event summary its questions, a time-sensitivity flag, token amounts, a
 * formula string and a fingerprint file URL, which Gson reads under the keys shown. Two events are
 * equal when their ids are equal, whatever their other fields hold. extractFpaFilename pulls the
 * .fpa file name out of a URL path.
 */
package com.synoro.qwizard.android.core.entity.rewards;

import com.google.gson.annotations.SerializedName;
import com.synoro.qwizard.android.core.entity.game.Question;
import com.synoro.qwizard.android.core.utils.FieldValidator;

import java.util.List;

public class RewardEvent extends RewardEventInfo {

    @SerializedName("questions")
    private List<Question> questions;

    @SerializedName("timeSensitive")
    private boolean timeSensitive;

    @SerializedName("tokenPot")
    private int tokenPot;

    @SerializedName("tokenIncorrectAnswer")
    private int tokenIncorrectAnswer;

    @SerializedName("formula")
    private String formula;

    @SerializedName("fingerprintUrl")
    private String fingerprintUrl;

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public boolean isTimeSensitive() {
        return timeSensitive;
    }

    public void setTimeSensitive(boolean timeSensitive) {
        this.timeSensitive = timeSensitive;
    }

    public int getTokenPot() {
        return tokenPot;
    }

    public void setTokenPot(int tokenPot) {
        this.tokenPot = tokenPot;
    }

    public int getTokenIncorrectAnswer() {
        return tokenIncorrectAnswer;
    }

    public void setTokenIncorrectAnswer(int tokenIncorrectAnswer) {
        this.tokenIncorrectAnswer = tokenIncorrectAnswer;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getFingerprintUrl() {
        return fingerprintUrl;
    }

    public void setFingerprintUrl(String fingerprintUrl) {
        this.fingerprintUrl = fingerprintUrl;
    }

    @Override
    public boolean equals(Object obj) {

        // A null argument is unequal; otherwise the argument is cast to RewardEvent and equality
        // rests on getId alone.
        if (obj == null) {
            return false;
        }

        if ((((RewardEvent) obj).getId()).equals(getId())) {
            return true;
        }

        return false;
    }

    /**
     * Works on the URL passed in, not on the field. It splits on "/" and returns the first segment
     * that contains ".fpa", cut off just after the first ".fpa"; for "host/a/b.fpa?x=1" it returns
     * "b.fpa". Input that FieldValidator rejects, or a URL with no such segment, gives the literal
     * "not found".
     */
    public String extractFpaFilename(String fingerprintUrl) {

        if (FieldValidator.isStringValid(fingerprintUrl)) {

            String[] tokens = fingerprintUrl.split("/");
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i].contains(".fpa")) {
                    return tokens[i].split("\\.fpa")[0].concat(".fpa");
                }
            }

        }
        return "not found";
    }
}
