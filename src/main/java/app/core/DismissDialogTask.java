/*
 * Closes a delayed popup. It first records a dismiss for the host's placement when needed, then,
 * if the host asked to finish, dismisses the dialog and notifies its listener.
 */
package app.core;

final class DismissDialogTask implements Runnable
{
	private DelayedPopupShower task;

	@Override
	public final void run()
	{
		String hostTag = task.host.tag;
		// Forced dismissals are recorded. Otherwise a delay of 2500 ms with a visible dialog
		// counts, while exactly 2000 ms does not.
		if ((task.host.forceDismiss) || ((task.delayMillis > 2000) && (task.host.dialog.isShowing()))) {
			AppSession appSession = AppSession.getInstance();
			appSession.getHtmlBannerController();
			task.host.context.getApplicationContext();
			HtmlBannerController.recordDismiss(task.host.placement, AbstractBannerController.DEFAULT_TYPE);
			appSession.getHtmlBannerController().getDismissTracker().setDismissCount(task.host.placement, 1);
		}
      	
		if (task.host.finishRequested) {
			// Any exception from dismiss or from the listener is swallowed, so it never escapes
			// run.
			try {
				task.host.dialog.dismiss();
				if (task.host.dismissListener != null) {
					task.host.dismissListener.onDismiss();
				}
			} catch (Exception IgnoreExecption) {}
		}
	}
	
	 DismissDialogTask(DelayedPopupShower parent)
    {
        super();
        this.task = parent;
    }

}
