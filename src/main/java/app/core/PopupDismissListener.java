/*
 * On popup dismissal, forwards the event to the HTML banner controller's callbacks, taken from the
 * shared AppSession.
 */
package app.core;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
   private Callbacks owner;

   PopupDismissListener(Callbacks owner) {
      this.owner = owner;
   }

   @Override
   public final void onDismiss() {
      AppSession adClient = AppSession.getInstance();
      // The controller and its callbacks are both checked for null, so without either the
      // dismissal does nothing.
      if (adClient.getHtmlBannerController() != null && adClient.getHtmlBannerController().getCallbacks() != null) {
         adClient.getHtmlBannerController().getCallbacks().onDismissed();
      }

   }
}
