/*
 * Sends a sign-in code to a server on a background thread and reports the result to
 * SignInActivity. requestSignIn posts the code, fixed source and device values, and the activity's
 * requestNonce, then reads successMessage and Error from the JSON reply. onPostExecute runs on the
 * UI thread. On success it stores the nonce as userEmail and finishes the activity; on failure it
 * clears userEmail, shows a toast and resets the signed-in view.
 */
package app.core;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

final class SignInTask extends AsyncTask<Object, Object, Boolean>
{
    private SignInActivity activity;
    private String         code;

    SignInTask(SignInActivity signInActivity, String s)
    {
        super();
        activity = signInActivity;
        code = s;
    }

    @Override
    protected final Boolean doInBackground(Object... aobj)
    {
        return requestSignIn();
    }

    @Override
    protected final void onPostExecute(Boolean boolean1)
    {
        super.onPostExecute(boolean1);
        // Unboxing is safe here because requestSignIn always returns a non-null value from
        // Boolean.valueOf.
        if (!boolean1.booleanValue())
        {
            // The session is the nonce stored on success; failure drops it.
            activity.userEmail = null;
            // Toast durations 0 and 1 are LENGTH_SHORT and LENGTH_LONG.
            Toast.makeText(activity.getApplicationContext(), "Unable to sign in, please try again later.", 0).show();
            activity.showSignedInState(false);
            return;
        } else
        {
            activity.userEmail = activity.requestNonce;
            Toast.makeText(activity.getApplicationContext(), "Logged in successfully!", 1).show();
            activity.finish();
            return;
        }
    }

    private Boolean requestSignIn()
    {
        boolean flag = false;
        try
        {
            ContentValues values = new ContentValues(4);
            values.put("code", code);
            values.put("source", "test");
            values.put("device", "android");
            values.put("sessionToken", activity.requestNonce);
            String response = HttpRequest2.post("https://api.service.example:8803/google", values, true).getBody();
            JSONObject object = new JSONObject(response);
            String message = null;
            String error = null;
            // Each field is read in its own guard because getString throws when the key is
            // missing, which leaves that variable null.
            try
            {
                message = object.getString("successMessage");
            }
            catch (Exception exception) { }
            try
            {
                error = object.getString("Error");
            }
            catch (Exception exception) { }
            // This is the only path that returns true. The check ignores case, so "SUCCESS" also
            // counts as success.
            if (message != null && message.equalsIgnoreCase("success"))
            {
                flag = true;
            }
            // invalid_grant and invalid_request errors are not reported as a failure
            else if (error == null || !(error.contains("invalid_grant") || error.contains("invalid_request")))
            {
                // Sign-out runs when Error is absent or mentions neither invalid_grant nor
                // invalid_request. The result stays false on every path except the success branch.
                activity.signInClient.signOut();
            }
        }
        catch (Exception exception)
        {
            // Any network, parsing or JSON failure is logged and triggers a sign-out, and the
            // result stays false.
            Logger2.error("SignInActivity", "Error sending or receiving post to server");
            activity.signInClient.signOut();
        }
        return Boolean.valueOf(flag);
    }
}
