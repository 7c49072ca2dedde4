/*
 * Hands option listing straight to a held delegate, and defines an unchecked exception whose
 * message joins a summary with its messages as an indented dash list.
 */
package app.core;

import android.text.TextUtils;

import java.util.List;

public final class DelegatingDecoder implements OptionsLister {
    public final DecoderDelegate delegate;

    public DelegatingDecoder(DecoderDelegate delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public final List<String> list(AdRequestOptions options) {
        return this.delegate.list(options);
    }
    
	public static final class MessagesException extends RuntimeException {
	    private final List<String> messages;
	
	    public MessagesException(String summary, List<String> messages) {
	        // With summary "Bad" and messages [a, b], the message reads "Bad: a\n  - b", so the
	        // first message carries no dash.
	        super(summary + ": " + TextUtils.join("\n  - ", messages));
	        this.messages = messages;
	    }
	}

}
