/*
 * Turns one JSON object into an Answer by reading its id, its text and two flags.
 */
package com.bridania.master.trivia.model;

import org.json.JSONObject;

public class Answer {
    public long id;
    public String answer;

    public boolean isRemoved;
    public boolean isCorrectAnswer;

    public static Answer parseAnswer(JSONObject jsonAnswer) {
        Answer answer = new Answer();
        try {
            answer.id = jsonAnswer.getLong("AnswerId");
            answer.answer = jsonAnswer.getString("Answer");
            answer.isRemoved = jsonAnswer.getBoolean("IsRemoved");
            answer.isCorrectAnswer = jsonAnswer.getBoolean("IsCorrectAnswer");
        }catch(Exception ex){
            return null;
        }
        return answer;
    }
}
