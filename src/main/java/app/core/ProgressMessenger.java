/*
 * Forwards progress updates through a Messenger, tagging each one with the entity string given at
 * construction.
 */
package app.core;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

final class ProgressMessenger implements ProgressListener {

    ProgressMessenger(Messenger messenger, String entity) {
        super();
        this.messenger = messenger;
        this.tag = entity;
    }

    private final Messenger messenger;
    private final String tag;

    @Override
	public final void onProgress(int progress) {
        try {

            // Each message carries what 3, the progress in arg1, and the tag under the key "tag".
            // A RemoteException is rethrown as an unchecked RuntimeException.
            Message message = Message.obtain();
            message.what = 3;
            message.arg1 = progress;
            Bundle data = new Bundle();
            data.putString("tag", tag);
            message.setData(data);

            this.messenger.send(message);
        }
        catch (RemoteException exception) {
            throw new RuntimeException(exception);
        }
    }
}
