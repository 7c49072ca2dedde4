package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortetec.elist.viewscreen.ViewActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class ContactWriter {

	/**
	 * Cached for the life of the process once a lookup succeeds. A null result from
	 * getOrCreateGroup leaves it null, so the lookup runs again on the next call.
	 */
	private static String smartListGroupId = null;
	static int counter = 0;

	/**
	 * Data row of a SmartList listing on a raw contact: DATA1 is the listing's source id (with
	 * "/export" on temporary contacts), DATA2 its name and DATA3 the action text. The same type
	 * is declared in res/xml/contacts.xml so the Contacts app shows the row and opens it in the
	 * app.
	 */
	public static final String MIME_TYPE = "vnd.android.cursor.item/vnd.com.nortetec.elist.listing";
	
	/**
	 * Adds a read-only raw contact under the "temp" account of type com.nortetec.elist.
	 * Aggregation is disabled so the provider never merges it into another contact. SYNC4 holds
	 * the digits of the main number and SYNC3 the creation time in milliseconds, which
	 * cleanTemporaryContactEntries and updateCallTime rely on. Every failure is logged and
	 * swallowed.
	 */
	public static void createTemporaryContactEntry(Context context, ContactHolder contactModel) {
		
		try {
			// The display name is title, then ", lastName" and " & " with the spouse (phoneNumber)
			// when those are non-empty. For example "Smith", "John", "Mary" gives "Smith, John & Mary".
			String firstName = contactModel.title.toString();
			if (contactModel.lastName.length() > 0) {
				firstName += ", " + contactModel.lastName;
			}
			
			if (contactModel.phoneNumber.length() > 0) {
				firstName += " & " + contactModel.phoneNumber;
			}
			
			String formattedMainPhoneNumber = ContactHolder.extractDigits(contactModel.formatPhoneNumber(0, false));
			// labels[0] must be non-null. A null label throws inside phoneTypeFor, and the whole
			// entry is skipped through the catch below.
			int phoneNumberType = phoneTypeFor(contactModel.labels[0].toString());
			
			if (smartListGroupId == null) {
				smartListGroupId = getOrCreateGroup(context, "SmartList-Temp");
			}
			
			
			// The data rows back-reference result 0 for their RAW_CONTACT_ID, so the raw contact
			// insert must remain the first operation in this list.
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
	
			// Creates the raw contact record
			operationList.add(ContentProviderOperation.newInsert(
				    RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
					    .withValue(RawContacts.ACCOUNT_TYPE, "com.nortetec.elist")
				        .withValue(RawContacts.ACCOUNT_NAME, "temp")
					    .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
						.withValue(ContactsContract.RawContacts.RAW_CONTACT_IS_READ_ONLY, 1)
						.withValue(ContactsContract.RawContacts.SYNC4, ContactHolder.extractDigits(formattedMainPhoneNumber))
						.withValue(ContactsContract.RawContacts.SYNC3, System.currentTimeMillis())
					    .build());
					
			// Stores the name fields
			operationList.add(ContentProviderOperation.newInsert(
					Data.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
						    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
						    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
						    .withValue(StructuredName.DISPLAY_NAME, firstName)
					        .withValue(Data.IS_READ_ONLY, 1)
						    .build());
					
			// Stores the main phone number
			operationList.add(ContentProviderOperation.newInsert(
					Data.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
						    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
						    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						    .withValue(Phone.NUMBER, formattedMainPhoneNumber)
						    .withValue(Phone.TYPE, phoneNumberType)
						    .withValue(Data.IS_READ_ONLY, 1)
						    .build());
	
			// Stores the call to save contact detail data
			operationList.add(ContentProviderOperation.newInsert(
					Data.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
						    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
						    .withValue(Data.MIMETYPE, MIME_TYPE)
						    .withValue(Data.DATA1, contactModel.sourceId + "/export")
						    .withValue(Data.DATA2, firstName)
						    .withValue(Data.DATA3, "Tap here to save contact\u2026") 
						    .withValue(Data.IS_READ_ONLY, 1)
						    .build());
			
					
			
	
			// Stores a secondary phone number
			// An empty result means there is no second number, and labels[1] is read only when one
			// exists. Unlike the main number, this one is not reduced to digits and is not marked
			// read-only.
			String formattedSecondaryPhoneNumber = contactModel.formatPhoneNumber(1, true);
			if (formattedSecondaryPhoneNumber.length() > 0) {
				int secondPhoneNumberType = phoneTypeFor(contactModel.labels[1].toString());
				operationList.add(ContentProviderOperation.newInsert(
						Data.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
							    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
							    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							    .withValue(Phone.NUMBER, formattedSecondaryPhoneNumber)
							    .withValue(Phone.TYPE, secondPhoneNumberType)
							    .build());
			}
			
			
			// All rows go in one batch. If it throws, nothing is retried and the error is only
			// logged.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);

		} catch (Exception e) {
			Logger2.error("ADD_CONTACT", "Exception encountered while inserting contact: " + e);
		}
	}
	
	/**
	 * With at least one Google account (or a "com.rim" account when FeatureFlags.isBlackBerry()),
	 * the user picks from a dialog. It lists each account name followed by "Add to Phone
	 * Contacts", and the listener receives the same values object. With no such account, the
	 * contact is inserted directly with empty values.
	 */
	public static void saveContact(final ViewActivity activity, final ContactHolder contactModel) {
		
		try {
			final ContentValues values = new ContentValues();
			
			int accountsLength = 0;
			boolean insertAttempted = false;

			try {
				// Check to see if they have a Google (or BlackBerry) account
				Account[] accounts = null;
				AccountManager accountManager = AccountManager.get(activity);
				if (FeatureFlags.isBlackBerry()) {
					accounts = accountManager.getAccountsByType("com.rim");
				} else {
					accounts = accountManager.getAccountsByType("com.google");
				}
				accountsLength = accounts.length;
				if (accountsLength > 0) {
					MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
					builder.setIcon(R.drawable.email_black);
					builder.setTitle(R.string.choose_destination);
	
					// create the adapter that will be used with the alert dialog
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item);
					for (int i = 0; i < accountsLength; i++) {
						adapter.add(accounts[i].name);
					}
					activity.getResources();
					adapter.add("Add to Phone Contacts");
					builder.setAdapter(adapter, new AddContactClickListener(accounts, values, activity, contactModel));
					builder.create().show();
				} else {
					insertAttempted = true;
					insertContactDetails(activity, contactModel, values);
				}
			} catch (Exception e) {
				// Any exception in the account lookup or dialog block above leads to a direct
				// insert with the same values. A failed direct insert is passed on, not repeated.
				if (insertAttempted) {
					throw e;
				}
				insertContactDetails(activity, contactModel, values);
			}
		} catch (Exception e) {
			// Reached when a direct insert throws.
			Toast.makeText(activity, "Failed to save contact!", Toast.LENGTH_SHORT).show();
			Logger2.error("ADD_CONTACT", "Exception encountered while inserting contact: " + e);
		}
	}
	

	 /**
	  * First inserts a raw contact from values to get its id, then adds all data rows in one batch
	  * keyed by that id. If the batch throws, the raw contact from the first insert stays, and the
	  * exception goes to the caller.
	  */
	 static void insertContactDetails(ViewActivity activity, ContactHolder contactModel, ContentValues values) throws OperationApplicationException, RemoteException {
		
		// First, get a new row for the contact by creating an empty entry
	    Uri uri = activity.getContentResolver().insert(RawContacts.CONTENT_URI, values);
	    long rawContactId = ContentUris.parseId(uri);

	    // Each field in a contact is now added individually as part of a single insert
	    ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();


	    // Names map as follows: title becomes FAMILY_NAME, lastName plus " & " and the spouse
	    // (phoneNumber) becomes GIVEN_NAME, and firstName becomes PREFIX. For example, lastName
	    // "John" with the spouse "Mary" gives the given name "John & Mary".
	    String firstName = contactModel.lastName.toString();
		if (contactModel.phoneNumber.length() > 0) {
			firstName += " & " + contactModel.phoneNumber.toString(); 
		}
		
		// Then add in the values again by adding each value individually.
	    Builder insertOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
	    insertOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
	    insertOperation.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
	    insertOperation.withValue(StructuredName.FAMILY_NAME, contactModel.title.toString());
	    insertOperation.withValue(StructuredName.GIVEN_NAME, firstName);
	    
	    if (contactModel.firstName.length() > 0) {
		    insertOperation.withValue(StructuredName.PREFIX, contactModel.firstName.toString());
	    }
	    
	    // SUFFIX is written only when phoneLabel is empty.
	    if ((contactModel.phoneLabel.length() == 0) && (contactModel.suffix.length() > 0)) {
		    insertOperation.withValue(StructuredName.SUFFIX, contactModel.suffix.toString());
	    }
	    
	    // Apply the insert operation	
	    operationList.add(insertOperation.build());
	    
	
	    // Unlike createTemporaryContactEntry, the number is kept formatted rather than reduced to
	    // digits.
	    if ((contactModel.phoneNumbers != null) && (contactModel.phoneNumbers.length > 0)) {
	    	
			int phoneRecordType = phoneTypeFor(contactModel.labels[0].toString());
		    Builder insertPhoneOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		    insertPhoneOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		    insertPhoneOperation.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		    insertPhoneOperation.withValue(Phone.NUMBER, contactModel.formatPhoneNumber(0, false));
		    insertPhoneOperation.withValue(Phone.TYPE, phoneRecordType);

		    operationList.add(insertPhoneOperation.build());
	    }
	    
	    // A phoneNumbers[1] of zero or less means there is no second number.
	    if ((contactModel.phoneNumbers != null) && (contactModel.phoneNumbers.length > 1) && (contactModel.phoneNumbers[1] > 0)) {
	    	
			int phoneRecordType = phoneTypeFor(contactModel.labels[1].toString());
		    Builder insertPhoneOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		    insertPhoneOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		    insertPhoneOperation.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		    String secondaryPhoneNumber = contactModel.formatPhoneNumber(1, false);
		    insertPhoneOperation.withValue(Phone.NUMBER, secondaryPhoneNumber);
		    insertPhoneOperation.withValue(Phone.TYPE, phoneRecordType);

		    operationList.add(insertPhoneOperation.build());
	    }
	    
	    // The postal row is added only when formatNumber() is non-null and non-empty.
	    String partialAddress = contactModel.formatNumber();
		if ((partialAddress != null) && (partialAddress.length() > 0)) {
			
			// TYPE_HOME is kept when there are no phone numbers or the primary label maps to home.
			int phoneRecordType = StructuredPostal.TYPE_HOME;
			if ((contactModel.phoneNumbers != null) && (contactModel.phoneNumbers.length > 0)) {
				// Take the address type from the primary number's label.
				int primaryPhoneType = phoneTypeFor(contactModel.labels[0].toString());
				if ((primaryPhoneType == Phone.TYPE_WORK) || (primaryPhoneType == Phone.TYPE_FAX_WORK)) {
					phoneRecordType = StructuredPostal.TYPE_WORK;
				} else if (primaryPhoneType != Phone.TYPE_HOME) {
					phoneRecordType = StructuredPostal.TYPE_OTHER;
				}
			}
			
		    Builder insertAddressOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		    insertAddressOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		    insertAddressOperation.withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

		    insertAddressOperation.withValue(StructuredPostal.TYPE, phoneRecordType);

		    String fullNumber = contactModel.formatNumberByStyle(true, false);
		    insertAddressOperation.withValue(StructuredPostal.STREET, fullNumber);
	
		    insertAddressOperation.withValue(StructuredPostal.CITY, contactModel.homePhone.toString());
		    insertAddressOperation.withValue(StructuredPostal.REGION, contactModel.workPhone.toString() );
			
		    insertAddressOperation.withValue(StructuredPostal.POSTCODE, contactModel.fax.toString());
		    
		    operationList.add(insertAddressOperation.build());
	    }

		
		// Email and website rows are always typed as work.
		if (contactModel.email.length() > 0) {
		    Builder insertEmailOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		    insertEmailOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(rawContactId));
		    insertEmailOperation.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		    insertEmailOperation.withValue(Email.DATA, contactModel.email.toString());
		    insertEmailOperation.withValue(Email.TYPE, Email.TYPE_WORK);
		    operationList.add(insertEmailOperation.build());
		}
	
		
		if (contactModel.website.length() > 0) {
		    Builder insertWebsiteOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		    insertWebsiteOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(rawContactId));
		    insertWebsiteOperation.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
		    insertWebsiteOperation.withValue(Website.URL, contactModel.website.toString());
		    insertWebsiteOperation.withValue(Website.TYPE, Website.TYPE_WORK);
		    operationList.add(insertWebsiteOperation.build());
		}
		
		// The address field is stored as a note row, not in the postal row above.
		if (contactModel.address.length() > 0) {
		    Builder insertNoteOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		    insertNoteOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(rawContactId));
		    insertNoteOperation.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
		    insertNoteOperation.withValue(Note.NOTE, contactModel.address.toString());
		    operationList.add(insertNoteOperation.build());
		}
		
	
		// apply all operations in a batch
	    activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
		
		// Opens the new raw contact in the system editor, except on BlackBerry where only a toast
		// is shown.
		if (uri != null) {
			if (FeatureFlags.isBlackBerry()) {
				Toast.makeText(activity, "Contact successfully exported!", Toast.LENGTH_SHORT).show();
			} else {
				// Open the new contact for editing.
				Intent intent = new Intent(Intent.ACTION_EDIT, uri);
		        activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Deletes the "temp" raw contacts of type com.nortetec.elist. The sync-adapter flag makes
	 * the provider remove the rows outright instead of only marking them deleted. deleteAll
	 * ignores age; otherwise only rows whose SYNC3 is older than 14 days are removed (14 ×
	 * 86,400,000 ms = 1,209,600,000 ms).
	 */
	public static void cleanTemporaryContactEntries(Context context, boolean deleteAll) {
		
		String smartListRawContactsUri = ContactsContract.RawContacts.CONTENT_URI.toString();
		Uri syncAdapterSmartListUri = Uri.parse(smartListRawContactsUri).buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, "temp").appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.nortetec.elist").build();
		
		String against = null;
		String[] selectStringArray = null;
		if (!deleteAll) {
			against = ContactsContract.RawContacts.SYNC3 + "<?";
			// entries older than 14 days
			selectStringArray = new String[] {Long.toString(System.currentTimeMillis() - 1209600000L)};
		}

		int rowsDeleted = 0;
		try {
			rowsDeleted = context.getContentResolver().delete(syncAdapterSmartListUri, against, selectStringArray);
		} catch (Exception e) {
			// A failed delete is reported as zero rows.
			rowsDeleted = 0;
		}
		
		Logger2.debug("ADD_CONTACT", "cleanTemporaryContactEntries has deleted " + rowsDeleted + " temp records.");
	}
	
	/**
	 * Writing SYNC3 restarts the 14-day age used by cleanTemporaryContactEntries. The id is
	 * matched against contact_id, not the raw contact _id.
	 */
	public static void updateCallTime(Context context, String rawContactId, long callTime) {
		try {
			String smartListRawContactsUri = RawContacts.CONTENT_URI.toString();
			Uri syncAdapterSmartListUri = Uri.parse(smartListRawContactsUri).buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, "temp").appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.nortetec.elist").build();
	
			ContentValues values = new ContentValues();
			values.put(ContactsContract.RawContacts.SYNC3, callTime);
			
			int rowsUpdated = context.getContentResolver().update(syncAdapterSmartListUri, values, "contact_id=?", new String[] {rawContactId});
	
			Logger2.error("ADD_CONTACT", "There were " + rowsUpdated + " rows updated call time.");
		} catch (Exception e) {
			Logger2.error("ADD_CONTACT", "Exception encoutered while updating call time: " + e);
		}
	}
	
	/**
	 * Matches the raw contact _id; failures are ignored.
	 */
	public static void deleteTemporaryContact(ViewActivity activity, String localContactId) {
		String smartListRawContactsUri = ContactsContract.RawContacts.CONTENT_URI.toString();
		Uri syncAdapterSmartListUri = Uri.parse(smartListRawContactsUri).buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, "temp").appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.nortetec.elist").build();

		try {
			activity.getContentResolver().delete(syncAdapterSmartListUri, "_id=?", new String[] {localContactId});
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Deletes a raw contact of any account by its _id, as its sync adapter, so the row is removed
	 * rather than only marked deleted. Failures are ignored.
	 */
	public static void deleteRawContact(Context context, String rawContactId) {
		Uri syncAdapterUri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

		try {
			context.getContentResolver().delete(syncAdapterUri, "_id=?", new String[] {rawContactId});
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * A case-insensitive substring match where the first hit in this order wins. "Home Fax" gives
	 * TYPE_HOME and "Office" gives TYPE_WORK; unmatched labels give TYPE_OTHER. A null label
	 * throws.
	 */
	private static int phoneTypeFor(String label) {
		
		int phoneNumberType = Phone.TYPE_OTHER;
		label = label.toLowerCase(Locale.ENGLISH);
		
		if (label.contains("home")) {
			phoneNumberType = Phone.TYPE_HOME;
		} else if (label.contains("mobile")) {
			phoneNumberType = Phone.TYPE_MOBILE;
		} else if (label.contains("work")) {
			phoneNumberType = Phone.TYPE_WORK;
		} else if (label.contains("office")) {
			phoneNumberType = Phone.TYPE_WORK;
		} else if (label.contains("fax")) {
			phoneNumberType = Phone.TYPE_FAX_WORK;
		} else if (label.contains("main")) {
			phoneNumberType = Phone.TYPE_MAIN;
		} else if (label.contains("pager")) {
			phoneNumberType = Phone.TYPE_PAGER;
		} else {
			phoneNumberType = Phone.TYPE_OTHER;
		}
		return phoneNumberType;
	}
	
	/**
	 * Creates a hidden group on the temp account, plus a Settings row with UNGROUPED_VISIBLE 0
	 * that hides that account's contacts belonging to no group. Creation failures are swallowed.
	 * The result comes from a fresh lookup and can be null.
	 */
	private static String getOrCreateGroup(Context context, String groupName) {
		String groupId = findGroupId(context, groupName);
		if (groupId == null) {
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			
			operationList.add(ContentProviderOperation.newInsert(Groups.CONTENT_URI)
					.withValue(ContactsContract.Groups.TITLE, groupName)
					.withValue(Groups.GROUP_VISIBLE, false)
					.withValue(Groups.ACCOUNT_NAME, "temp")
					.withValue(Groups.ACCOUNT_TYPE, "com.nortetec.elist")
					.build());

			
			try {
				ContentValues values = new ContentValues();
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
				
				values.put(Settings.ACCOUNT_NAME, "temp");
				values.put(Settings.ACCOUNT_TYPE, "com.nortetec.elist");
				values.put(Settings.UNGROUPED_VISIBLE, 0);
				context.getContentResolver().insert(Settings.CONTENT_URI, values);
			} catch (Exception e) {
				
			}
		}
		
		groupId = findGroupId(context, groupName);
		
		return groupId;
	}
	
	/**
	 * Scans every group across all accounts and returns the first exact title match. Any
	 * exception, such as a null cursor, yields null.
	 */
	private static String findGroupId(Context context, String groupName) {
		String groupId = null;
	
		try {
			Cursor cursor = context.getContentResolver().query(Groups.CONTENT_URI, null, null, null, null);
			cursor.moveToFirst();
	
			int size = cursor.getCount();
			for (int i = 0; i < size; i++) {
				String id = cursor.getString(cursor.getColumnIndex(Groups._ID));
				String title = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
				if (groupName.equals(title)) {
					groupId = id;
					break;
				}
				cursor.moveToNext();
			}
			
			cursor.close();
		} catch (Exception e) {
			groupId = null;
		}
	
		return groupId;
	}
	
}
