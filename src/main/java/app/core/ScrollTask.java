package app.core;

/**
 * Brings the restored yellow pages list back to its listing once the spinners are laid out.
 */
final class ScrollTask implements Runnable {
    private final ListFragment fragment;

    ScrollTask(ListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.listView != null) {
            fragment.listView.setSelection(fragment.currentIndex);
        }
    }
}
