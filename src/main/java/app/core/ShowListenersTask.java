/*
 * Deferred task that turns on the listeners of a fragment's three spinners.
 */
package app.core;

final class ShowListenersTask implements Runnable {
   private ListFragment fragment;

   ShowListenersTask(ListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      // Returns early when the fragment has no activity, its activity is finishing, or it is
      // hidden, so the listeners stay off in those cases.
      if (this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing() || this.fragment.isHidden()) {
         return;
      }

      this.fragment.firstSpinner.setListener(true);
      this.fragment.secondSpinner.setListener(true);
      this.fragment.thirdSpinner.setListener(true);
   }
}
