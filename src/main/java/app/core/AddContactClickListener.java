/*
 * Handles a dialog choice by storing the chosen index in ContactWriter's static counter, adding
 * that account's type and name to the content values when the index names one of the accounts, and
 * then passing the values and target contact to ContactWriter.insertContactDetails. Any failure is
 * logged and not rethrown.
 */
package app.core;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.DialogInterface;

import com.nortetec.elist.viewscreen.ViewActivity;

final class AddContactClickListener implements DialogInterface.OnClickListener {

    private ViewActivity activity;
    private Account[] accounts;
    private ContentValues values;
    private ContactHolder target;

    AddContactClickListener(Account[] accounts, ContentValues values, ViewActivity activity, ContactHolder contact) {
        this.accounts = accounts;
        this.values = values;
        this.activity = activity;
        this.target = contact;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The index goes into a static field shared through ContactWriter before the bounds check,
        // so it is set even when no account matches.
        ContactWriter.counter = which;
        try {
            // An index at or past the end, e.g. which = 2 with two accounts, adds no account
            // columns, but the insert below still runs.
            if (ContactWriter.counter < this.accounts.length) {
                this.values.put("account_type", this.accounts[ContactWriter.counter].type);
                this.values.put("account_name", this.accounts[ContactWriter.counter].name);
            }
            ContactWriter.insertContactDetails(this.activity, this.target, this.values);
        } catch (Exception e) {
            // Exceptions from the account lookup or from the insert both end here, after logging
            // only.
            Logger2.error("ADD_CONTACT", "Failed to add contact.");
        }
    }
}
