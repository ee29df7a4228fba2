/*
 * Runs a trivia quiz inside a ViewFlipper that starts on an intro page and moves to a question
 * page. Questions come from TriviaClient at creation and are shuffled and optionally cut to ten.
 * If fewer than ten are cached, a fetch starts, and a play tap during loading waits behind a
 * loading dialog until onTriviaDataLoaded flips forward. showQuestion fills the page from
 * mQuestions at questionIndex and then increments it. Submitting compares the checked slot with
 * the question's solution, updates mTotalCorrect and configures a shared dialog whose button
 * either moves to the next question or completes the quiz.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.trivia.network.TriviaClient;
import com.bridania.master.util.DialogUtils;
import com.bridania.master.util.LoadingDialog;

import app.trivia.listeners.TriviaCompleteClickListener;
import app.trivia.listeners.TriviaFragmentDismissListener;
import app.trivia.listeners.TriviaNextClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TriviaFragment extends BaseFragment {

	public static final int UNSET_ANSWER_INDEX = 0;

	// Global count for the users correct answers during this play thru
	public int mTotalCorrect;

	public TextView introTitleText;
	public TextView introMessageText;

	/**
	 * Answer slots in fixed order; a slot's position (A=0 through E=4) is the index compared
	 * against the question's solution.
	 */
	public RadioButton answerA;
	public RadioButton answerB;
	public RadioButton answerC;
	public RadioButton answerD;
	public RadioButton answerE;

	public TextView correctAnswersText;

	public RadioGroup answerGroup;

	public Dialog submitDialog;

	public LinearLayout submitDialogLayout;

	public TextView submitTitle;
	public TextView submitMessage;
	public TextView submitCorrectAnswer;
	public Button submitNextButton;

	public List<RadioButton> answerButtons;

	public TextView questionNumberText;
	public TextView questionText;

	/**
	 * Index of the next question to show: showQuestion reads it and then increments it, so during
	 * a submit it equals the number of questions shown so far.
	 */
	public int questionIndex;
	/**
	 * The question now on screen, set by showQuestion and read when an answer is submitted.
	 */
	public Question mQuestion;

	public ViewFlipper mViewFlip;

	public LoadingDialog loadingDialog;

	public List<Question> mQuestions;

	/**
	 * Dispatches by view id; the four ids handled here are the ones registered in onViewCreated,
	 * and any other id goes to the base class.
	 */
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();

		if (id == R.id.trivia_play_btn) {
			final Bundle analyticsProperties = new Bundle();
			analyticsProperties.putString(getString(com.bridania.master.R.string.analytics_param_key_category), getString(com.bridania.master.R.string.analytics_param_value_trivia));
			final String integrationplayevent = getString(com.bridania.master.R.string.analytics_event_begin);
			AnalyticsManagerVersion4.trackEvent(getContext(), integrationplayevent, analyticsProperties);

			mTotalCorrect = 0;
			questionIndex = 0;

			// While the fetch started in onCreate is pending, the start is deferred; playPending
			// tells onTriviaDataLoaded to flip to the question page once data arrives.
			if (questionsLoading) {
				loadingDialog.show();

				playPending = true;
			}
			else if ((null != mQuestions) && (mQuestions.size() != 0)) {
				// With an empty list, the tap only logs the event and resets the counters.
				showQuestion();

				//display first question
				mViewFlip.showNext();

				//record the questions screen
				AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_trivia_questions));
			}
		}
		else if (id == R.id.trivia_submit_btn) {
			long correctIndex = mQuestion.solution;
			int checkedButton = answerGroup.getCheckedRadioButtonId();
			// -1 is RadioGroup's value for no selection; the same dialog then shows a prompt whose
			// OK button dismisses it.
			if (checkedButton == -1) {
				//prompt to select an answer

				submitTitle.setText(R.string.trivia_please_select_answer);
				submitMessage.setVisibility(View.GONE);
				submitCorrectAnswer.setVisibility(View.GONE);

				submitNextButton.setText(R.string.general_ok);
				submitNextButton.setOnClickListener(new TriviaFragmentDismissListener(this));
			}
			else {
				//parse chosen Answer

				int chosenIndex = -1;

				// Maps the checked button id to its slot position.
				if (checkedButton == answerA.getId()) {
					chosenIndex = 0;
				}
				else if (checkedButton == answerB.getId()) {
					chosenIndex = 1;
				}
				else if (checkedButton == answerC.getId()) {
					chosenIndex = 2;
				}
				else if (checkedButton == answerD.getId()) {
					chosenIndex = 3;
				}
				else if (checkedButton == answerE.getId()) {
					chosenIndex = 4;
				}

				final Bundle analyticsProperties = new Bundle();
				analyticsProperties.putString(getString(com.bridania.master.R.string.analytics_param_key_category), getString(com.bridania.master.R.string.analytics_param_value_trivia));
				analyticsProperties.putString(getString(R.string.analytics_param_key_name), mQuestion.question);
				analyticsProperties.putString(getString(R.string.analytics_param_key_response), mQuestion.answers.get(chosenIndex).answer);
				final String integrationplayevent = getString(com.bridania.master.R.string.analytics_event_respond);
				AnalyticsManagerVersion4.trackEvent(getContext(), integrationplayevent, analyticsProperties);

				// Set the text of the submit dialog:
				if (
						((correctIndex == 0) && (checkedButton == answerA.getId())) ||
								((correctIndex == 1) && (checkedButton == answerB.getId())) ||
								((correctIndex == 2) && (checkedButton == answerC.getId())) ||
								((correctIndex == 3) && (checkedButton == answerD.getId())) ||
								((correctIndex == 4) && (checkedButton == answerE.getId()))
						) {
					submitTitle.setText(R.string.trivia_submit_correct_title);

					submitMessage.setVisibility(View.GONE);
					submitCorrectAnswer.setVisibility(View.GONE);

					mTotalCorrect++;
				}
				else {
					submitTitle.setText(R.string.trivia_submit_wrong_title);
					submitMessage.setText(R.string.trivia_submit_wrong_message);
					// The solution is a long, so it is cast to index the answers list.
					submitCorrectAnswer.setText(mQuestion.answers.get((int) correctIndex).answer);

					submitCorrectAnswer.setVisibility(View.VISIBLE);
					submitMessage.setVisibility(View.VISIBLE);
				}

				//handle next button
				if (questionIndex < mQuestions.size()) {
					//next question
					submitNextButton.setOnClickListener(new TriviaNextClickListener(this));
					submitNextButton.setText(R.string.trivia_next_question);
				}
				else {
					//congrats
					submitNextButton.setOnClickListener(new TriviaCompleteClickListener(this));
					submitNextButton.setText(R.string.trivia_finish);
				}
			}

			// Shown in every submit path, including the no-selection prompt.
			submitDialog.show();
		}
		else if (id == R.id.trivia_play_again_btn) {
			onClickPlayAgain();
		}
		else if (id == R.id.trivia_share_btn) {
			onClickShare();
		}
		else {
			super.onClick(arg0);
		}
	}

	/**
	 * Reloads and reshuffles the cached questions without starting a fetch and flips to the next
	 * page; score and index are reset later, when play is tapped.
	 */
	public void onClickPlayAgain() {
		final Bundle analyticsProperties = new Bundle();
		analyticsProperties.putString(getString(com.bridania.master.R.string.analytics_param_key_category), getString(com.bridania.master.R.string.analytics_param_value_trivia));
		final String integrationplayevent = getString(com.bridania.master.R.string.analytics_event_playagain);
		AnalyticsManagerVersion4.trackEvent(getContext(), integrationplayevent, analyticsProperties);

		mQuestions = TriviaClient.getQuestions();
		mQuestions = shuffleAndFilterQuestions(mQuestions);

		mViewFlip.showNext();
	}

	public void onClickShare() {
		final Bundle analyticsProperties = new Bundle();
		analyticsProperties.putString(getString(com.bridania.master.R.string.analytics_param_key_category), getString(com.bridania.master.R.string.analytics_param_value_trivia));
		final String integrationplayevent = getString(com.bridania.master.R.string.analytics_event_share);
		AnalyticsManagerVersion4.trackEvent(getContext(), integrationplayevent, analyticsProperties);

		// The plural form is chosen by mTotalCorrect, with score, total and festival name as
		// format arguments, e.g. 7 and 10; the store link is a base URL followed by this app's
		// package name.
		String shareString = new StringBuilder(
				getResources().getQuantityString(R.plurals.trivia_finished_score, mTotalCorrect, mTotalCorrect, mQuestions.size(), PreferencesFactory.getGlobalPreferences().getFestivalName()))
				.append("\n")
				.append(getString(R.string.base_playstore_url))
				.append(getActivity().getPackageName())
				.toString();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/*");
		share.putExtra(Intent.EXTRA_TEXT, shareString);
		// The chooser lets the user pick which app receives the text.
		startActivity(Intent.createChooser(share, "Share Trivia Score"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached questions are used at once; shuffleAndFilterQuestions returns an empty list for
		// null.
		mQuestions = TriviaClient.getQuestions();
		mQuestions = shuffleAndFilterQuestions(mQuestions);

		// A fetch starts whenever fewer than ten questions are available, including none.
		if ((mQuestions == null) || (mQuestions.size() < 10)) {
			// Failure passes the old questions and success passes the new ones, and both go to the
			// same handler.
			TriviaClient.retrieveTrivia(new TriviaClient.RetrievalCallback() {
				@Override
				public void onFailure(List<Question> oldQuestions) {
					onTriviaDataLoaded(oldQuestions);
				}

				@Override
				public void onSuccess(boolean needUpdate, List<Question> newQuestions) {
					onTriviaDataLoaded(newQuestions);
				}
			});

			questionsLoading = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.trivia_fragment, container, false);

		return view;
	}

	/**
	 * True from the fetch started in onCreate until onTriviaDataLoaded runs.
	 */
	public boolean questionsLoading = false;

	/**
	 * Set when play is tapped during loading, so the page flip waits for the data.
	 */
	public boolean playPending = false;

	public void onTriviaDataLoaded(List<Question> questions) {
		mQuestions = shuffleAndFilterQuestions(questions);

		questionsLoading = false;

		// Dismissed whether or not it was shown; loadingDialog is created in onViewCreated.
		loadingDialog.dismiss();

		if ((questions != null) && (questions.size() != 0)) {
			// Fills the question page ahead of time; a later play tap resets the index and fills
			// it again.
			showQuestion();

			//display first question, if user is waiting
			if (playPending) {
				// Only a user who tapped play while loading is moved to the question page;
				// otherwise the intro stays.
				mViewFlip.showNext();

				playPending = false;
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mViewFlip = (ViewFlipper) view.findViewById(R.id.trivia_view_flip);

		// A NoSuchFieldError here is printed and setup continues, so the dialogs and answer
		// buttons are still wired.
		try {
			introTitleText = (TextView) mViewFlip.findViewById(R.id.trivia_intro_title);
			introMessageText = (TextView) mViewFlip.findViewById(R.id.trivia_intro_message);

			String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();

			introTitleText.setText(getString(R.string.trivia_intro, festivalName));
			introMessageText.setText(getString(R.string.trivia_welcome, festivalName));

			// Record the intro screen:
			AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_trivia_landing));
		}
		catch (NoSuchFieldError e) {
			e.printStackTrace();
		}

		//handle submitting questions
		submitDialogLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.trivia_submit_dialog, null);
		// The field is null at this point; the dialog that createDialog returns is stored and
		// shown on every submit.
		submitDialog = DialogUtils.createDialog(submitDialogLayout, submitDialog, getActivity());

		submitTitle = (TextView) submitDialogLayout.findViewById(R.id.trivia_submit_title);
		submitMessage = (TextView) submitDialogLayout.findViewById(R.id.trivia_submit_message);
		submitCorrectAnswer = (TextView) submitDialogLayout.findViewById(R.id.trivia_submit_correct_answer);
		submitNextButton = (Button) submitDialogLayout.findViewById(R.id.trivia_submit_next_btn);

		loadingDialog = new LoadingDialog(getActivity());

		questionText = (TextView) mViewFlip.findViewById(R.id.trivia_question);
		questionNumberText = (TextView) mViewFlip.findViewById(R.id.trivia_question_number);

		// create a grey color filter
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0f);

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

		// Filled in A to E order, matching the slot positions.
		answerButtons = new ArrayList<RadioButton>();

		answerGroup = (RadioGroup) mViewFlip.findViewById(R.id.trivia_answer_group);

		answerA = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_a);
		Drawable A = getResources().getDrawable(R.drawable.trivia_answer_a);
		A.setColorFilter(filter);
		answerA.setButtonDrawable(A);
		answerButtons.add(answerA);

		answerB = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_b);
		Drawable B = getResources().getDrawable(R.drawable.trivia_answer_b);
		B.setColorFilter(filter);
		answerB.setButtonDrawable(B);
		answerButtons.add(answerB);

		answerC = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_c);
		Drawable C = getResources().getDrawable(R.drawable.trivia_answer_c);
		C.setColorFilter(filter);
		answerC.setButtonDrawable(C);
		answerButtons.add(answerC);

		answerD = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_d);
		Drawable D = getResources().getDrawable(R.drawable.trivia_answer_d);
		D.setColorFilter(filter);
		answerD.setButtonDrawable(D);
		answerButtons.add(answerD);

		answerE = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_e);
		Drawable E = getResources().getDrawable(R.drawable.trivia_answer_e);
		E.setColorFilter(filter);
		answerE.setButtonDrawable(E);
		answerButtons.add(answerE);

		correctAnswersText = (TextView) mViewFlip.findViewById(R.id.trivia_correct_answers);

		// Registers the four ids with the base fragment's click handling; onClick matches each of
		// them.
		registerForClickListener(new int[] { R.id.trivia_play_btn, R.id.trivia_submit_btn, R.id.trivia_play_again_btn, R.id.trivia_share_btn });
	}

	/**
	 * Does nothing on a null or empty list; otherwise it shows the question at questionIndex and
	 * then advances the index.
	 */
	public final void showQuestion() {
		//set the current question
		if ((null != mQuestions) && (mQuestions.size() != 0)) {
			//get question
			mQuestion = mQuestions.get(questionIndex);
			String questionString = mQuestion.question;
			questionText.setText(questionString);

			// The displayed number is one-based: index 0 gives "QUESTION 1 OF 10".
			questionNumberText.setText(new StringBuilder("QUESTION ")
					.append(questionIndex + 1)
					.append(" OF ")
					.append(mQuestions.size()).toString());

			final Bundle analyticsProperties = new Bundle();
			analyticsProperties.putString(getString(com.bridania.master.R.string.analytics_param_key_category), getString(com.bridania.master.R.string.analytics_param_value_trivia));
			analyticsProperties.putString(getString(com.bridania.master.R.string.analytics_param_key_name), mQuestion.question);
			final String integrationplayevent = getString(com.bridania.master.R.string.analytics_event_view);
			AnalyticsManagerVersion4.trackEvent(getContext(), integrationplayevent, analyticsProperties);

			// Clears the previous selection so that submitting without a new choice reaches the -1
			// prompt.
			answerGroup.clearCheck();

			// Set choices
			answerA.setText(mQuestion.answers.get(0).answer);
			answerB.setText(mQuestion.answers.get(1).answer);
			answerC.setVisibility(View.GONE);
			answerD.setVisibility(View.GONE);
			answerE.setVisibility(View.GONE);

			// Each case falls through to the next: 5 answers show E, D and C, 4 show D and C, 3
			// show C, and any other count leaves only A and B.
			switch (mQuestion.answers.size()) {
				case 5:
					answerE.setVisibility(View.VISIBLE);
					answerE.setText(mQuestion.answers.get(4).answer);
				case 4:
					answerD.setVisibility(View.VISIBLE);
					answerD.setText(mQuestion.answers.get(3).answer);
				case 3:
					answerC.setVisibility(View.VISIBLE);
					answerC.setText(mQuestion.answers.get(2).answer);
			}

			// Advances after display, so the submit handler sees how many questions have been
			// shown.
			questionIndex++;
		}
	}

	/**
	 * Null becomes a new empty list. Otherwise the list is shuffled in place, changing the
	 * caller's list. When AP_LIMIT_TRIVIA is set and there are at least ten questions, it returns
	 * a view of the first ten, e.g. 25 questions give 10 while 8 stay 8.
	 */
	public List<Question> shuffleAndFilterQuestions(List<Question> questions) {
		if (questions == null) {
			return new ArrayList<Question>();
		}

		Collections.shuffle(questions);

		if ((questions.size() >= 10) && getResources().getBoolean(R.bool.AP_LIMIT_TRIVIA)) {
			return questions.subList(0, 10);
		}
		else {
			return questions;
		}
	}
}
