/*
 * Parses one question object and its Answers array into a Question, handing each array element to
 * Answer.parseAnswer and keeping the answers that parse.
 */
package com.bridania.master.trivia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question {
    public long id;
    public String question;
    public long solution;
    public List<Answer> answers;

    public boolean isRemoved;

    public static Question parseQuestion(JSONObject jsonQuestion) {
        Question question = new Question();
        try {
            question.id = jsonQuestion.getLong("QuestionId");
            question.question = jsonQuestion.getString("Question");
            question.isRemoved = jsonQuestion.getBoolean("IsRemoved");

            question.answers = new ArrayList<Answer>();

            JSONArray jsonAnswers = jsonQuestion.getJSONArray("Answers");
            for (int i = 0; i < jsonAnswers.length(); i++) {
                Answer answer = Answer.parseAnswer(jsonAnswers.getJSONObject(i));
                if(answer != null) {
                    if (answer.isCorrectAnswer) {
                        // solution keeps the JSON array index of the last correct answer and stays
                        // 0 when none is marked.
                        question.solution = i;
                    }
                    question.answers.add(answer);
                }
            }
        }catch(Exception ex){
            return null;
        }

        return question;
    }
}
