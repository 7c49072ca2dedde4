package app.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Asks the user to rate the app with up to maxLength stars. A rating of 4 or more opens the app's
 * store page; a lower one opens an e-mail to supportEmail. Either answer, or "Not now", is kept
 * so that PermissionHelper does not ask again.
 */
public final class PermissionDialog extends DialogFragment {

    /** Told the number of stars given, or 0 for "Not now". */
    public interface Listener {
        void onRated(int stars);
    }

    public static final class Builder {
        public final String packageName;
        public final String appName;
        public boolean showIcon;
        public boolean showHeader = true;
        public boolean cancelable = true;
        public String supportEmail;
        public int defaultColor = 0xFF1976D2;
        public int headerColor = 0xFF1976D2;
        public int bodyColor = 0xFFFFFFFF;
        public int bodyTextColor = 0xFF212121;
        public int color = -1;
        public int backgroundColor = 0xFFFFFFFF;
        public int textColor = 0xFF212121;
        public int accentColor = 0xFFFF9800;
        public int dividerColor = 0x1F000000;
        public int maxLength = 5;
        public int iconResId = R.drawable.icon;
        public Listener listener;

        public Builder(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }
    }

    private String packageName;
    private String appName;
    private int bodyColor;
    private int bodyTextColor;
    private boolean showIcon;
    private String supportEmail;
    private int maxLength = 5;
    private int iconResId;
    private Listener listener;

    /** For the platform, which re-creates the dialog after a configuration change. */
    public PermissionDialog() {
    }

    public PermissionDialog(String packageName, String appName, int defaultColor, int headerColor, int bodyColor,
                            int bodyTextColor, boolean showIcon, String supportEmail, int color, int backgroundColor,
                            int textColor, int accentColor, int maxLength, int iconResId, int dividerColor,
                            boolean cancelable, Listener listener) {
        this.packageName = packageName;
        this.appName = appName;
        this.bodyColor = backgroundColor;
        this.bodyTextColor = textColor;
        this.showIcon = showIcon;
        this.supportEmail = supportEmail;
        this.maxLength = maxLength;
        this.iconResId = iconResId;
        this.listener = listener;
        setCancelable(cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout body = new LinearLayout(getActivity());
        body.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        body.setPadding(padding, padding / 2, padding, 0);
        body.setBackgroundColor(bodyColor);
        TextView text = new TextView(getActivity());
        text.setText("If you enjoy " + appName + ", please take a moment to rate it.");
        text.setTextColor(bodyTextColor);
        body.addView(text);
        final RatingBar ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(maxLength);
        ratingBar.setStepSize(1f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        body.addView(ratingBar, params);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Rate " + appName)
                .setView(body)
                .setPositiveButton("Submit", (dialog, which) -> answer((int) ratingBar.getRating()))
                .setNegativeButton("Not now", (dialog, which) -> answer(0));
        if (showIcon && iconResId != 0) {
            builder.setIcon(iconResId);
        }
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(bodyColor));
        }
        return dialog;
    }

    private void answer(int stars) {
        getActivity().getSharedPreferences(PermissionHelper.PREFS, 0).edit().putBoolean("Answered", true).apply();
        try {
            if (stars >= 4) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } else if (stars > 0 && supportEmail != null) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail))
                        .putExtra(Intent.EXTRA_SUBJECT, appName + " feedback"));
            }
        } catch (ActivityNotFoundException e) {
            Logger2.warn("PermissionDialog", "No app for the rating answer: " + e.getMessage());
        }
        if (listener != null) {
            listener.onRated(stars);
        }
    }
}
