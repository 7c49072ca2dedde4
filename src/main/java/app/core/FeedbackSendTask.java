/*
 * Sends user feedback on its own thread: run puts the owner loader's device and user into a JSON
 * object, adds the loader's logs only when attachLogs is set, and passes everything to
 * owner.sendFeedback. The progress dialog is cancelled afterwards whatever the outcome. When
 * sending reports failure, the same details are offered to an e-mail app through a send intent,
 * and the final result is handed to the UI thread in a FeedbackToastRunnable.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackSendTask extends Thread {
    private boolean attachLogs;
    private String comment;
    private String category;
    private String email;
    final FeedbackActivity owner;
    private String name;
    private ProgressDialog progressDialog;

    /**
     * Feedback send task.
     *
     * @param owner          feedback activity
     * @param attachLogs     should the logs be attached?
     * @param comment        the user's comments
     * @param name           the user's name
     * @param category       the user's selection of category
     * @param email          the user's email
     * @param progressDialog dialog that is cancelled once sending has finished
     */
    FeedbackSendTask(FeedbackActivity owner, boolean attachLogs, String comment, String name, String category,
            String email, ProgressDialog progressDialog) {
        super();
        this.owner = owner;
        this.attachLogs = attachLogs;
        this.comment = comment;
        this.name = name;
        this.category = category;
        this.email = email;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        boolean result;
        String logContent;

        JSONObject info = new JSONObject();
        try {
            // A JSONException while adding a field is recorded under a separate error key instead,
            // and one from that second put is dropped, so building the info string goes on.
            info.put("device", owner.loader.device);
        } catch (JSONException je) {
            try {
                info.put("JSONErrorInfoPutDevice", je.toString());
            } catch (JSONException ignored) {
            }
        }
        try {
            info.put("user", owner.loader.user);
        } catch (JSONException je) {
            try {
                info.put("JSONErrorInfoPutUser", je.toString());
            } catch (JSONException ignored) {
            }
        }
        String info_string = info.toString();
        // logContent stays null without attachLogs, which also keeps the logs out of the fallback
        // e-mail text.
        if (attachLogs) {
            logContent = owner.loader.logs;
        } else {
            logContent = null;
        }
        owner.getApplicationContext();
        result = owner.sendFeedback(comment, name, category, email, info_string, logContent);
        progressDialog.cancel();
        if (!result) {
            // Sending failed: hand the feedback to an e-mail app instead.
            StringBuilder text_msg = new StringBuilder();

            text_msg.append("Name: ");
            text_msg.append(name);
            text_msg.append("\n");

            text_msg.append("Email: ");
            text_msg.append(email);
            text_msg.append("\n");

            text_msg.append("Comment: ");
            text_msg.append(comment);
            text_msg.append("\n");
            if (logContent != null) {
                text_msg.append(logContent);
            }

            Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);

            mailIntent.setType("text/plain");
            mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "helpdesk@feedback.example" });
            mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for Smartlist (Android)");
            mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text_msg.toString());
            // This second setType replaces text/plain, so the intent goes out typed
            // message/rfc822.
            mailIntent.setType("message/rfc822");

            // result turns true once an activity accepts the intent; if none can handle it,
            // ActivityNotFoundException is swallowed and result stays false for the runnable.
            try {
                owner.startActivity(mailIntent);
                result = true;
            } catch (ActivityNotFoundException e) {
            }
        }
        if (this != null) {
            owner.runOnUiThread(new FeedbackToastRunnable(this, result));
        }
    }
}
