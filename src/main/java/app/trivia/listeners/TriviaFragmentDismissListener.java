/*
 * Closes the fragment's submit dialog on click without moving on to another question, unlike the
 * next-question listener.
 */
package app.trivia.listeners;

import android.view.View;

import com.bridania.master.trivia.TriviaFragment;

public class TriviaFragmentDismissListener implements View.OnClickListener {
    public final TriviaFragment fragment;

    public TriviaFragmentDismissListener(TriviaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitDialog.dismiss();
    }
}
