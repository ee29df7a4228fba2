/*
 * Checks Android runtime permissions (location, background location, microphone, camera, storage)
 * and builds the dialogs that send the user to system settings when a permission or location
 * services are off. The location flow runs in order: getRequestableLocationPermissions picks what
 * to request, and the caller passes the system's answer to handleLocationPermissionsResults. That
 * handler turns the answer into an OnLocationPermissionsResultsCallback call, or into a dialog
 * whose buttons later report onCanceled. Flags kept in SecurePreferences under each permission
 * name are shared between setPermissionsRequested and hasPermissionBeenDeniedPermanently, so a
 * second denial leads to the settings dialogs.
 */
package com.bridania.master.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.securepreferences.SecurePreferences;

import app.permissions.dialog.AcceptClickListener;
import app.permissions.dialog.CancelClickListener;

public class PermissionsManager {

    /**
     * Request codes with distinct values, so a result handler can tell apart the requests it
     * started.
     */
    public static final int REQUEST_CODE_MICROPHONE_PERMISSIONS = 0;
    public static final int REQUEST_CODE_LOCATION_PERMISSIONS = 123;
    public static final int REQUEST_CODE_CAMERA_PERMISSIONS = 124;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 134;


    /**
     * In this class, the wrappers built by handleLocationPermissionsResults send both methods to
     * the caller's onCanceled.
     */
    public interface OnOptionSelectedCallback {

        void onClickAccept();

        void onClickCancel();
    }

