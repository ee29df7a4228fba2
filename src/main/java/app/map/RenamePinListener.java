/*
 * Click handler for renaming a saved pin: it reads the text field, updates the pin object and its
 * SavedPin row in the active app's database, then reopens the saved-pin dialog so it shows the new
 * name.
 */
package app.map;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.models.Pin;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestCardDialog;

public final class RenamePinListener implements View.OnClickListener {
    public final BaseFestMapFragment fragment;
    public final EditText nameField;
    public final Pin pin;
    public final FestCardDialog dialog;

    public RenamePinListener(BaseFestMapFragment fragment, EditText nameField, Pin pin, FestCardDialog dialog) {
        this.fragment = fragment;
        this.nameField = nameField;
        this.pin = pin;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String name = nameField.getText().toString();
        // An empty entry does nothing, leaving the dialog open and the pin and row unchanged;
        // whitespace-only text counts as non-empty and is saved.
        if (!name.equals("")) {
            pin.setName(name);
            Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
            ContentValues contentValues = new ContentValues();
            contentValues.put("SavedPinId", pin.getEntityId());
            contentValues.put("Name", name);
            // The row is matched by its SavedPinId, which is also in the values and so is
            // rewritten unchanged.
            database.update("SavedPin", contentValues, "SavedPinId=" + pin.getEntityId());
            dialog.hide();
            fragment.showSavedPinDialog(pin);
        }
    }
}
