/*
 * Installs the separate CallerID package and keeps track of whether its permissions are granted.
 * copyAssetToUri writes a bundled APK to the private file tmp.apk and returns a URI for the
 * installer, and showResult turns install or uninstall result codes into toasts. A successful
 * install triggers a permission request broadcast. checkInstallation sends a permission check only
 * when the package is present, naming this receiver as the reply target; onReceive then stores the
 * answer through FeatureFlags and runs the single static callback.
 */
package com.nortetec.elist.install;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import androidx.core.content.FileProvider;

import app.core.FeatureFlags;
import app.core.Logger2;

/**
 * Helpers for installing the CallerID apk and checking its permissions.
 */
public class CallerIDInstaller extends BroadcastReceiver
{
	/**
	 * A callback made when a permission check response is received.
	 */
	public interface InstallCallback
	{
		public void onResult();
	}
	
	/**
	 * Only one callback is held at a time; setCallback replaces it, and while it is null, replies
	 * are recorded without notifying anyone.
	 */
	private static InstallCallback callback;

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static CallerIDInstaller instance;
	public  static CallerIDInstaller getInstance()
	{
		if (instance == null)
			instance = new CallerIDInstaller();
		return instance;
	}
	public static void setCallback(InstallCallback callback)
	{
		CallerIDInstaller.callback = callback;
	}
	
	public static void sendPermissionRequest(Context context)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("com.smartlistlocal.intent.action.PERMISSION_REQUEST");
			intent.setComponent(new ComponentName("com.nortetec.elist.callerid",
				"com.nortetec.elist.callerid.PermissionCheckBroadcastReceiver"));
			context.sendBroadcast(intent);
		} 
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(context, "Application Not Found", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Request code 1 means install and 2 means uninstall; any other code shows nothing, and any
	 * result other than OK or CANCELED counts as a failure.
	 */
	public static void showResult(Context context, int requestCode, int resultCode)
	{
		if (requestCode == 1)
		{	// Install request
			if (resultCode == Activity.RESULT_OK)
			{
				Toast.makeText(context, "Install succeeded!", Toast.LENGTH_SHORT).show();
				// Asks the newly installed package for its permissions right after a successful
				// install.
				sendPermissionRequest(context);
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				Toast.makeText(context, "Install canceled!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, "Install Failed!", Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == 2)
		{	// Uninstall request
			if (resultCode == Activity.RESULT_OK)
			{
				Toast.makeText(context, "Uninstall succeeded!", Toast.LENGTH_SHORT).show();
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				Toast.makeText(context, "Uninstall canceled!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, "Uninstall Failed!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Before Android N the installer reads the file directly through a file URI, so it is created
	 * world-readable; from N on, the file stays private and a FileProvider content URI is returned
	 * instead. If the copy fails, the error is logged and the URI is still built.
	 */
	public static Uri copyAssetToUri(Context context, String assetName)
	{
		boolean useFileProvider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
		byte[]  buffer = new byte[16384];

		try
		{
			int mode = useFileProvider ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE;

			// openFileOutput without MODE_APPEND truncates, so each call overwrites the previous
			// tmp.apk.
			try (InputStream stream = context.getAssets().open(assetName);
				FileOutputStream output = context.openFileOutput("tmp.apk", mode))
			{
				// read returns -1 at end of stream; each pass writes only the len bytes actually
				// read into the 16 KB buffer.
				for (int len = -1; (len = stream.read(buffer)) >= 0; )
				{
					output.write(buffer, 0, len);
				}
			}
		}
		catch (IOException e)
		{
			Logger2.error("InstallApk", "Failed to write temporary APK file", e);
		}

		if (useFileProvider)
		{
			File newFile = new File(context.getFilesDir(), "tmp.apk");
			// The authority is the package name plus ".installapkprovider" and must match a
			// provider declared with that authority.
			return FileProvider.getUriForFile(context, context.getPackageName() + ".installapkprovider", newFile);
		}
		else
		{
			return Uri.fromFile(context.getFileStreamPath("tmp.apk"));
		}
	}

	public static void sendPermissionCheck(Context context)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("com.smartlistlocal.intent.action.PERMISSION_CHECK");
			intent.setComponent(new ComponentName("com.nortetec.elist.callerid",
				"com.nortetec.elist.callerid.PermissionCheckBroadcastReceiver"));
			// Passes this receiver's component so the CallerID package can address its answer to
			// onReceive.
			intent.putExtra("com.smartlistlocal.intent.action.PERMISSION_CHECK_CALLBACK",
				new ComponentName(context, CallerIDInstaller.class));
			context.sendBroadcast(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(context, "Application Not Found", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks the CallerID apk, when it is installed, for the state of its permissions; the answer
	 * comes back to onReceive.
	 */
	public static void checkInstallation(Context context)
	{
		try
		{
			// Throws NameNotFoundException when the package is absent; in that case no check is
			// sent, so onReceive and the callback are never reached.
			context.getPackageManager().getPackageInfo("com.nortetec.elist.callerid", 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return;
		}
		sendPermissionCheck(context);
	}

	/**
	 * Called when a CallerID permission check response is received.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
        try
        {
    		Intent param = new Intent(intent);
    		String action = intent.getAction();
    		// An OK reply stores true and a FAIL reply stores false; any other action leaves the
    		// stored flag unchanged and only logs a warning.
    		if ("com.smartlistlocal.intent.action.PERMISSION_CHECK_OK".equalsIgnoreCase(action))
    		{
    			FeatureFlags.setCallerIdPermissionsGranted(context, true); // success
    		}
    		else if ("com.smartlistlocal.intent.action.PERMISSION_CHECK_FAIL".equalsIgnoreCase(action))
    		{
    			FeatureFlags.setCallerIdPermissionsGranted(context, false); // failure
    		}
    		else 
    		{
    			Logger2.warn("CallerIDInstaller", "Unknown response");
    		}
    		// Runs after every reply, including unknown ones, so the callback must read the stored
    		// flag rather than assume success.
    		if (callback != null)
    			callback.onResult();
        }
        catch (Exception e)
        {
        	return;
        }
	}
	
}