    /**
     * The title resource is used as the dialog message. The positive button opens this package's
     * app-details settings page and then calls onClickCancel; the negative button only calls
     * onClickCancel. The dialog is returned unshown, so the caller must call show().
     */
    public static AlertDialog createSettingsDialog(final Context context, int title, final OnOptionSelectedCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FestAlertDialogTheme);
        builder.setMessage(title)
                .setPositiveButton(R.string.settings_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                        callback.onClickCancel();
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onClickCancel();
                    }
                });
        return builder.create();
    }

    /**
     * Returns the fine-location result unless isBackgroundLocationRequired is true, in which case
     * background location must also be granted.
     */
    public static boolean areLocationPermissionsGranted(Context context) {
        boolean locationPermission = isLocationPermissionGranted(context);
        boolean backgroundLocationPermission = isBackgroundLocationPermissionGranted(context);
        if (isBackgroundLocationRequired(context)) {
            return locationPermission && backgroundLocationPermission;
        } else {
            return locationPermission;
        }
    }

    public interface OnLocationPermissionsResultsCallback {
        void onAccepted();

        void onDenied();

        void onCanceled();
    }

    /**
     * True only on API 29 or higher, when background location is not yet granted and the active
     * app's presence exposition id is positive. Below API 29, background location is reported as
     * granted, so it is never required there.
     */
    public static boolean isBackgroundLocationRequired(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && !isBackgroundLocationPermissionGranted(context)
            && PreferencesFactory.getActiveAppPreferences().getPresenceExpositionId() > 0;
    }

    public static boolean shouldShowForegroundLocationNotification(Context context) {
        return isLocationPermissionGranted(context) && isBackgroundLocationRequired(context);
    }

    public static AlertDialog createLocationDialog(final Context context, final OnOptionSelectedCallback callback) {
        return createSettingsDialog(context, R.string.permissions_enable_location_permission, callback);
    }

    /**
     * The positive button opens the system location-source settings. The negative button does
     * nothing beyond the default dismissal.
     */
    public static AlertDialog createLocationServicesDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FestAlertDialogTheme);
        builder.setMessage(context.getString(R.string.permissions_enable_location_services))
                .setPositiveButton(R.string.settings_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(callGPSSettingIntent);
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return builder.create();
    }

    public static boolean isWriteExternalStoragePermissionGranted(Context context) {
        int writePermissionCheck = ContextCompat.checkSelfPermission(context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return writePermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMicrophonePermissionsGranted(Context context) {
        int readPermissionCheck = ContextCompat.checkSelfPermission(context,
            Manifest.permission.RECORD_AUDIO);
        return readPermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCameraPermissionsGranted(Context context) {
        int readPermissionCheck = ContextCompat.checkSelfPermission(context,
            Manifest.permission.CAMERA);
        return readPermissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * ACCESS_BACKGROUND_LOCATION exists only from API 29, so older devices count as granted.
     */
    public static boolean isBackgroundLocationPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any mode other than LOCATION_MODE_OFF counts as enabled. A missing setting throws
     * SettingNotFoundException, which is logged and gives false.
     */
    public static boolean isLocationServicesEnabled(final Context context) {
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF) {
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds ACCESS_BACKGROUND_LOCATION only when isBackgroundLocationRequired is true, so the
     * result handler receives one or two entries.
     */
    public static String[] getRequestableLocationPermissions(Context context) {
        if (!PermissionsManager.isBackgroundLocationRequired(context)) {
            return new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    }

    public static void handleLocationPermissionsResults(final Context context, String[] permissions, int[] grantResults, final OnLocationPermissionsResultsCallback callback) {
        // With a single requested permission (fine only), background starts as accepted, so
        // granting fine location alone is enough. For example, [FINE] with [GRANTED] calls
        // onAccepted, while [FINE, BACKGROUND] with [GRANTED, DENIED] leaves background false.
        boolean accepted = permissions.length == 1;
        boolean acceptedLocationFine = false;
        boolean acceptedLocationBackground = accepted;
        // grantResults is indexed in step with permissions, so both arrays must have the same
        // length.
        for (int i = 0; i < permissions.length; ++i) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                acceptedLocationFine = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                acceptedLocationBackground = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (acceptedLocationFine && acceptedLocationBackground) {
            callback.onAccepted();
        } else if (hasPermissionBeenDeniedPermanently(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            OnOptionSelectedCallback customCallback = new OnOptionSelectedCallback() {
                @Override
                public void onClickAccept() {
                    callback.onCanceled();
                }

                @Override
                public void onClickCancel() {
                    callback.onCanceled();
                }
            };
            createSettingsDialog(context, R.string.permissions_enable_background_location_permission, customCallback).show();
            callback.onDenied();
        } else if (hasPermissionBeenDeniedPermanently(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            OnOptionSelectedCallback customCallback = new OnOptionSelectedCallback() {
                @Override
                public void onClickAccept() {
                    callback.onCanceled();
                }

                @Override
                public void onClickCancel() {
                    callback.onCanceled();
                }
            };
            createLocationDialog(context, customCallback).show();
            callback.onDenied();
        } else {
            // First refusal: records every requested permission, so the next refusal takes one of
            // the settings-dialog branches above.
            setPermissionsRequested(context, permissions);
            // Reached only for a two-permission request where both were refused, because a single
            // request keeps background true. An "are you sure" dialog is shown, and both of its
            // buttons end in onCanceled.
            if (!acceptedLocationFine && !acceptedLocationBackground) {
                OnOptionSelectedCallback customCallback = new OnOptionSelectedCallback() {
                    @Override
                    public void onClickAccept() {
                        callback.onCanceled();
                    }

                    @Override
                    public void onClickCancel() {
                        callback.onCanceled();
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FestAlertDialogTheme);
                builder.setTitle(
                            context.getString(R.string.are_you_sure))
                        .setMessage(
                            R.string.permissions_enable_background_location_permission)
                        .setPositiveButton(
                                context.getString(R.string.general_yes),
                                new AcceptClickListener(customCallback)
                        ).setNegativeButton(
                                context.getString(R.string.general_no),
                                new CancelClickListener(customCallback)
                        );
                builder.create().show();
            } else if (acceptedLocationFine) {
                OnOptionSelectedCallback customCallback = new OnOptionSelectedCallback() {
                    @Override
                    public void onClickAccept() {
                        callback.onCanceled();
                    }

                    @Override
                    public void onClickCancel() {
                        callback.onCanceled();
                    }
                };
                createSettingsDialog(context, R.string.permissions_enable_background_location_permission, customCallback).show();
            } else {
                callback.onDenied();
            }
        }
    }


    /**
     * Reads the flag that setPermissionsRequested stores under the permission name. It defaults to
     * false until that permission has gone through a first refusal.
     */
    public static boolean hasPermissionBeenDeniedPermanently(Context context, String permission) {
        SharedPreferences preferences = new SecurePreferences(context);
        return preferences.getBoolean(permission, false);

    }

    /**
     * Writes true under each permission name, one apply per entry. Duplicate names simply set the
     * same key again.
     */
    public static void setPermissionsRequested(Context context, String[] permissions) {
        SharedPreferences preferences = new SecurePreferences(context);
        for (int i = 0; i < permissions.length; ++i) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(permissions[i], true);
            editor.apply();
        }
    }

}
