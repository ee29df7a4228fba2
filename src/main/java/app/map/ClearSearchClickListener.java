/*
 * Click handler that empties the given EditText: it clears the current editable text in place,
 * then also sets an empty string.
 */
package app.map;

import android.view.View;
import android.widget.EditText;

public final class ClearSearchClickListener implements View.OnClickListener {
    /**
     * The field emptied on every click.
     */
    public final EditText searchField;

    public ClearSearchClickListener(EditText searchField) {
        this.searchField = searchField;
    }

    @Override
    public final void onClick(View v) {
        EditText searchField = this.searchField;
        searchField.getText().clear();
        searchField.setText("");
    }
}
