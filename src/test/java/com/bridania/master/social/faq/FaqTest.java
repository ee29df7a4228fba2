package com.bridania.master.social.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.bridania.master.social.SocialTestCase;

import org.junit.Test;

import java.util.List;

public class FaqTest extends SocialTestCase {

    static String answer(Activity details) {
        // The answer is loaded as data with a base URL, not as an address, so the last loaded data
        // is read from the first WebView found.
        return shadowOf(find(screen(details), WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void categoriesLeadToTheCategorysQuestionsAndTheAnswer() throws Exception {
        startApp();
        Activity faq = open(FaqActivity.class, null);
        // An exact list: the title and both categories, with no other visible text on the screen.
        assertEquals(List.of("FAQ", "Tickets", "On site"), texts(screen(faq)));

        // Category 0 has several questions, so tapping it opens the question list.
        Activity questions = tapRow(find(screen(faq), ListView.class), 0);
        assertEquals(FaqDetailsActivity.class, questions.getClass());
        List<String> shown = texts(screen(questions));
        assertTrue(shown.toString(), shown.containsAll(List.of("Can I re-enter?", "Are there day tickets?")));
        // A question from the other category must not appear in this one's list.
        assertFalse(shown.contains("Is there free water?"));

        Activity answer = tapRow(find(screen(questions), ListView.class), 0);
        assertTrue(answer(answer), answer(answer).contains("Yes, with your wristband, until 21:00."));
    }

    @Test
    public void aCategoryWithOneQuestionOpensItsAnswerAtOnce() throws Exception {
        startApp();
        // Category 1 holds one question, so the details screen opens straight on its answer, with
        // no list step.
        Activity details = tapRow(find(screen(open(FaqActivity.class, null)), ListView.class), 1);
        assertEquals(FaqDetailsActivity.class, details.getClass());
        assertTrue(answer(details), answer(details).contains("Refill stations stand next to every bar."));
    }
}
