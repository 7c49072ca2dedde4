/*
 * Shows a feedback form that collects name, phone, email, message and a log-attach choice,
 * prefilled from stored preferences or, for the email, from a device account. submit validates the
 * fields on the UI thread, stores the entries and hands the send to a FeedbackSendTask together
 * with a progress dialog. sendFeedback builds the POST parameters and reports success as HTTP 200.
 * On the first window focus change a ResponseFetcher is started on a new thread, with its
 * ResponseHolder kept in loader. Analytics events record the form being opened and submitted.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.Patterns;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.nortetec.elist.main.MainActivity;

import java.net.HttpURLConnection;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity2 {
    Menu menu;
    private EditText nameField;
    private EditText phoneField;
    private EditText emailField;
    EditText messageField;
    /**
     * Last stored values of the user fields; submit overwrites them with the trimmed input and
     * writes them back to preferences.
     */
    private String savedName;
    private String savedPhone;
    private String savedEmail;
    /**
     * Stays null until the first focus change, where its null check lets the fetch thread start
     * only once.
     */
    ResponseHolder loader;
    private CheckBox logcatCheck;

    /**
     * Below API 21 it starts the activity plainly; from 21 on it passes a scene-transition bundle,
     * which matches the Slide transitions set in onCreate.
     */
    public static void start2(MainActivity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);

        if (Build.VERSION.SDK_INT < 21) {
            activity.startActivity(intent);
            return;
        }

        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setEnterTransition(new Slide());
            getWindow().setExitTransition(new Slide());
        }

        setContentView(R.layout.feedback_form);

        ((CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar)).setTitle(getString(R.string.title_activity_feedback));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.feedback);
        menu = toolbar.getMenu();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new FinishOnClickListener2(this));
        toolbar.setOnMenuItemClickListener(new OptionsItemListener(this));

        nameField = (EditText)findViewById(R.id.name_input_text);
        phoneField = (EditText)findViewById(R.id.phone_input_text);
        emailField = (EditText)findViewById(R.id.email_input_text);
        messageField = (EditText)findViewById(R.id.feedback_input_text);
        logcatCheck = (CheckBox)findViewById(R.id.logcat_input_text);
        messageField.setOnTouchListener(new FocusTouchListener(this));

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // The offset and click listeners are attached only when both views exist in the layout.
        if (appBarLayout != null && fab != null) {
            appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener(this, fab));
            fab.setOnClickListener(new ActionClickListener2(this));
        }

        savedName = FeatureFlags.getStringPref(this, "UserName", "");
        savedPhone = FeatureFlags.getStringPref(this, "UserPhone", "");
        savedEmail = FeatureFlags.getStringPref(this, "UserEmail", "");

        // A stored email takes precedence; otherwise the first device account whose name matches
        // the email pattern is used, and any exception from the account lookup leaves the field
        // empty.
        if (!savedEmail.isEmpty()) {
            emailField.setText(savedEmail);
        }
        else {
            try {
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;

                Account[] accounts = AccountManager.get(this).getAccounts();
                for (Account account : accounts) {

                    if (emailPattern.matcher(account.name).matches()) {
                        emailField.setText(account.name);
                        break;
                    }
                }
            }
            catch (Exception ignored) {
            }
        }

        // Name and phone are filled only from stored values, with no device fallback.
        if (!savedName.isEmpty()) {
            nameField.setText(savedName);
        }

        if (!savedPhone.isEmpty()) {
            phoneField.setText(savedPhone);
        }

        // track screen view
        FeatureFlags.sendScreenView(this, "Feedback");

        FeatureFlags.sendEvent(this, "Feedback", "Initiated", null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus changes repeat, so this null check starts the fetch thread only once per activity
        // instance.
        if (loader == null) {
            loader = new ResponseHolder();
            new Thread(new ResponseFetcher(loader, new ResponseCallback(this), this)).start();
        }
    }

    /**
     * Checks run name, then email, then message, and stop at the first failure while clearing the
     * errors of fields that passed. For example, a name of only spaces trims to empty, so the name
     * shows the required-field error and the email and message error states stay as they were.
     */
    final void submit() {
        String feedback = messageField.getText().toString().trim();

        String name = nameField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();
        String email = emailField.getText().toString().trim();

        // Each of these three checks ends with the saved value equal to the trimmed input.
        if (name.compareTo(savedName) != 0) {
            savedName = name;
        }

        if (email.compareTo(savedEmail) != 0) {
            savedEmail = email;
        }

        if (phone.compareTo(savedPhone) != 0) {
            savedPhone = phone;
        }

        // save the form entries
        FeatureFlags.setStringPref(this, "UserName", savedName);
        // The entries are stored before validation, so they persist even when a check below stops
        // the send.
        FeatureFlags.setStringPref(this, "UserPhone", savedPhone);
        FeatureFlags.setStringPref(this, "UserEmail", savedEmail);

        // The log choice is read now and passed to the send task, which receives the trimmed
        // values.
        boolean sendLog = logcatCheck.isChecked();

        TextInputLayout nameParent = (TextInputLayout) findViewById(R.id.name_input_text_parent);
        if (TextUtils.isEmpty(name)) {
            nameParent.setError(getString(R.string.validation_error_requiredfield));
            return;
        }
        else {
            nameParent.setError(null);
        }

        TextInputLayout emailParent = (TextInputLayout) findViewById(R.id.email_input_text_parent);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailParent.setError(getString(R.string.validation_error_email));
            return;
        }
        else {
            emailParent.setError(null);
        }

        TextInputLayout messageParent = (TextInputLayout) findViewById(R.id.feedback_input_text_parent);
        if (TextUtils.isEmpty(feedback)) {
            messageParent.setError(getString(R.string.validation_error_requiredfield));
            return;
        }
        else {
            messageParent.setError(null);
        }

        getResources();
        getResources();
        // An indeterminate dialog that is handed to the send task along with the form values.
        ProgressDialog progressDialog = ProgressDialog.show(this, "Sending", "Sending feedback. Please wait\u2026", true);

        new FeedbackSendTask(this, sendLog, feedback, name, phone, email, progressDialog).start();

        FeatureFlags.sendEvent(this, "Feedback", "Submitted", null);
    }

    /**
     * Returns true only for HTTP 200. Any exception, whether it comes from building the parameters
     * or from the request, returns false. Device info and log text are added only when non-empty,
     * while message, name, phone, email and subject are always sent.
     */
    final boolean sendFeedback(String message, String name, String phone, String email, String deviceInfo, String logContent) {
        try {
            ContentValues params = new ContentValues(10);

            params.put("message", message);
            params.put("name", name);
            params.put("phone", phone);
            params.put("email", email);

            params.put("subject", getString(R.string.feedback_subject));

            if (!TextUtils.isEmpty(deviceInfo)) {
                params.put("device", deviceInfo);
            }

            if (!TextUtils.isEmpty(logContent)) {
                params.put("logcat", logContent);
            }

            HttpRequest2.HttpResponse response = HttpRequest2.post("https://helpdesk.example/helpDeskApi/api.json.php", params, false);
            return response.responseCode == HttpURLConnection.HTTP_OK;
        }
        catch (Exception ex) {
        }

        return false;
    }
}
