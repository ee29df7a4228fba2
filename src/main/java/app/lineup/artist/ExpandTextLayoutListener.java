/*
 * Trims a long description to five lines once the text view has been laid out, then reveals the
 * expand button. It needs the finished layout to know the line count and line ends, which is why
 * it runs as a global layout listener.
 */
package app.lineup.artist;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bridania.master.lineup.artist.TourPerformerDetailFragment;
import com.bridania.master.view.FestButton;

public class ExpandTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TextView textView;
    public final String html;
    public final FestButton button;

    public ExpandTextLayoutListener(TourPerformerDetailFragment tourPerformerDetailFragment, TextView textView, String html, FestButton festButton) {
        this.textView = textView;
        this.html = html;
        this.button = festButton;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so it runs only once, since the setText calls below start another layout
        // pass.
        this.textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Cut the text to five lines, keeping only link tags, and show the expand button
        if (this.textView.getLineCount() > 5) {
            // Line indexes are zero-based, so 4 gives the character offset where the fifth visible
            // line ends.
            int lineEnd = this.textView.getLayout().getLineEnd(4);
            String obj = this.textView.getText().subSequence(0, lineEnd).toString();
            this.textView.setText(obj);
            // Three characters are dropped to make room for the dots; for example 200 visible
            // characters keep 197 plus "...".
            int length = obj.length() - 3;
            // The pattern strips every tag except opening and closing a tags, so links survive;
            // the offset counted on the displayed text is then reused on the re-parsed HTML.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(Html.fromHtml(this.html.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")).subSequence(0, length));
            spannableStringBuilder.append("...");
            this.textView.setText(spannableStringBuilder);
            this.button.setVisibility(View.VISIBLE);
        }
    }
}
