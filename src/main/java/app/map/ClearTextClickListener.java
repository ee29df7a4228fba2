package app.map;

import android.view.View;
import android.widget.EditText;

import com.bridania.master.map.BaseFestMapFragment;

public final class ClearTextClickListener implements View.OnClickListener {
    public final EditText searchField;

    public ClearTextClickListener(EditText searchField) {
        this.searchField = searchField;
    }

    @Override
    public final void onClick(View v) {
        EditText searchField = this.searchField;
        String tag = BaseFestMapFragment.TAG;
        // Clears the editable text and then sets an empty string; the tag is read but not used.
        searchField.getText().clear();
        searchField.setText("");
    }
}
