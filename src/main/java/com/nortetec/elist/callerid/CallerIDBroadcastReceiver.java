package com.nortetec.elist.callerid;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import app.core.CacheIndex;
import app.core.ContactHolder;
import app.core.FeatureFlags;
import app.core.PopupHost;
import app.core.ContactWriter;
import app.core.SmartListApp;

/**
 * This class is responsible for receiving CallerID broadcast messages, and
 * processing them, by starting the appropriate display activity, if a known
 * contact is identified.
 */
public class CallerIDBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Called when a CallerID broadcast message is received.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String action = intent.getAction();
			if (action.equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL) ||
			    action.equalsIgnoreCase("com.smartlistlocal.intent.action.NEW_OUTGOING_CALL"))
		    {
				String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				if (phoneNumber != null)
					handleIncomingNumber(context, phoneNumber, false);
				return;
		    }

			if (action.equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED) ||
			    action.equalsIgnoreCase("com.smartlistlocal.intent.action.PHONE_STATE"))
			{
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

				if (   !TelephonyManager.EXTRA_STATE_RINGING.equals(state)
					&& !TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
				{
				    return;
				}

				String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				// Ignore repeated incoming call intents for the same number
				// within 45 seconds.
				if (phoneNumber != null)
				{
					if (phoneNumber.equals(FeatureFlags.getStringPref(context, "CallerIDLastIncomingCall", "")))
					{
						long timeStamp = FeatureFlags.getLongPref(context, "CallerIDLastIncomingCallTime");
						if (System.currentTimeMillis() - timeStamp <= 45*1000)
							return;
					}

					FeatureFlags.setStringPref(context, "CallerIDLastIncomingCall", phoneNumber);
					FeatureFlags.setLongPref(context, "CallerIDLastIncomingCallTime", System.currentTimeMillis());
	
					boolean ringing = TelephonyManager.EXTRA_STATE_RINGING.equals(state);
					handleIncomingNumber(context, phoneNumber, ringing);
				}
			}
		}
		catch (Exception e)
		{
			// Failures are ignored.
		}
	}

	private static void handleIncomingNumber(Context context, String phoneNumber, boolean ringing)
	{
		// If the number belongs to a platform contact, stop there. Otherwise
		// look it up in the SmartList caller ID database and, if found,
		// optionally create a temporary platform contact and notify the user.
		SharedPreferences options = context.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
		boolean enabled = options.getBoolean("CallerIDEnable", true);
		boolean displayStatusBarNotification = options.getBoolean("CallerIDNotification", true);
		boolean displayPopup = options.getBoolean("CallerIDPopup", true);
		boolean addTempContact = options.getBoolean("CallerIDAddTempContact", true);

		boolean showPopup = !ringing && options.getBoolean("CallerIDOutgoingPopup", displayPopup) ? true : false;
		showPopup = showPopup || ringing;

		if (   phoneNumber == null
			|| enabled == false)
		{
			return;
		}

        // Step 1:  Check the platform contact database to see if we can match the
        //			string with a platform phone number.
        //
		String defaultRegionCode = null;
		long   phoneNumberVal = 0;

        CacheIndex index = new CacheIndex(new File(context.getFilesDir().getAbsolutePath() + "/data"));

        // Check for a matching platform contact entry.  If found, bail.
        Cursor  cursor = null;
        int     numPlatformEntries = 0;
        String  contactId = null;
        try
        {
	        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            cursor = context.getContentResolver().query(uri, new String[] {ContactsContract.Contacts._ID},
                  	null, null, null);
            if (cursor != null)
            {
	            numPlatformEntries = cursor.getCount();
	            if (numPlatformEntries > 0)
	            {
	            	cursor.moveToNext();
	            	contactId = cursor.getString(0);
	            }
	            cursor.close();
            }

            // If there are any entries in the database matching this phone number,
            // we can simply return without further processing, but if we are
            // flagged to add temporary contacts, update the contact's call time.
            //
	        if (numPlatformEntries > 0)
	        {
	        	if (addTempContact && contactId != null)
	        	{	// Keep track of when the contact was last accessed.
	        		ContactWriter.updateCallTime(context, contactId, System.currentTimeMillis());
	        	}
		        return;
	        }
        }
        catch (Exception e)
        {   // Lookup failed; continue with the SmartList database.
        }

		try
		{
            // Read the default region setting for this system.
            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            defaultRegionCode = teleMgr.getSimCountryIso().toUpperCase(Locale.US);
            if (defaultRegionCode == null || defaultRegionCode.length() == 0)
            {	// Assume the network location.
            	defaultRegionCode = teleMgr.getNetworkCountryIso().toUpperCase(Locale.US);
            }

        	if (defaultRegionCode == null || defaultRegionCode.length() == 0)
        	{	// Assume in the United States.
        		defaultRegionCode = "US";
        	}

	        PhoneNumberUtil parser = SmartListApp.getAppSettings();
	        Phonenumber.PhoneNumber parseResult = new Phonenumber.PhoneNumber();
	        parser.parse(phoneNumber, defaultRegionCode, parseResult);
	        phoneNumberVal = parseResult.getNationalNumber();
		}
		catch (Exception e)
		{
			try
			{	// Fall back to the digits of the number.
				phoneNumberVal = Long.parseLong(ContactHolder.extractDigits(phoneNumber));
			}
			catch (Exception ex)
			{
				return;
			}
		}

        if (phoneNumberVal <= 999999) // be sure number was valid
        {   // The call dialed was invalid.
            return;
         }

        // Step 2:  Check the SmartList caller ID database to see if we can identify
        //			this caller with a known contact.
        //
		ContactHolder lookupEntry = index.lookup(phoneNumberVal);
		if (lookupEntry == null)
			return;

		// We found a matching phone number, save the exact phone number index
		// value from the corresponding list index.
		int phoneNumberIndex = -1;
		for (int nn = 0; nn < 2; nn++)
		{
			if (lookupEntry.phoneNumbers[nn] % 1000000000L == phoneNumberVal % 1000000000L)
			{
				phoneNumberIndex = nn;
				break;
			}
		}
		
		if (phoneNumberIndex < 0)
		{
			return;
		}

		if (addTempContact)
		{	// Save a temporary contact to the user's contacts.
			ContactWriter.createTemporaryContactEntry(context, lookupEntry);
		}

		if (!showPopup || (!displayPopup && !displayStatusBarNotification))
		{	// The user has chosen not to be notified.
			return;
		}

		// Notify the user.
		Intent intent;
		intent = new Intent(context, PopupHost.class);
		intent.putExtra("CONTACT_ID",              lookupEntry.sourceId);
		intent.putExtra("DISPLAY_INCOMING",        ringing);
		intent.putExtra("DISPLAY_NAME",            formatContactName(lookupEntry));
		intent.putExtra("DISPLAY_NUMBER",          formatContactNumber(lookupEntry, phoneNumberIndex));
		intent.putExtra("SHOW_POPUP",              displayPopup);
		intent.putExtra("SHOW_NOTIFICATION",       displayStatusBarNotification);
		intent.putExtra("ORIGINAL_NUMBER",         phoneNumber);
		ContextCompat.startForegroundService(context, intent);
    }

	public static String formatContactName(ContactHolder contact)
	{
		String name = contact.title.toString();
		if (contact.lastName.length() > 0)
			name = name + ", " + contact.lastName;
		if (contact.phoneNumber.length() > 0)
			name = name + " & " + contact.phoneNumber;
		return name;
	}

	private static String formatContactNumber(ContactHolder contact, int formatMethod)
	{
		return String.format("(%c) %s", contact.labels[formatMethod].toString().charAt(0),
            contact.formatPhoneNumber(formatMethod, false));
	}

	public static void disableReceiver(Context context)
	{
		ComponentName component = new ComponentName(context, CallerIDBroadcastReceiver.class);

		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(component,
			PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
			PackageManager.DONT_KILL_APP);
	}

	public static boolean enableReceiver(Context context)
	{
		SharedPreferences prefs;
		prefs = context.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
		
		// Enable the receiver only if the user has enabled caller ID.
		boolean optionEnabled = prefs.getBoolean("CallerIDEnable", true);
		
		boolean enabled = optionEnabled;
		if (enabled)
		{
			ComponentName component = new ComponentName(context, CallerIDBroadcastReceiver.class);
			
			PackageManager packageManager = context.getPackageManager();
			packageManager.setComponentEnabledSetting(component,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		}
		
		return enabled;
	}

}
