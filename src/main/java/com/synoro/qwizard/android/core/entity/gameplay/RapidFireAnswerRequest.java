/*
 * Collects rapid-fire answers in a list serialised under "answers" and created on first use. The
 * five-argument addAnswer skips a sequence already present, while the three-argument one always
 * appends. getAnswers sorts the stored list in place.
 */
package com.synoro.qwizard.android.core.entity.gameplay;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class RapidFireAnswerRequest extends AnswerRequest {

    @Expose
    @SerializedName("answers")
    private ArrayList<RapidFireAnswerEntry> answers;

    /**
     * Appends with no duplicate check and sets neither correctness nor score, so two calls with
     * sequence 3 store two entries for 3.
     */
    public void addAnswer(int sequence, String answer, String timestamp) {

        RapidFireAnswerEntry entry = new RapidFireAnswerEntry();
        entry.setSequence(sequence);
        entry.setAnswer(answer);
        entry.setTimestamp(timestamp);

        if (answers == null) {
            answers = new ArrayList<>();
        }

        answers.add(entry);
    }

    public void addAnswer(int sequence, String answer, String timestamp, boolean answerCorrect, int score) {

        if (answers == null) {
            answers = new ArrayList<>();
        }
        if (answers != null) {
            // check to see if the sequence already exists in the RapidFireAnswerRequest
            boolean isAnswerExisting = false;
            // The scan stops at the first matching sequence; with entries 1, 2 and 4, sequence 2
            // ends the loop after the second entry and nothing is added.
            for (int i = 0; i < answers.size() && !isAnswerExisting; i++) {
                RapidFireAnswerEntry tempRfEntry = answers.get(i);
                if (tempRfEntry.getSequence() == sequence) {
                    isAnswerExisting = true;
                }
            }

            if (!isAnswerExisting) {
                RapidFireAnswerEntry entry = new RapidFireAnswerEntry();
                entry.setSequence(sequence);
                entry.setAnswer(answer);
                entry.setTimestamp(timestamp);
                entry.setAnswerCorrect(answerCorrect);
                entry.setScore(score);
                answers.add(entry);

            }
        }
    }

    /**
     * Never returns null, because an empty list is created and kept. Each call re-sorts the stored
     * list itself by the entries' natural ordering, not a copy.
     */
    public ArrayList<RapidFireAnswerEntry> getAnswers() {

        if (answers == null) {
            answers = new ArrayList<>();
        }

        Collections.sort(answers);
        return answers;
    }

    public void setAnswers(ArrayList<RapidFireAnswerEntry> answers) {
        this.answers = answers;
    }
}
