package app.core;

/**
 * Callback of a notification section loaded by the home screen. Notification sections add no
 * count to the home screen badges; their items are shown from the notification inbox.
 */
final class OtherSectionCallback extends UpdateCallback {
    private final HomeFragment fragment;
    private final String key;

    OtherSectionCallback(HomeFragment fragment, String key, MagazineSection section, BaseActivity2 queue, MagazineHeaderLoader loader) {
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public void update() {
        Logger2.debug("HomeFragment", "Notification section " + key + " loaded");
    }
}
