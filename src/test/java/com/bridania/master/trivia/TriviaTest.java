package com.bridania.master.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridania.master.EngagementTestCase;
import com.bridania.master.R;

import org.junit.Test;

public class TriviaTest extends EngagementTestCase {

    /** Answers the question on screen: the right answer if right, else a wrong one; returns the submit dialog's title. */
    private String answer(Activity trivia, boolean right) throws Exception {
        String question = ((TextView) trivia.findViewById(R.id.trivia_question)).getText().toString();
        // Only two questions are expected; any question not about the river is taken to have the
        // answer "Two".
        String correct = question.startsWith("Which river") ? "The Riverside" : "Two";
        for (int id : new int[] {R.id.trivia_answer_a, R.id.trivia_answer_b, R.id.trivia_answer_c}) {
            RadioButton button = trivia.findViewById(id);
            // With right set, this clicks the correct answer; otherwise it clicks the first wrong
            // one. Only one button is clicked.
            if (correct.contentEquals(button.getText()) == right) {
                button.performClick();
                break;
            }
        }
        act("tap:trivia_submit_btn");
        TriviaFragment fragment = (TriviaFragment) ((TriviaActivity) trivia).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment.submitDialog.isShowing());
        // The correct answer is shown only after a wrong pick, so it is checked only then.
        if (!right) assertEquals(correct, fragment.submitCorrectAnswer.getText().toString());
        // The title is read before Next is tapped, because Next moves on to the following
        // question.
        String title = fragment.submitTitle.getText().toString();
        fragment.submitNextButton.performClick();
        app.settle("next");
        return title;
    }

    @Test
    public void playsTheQuestionsOfTheTriviaServerAndShowsTheScore() throws Exception {
        startApp();
        Activity trivia = open(TriviaActivity.class, null);
        act("tap:trivia_play_btn");
        waitFor(() -> trivia.findViewById(R.id.trivia_question).isShown());
        assertTrue(((TextView) trivia.findViewById(R.id.trivia_question_number)).getText().toString().contains("1"));

        String first = answer(trivia, true);
        String second = answer(trivia, false);

        // A right answer and a wrong one must get different dialog titles.
        assertFalse(first.equals(second));
        // Quantity 1 picks the plural form; the format arguments give 1 right out of 2 questions.
        assertEquals(trivia.getResources().getQuantityString(R.plurals.trivia_finished_score, 1, 1, 2),
                ((TextView) trivia.findViewById(R.id.trivia_correct_answers)).getText().toString());
    }

    @Test
    public void backOnAQuestionAsksBeforeQuitting() throws Exception {
        startApp();
        TriviaActivity trivia = (TriviaActivity) open(TriviaActivity.class, null);
        act("tap:trivia_play_btn");
        waitFor(() -> trivia.findViewById(R.id.trivia_question).isShown());

        act("back");
        // Back on a question opens the quit dialog instead of leaving the screen.
        assertTrue(trivia.quitDialog.isShowing());
        trivia.quitNoButton.performClick();
        assertFalse(trivia.quitDialog.isShowing());
        assertFalse(trivia.isFinishing());

        // A second back must open the dialog again after No closed it.
        act("back");
        trivia.quitYesButton.performClick();
        assertTrue(trivia.isFinishing());
    }
}
