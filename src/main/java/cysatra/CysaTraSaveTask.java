/*
 * Saves the bingo board as one image off the UI thread, then reports the result in a dialog.
 * onPreExecute sets the fragment's mSaving flag and rebuilds the options menu. doInBackground
 * draws the background and the card bitmaps onto one bitmap and passes it to fragment.savePhoto.
 * onPostExecute receives the returned Uri, where null means failure, and shows either a saved
 * dialog wired to three listeners or an error alert. It then clears mSaving and rebuilds the menu
 * again. The listeners keep this task only to reach its fragment.
 */
package cysatra;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.cysatra.CysaTraFragment;
import com.bridania.master.util.Utils;

public class CysaTraSaveTask extends AsyncTask {
    public final CysaTraFragment fragment;

    public CysaTraSaveTask(CysaTraFragment fragment) {
        this.fragment = fragment;
    }

    // Renders the background and all cards into one 960x960 image and saves it.
    @Override
    public Object doInBackground(Object[] params) {
        Uri uri = null;

        try {
            // The target is a fixed 960 by 960 square, and the Rect below scales the loaded
            // background over the whole of it whatever the background's own size.
            Bitmap bmp = Bitmap.createBitmap(960, 960, Utils.getBitmapConfigBasedOnResourceStarvedMode());
            Canvas canvas = new Canvas(bmp);

            Bitmap bg = fragment.loadBG();
            canvas.drawBitmap(bg, null, new Rect(0, 0, 960, 960), null);

            // Card i is drawn into CysaTraFragment.pos_rect_regs[i], so that array must have at
            // least as many entries as mCysaTraCards, matched by index. Slots that are null or
            // have a null path are left showing the background. Recycled bitmaps are skipped
            // because drawing one throws.
            for (int i = 0; i < fragment.mCysaTraCards.length; i++) {
                if (fragment.mCysaTraCards[i] == null || fragment.mCysaTraCards[i].path == null) {
                    continue;
                }

                if(!fragment.mCysaTraCards[i].bitmap.isRecycled()) {
                    canvas.drawBitmap(fragment.mCysaTraCards[i].bitmap, null, CysaTraFragment.pos_rect_regs[i], null);
                }
            }

            Uri saved = fragment.savePhoto(bmp);

            // The composite is recycled only after savePhoto returns, so savePhoto must be
            // finished with it by then. If an earlier step throws, this line is not reached.
            bmp.recycle();

            return saved;
        } catch (OutOfMemoryError | Exception e) {  }

        // Reached only when an OutOfMemoryError or Exception was caught above, so the result is
        // null and onPostExecute takes its error branch.
        return uri;
    }

    @Override
    public void onPostExecute(Object o) {
        // A null Uri comes from a failed doInBackground and selects the error alert below.
        Uri savedUri = (Uri)o;
        super.onPostExecute(savedUri);

        if (savedUri != null) {
            AnalyticsManagerVersion4.trackScreenView(fragment.getActivity(), fragment.getString(R.string.analytics_screen_photo_bingo_complete));
            View layout = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.photo_bingo_card_saved_dialog, null);
            layout.findViewById(R.id.photo_bingo_saved_btn_no).setOnClickListener(new DismissDialogListener(this));
            layout.findViewById(R.id.photo_bingo_saved_btn_yes).setOnClickListener(new NewBoardListener(this));

            // If the share button lookup raises NoSuchFieldError, the error is printed and the
            // dialog is still shown, with no share action attached.
            try {
                layout.findViewById(R.id.photo_bingo_saved_btn_share).setOnClickListener(new ShareListener(this, savedUri));
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
            }

            fragment.showDialog(layout);
        } else {
            // Only the failure branch asks for a garbage collection, before building the plain
            // error alert.
            System.gc();
            AlertDialog alert = new AlertDialog.Builder(fragment.getActivity())
                    .setTitle("Save Error")
                    .setMessage("Sorry, the application encountered an error.\nPlease Try Again.")
                    .setNeutralButton("OK", null).create();
            alert.show();
        }

        // Runs after both branches, so the saving flag is always cleared and the menu is rebuilt
        // against the new value.
        this.fragment.mSaving = false;
        fragment.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Set on the UI thread before doInBackground starts, so the menu rebuilt next already sees
        // a save in progress.
        this.fragment.mSaving = true;
        fragment.getActivity().supportInvalidateOptionsMenu();
    }
}
