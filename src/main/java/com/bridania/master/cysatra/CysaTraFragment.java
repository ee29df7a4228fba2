/*
 * Runs a 3x3 photo bingo screen: once its holder view has a width, it lays out nine square tiles,
 * either from freshly fetched card texts or from a card already saved in CysaTraPreferences.
 * Tapping a tile opens a dialog that starts CameraActivity for a result, and the returned file
 * path is stored under that tile's photo key and decoded into the tile. Three nine-slot arrays
 * (tile views, PhotoTile models and tile texts) share one row-major index, which also gives the
 * request code (index + 1) and the _n suffix of the preference key constants. The complete button
 * checks write-storage permission and then runs CysaTraSaveTask; savePhoto and shareBingo put a
 * bitmap into the media store and send it through a share chooser.
 */
package com.bridania.master.cysatra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.preferences.CysaTraPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import cysatra.CysaTraSaveTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen showing a 3x3 photo bingo card. Each tile is a FrameLayout holding a view tagged "title"
 * and one tagged "photo". Card texts and photo paths are kept in CysaTraPreferences, so a card
 * outlives the fragment.
 */
public class CysaTraFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = CysaTraFragment.class.getSimpleName();

    /**
     * Tile views in row-major order, photo_pos1..photo_pos9 at indices 0..8; each index matches
     * the same slot in mCysaTraCards and mTileTexts.
     */
    public FrameLayout[] mTileButtons;
    /**
     * At most one dialog is held here; showDialog dismisses the old one before it assigns a new
     * one.
     */
    public Dialog mDialog;
    public Callback mCallback;
    /**
     * While true, onClickSaveCard returns before it starts another save.
     */
    public boolean mSaving;
    /**
     * Width of the whole board holder in pixels, set on the first layout pass that has a width;
     * bindTile gives each tile a third of it.
     */
    public int tileSize;
    public Drawable mDefaultButtonDrawable;
    /**
     * Model for each tile, indexed like mTileButtons; onDestroy recycles the bitmaps held here.
     */
    public PhotoTile[] mCysaTraCards;
    /**
     * Prompt text for each tile; the tile dialog reads it, and it still holds the card text after
     * a photo has cleared the tile caption.
     */
    public String[] mTileTexts;
    public int mCardMode;

    /**
     * Set by storeCardTxt; while it reads true, generateBoard restores the saved card rather than
     * fetching new texts.
     */
    public final static String PREF_CARD_SAVED = "BINGO_01";
    /**
     * The TXT_n and PHT_n keys pair up: both belong to the tile at index n-1.
     */
    public final static String PREF_CARD_TXT_1 = "BINGO_02";
    public final static String PREF_CARD_TXT_2 = "BINGO_03";
    public final static String PREF_CARD_TXT_3 = "BINGO_04";
    public final static String PREF_CARD_TXT_4 = "BINGO_05";
    public final static String PREF_CARD_TXT_5 = "BINGO_06";
    public final static String PREF_CARD_TXT_6 = "BINGO_07";
    public final static String PREF_CARD_TXT_7 = "BINGO_08";
    public final static String PREF_CARD_TXT_8 = "BINGO_09";
    public final static String PREF_CARD_TXT_9 = "BINGO_10";
    public final static String PREF_CARD_PHT_1 = "BINGO_11";
    public final static String PREF_CARD_PHT_2 = "BINGO_12";
    public final static String PREF_CARD_PHT_3 = "BINGO_13";
    public final static String PREF_CARD_PHT_4 = "BINGO_14";
    public final static String PREF_CARD_PHT_5 = "BINGO_15";
    public final static String PREF_CARD_PHT_6 = "BINGO_16";
    public final static String PREF_CARD_PHT_7 = "BINGO_17";
    public final static String PREF_CARD_PHT_8 = "BINGO_18";
    public final static String PREF_CARD_PHT_9 = "BINGO_19";

    public static final int FULL_SIDE = 960;

    /**
     * Each request code n belongs to the tile at index n-1; onClick and onActivityResult both rely
     * on this mapping.
     */
    public static final int CARD_PHOTO_REQUEST1 = 1;
    public static final int CARD_PHOTO_REQUEST2 = 2;
    public static final int CARD_PHOTO_REQUEST3 = 3;
    public static final int CARD_PHOTO_REQUEST4 = 4;
    public static final int CARD_PHOTO_REQUEST5 = 5;
    public static final int CARD_PHOTO_REQUEST6 = 6;
    public static final int CARD_PHOTO_REQUEST7 = 7;
    public static final int CARD_PHOTO_REQUEST8 = 8;
    public static final int CARD_PHOTO_REQUEST9 = 9;

    /**
     * Selects which CysaTraClient getters generateBoard calls: the official ones for 0, the random
     * ones otherwise.
     */
    public static final int CARD_MODE_OFFICAL = 0;
    public static final int CARD_MODE_GENERATED = 1;
    public static final String ARG_CARD_MODE = "Bingo_Card_Mode";

    /**
     * Nine 294-pixel squares in row-major order inside a FULL_SIDE square: columns start at 24,
     * 333 and 642, rows at 25, 333 and 642, with 15-pixel gaps (for example 333 - 318) and a far
     * edge of 936.
     */
    public static final Rect pos_rect_regs[] = new Rect[] {
            new Rect(24, 25, 318, 319),
            new Rect(333, 25, 627, 319),
            new Rect(642, 25, 936, 319),
            new Rect(24, 333, 318, 627),
            new Rect(333, 333, 627, 627),
            new Rect(642, 333, 936, 627),
            new Rect(24, 642, 318, 936),
            new Rect(333, 642, 627, 936),
            new Rect(642, 642, 936, 936)
    };

    /**
     * Contract the host activity must meet; onAttach obtains it through castActivity.
     */
    public interface Callback {
        void onNewBoard();
        void onExitBoard();
        void onDismissShare();
    }

    public static CysaTraFragment newInstance() {
        CysaTraFragment mCysaTraFragment = new CysaTraFragment();

        return mCysaTraFragment;
    }

    /**
     * Stores the mode under ARG_CARD_MODE, where onViewCreated reads it back.
     */
    public static CysaTraFragment newInstance(int cardMode) {
        CysaTraFragment mCysaTraFragment = new CysaTraFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_CARD_MODE, cardMode);
        mCysaTraFragment.setArguments(arguments);

        return mCysaTraFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reports every item as handled and takes no action for any of them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_bingo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // CARD_MODE_OFFICAL is passed as the default, which matters for the no-argument
        // newInstance, since it sets no arguments.
        mCardMode = BundleChecker.getExtra(ARG_CARD_MODE, CARD_MODE_OFFICAL, getArguments()).intValue();

        final LinearLayout holder = (LinearLayout)view.findViewById(R.id.ll_cysatra_holder);

        mTileButtons = new FrameLayout[]{
                (FrameLayout) view.findViewById(R.id.photo_pos1),
                (FrameLayout) view.findViewById(R.id.photo_pos2),
                (FrameLayout) view.findViewById(R.id.photo_pos3),
                (FrameLayout) view.findViewById(R.id.photo_pos4),
                (FrameLayout) view.findViewById(R.id.photo_pos5),
                (FrameLayout) view.findViewById(R.id.photo_pos6),
                (FrameLayout) view.findViewById(R.id.photo_pos7),
                (FrameLayout) view.findViewById(R.id.photo_pos8),
                (FrameLayout) view.findViewById(R.id.photo_pos9),
        };

        // Kept before any tile is bound, while the first tile still has its layout background.
        mDefaultButtonDrawable = mTileButtons[0].getBackground();

        mCysaTraCards = new PhotoTile[mTileButtons.length];

        for (int i = 0; i < mCysaTraCards.length; i++) {
            // Empty placeholders, so onDestroy can walk the array even if the board is never
            // generated.
            mCysaTraCards[i] = new PhotoTile();
        }

        registerForClickListener(new int[] {
                R.id.complete_btn
        });

        // The board is built once the holder has been measured, since tile sizes depend on its width
        holder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener may fire before the holder has a width; removing it only once a
                // width exists makes generateBoard run exactly once per view.
                if(holder.getWidth() > 0) {
                    holder.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    tileSize = holder.getWidth();
                    generateBoard();
                }
            }
        });
    }

    @Override
    public void onDestroy(){
        // Releases each tile bitmap that is not already recycled and drops the reference, so no
        // tile keeps a recycled bitmap.
        for(PhotoTile tile: mCysaTraCards) {
            if(tile.bitmap != null && !tile.bitmap.isRecycled()) {
                tile.bitmap.recycle();
                tile.bitmap = null;
            }
        }

        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Click listeners are attached on each resume; onClick maps each tile's id to its index.
        for (FrameLayout button : mTileButtons) {
            button.setOnClickListener(this);
        }

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_photo_bingo_play_game));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mCallback = castActivity(Callback.class);
    }

    /**
     * Binds one tile model to the views tagged "title" and "photo" inside the tile at position,
     * and sizes the tile view square.
     */
    public final void bindTile(PhotoTile tile, int position) {
        FrameLayout button = mTileButtons[position];
        TextView buttonLabel = (TextView) button.findViewWithTag("title");
        ImageView buttonImage = (ImageView) button.findViewWithTag("photo");

        buttonLabel.setText(tile.caption);

        ViewGroup.LayoutParams params = button.getLayoutParams();
        // Integer third of the board width; for example, a 1080-pixel holder gives 360 x 360
        // tiles, and 1000 gives 333.
        int size = tileSize / 3;
        params.height = size;
        params.width = size;

        button.setLayoutParams(params);

        buttonImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        buttonImage.setAdjustViewBounds(true);
        try {
            // The bitmap is set as the view background, not as its image content; a failure here
            // is printed and the tile keeps its earlier background.
            buttonImage.setBackground(new BitmapDrawable(getResources(), tile.bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing mDialog after dismiss makes a second call a no-op.
     */
    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Fills all nine tiles: from CysaTraClient when no card is saved, then persists the texts;
     * otherwise from preferences through restoreCards.
     */
    public void generateBoard() {
        CysaTraPreferences preferences = PreferencesFactory.getActiveCysaTraPreferences();

        // When no card has been saved, texts are fetched from CysaTraClient according to
        // mCardMode.
        if (!preferences.getBingoBoolean(PREF_CARD_SAVED, false) ) {
            boolean hasCenterCard = true;
            try {
                if(mCardMode == CARD_MODE_OFFICAL) {
                    // A center card is used only if the getter does not throw and does not return
                    // the text "null"; either failure sets hasCenterCard to false.
                    if (CysaTraClient.getOfficialCenterCard().contentEquals("null")) {
                        hasCenterCard = false;
                    }
                } else {
                    if (CysaTraClient.getRandomCenterCard().contentEquals("null")) {
                        hasCenterCard = false;
                    }
                }
            }catch(Exception e){
                hasCenterCard = false;
            }
            mTileTexts = new String[mTileButtons.length];
            List<String> cardTexts = new ArrayList<String>();

            try {
                if(mCardMode == CARD_MODE_OFFICAL) {
                    // The flag is passed on, so the client can size the list for whether a middle
                    // slot still has to be filled.
                    cardTexts = new ArrayList<String>(CysaTraClient.getOfficialCards(hasCenterCard));
                } else {
                    cardTexts = new ArrayList<String>(CysaTraClient.getRandomCards(hasCenterCard));
                }

                // The center card takes the middle tile of the 3x3 board
                if(hasCenterCard) {
                    if(mCardMode == CARD_MODE_OFFICAL) {
                        // Index 4 is row 1, column 1 of the row-major 3x3 grid; inserting there
                        // shifts later texts one slot right, so the first four texts fill indices
                        // 0..3.
                        cardTexts.add(4, CysaTraClient.getOfficialCenterCard());
                    } else {
                        cardTexts.add(4, CysaTraClient.getRandomCenterCard());
                    }
                }

                // One text per tile is read, so by this point the list must hold at least nine
                // entries.
                for (int i = 0; i < mTileButtons.length; i++) {
                    PhotoTile tile = new PhotoTile();
                    tile.caption = cardTexts.get(i);
                    mTileTexts[i] = tile.caption;
                    // Each new tile starts with a freshly decoded placeholder bitmap, which
                    // onDestroy can later recycle per tile.
                    tile.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_bingo_placeholder);

                    mCysaTraCards[i] = tile;
                    bindTile(tile, i);
                }

                // Saving the texts also clears every photo path and sets the saved flag, so the
                // next generateBoard restores this card.
                storeCardTxt(cardTexts);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            restoreCards();
        }

    }

    /**
     * Decodes a placeholder image from the app assets; an IOException from opening the asset
     * reaches the caller.
     */
    public Bitmap loadBG() throws IOException {
        Bitmap bitmap = Utils.decodeStream(getResources().getAssets().open("photo_card_placeholders.jpg"));

        return bitmap;
    }

    public Bitmap loadBitmap(String filePath) throws IOException{
        // Decodes with options from Utils.getBitmapOptionsBasedOnResourceStarvedMode, so the
        // decoded size can depend on that mode.
        return BitmapFactory.decodeFile(filePath, Utils.getBitmapOptionsBasedOnResourceStarvedMode());
    }

    /**
     * Handles taps on the tiles and on the complete button; a tile tap opens a take or retake
     * dialog for that tile.
     */
    @Override
    public void onClick(View v) {
        Intent cardIntent = null;
        String previousImagePath = null;
        int index=-1;
        int requestCode=-1;

        cardIntent = new Intent(getActivity(), CameraActivity.class);
        cardIntent.putExtra("start_for_result", true);
        cardIntent.putExtra("AutoSave", true);

        CysaTraPreferences preferences = PreferencesFactory.getActiveCysaTraPreferences();

        // Each branch pairs a tile id with its index, request code (index + 1) and current photo
        // path; a view that matches none of them leaves index at -1, so no dialog is shown.
        if(v.getId() == R.id.photo_pos1){
            requestCode = CARD_PHOTO_REQUEST1;
            previousImagePath = preferences.getBingoString(PREF_CARD_PHT_1, null);
            index=0;
        }else if(v.getId() == R.id.photo_pos2){
            requestCode = CARD_PHOTO_REQUEST2;
            previousImagePath = preferences.getBingoString(PREF_CARD_PHT_2, null);
            index=1;
        }else if(v.getId() == R.id.photo_pos3){
            requestCode = CARD_PHOTO_REQUEST3;
            previousImagePath = preferences.getBingoString(PREF_CARD_PHT_3, null);
            index=2;
        }else if(v.getId() == R.id.photo_pos4){
            requestCode = CARD_PHOTO_REQUEST4;
            previousImagePath = preferences.getBingoString(PREF_CARD_PHT_4, null);
            index=3;
        }else if(v.getId() == R.id.photo_pos5){
            requestCode = CARD_PHOTO_REQUEST5;
            previousImagePath = preferences.getBingoString(PREF_CARD_PHT_5, null);
            index=4;
        }else if(v.getId() == R.id.photo_pos6){
            requestCode = CARD_PHOTO_REQUEST6;
            previousImagePath = preferences.getBingoString(PREF_CARD_PHT_6, null);
            index=5;
        }else if(v.getId() == R.id.photo_pos7){
            requestCode = CARD_PHOTO_REQUEST7;
            previousImagePath = preferences.getBingoString(PREF_CARD_PHT_7, null);
            index=6;
        }else if(v.getId() == R.id.photo_pos8){
            requestCode = CARD_PHOTO_REQUEST8;
            previousImagePath = preferences.getBingoString(PREF_CARD_PHT_8, null);
            index=7;
        }else if(v.getId() == R.id.photo_pos9){
            requestCode = CARD_PHOTO_REQUEST9;
            previousImagePath = preferences.getBingoString(PREF_CARD_PHT_9, null);
            index=8;
        }

        if(index!=-1 && requestCode != -1) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.photo_bingo_take_photo_dialog, null);
            ((TextView) view.findViewById(R.id.photo_bingo_prompt)).setText(mTileTexts[index]);

            // Final copies so the anonymous listeners below can capture the chosen tile and
            // request.
            final int currIndex = index;
            final int currRequestCode = requestCode;
            final Intent currCardIntent = cardIntent;

            view.findViewById(R.id.photo_bingo_retake_btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            view.findViewById(R.id.photo_bingo_retake_btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // After a photo is stored this caption is "", so the analytics name is the
                    // card text only for tiles that have no photo yet.
                    final String photoTitle = mCysaTraCards[currIndex].caption;

                    Bundle params = new Bundle();
                    params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_photo_hunt));
                    params.putString(getString(R.string.analytics_param_key_name), photoTitle);
                    String categoryName = getString(R.string.analytics_event_takephoto);
                    AnalyticsManagerVersion4.trackEvent(ContextHelper.getApplicationContext(),categoryName, params);
                    dismissDialog();
                    // The result arrives in onActivityResult, which uses this request code to find
                    // the tile.
                    startActivityForResult(currCardIntent, currRequestCode);
                }
            });

            // A stored path means the tile already has a photo: the buttons become retake and
            // keep, and the current tile bitmap is shown in the dialog.
            if (previousImagePath != null) {
                Button retakeButton = ((Button) view.findViewById(R.id.photo_bingo_retake_btn_yes));
                retakeButton.setText(R.string.photo_bingo_retake_btn_retake);

                view.findViewById(R.id.photo_bingo_retake_photo_holder).setVisibility(View.VISIBLE);

                ((Button) view.findViewById(R.id.photo_bingo_retake_btn_no)).setText(R.string.photo_bingo_retake_btn_keep);

                final View currentPhotoIV = view.findViewById(R.id.photo_bingo_retake_photo);

                PhotoTile bitmapphoto = mCysaTraCards[index];
                Drawable drawable;

                try {
                    drawable = new BitmapDrawable(ContextHelper.getApplicationContext().getResources(), bitmapphoto.bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to the placeholder drawable when the tile bitmap cannot be
                    // wrapped.
                    drawable = ContextHelper.getApplicationContext().getResources().getDrawable(R.drawable.photo_bingo_placeholder);
                }

                currentPhotoIV.setBackground(drawable);
            }else{
                Button retakeButton = ((Button) view.findViewById(R.id.photo_bingo_retake_btn_yes));
                retakeButton.setText(R.string.photo_bingo_retake_btn_take);
                ((Button) view.findViewById(R.id.photo_bingo_retake_btn_no)).setText(R.string.photo_bingo_retake_btn_cancel);
                ((TextView) view.findViewById(R.id.photo_bingo_prompt)).setText(mCysaTraCards[index].caption);
                view.findViewById(R.id.photo_bingo_retake_photo_holder).setVisibility(View.GONE);
            }

            showDialog(view);
        }

        // Checked separately from the tile branches; the complete button starts the save flow.
        if(v.getId() == R.id.complete_btn) {
            onClickSaveCard();
        }
    }

    /**
     * Binds a newly taken photo to the tile at position, only if the file exists; the caption is
     * cleared so the label shows no text over the photo.
     */
    public void photoResultHelper(String filePath, int position) {
        if(new File(filePath).exists()) {
            try {
                PhotoTile tile = mCysaTraCards[position];
                tile.caption = "";

                try {
                    tile.path = filePath;
                    // The path is set before the decode, so it stays recorded even if decoding
                    // throws.
                    tile.bitmap = loadBitmap(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bindTile(tile, position);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any result without OK status or without a data Uri is ignored, so a cancelled capture
        // leaves the tile and preferences unchanged.
        if (data != null && data.getData() != null && resultCode == Activity.RESULT_OK) {
            // Only the path part of the returned Uri is used as a file path on disk.
            String filePath = data.getData().getPath();

            CysaTraPreferences preferences = PreferencesFactory.getActiveCysaTraPreferences();

            // The path is written to preferences before the file check in photoResultHelper, so it
            // is stored even when no file exists at that path.
            if(requestCode == CARD_PHOTO_REQUEST1){
                preferences.putBingoString(PREF_CARD_PHT_1, filePath);
                photoResultHelper(filePath, 0);
            }else if(requestCode == CARD_PHOTO_REQUEST2){
                preferences.putBingoString(PREF_CARD_PHT_2, filePath);
                photoResultHelper(filePath, 1);
            }else if(requestCode == CARD_PHOTO_REQUEST3){
                preferences.putBingoString(PREF_CARD_PHT_3, filePath);
                photoResultHelper(filePath, 2);
            }else if(requestCode == CARD_PHOTO_REQUEST4){
                preferences.putBingoString(PREF_CARD_PHT_4, filePath);
                photoResultHelper(filePath, 3);
            }else if(requestCode == CARD_PHOTO_REQUEST5){
                preferences.putBingoString(PREF_CARD_PHT_5, filePath);
                photoResultHelper(filePath, 4);
            }else if(requestCode == CARD_PHOTO_REQUEST6){
                preferences.putBingoString(PREF_CARD_PHT_6, filePath);
                photoResultHelper(filePath, 5);
            }else if(requestCode == CARD_PHOTO_REQUEST7){
                preferences.putBingoString(PREF_CARD_PHT_7, filePath);
                photoResultHelper(filePath, 6);
            }else if(requestCode == CARD_PHOTO_REQUEST8){
                preferences.putBingoString(PREF_CARD_PHT_8, filePath);
                photoResultHelper(filePath, 7);
            }else if(requestCode == CARD_PHOTO_REQUEST9){
                preferences.putBingoString(PREF_CARD_PHT_9, filePath);
                photoResultHelper(filePath, 8);
            }

        }
    }

    /**
     * The analytics event is logged before the mSaving check, so each tap is counted even while a
     * save is running.
     */
    public void onClickSaveCard() {
        Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_photo_hunt));
        String categoryName = getString(R.string.analytics_event_complete);
        AnalyticsManagerVersion4.trackEvent(getContext(), categoryName, params);

        if (mSaving ) {
            return;
        }
        else if (PermissionsManager.isWriteExternalStoragePermissionGranted(getActivity())) {
            // With permission already granted, the save task gets this fragment and runs straight
            // away.
            Utils.executeSafely(new CysaTraSaveTask(this));
        } else {
            String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            // Asks for the permission; onRequestPermissionsResult starts the same save task if it
            // is granted.
            requestPermissions(permissions, PermissionsManager.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        switch (code) {
            case PermissionsManager.REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSIONS:
                // Only the first grant result is checked, matching the single permission requested
                // in onClickSaveCard.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    Utils.executeSafely(new CysaTraSaveTask(this));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(code, permissions, grantResults);
        }
    }

    /**
     * Rebuilds every tile from preferences: a tile whose stored photo file exists shows that photo
     * with an empty caption; any other tile shows the placeholder and its stored text.
     */
    public void restoreCards() {
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_photo_bingo_play_game));
        CysaTraPreferences preferences = PreferencesFactory.getActiveCysaTraPreferences();

        mTileTexts = new String[]{
                preferences.getBingoString(PREF_CARD_TXT_1, ""),
                preferences.getBingoString(PREF_CARD_TXT_2, ""),
                preferences.getBingoString(PREF_CARD_TXT_3, ""),
                preferences.getBingoString(PREF_CARD_TXT_4, ""),
                preferences.getBingoString(PREF_CARD_TXT_5, ""),
                preferences.getBingoString(PREF_CARD_TXT_6, ""),
                preferences.getBingoString(PREF_CARD_TXT_7, ""),
                preferences.getBingoString(PREF_CARD_TXT_8, ""),
                preferences.getBingoString(PREF_CARD_TXT_9, "")
        };

        String[] photos = new String[] {
                preferences.getBingoString(PREF_CARD_PHT_1, ""),
                preferences.getBingoString(PREF_CARD_PHT_2, ""),
                preferences.getBingoString(PREF_CARD_PHT_3, ""),
                preferences.getBingoString(PREF_CARD_PHT_4, ""),
                preferences.getBingoString(PREF_CARD_PHT_5, ""),
                preferences.getBingoString(PREF_CARD_PHT_6, ""),
                preferences.getBingoString(PREF_CARD_PHT_7, ""),
                preferences.getBingoString(PREF_CARD_PHT_8, ""),
                preferences.getBingoString(PREF_CARD_PHT_9, "")
        };

        // Each tile gets a fresh PhotoTile, so bitmaps held by earlier models are not reused here.
        for (int i = 0; i < mTileButtons.length; i++) {
            String url = photos[i];
            PhotoTile tile = new PhotoTile();

            try {
                if ( new File(url).exists()) {
                    tile.bitmap = loadBitmap(photos[i]);
                    tile.path = url;
                    tile.caption = "";

                } else {
                    tile.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_bingo_placeholder);
                    tile.caption = mTileTexts[i];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCysaTraCards[i] = tile;
            bindTile(tile, i);

        }
    }

    /**
     * Adds the bitmap to the media store through Utils and turns the returned string into a Uri; a
     * null return from Utils is not handled here.
     */
    public Uri savePhoto(Bitmap cardBMP) throws IOException {

        String ret = Utils.addToMediaStore(getActivity(), cardBMP, 100);

        return Uri.parse(ret);
    }

    public void shareBingo(Uri uri) {
        Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_photo_hunt));
        String categoryName = getString(R.string.analytics_event_share);
        AnalyticsManagerVersion4.trackEvent(getContext(), categoryName, params);
        dismissDialog();

        // Shares the image through a system chooser as a JPEG stream; the dialog is dismissed
        // first so the chooser is not behind it.
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("image/jpeg");
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share_intent, getString(R.string.photo_bingo_share_card)));
    }

    /**
     * Replaces any open dialog with a title-less, backgroundless one showing view.
     */
    public void showDialog(View view) {
        dismissDialog();

        mDialog = new Dialog(getActivity(), R.style.Theme_Dialog_Backgroundless);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        // Back presses and outside touches do not close it; the dialog buttons close it through
        // dismissDialog.
        mDialog.setCancelable(false);

        mDialog.show();
    }

    /**
     * Writes the nine texts in tile order, clears each tile's photo path and marks the card as
     * saved; cards must hold at least nine entries, and a null list leaves preferences unchanged.
     */
    public void storeCardTxt(List<String> cards) {
        if(cards != null) {
            CysaTraPreferences preferences = PreferencesFactory.getActiveCysaTraPreferences();

            preferences.putBingoString(PREF_CARD_TXT_1, cards.get(0));
            preferences.putBingoString(PREF_CARD_PHT_1, null);
            preferences.putBingoString(PREF_CARD_TXT_2, cards.get(1));
            preferences.putBingoString(PREF_CARD_PHT_2, null);
            preferences.putBingoString(PREF_CARD_TXT_3, cards.get(2));
            preferences.putBingoString(PREF_CARD_PHT_3, null);
            preferences.putBingoString(PREF_CARD_TXT_4, cards.get(3));
            preferences.putBingoString(PREF_CARD_PHT_4, null);
            preferences.putBingoString(PREF_CARD_TXT_5, cards.get(4));
            preferences.putBingoString(PREF_CARD_PHT_5, null);
            preferences.putBingoString(PREF_CARD_TXT_6, cards.get(5));
            preferences.putBingoString(PREF_CARD_PHT_6, null);
            preferences.putBingoString(PREF_CARD_TXT_7, cards.get(6));
            preferences.putBingoString(PREF_CARD_PHT_7, null);
            preferences.putBingoString(PREF_CARD_TXT_8, cards.get(7));
            preferences.putBingoString(PREF_CARD_PHT_8, null);
            preferences.putBingoString(PREF_CARD_TXT_9, cards.get(8));
            preferences.putBingoString(PREF_CARD_PHT_9, null);
            // The saved flag is written last, after all the texts and cleared photo paths.
            preferences.putBingoBoolean(PREF_CARD_SAVED, true);
        }
    }

    /**
     * Plain holder for one tile: the bitmap drawn in it, the file path of its photo, if any, and
     * the caption shown over it.
     */
    public static class PhotoTile {

        public Bitmap bitmap;
        public String path;
        public String caption;

        public PhotoTile() {

        }
    }

}
