package app.core;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * An {@link IntentService} subclass that deletes the Firebase instance id,
 * clears the stored registration id and requests a new token.
 *
 */
public class TokenRefreshService extends IntentService
{
	/**
	 * Passed to IntentService as the name of its worker thread.
	 */
	private static String serviceName = TokenRefreshService.class.getSimpleName();
	
	/**
	 * Creates an <tt>TokenRefreshService</tt>.  Invoked by the OS when the
	 * service is started.
	 */
	public TokenRefreshService()
	{
		super(serviceName);
	}

	/**
	 * Deletes the current instance id, empties the registration id in the
	 * preferences and requests a new cloud messaging registration token.
	 * 
	 * @param intent		the <tt>Intent</tt> passed to the service to
	 * 							trigger its launch
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		//try/catch cancels the chain of events if Firebase fails
		try
		{
			// An IOException ends the handler silently and skips both the clearing and the token
			// request.
			SharedPreferences prefs = AppSession.getPrefs(this.getApplicationContext());
			prefs.getString("DEFAULT_TOKEN", null);
			prefs.getString("registration_id", null);
			            
			//delete the old instance id
			FirebaseInstanceId.getInstance().deleteInstanceId();
			
			//empty the registration id in prefs
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// Stores an empty string instead of removing the key, so readers see "" rather than
			// null.
			edit.putString("registration_id","");
			// apply writes asynchronously; the token request below does not wait for the disk
			// write.
			edit.apply();
	
			prefs = AppSession.getPrefs(this.getApplicationContext());
			prefs.getString("DEFAULT_TOKEN", null);
			prefs.getString("registration_id", null);
			
			//request a new token
			FirebaseInstanceId.getInstance().getToken();
		}
		catch(IOException e)
		{
			//deleting the instance id failed
			//operation can't continue
			return;
		}
	}
}
