package snappii.store2phone.com.permissiondispatcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Explains why a refused permission is needed and offers to open the app's system settings,
 * where it can be granted.
 */
public class PermissionDialog {
    private final Builder builder;

    private PermissionDialog(Builder builder) {
        this.builder = builder;
    }

    public void showExplanation() {
        final Context context = builder.context;
        new AlertDialog.Builder(context)
                .setMessage(builder.message)
                .setPositiveButton(builder.openSettingsButton, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton(builder.negativeButtonText, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String openSettingsButton;
        private String negativeButtonText;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder withContext(Context context) {
            return new Builder(context);
        }

        public PermissionDialog build() {
            return new PermissionDialog(this);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setOpenSettingsButton(String openSettingsButton) {
            this.openSettingsButton = openSettingsButton;
            return this;
        }
    }
}
