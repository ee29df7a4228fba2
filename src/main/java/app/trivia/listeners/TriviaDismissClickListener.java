/*
 * Closes the activity's quit dialog on click and leaves the trivia activity open.
 */
package app.trivia.listeners;

import android.view.View;

import com.bridania.master.trivia.TriviaActivity;

public class TriviaDismissClickListener implements View.OnClickListener {
    public final TriviaActivity activity;

    public TriviaDismissClickListener(TriviaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.quitDialog.dismiss();
    }
}
