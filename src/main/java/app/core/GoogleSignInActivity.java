/*
 * Runs Google sign-in, logout or a login-status check, chosen by the integer ACTION intent extra:
 * 0 logs out, 1 (the default) signs in, 2 checks the session. onCreate builds the shared
 * GoogleSignInClient, and onStart dispatches the action. Sign-in passes through startSignIn and
 * then onActivityResult, which stores the result and shows a prompt. Next,
 * onRequestPermissionsResult reads the account and hands its server auth code to SendAuthCodeTask,
 * which posts it and either confirms the login or restarts sign-in once. The tasks share state
 * through FeatureFlags preferences and the static retryAllowed flag.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

@TargetApi(11)
public class GoogleSignInActivity extends BaseActivity2 {
  /**
   * Overwritten in onCreate from the ACTION extra before onStart reads it.
   */
  private int action = 0;
  private Intent signInIntent;
    /**
     * Static, so the background tasks, which sign out on failure, reach the client built by the
     * most recent onCreate.
     */
    protected static GoogleSignInClient signInClient;
    static String logTag = "Google Signin";
    /**
     * Set after the first failed logout request, so LogoutTask retries exactly once and a second
     * failure stops retrying.
     */
    private boolean skipTokenDeletion;
    /**
     * Static, so every instance and task in the process shares it; the first failure that allows a
     * retry clears it, which makes later failures final.
     */
    static boolean retryAllowed = true;
    private boolean background;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      boolean playServicesAvailable = FeatureFlags.isPlayServicesAvailable();
      // The not-supported message appears only when Play Services is missing and the device is a
      // BlackBerry or Kindle; other devices without Play Services continue.
      boolean showNotAvailable = (playServicesAvailable == false &&
              (FeatureFlags.isBlackBerry() || FeatureFlags.isKindle()));

      if (showNotAvailable) {
        Toast.makeText(this, "Google Login not supported on this device!",
                Toast.LENGTH_LONG).show();
        finish();
        return;
      }
      // An install id is created only when there is neither a confirmed login nor an existing
      // install id; it later serves as the session token sent to the server.
      if ("".equals(FeatureFlags.getLoginConfirmed()) && "".equals(FeatureFlags.getInstallId())) {
        FeatureFlags.generateInstallId();
      }
      // Without an ACTION extra the activity performs sign-in.
      action = getIntent().getIntExtra("ACTION", 1);
      background = getIntent().getBooleanExtra("BACKGROUND", false);
      // Only the sign-in action shows a layout; logout and the status check run without one.
      switch (action) {
        case 0:
          break;
        case 1:
          setContentView(R.layout.activity_google_sign_in);

          findViewById(R.id.close_view_button).setOnClickListener(new ScreenFinishListener(this));
          Context applicationContext = getApplicationContext();
          getResources();
          Toast.makeText(applicationContext, "Signing in\u2026", Toast.LENGTH_LONG).show();
          break;
        case 2:
          break;
      }

      // The second argument is the boolean that forces a code for a refresh token; it comes from
      // FeatureFlags.confirmLogin with the LoginServerFailed key.
      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", FeatureFlags.getBooleanPref(this, "LoginServerFailed"))
              .requestEmail()
              .requestProfile()
              .build();
      // The client must exist before onStart, which uses it for the logout and sign-in actions.
      signInClient = GoogleSignIn.getClient(this, gso);
      FeatureFlags.sendScreenView(this, "Google Login");
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The chosen action runs in onStart, so it runs each time the activity starts.
    switch (action) {
      case 0:
        // Logout starts the server request in the background, signs out of Google locally and
        // closes the activity without waiting; the task's result handling clears local login data
        // afterward.
        new LogoutTask().execute();
        signInClient.signOut();
        finish();
        break;
      case 1:
        startSignIn();
        break;
      case 2:
        // Unlike the logout branch, this one does not finish the activity.
        new TokenStatusTask().execute();
        break;
    }
  }
  /**
   * onActivityResult matches request code 0; SendAuthCodeTask also calls this method to retry
   * sign-in.
   */
  protected final void startSignIn() {
    startActivityForResult(signInClient.getSignInIntent(), 0);
  }

  /**
   * A null account means failure and brings a toast and finishing the activity; otherwise only a
   * welcome toast is shown.
   */
  private void updateUI(GoogleSignInAccount acct) {
    Logger2.debug(logTag, "updateUI");
    if (acct != null) {
      Toast.makeText(this, "Welcome, " + acct.getDisplayName() + '!',
              Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(getApplicationContext(),
              "Unable to login. Please try again later.",
              Toast.LENGTH_SHORT).show();
      Logger2.warn(logTag, "Login failed. Closing activity.");
      finish();
    }
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
    if (requestCode == 0) {
      Logger2.info(logTag, "onActivityResult, intent=" + intent);
      // The sign-in result is kept rather than parsed here; parsing waits until
      // onRequestPermissionsResult reports a grant.
      signInIntent = intent;
      DatabaseInstaller.Prompt.show(this, 11);
    }
  }
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the first grant result is checked.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Logger2.info(logTag, "onRequestPermissionsResult, intent=" + signInIntent);

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(signInIntent);
        try {
          GoogleSignInAccount account = task.getResult(ApiException.class);
          String serverAuthCode = account.getServerAuthCode();
          // The welcome toast appears before the server exchange, so it shows even if that
          // exchange later fails.
          updateUI(account);

          Logger2.debug(logTag, "sendAuthCodeToServer");
          // A null or empty auth code skips SendAuthCodeTask, so no login is confirmed with the
          // backend.
          if (serverAuthCode != null && serverAuthCode.length() != 0) {

            new SendAuthCodeTask(this).execute(new String[]{serverAuthCode});
          }
        } catch (ApiException e) {
          // The ApiException status code indicates the detailed failure reason.
          Logger2.info(logTag, "signInResult: failed code=" + e.getStatusCode());
          // A sign-in failure ends in the failure toast and closes the activity.
          updateUI(null);
        }
      } else {
        Toast.makeText(this, getString(R.string.nopermission), Toast.LENGTH_LONG).show();
      }
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  /**
   * Posts the session token to the logout endpoint off the main thread, then on the main thread
   * clears or keeps local login state according to the outcome.
   */
  final class LogoutTask extends AsyncTask {
    private GoogleSignInActivity activity = GoogleSignInActivity.this;
    LogoutTask() {
    }
    @Override
    protected final Object doInBackground(Object[] params) {
      return requestLogout();
    }
    @Override
    protected final void onPostExecute(Object result) {
      // requestLogout returns a non-null Boolean on every path, so this cast and unboxing hold.
      boolean success = (Boolean) result;
      super.onPostExecute(success);
      if (success) {
        // A confirmed server logout clears the stored GCM authentication value.
        FeatureFlags.setUserAuthenticationGcm(activity, "");
          Toast.makeText(activity.getApplicationContext(), "Logged out successfully!", Toast.LENGTH_LONG).show();
        Logger2.debug(logTag, "Sent logout information to server.");
      } else {
        Logger2.info(logTag, "Sending logout information to server failed.");
        // On the first failure the retry is marked and a fresh task runs; returning here leaves
        // the clearing of local data to that retry's result.
        if (!activity.skipTokenDeletion) {
          activity.skipTokenDeletion = true;
          activity.new LogoutTask().execute();
          return;
        } else {
          Logger2.warn(logTag, "Logging user out without deleting token from server");
          // After the second failure the confirmed login value is copied into the GCM
          // authentication preference before local login data is cleared below.
          FeatureFlags.setUserAuthenticationGcm(activity, FeatureFlags.getLoginConfirmed());
        }
      }

      // The local login and install id are cleared whatever the outcome, once no retry is pending.
      FeatureFlags.confirmLogin(activity, "");
      // Emptying the install id lets the next onCreate generate a new one, because the line above
      // has already cleared the login confirmation.
      FeatureFlags.setInstallId("");
    }

    /**
     * Sends source=device and the stored login token, then looks for a known phrase in the JSON
     * message field. Returns true only for "Session token was deleted". Any other message gives
     * false, and so do a network failure and unparsable JSON. A missing field also gives false: it
     * leaves message null, and the contains call throws into the outer catch.
     */
    private Boolean requestLogout() {
      String responseString;
      boolean logoutSuccessful = false;
      String loginConfirmed = FeatureFlags.getLoginConfirmed();

      try {
        ContentValues content = new ContentValues(2);
        content.put("source", "device");
        content.put("sessionToken", FeatureFlags.getLoginConfirmed());
        responseString = HttpRequest2.post("https://api.app-backend.example:8803/devicelogout", content, true).getBody();
        JSONObject json = new JSONObject(responseString);
        String message = null;
        try {
          message = json.getString("message");
        } catch (Exception e) { }

        boolean success = message.contains("Session token was deleted");
        if (success) {
          logoutSuccessful = true;
        } else {
          boolean error = (message.contains("Error deleting token"));
          if (error) {
            logoutSuccessful = false;
          }
        }
      } catch (Exception e) {
      }
      return logoutSuccessful;
    }
  }
  /**
   * Exchanges the Google server auth code with the backend off the main thread, then confirms the
   * login or retries sign-in on the main thread.
   */
  final class SendAuthCodeTask extends AsyncTask {
    private GoogleSignInActivity activity = null;
    private Context context;

    private SendAuthCodeTask(GoogleSignInActivity signInActivity) {
      activity = signInActivity;
      // The application context is used for preferences and toasts in both the background and
      // post-execute steps.
      context = activity.getApplicationContext();
    }
    @Override
    protected final Object doInBackground(Object[] params) {
      return sendAuthCode((String[]) params);
    }
    @Override
    protected final void onPostExecute(Object result) {
      boolean success = (Boolean) result;
      super.onPostExecute(success);
      if (success) {
        String installId;

        installId = FeatureFlags.getInstallId();
        // The install id sent as sessionToken becomes the confirmed login value, which LogoutTask
        // later sends as its session token.
        FeatureFlags.confirmLogin(context, installId);
        Toast.makeText(context, "Logged in successfully!", Toast.LENGTH_LONG).show();
        activity.finish();
      } else {
        // Only one retry is made: the flag is cleared before sign-in restarts, so a second failure
        // shows the error and closes the activity; sendAuthCode clears the flag itself for errors
        // that get no retry.
        if (retryAllowed) {
          retryAllowed = false;
          activity.startSignIn();
        } else {
          Toast.makeText(activity.getApplicationContext(),
                  "Unable to login. Please try again later.",
                  Toast.LENGTH_SHORT).show();
          Logger2.warn(logTag, "Login failed. Closing activity.");
          activity.finish();
        }
      }
    }
    /**
     * Posts the code, source, device type and install id. Success needs a successMessage field
     * equal to "success", ignoring case, and clears LoginServerFailed. A server-reported failure
     * stores the code under AuthCode, sets LoginServerFailed so the next onCreate requests a code
     * that forces a refresh token, and signs out of Google. Only an invalid_grant or
     * invalid_request Error message keeps the retry allowed. An exception only disables the retry
     * and signs out.
     */
    private Boolean sendAuthCode(String... strings) {
      String code = strings[0];
      boolean result = false;
      try {
        ContentValues content = new ContentValues(4);
        content.put("code", code);
        content.put("source","device");
        content.put("device", "android");
          content.put("sessionToken", FeatureFlags.getInstallId());

        String responseString = HttpRequest2.post("https://api.app-backend.example:8803/google", content, true).getBody();
        // A null body is only logged here; parsing it on the next line throws and ends in the
        // catch below.
        if (responseString == null) { Logger2.warn(logTag, "Response is null, will fail to login. Check if error connecting to server, may be timing out");
        }
        JSONObject json = new JSONObject(responseString);
        String status = null, message = null;
        // Each field is read in its own guard, so a response carrying only one of successMessage
        // or Error still parses.
        try {
            status = json.getString("successMessage");
        } catch (Exception e) { }
        try {
            message = json.getString("Error");
        } catch (Exception e) { }
        boolean success = (status != null && status.equalsIgnoreCase("success"));
        if (success) {
          result = true;
          FeatureFlags.setBooleanPref(context, "LoginServerFailed", false);
        } else {
          boolean invalidCode = (message != null &&
              (message.contains("invalid_grant") || message.contains("invalid_request")));
          if (invalidCode) {
            FeatureFlags.setStringPref(context, "AuthCode", code);
            FeatureFlags.setBooleanPref(context, "LoginServerFailed", true);
            signInClient.signOut();
            // retryAllowed is left as it is, so onPostExecute starts the retry on the main thread.
          } else {
            FeatureFlags.setStringPref(context, "AuthCode", code);
            FeatureFlags.setBooleanPref(context, "LoginServerFailed", true);
            signInClient.signOut();
            // Other server errors are final: onPostExecute shows the failure toast and closes
            // instead of retrying.
            retryAllowed = false;
          }
        }
        }
      catch (Exception e) {
        Logger2.warn(logTag, "Error sending or receiving post to server, " + e.getMessage());
        // Network and parse failures also disable the retry, and the client is null-checked before
        // signing out.
        retryAllowed = false;
        if (signInClient != null) {
          signInClient.signOut();
        }
      }
      return result;
    }
  }

  /**
   * Asks the backend whether the session for the install id is still logged in, treating any error
   * as not logged in.
   */
  final class TokenStatusTask extends AsyncTask {
    private GoogleSignInActivity activity = GoogleSignInActivity.this;
    TokenStatusTask() {
    }
    @Override
    protected final Object doInBackground(Object[] params) {
      return checkLoginStatus();
    }
    @Override
    protected final void onPostExecute(Object result) {
      boolean success = (Boolean) result;
      super.onPostExecute(success);
    }
    private Boolean checkLoginStatus() {
      boolean areUserLoggedIn = false;
      try {
        ContentValues content = new ContentValues(1);
        String installId = FeatureFlags.getInstallId();
        content.put("sessionToken", installId);
        String responseString = HttpRequest2.post("https://api.app-backend.example:8803/registration/gettoken", content, true).getBody();
        JSONObject jsonObject = new JSONObject(responseString);
        // optString returns a default instead of throwing when the field is absent, so a missing
        // field reads as not logged in; any value that contains "true" counts as logged in.
        String am_i_logged_in = jsonObject.optString("loginSessionStatus");
        areUserLoggedIn = (am_i_logged_in.contains("true"));
      } catch (Exception e) {
      }
      return areUserLoggedIn;
    }
  }
}
