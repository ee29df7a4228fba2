/*
 * On click, shows the fragment's next question and then closes its submit dialog.
 */
package app.trivia.listeners;

import android.view.View;

import com.bridania.master.trivia.TriviaFragment;

public class TriviaNextClickListener implements View.OnClickListener {
    public final TriviaFragment fragment;

    public TriviaNextClickListener(TriviaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // showQuestion runs before dismiss, so the new question is already in place when the
        // dialog goes away.
        fragment.showQuestion();
        fragment.submitDialog.dismiss();
    }
}
