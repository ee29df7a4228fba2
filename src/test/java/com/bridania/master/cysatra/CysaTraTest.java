package com.bridania.master.cysatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.bridania.master.EngagementTestCase;
import com.bridania.master.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

public class CysaTraTest extends EngagementTestCase {

    @Test
    public void theOfficialBoardIsMarkedWithAPhotoSavedSharedAndReplacedByANewBoard() throws Exception {
        startApp();
        CysaTraActivity activity = (CysaTraActivity) open(CysaTraActivity.class, null);
        // The official cards load asynchronously; the button is tapped only once they are present.
        waitFor(() -> CysaTraClient.officialCards != null);
        act("tap:btn_cysatra_use_offical_card");
        CysaTraFragment board = (CysaTraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        List<String> official = Arrays.asList("Festival selfie", "Main Stage crowd", "Food truck", "Face paint", "Sunset",
                "Festival flag", "New friend", "Lakeside", "Merch tent");
        // The nine squares may come in any order, but each must carry an official caption.
        for (int i = 0; i < 9; i++) assertTrue(official.contains(board.mCysaTraCards[i].caption));
        // The centre square, index 4 of the nine, always holds "Festival selfie".
        assertEquals("Festival selfie", board.mCysaTraCards[4].caption);

        // Mark a square: its dialog starts the camera, whose photo comes back as the result.
        String subject = board.mCysaTraCards[0].caption;
        act("tap:photo_pos1");
        board.mDialog.findViewById(R.id.photo_bingo_retake_btn_yes).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertNotNull(camera);
        File photo = new File(context().getCacheDir(), "square1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result goes straight to the fragment with square 1's request code, carrying the
        // photo's file URI.
        board.onActivityResult(CysaTraFragment.CARD_PHOTO_REQUEST1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Marking a square clears its caption; the subject was kept beforehand so the retake
        // prompt can be compared.
        assertEquals("", board.mCysaTraCards[0].caption);
        // Tapped again, the marked square's dialog offers a retake of its own subject.
        act("tap:photo_pos1");
        assertEquals(subject, ((TextView) board.mDialog.findViewById(R.id.photo_bingo_prompt)).getText().toString());
        act("tap:photo_bingo_retake_btn_no");

        // Saving the board needs the storage permission, so it is granted just before completing.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        act("tap:complete_btn");
        // The saved dialog appears asynchronously, so the test waits for it before clicking.
        waitFor(() -> board.mDialog != null && board.mDialog.isShowing());
        board.mDialog.findViewById(R.id.photo_bingo_saved_btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/jpeg", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // Completing again and choosing yes replaces the board with the landing fragment.
        act("tap:complete_btn");
        waitFor(() -> board.mDialog != null && board.mDialog.isShowing());
        board.mDialog.findViewById(R.id.photo_bingo_saved_btn_yes).performClick();
        app.settle("new board");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CysaTraLandingFragment);
    }

    @Test
    public void thePrizesButtonOpensThePrizesPage() throws Exception {
        startApp();
        CysaTraActivity activity = (CysaTraActivity) open(CysaTraActivity.class, null);
        ((TextView) activity.findViewById(R.id.btn_cysatra_prizes)).performClick();
        assertEquals(activity.getString(R.string.AP_PRIZES_SHORTLINK), shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
    }
}
