package app.core;

final class CallbackAdapter implements Callbacks.Callback {
    private DownloadManager owner;

    CallbackAdapter(DownloadManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onComplete() {

    }
}
