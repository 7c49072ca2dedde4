package app.core;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * Adds a fixed account with no user input, turns on contact sync for it, and closes at once.
 */
public class LoginActivity extends AccountAuthenticatorActivity {

    // Sync Manager
    private AccountManager accountManager;
    private String syncType = "sync";

    /**
     * This is the first method called by the Activity's life cycle.
     */
    @SuppressLint("MissingPermission")
	@Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_layout);

        Logger2.log(syncType, "AuthenticatorActivity");

        final Intent intent = new Intent();

        final String accountName = "Smartlist";
        final String accountType = "com.nortetec.elist";
        final String authToken   = "12345";

        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra(AccountManager.KEY_AUTHTOKEN,    authToken);

        // An account is identified by name and type, so these must match the extras returned to
        // the caller.
        final Account account = new Account(accountName, accountType);

        // internal device manager to add account to device
        accountManager = AccountManager.get(LoginActivity.this);

        // add account to device: account, password, user data
        accountManager.addAccountExplicitly(account, null, null);

        // account provides contacts
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);

        // account supports sync operations
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

        // for android.accounts.AccountAuthenticatorActivity
        this.setAccountAuthenticatorResult(intent.getExtras());
        // The result bundle must be set before finish(), since AccountAuthenticatorActivity hands
        // it to the caller when it finishes.
        this.setResult(RESULT_OK, intent);
        finish();

    }


}
