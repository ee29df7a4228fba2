/*
 * On click, calls finish on the stored activity, which closes that screen.
 */
package app.trivia.listeners;

import android.app.Activity;
import android.view.View;

import com.bridania.master.trivia.TriviaActivity;

public class TriviaFinishClickListener implements View.OnClickListener {
    /**
     * This is the activity that is finished on click; it is set once, in the constructor.
     */
    public final Activity activity;

    public TriviaFinishClickListener(TriviaActivity triviaActivity, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
