/*
 * Lets the user sign in with a Google account through Play Services, asking for email and the
 * profile scope. The sign-in button starts the client's intent under request code 9001.
 * onActivityResult shows the returned account's details, switches the buttons, and starts a
 * SignInTask when a server auth code came back. Sign-out and disconnect call the client and put
 * the screen back in its signed-out state.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class SignInActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Created once in onCreate and used by all three buttons.
     */
    GoogleSignInClient signInClient;
    private GoogleSignInAccount account;
    private TextView infoView;
    boolean isSigningIn;
    String requestNonce;
    String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        infoView = findViewById(R.id.auth_info_view);
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);
        findViewById(R.id.disconnect_button).setOnClickListener(this);

        // The button shows the same scopes these options request.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(Scopes.PROFILE))
                .build();
        signInClient = GoogleSignIn.getClient(this, options);
        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setScopes(options.getScopeArray());
        requestNonce = UUID.randomUUID().toString();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Must equal the request code passed to startActivityForResult in onClick.
        if (request == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult is read only after isSuccessful, because it throws on a failed task.
            if (task.isSuccessful()) {
                account = task.getResult();
                String info = "Account name: " + account.getDisplayName();
                info += "\nEmail: " + account.getEmail();
                info += "\nId: " + account.getId();
                info += "\nServer Auth code: " + account.getServerAuthCode();
                info += "\nId token: " + account.getIdToken();
                info += "\nGranted scopes: " + account.getGrantedScopes().toString();
                infoView.setText(info);
                // The account details are written before the buttons switch, and signing out later
                // replaces them with "Sign out".
                showSignedInState(true);

                String authCode = account.getServerAuthCode();
                // A SignInTask is started only with a non-empty code; a null or empty code leaves
                // just the displayed details.
                if ((authCode != null) && (authCode.length() != 0)) {
                    new SignInTask(this, authCode).execute(new Void[0]);
                }
            } else {
                showSignedInState(false);
            }
        }
    }

    /**
     * True hides the sign-in button and shows the sign-out and disconnect group; false does the
     * reverse and also overwrites the account text.
     */
    final void showSignedInState(boolean signInState) {
        if (signInState) {
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);
        } else {
            infoView.setText("Sign out");
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.disconnect_button:
                // The screen switches at once, without waiting for the task that revokeAccess or
                // signOut returns.
                this.signInClient.revokeAccess();
                this.showSignedInState(false);
                break;
            case R.id.sign_in_button:
                this.startActivityForResult(this.signInClient.getSignInIntent(), 9001);
                break;
            case R.id.sign_out_button:
                this.signInClient.signOut();
                this.showSignedInState(false);
        }

    }
}
