// Stand-in for EasyPermissions' AppSettingsDialog: a simple dialog that sends the user to this app's
// settings screen to grant the denied permissions.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    private final Activity mActivity;

    private AppSettingsDialog(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        boolean zh = "zh".equals(mActivity.getResources().getConfiguration().locale.getLanguage());
        // The Settings button calls startActivity, so no result comes back; the library's dialog
        // opens the settings screen for a result so that the host's onActivityResult runs on
        // return.
        new AlertDialog.Builder(mActivity)
                .setTitle(zh ? "需要权限" : "Permissions Required")
                .setMessage(zh ? "此功能需要的权限已被拒绝，请在设置中开启。"
                        : "This feature needs permissions that were denied. Open the app settings to grant them.")
                .setPositiveButton(zh ? "设置" : "Settings", (dialog, which) -> mActivity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity);
        }
    }
}
