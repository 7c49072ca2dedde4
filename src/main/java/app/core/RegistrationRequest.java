/*
 * Volley POST request whose form body carries a single "registration" parameter, taken from the id
 * given at construction; the passed listener and logger receive the response and any error.
 */
package app.core;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

final class RegistrationRequest extends StringRequest {
	private PopupHolder owner;
	private String registrationId;
	RegistrationRequest(PopupHolder owner, String url, ToastListener listener, ErrorLogger logger, String registrationId) {
		super(Method.POST, url, listener, logger);
		this.owner=owner;
		this.registrationId=registrationId;
	}
    
	@Override
    protected final Map<String, String> getParams()
    {  
    	// A new map is built on each call, so the body always reflects the stored id.
    	Map<String, String> r = new HashMap<String, String>(); 
    	r.put("registration",registrationId);
    	return r;        
    }
}
