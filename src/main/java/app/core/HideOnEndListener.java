/*
 * Animator callback that hides its stored view when an animation ends; start and cancel do
 * nothing.
 */
package app.core;

import android.view.View;

final class HideOnEndListener implements AnimatorCallback {
   private AnimationHost host;
   private View view;

   HideOnEndListener(AnimationHost host, View view) {
      this.host = host;
      this.view = view;
   }

   @Override
   public final void onStart(View animatedView) {
   }

   @Override
   public final void onEnd(View animatedView) {
      // 8 is View.GONE; the stored view is hidden, not the callback argument.
      this.view.setVisibility(8);
   }

   @Override
   public final void onCancel(View animatedView) {
   }
}
