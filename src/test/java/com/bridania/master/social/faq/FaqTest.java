package com.bridania.master.social.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FaqTest extends AppTestCase {

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    Activity tapRow(Activity screen, int row) throws Exception {
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        app.settle("row " + row);
        return app.top();
    }

    static String answer(Activity screen) {
        return shadowOf(find(screen.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void categoriesLeadToTheCategorysQuestionsAndTheAnswer() throws Exception {
        startApp();
        Activity faq = open(FaqActivity.class, null);
        assertEquals(List.of("FAQ", "Tickets", "On site"), texts(faq.getWindow().getDecorView(), new ArrayList<>()));

        Activity questions = tapRow(faq, 0);
        assertEquals(FaqDetailsActivity.class, questions.getClass());
        List<String> shown = texts(questions.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(List.of("Can I re-enter?", "Are there day tickets?")));
        assertFalse(shown.contains("Is there free water?"));

        Activity answer = tapRow(questions, 0);
        assertTrue(answer(answer), answer(answer).contains("Yes, with your wristband, until 21:00."));
    }

    @Test
    public void aCategoryWithOneQuestionOpensItsAnswerAtOnce() throws Exception {
        startApp();
        Activity details = tapRow(open(FaqActivity.class, null), 1);
        assertEquals(FaqDetailsActivity.class, details.getClass());
        assertTrue(answer(details), answer(details).contains("Refill stations stand next to every bar."));
    }
}
