/*
 * Runs once after the description TextView is laid out. If the text wraps past five lines, it
 * keeps the first five lines' length and rebuilds that much from the HTML source with every tag
 * except links removed. It ends the text with an ellipsis and shows the button.
 */
package app.tour.stage;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bridania.master.lineup.stage.TourStageDetailFragment;
import com.bridania.master.view.FestButton;

public class StageDescriptionTruncator implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TextView textView;
    public final String text;
    public final FestButton button;

    public StageDescriptionTruncator(TourStageDetailFragment stageDetailFragment, TextView textView, String text, FestButton button) {
        this.textView = textView;
        this.text = text;
        this.button = button;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first, so the relayout caused by setText below does not run this
        // again.
        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (textView.getLineCount() > 5) {
            // Line index 4 is the fifth line, and getLineEnd gives the character offset just past
            // it.
            int lineEndIndex = textView.getLayout().getLineEnd(4);
            CharSequence trimmedText = textView.getText().subSequence(0, lineEndIndex);
            textView.setText(trimmedText.toString());

            int length = trimmedText.toString().length();
            // Cutting at length - 3 keeps the size the same: a 200-char prefix becomes 197 chars
            // plus "...".
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(Html.fromHtml(text.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")).subSequence(0, length - 3)) //Strip the HTML tags other than links
                    .append("...");

            textView.setText(stringBuilder);
            button.setVisibility(View.VISIBLE);
        }
    }
}
