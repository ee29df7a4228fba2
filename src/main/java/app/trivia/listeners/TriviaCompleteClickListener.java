/*
 * Ends a trivia round on click. It flips to the next view, logs the completion screen, fills in
 * the score text and then closes the submit dialog.
 */
package app.trivia.listeners;

import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.trivia.TriviaFragment;

public class TriviaCompleteClickListener implements View.OnClickListener {
    public final TriviaFragment fragment;

    public TriviaCompleteClickListener(TriviaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mViewFlip.showNext();

        String analyticsTriviaCompleted = fragment.getString(R.string.analytics_screen_trivia_completed);
        AnalyticsManagerVersion4.trackScreenView(fragment.getActivity(), analyticsTriviaCompleted);

        // mTotalCorrect picks the plural form, and the text is formatted with the correct count
        // and the question count. For example, 3 correct out of 5 questions selects the plural
        // form with 3 and 5.
        fragment.correctAnswersText.setText(fragment.getResources().getQuantityString(R.plurals.trivia_finished_score, fragment.mTotalCorrect, fragment.mTotalCorrect, fragment.mQuestions.size()));
        fragment.submitDialog.dismiss();
    }
}
