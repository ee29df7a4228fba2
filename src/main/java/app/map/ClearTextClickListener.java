package app.map;

import android.view.View;
import android.widget.EditText;

public final class ClearTextClickListener implements View.OnClickListener {
    public final EditText searchField;

    public ClearTextClickListener(EditText searchField) {
        this.searchField = searchField;
    }

    @Override
    public final void onClick(View v) {
        EditText searchField = this.searchField;
        // Clears the editable text and then sets an empty string.
        searchField.getText().clear();
        searchField.setText("");
    }
}
