/*
 * Asks for runtime permissions, with an explanation dialog first. requestPermission reports
 * success at once when everything is already granted. Otherwise it shows either a platform or an
 * app-styled rationale dialog, whose positive button records settingsPending and starts the system
 * request. The host activity must forward its onRequestPermissionsResult here; the outcome then
 * goes to the callback, or the app settings page opens when the denial looks permanent. The static
 * factories fix the permission set, request code and message, and the static checks test grants
 * without an instance.
 */
package app.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.res.Strings;

public class PermissionHelper {
    private Activity activity;
    private PermissionCallback callback;
    private String[] permissions;
    private String rationaleMessage;
    /**
     * Whether the system would have shown a rationale just before the request; it is read back
     * when a denial arrives, to tell a first denial from a permanent one.
     */
    private boolean settingsPending;
    /**
     * Results with any other request code are ignored in onRequestPermissionsResult, so each
     * helper needs its own code, such as 102, 103 and 104 from the factories.
     */
    private int requestCode = 0;

    public interface PermissionCallback {
        void onCancelled();

        /**
         * fromRequest is true after the system request granted the permissions, and false when
         * they were all granted already.
         */
        void onResult(boolean fromRequest);
    }

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        this(activity, permissions, requestCode, activity.getString(Strings.permission_default_message));
    }

    public static PermissionHelper forRecordAudio(Activity activity) {
        return new PermissionHelper(activity, new String[]{"android.permission.RECORD_AUDIO"}, 102, activity.getString(Strings.permission_record_audio_message));
    }

    public static PermissionHelper forStorageAudio(Activity activity) {
        // API 33 and up asks for READ_MEDIA_AUDIO, API 30 to 32 for READ_EXTERNAL_STORAGE, and
        // older versions for WRITE_EXTERNAL_STORAGE.
        return new PermissionHelper(activity, Build.VERSION.SDK_INT >= 33 ? new String[]{"android.permission.READ_MEDIA_AUDIO"} : Build.VERSION.SDK_INT >= 30 ? new String[]{"android.permission.READ_EXTERNAL_STORAGE"} : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 103, activity.getString(Strings.permission_storage_message));
    }

    public static PermissionHelper forStorageVideo(Activity activity) {
        // Uses the same version split as forStorageAudio, with the video media permission and the
        // default message.
        return new PermissionHelper(activity, Build.VERSION.SDK_INT >= 33 ? new String[]{"android.permission.READ_MEDIA_VIDEO"} : Build.VERSION.SDK_INT >= 30 ? new String[]{"android.permission.READ_EXTERNAL_STORAGE"} : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 104);
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return hasPermissions(context, new String[]{"android.permission.RECORD_AUDIO"});
    }

    /** Whether the user lets the app post notifications. */
    public static boolean isNotificationAllowed(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean hasStoragePermission(Context context) {
        // Checks the same version-dependent permission that forStorageAudio requests.
        return hasPermissions(context, Build.VERSION.SDK_INT >= 33 ? new String[]{"android.permission.READ_MEDIA_AUDIO"} : Build.VERSION.SDK_INT >= 30 ? new String[]{"android.permission.READ_EXTERNAL_STORAGE"} : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    private static boolean isSdkSupported() {
        return true;
    }

    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Opens this app's own details page in system settings, where the user can grant a
        // permission the dialog can no longer ask for.
        intent.setData(Uri.parse("package:" + this.activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

    private void showRationaleAlert() {
        // The dialog cannot be dismissed except through one of its buttons, and both buttons close
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCancelable(false);
        builder.setTitle(Strings.permission_dialog_title);
        builder.setMessage(this.rationaleMessage);
        builder.setPositiveButton(Strings.permission_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Read before the request starts, because the answer can change once the user
                // denies again.
                PermissionHelper.this.settingsPending = PermissionHelper.this.shouldShowRationale();
                PermissionHelper.this.requestPermissionsNow();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(Strings.permission_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (PermissionHelper.this.callback != null) {
                    PermissionHelper.this.callback.onCancelled();
                }
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void showRationaleDialog() {
        // Same flow as showRationaleAlert, but built with the app's dialog theme and shown through
        // DialogStyler.
        androidx.appcompat.app.AlertDialog.Builder builder = DialogStyler.createDialogBuilder(this.activity);
        builder.setCancelable(false);
        builder.setTitle(Strings.permission_dialog_title);
        builder.setMessage(this.rationaleMessage);
        builder.setPositiveButton(Strings.permission_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                PermissionHelper.this.settingsPending = PermissionHelper.this.shouldShowRationale();
                PermissionHelper.this.requestPermissionsNow();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(Strings.permission_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (PermissionHelper.this.callback != null) {
                    PermissionHelper.this.callback.onCancelled();
                }
                dialogInterface.dismiss();
            }
        });
        DialogStyler.showStyledDialog(this.activity, builder.create());
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        if (isSdkSupported()) {
            // An empty array counts as granted.
            for (String permission : permissions) {
                // Any other result means the set is not fully granted.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            boolean granted = false;
            // Example: results GRANTED then DENIED, with a rationale still showing, set granted
            // back to false, so onCancelled runs; with no entries, granted stays false, which also
            // gives onCancelled.
            for (int index = 0; index < permissions.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    // A permanently denied permission sends the user to the app settings
                    if (shouldShowRationale() || this.settingsPending) {
                        granted = false;
                        break;
                    }
                    // Reached only when no rationale shows either now or before the request, which
                    // counts as a permanent denial; the callback is not called in this case.
                    openAppSettings();
                    return;
                }
            }
            PermissionCallback permissionCallback = this.callback;
            if (granted) {
                if (permissionCallback != null) {
                    permissionCallback.onResult(true);
                    return;
                }
                return;
            }
            if (permissionCallback != null) {
                permissionCallback.onCancelled();
            }
        }
    }

    public void requestPermissionsNow() {
        if (isSdkSupported()) {
            // Activity.requestPermissions sends the result to the activity's
            // onRequestPermissionsResult, which must pass it on to this helper.
            this.activity.requestPermissions(this.permissions, this.requestCode);
        }
    }

    /**
     * True if the system would explain any one of the permissions.
     */
    public boolean shouldShowRationale() {
        for (String permission : this.permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public PermissionHelper(Activity activity, String[] permissions, int requestCode, String rationaleMessage) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMessage = rationaleMessage;
    }

    public void requestPermission(PermissionCallback permissionCallback, boolean useStyledDialog) {
        this.callback = permissionCallback;
        // When everything is already granted, no dialog is shown and onResult gets false.
        if (hasAllPermissions()) {
            PermissionCallback permissionCallback2 = this.callback;
            if (permissionCallback2 != null) {
                permissionCallback2.onResult(false);
                return;
            }
            return;
        }
        if (useStyledDialog) {
            showRationaleDialog();
        } else {
            showRationaleAlert();
        }
    }

    /**
     * Same check as hasPermissions, run against this helper's permissions and activity.
     */
    public boolean hasAllPermissions() {
        if (isSdkSupported()) {
            for (String permission : this.permissions) {
                if (ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
