package app.pelnefen;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.permissions.PelneFenLandingFragment;
import com.bridania.master.view.FestButton;

/**
 * Login callback for the age gate; the age group and input method manager are held but unused.
 */
public class PelneFenLoginListener implements CitizenManager.OnCompleteListener {

    public final PelneFenLandingFragment fragment;
    public final String ageGroup;
    public final ProgressBar progressBar;
    public final InputMethodManager inputMethodManager;
    public final FestButton submitButton;

    public PelneFenLoginListener(PelneFenLandingFragment fragment, String ageGroup,
                                ProgressBar progressBar, InputMethodManager inputMethodManager,
                                FestButton submitButton) {
        this.fragment = fragment;
        this.ageGroup = ageGroup;
        this.progressBar = progressBar;
        this.inputMethodManager = inputMethodManager;
        this.submitButton = submitButton;
    }

    @Override
    public void onComplete() {
        // A successful login resets the fragment, the same step taken when a token already exists.
        fragment.reset();
    }

    @Override
    public void onError() {
        // On failure the error dialog shows, the spinner hides and the submit button is clickable again.
        progressBar.setVisibility(View.GONE);
        submitButton.setClickable(true);
        fragment.showErrorDialog();
    }
}
