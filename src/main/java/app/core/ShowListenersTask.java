package app.core;

final class ShowListenersTask implements Runnable {
   private ListFragment fragment;

   ShowListenersTask(ListFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      // Skips when the fragment has no activity, the activity is finishing, or the fragment is
      // hidden, leaving all three listeners untouched.
      if (this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing() || this.fragment.isHidden()) {
         return;
      }

      this.fragment.listenerOne.setListener(true);
      this.fragment.listenerTwo.setListener(true);
      this.fragment.listenerThree.setListener(true);
   }
}
