/*
 * Account authenticator backed by AuthenticationService. addAccount answers with an intent for
 * LoginActivity that carries the response, and getAuthToken returns the account name with a fixed
 * account type. Every other operation returns null.
 */
package app.core;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import com.nortetec.elist.sync_contacts.AuthenticationService;

public final class SyncAuthenticator extends AbstractAccountAuthenticator {
    private final AuthenticationService service;

    public SyncAuthenticator(AuthenticationService service) {
        super(service);
        this.service = service;
    }
    /**
     * A null bundle gives the account manager no result for this request, and the same holds for
     * the other null-returning methods below.
     */
    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
         return null;
    }
    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String tokenType, String[] requiredFeatures, Bundle options) {
         // The "intent" key makes the account manager launch LoginActivity, which receives
         // the response so it can report the new account.
         final Intent intent = new Intent(this.service, LoginActivity.class);
        intent.putExtra("accountAuthenticatorResponse", response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        return bundle;
    }
    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
         return null;
    }
    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String str, Bundle options) {

        // The bundle holds only the account name and type, with no token entry.
        final Bundle bundle = new Bundle();
        bundle.putString("authAccount", account.name);
        // The account type is fixed and does not come from the passed account.
        bundle.putString("accountType", "Smartlist");
        return bundle;
    }
    @Override
    public final String getAuthTokenLabel(String str) {
         return null;
    }
    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String str, Bundle options) {
         return null;
    }
    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] strArray) {
        return null;
    }
}
