/*
 * Lets the user take a photo with a camera app or pick an image document, crops it at a fixed
 * aspect ratio, and then either returns the cropped URI to the caller or opens the filter screen.
 * Each step is launched with startActivityForResult and continued in onActivityResult, keyed by
 * request code: 100 for capture, 3 for picking, and the cropper's own code for cropping. imagePath
 * links the capture launch to its result and is kept in the saved instance state. Camera and
 * storage permissions are requested in onCreate, and a denial closes the screen.
 */
package com.bridania.master.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.PermissionsManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

public class CameraActivity extends BaseActivity {

	/**
	 * Read in onCreate with a default of false; when true, the crop result goes back to the caller
	 * instead of on to FilterActivity.
	 */
	public static final String EXTRA_START_CAMERA_FOR_RESULT = "start_for_result";
	/**
	 * Output file for the camera app, set in onClickCamera and read when request 100 returns; it
	 * is saved under "image_name" because the activity can be recreated while the camera app is in
	 * front.
	 */
	public String imagePath;
	public boolean startForResult;
	/**
	 * Set in onCreate when the launching intent has an image MIME type, and passed on to
	 * FilterActivity.
	 */
	public boolean openedFromOutside = false;

	public static Intent createCameraIntent(Context context) {
		return new Intent(context,CameraActivity.class);
	}

	/**
	 * The crop result comes back to onActivityResult under
	 * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE; the crop box keeps a fixed aspect ratio and
	 * flipping is off.
	 */
	public final void startCrop(Uri image){
		CropImage.activity(image)
				.setGuidelines(CropImageView.Guidelines.ON)
				.setFixAspectRatio(true)
				.setAllowFlipping(false)
				.setBorderCornerOffset(0)
				.setBorderCornerThickness(7)
				.setBorderLineThickness(1)
				.setGuidelinesThickness(1)
				.setCropMenuCropButtonIcon(R.drawable.ic_action_check_box)
				.setActivityMenuIconColor(getResources().getColor(R.color.nav_bar_text_color))
				.start(this);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			// 100: camera capture, 3: gallery pick
			if(requestCode == 100){
				try {
					// If imagePath is null, the File constructor throws; the catch below only
					// prints it, so no crop starts and the screen stays open.
					Uri photoURI = Uri.fromFile(new File(imagePath));
					startCrop(photoURI);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}else if (requestCode == 3) {
				Uri uri;
				// A pick result without a data URI is ignored, and the user stays on this screen.
				if(data != null && data.getData() != null){
					uri = data.getData();
					startCrop(uri);
				}
			}else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
				CropImage.ActivityResult result = CropImage.getActivityResult(data);
				Uri uri = result.getUri();
				// The URI is set both as EXTRA_STREAM and as the intent data, so the caller can
				// read it either way.
				if (startForResult) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra(Intent.EXTRA_STREAM, uri);
					resultIntent.setData(uri);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}else{
					if(uri!=null){
						// The auto-save flag is taken from this activity's own intent and
						// forwarded; the share step is always enabled here.
						startActivity(FilterActivity.createIntentFromCroppedImage(this,uri,getIntent().getBooleanExtra
								(FilterActivity.EXTRA_AUTO_SAVE,false),true,openedFromOutside));
						finish();
					}
				}
			}
		}else if(resultCode == Activity.RESULT_CANCELED && requestCode == 2) {
			File deleteImage = new File(imagePath);
			deleteImage.delete();
			if(openedFromOutside){
				finish();
			}
		}
	}

	@Override
	public void onClickCamera(View view) {
		Bundle params = new Bundle();
		params.putString(getString(R.string.analytics_param_key_category),
				getString(R.string.analytics_param_value_camera));
		AnalyticsManagerVersion4.trackEvent(this,getString(R.string.analytics_event_takephoto),params);
		try {
			// The path is stored before the camera launches so that onActivityResult can build the
			// crop URI from it.
			imagePath = CameraUtils.createImageFile(getFilesDir());
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoURI = CameraUtils.getOutputMediaFileUri(this,new File(imagePath));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
			openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(openCameraIntent, 100);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onClickPhotos(View view) {
		Bundle params = new Bundle();
		params.putString(getString(R.string.analytics_param_key_category),
				getString(R.string.analytics_param_value_camera));
		AnalyticsManagerVersion4.trackEvent(this,getString(R.string.analytics_event_choosephoto),params);
		performFileSearch();
	}

	public void performFileSearch(){
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, 3);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		setTitle(R.string.camera_title);
		Intent intent = getIntent();
		startForResult = BundleChecker.getExtra(EXTRA_START_CAMERA_FOR_RESULT,false,intent.getExtras());
		// Any type containing "image/", such as "image/png", marks an outside launch; because of
		// the else-if, a saved imagePath is only restored when this check fails.
		if(intent.getType() != null && intent.getType().indexOf("image/") != -1){
			openedFromOutside = true;
		}else if (savedInstanceState != null && savedInstanceState.getString("image_name") != null) {
			imagePath = savedInstanceState.getString("image_name");
		}

		// CameraUtils.addPermission fills permissions with the names to request;
		// missingPermissions holds only labels, whose count decides whether a request is made.
		ArrayList<String> missingPermissions = new ArrayList<>();
		ArrayList<String> permissions = new ArrayList<>();
		if(!CameraUtils.addPermission(permissions, Manifest.permission.CAMERA,this)) {
			missingPermissions.add("Camera");
		}
		if(!CameraUtils.addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE,this)) {
			missingPermissions.add("Write Storage");
		}

		// A permission request is made only when at least one of camera or storage is missing.
		if (permissions.size() > 0 && missingPermissions.size() > 0) {
			String[] permissionArray = new String[permissions.size()];
			permissionArray = permissions.toArray(permissionArray);
			ActivityCompat.requestPermissions(this, permissionArray, PermissionsManager.REQUEST_CODE_CAMERA_PERMISSIONS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsManagerVersion4.trackScreenView(this, this.getClass());
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString("image_name", imagePath);
		bundle.putBoolean("opened_from_outside",openedFromOutside);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Context context = this;
		switch(requestCode) {
			case PermissionsManager.REQUEST_CODE_CAMERA_PERMISSIONS:
				// Rather than reading grantResults one by one, this checks the current state of
				// both permissions; an empty result or either one not granted shows a toast and
				// closes the screen.
				if(grantResults.length <= 0 || !PermissionsManager.isWriteExternalStoragePermissionGranted(context) || !PermissionsManager.isCameraPermissionsGranted(context)) {
					Toast.makeText(this,getString(R.string.permission_denied),Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				break;
			default:
				// Other request codes are left to the base activity.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
