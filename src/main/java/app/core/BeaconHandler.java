package app.core;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

/**
 * Handles beacon commands for the BeaconService.
 */
final class BeaconHandler extends Handler {

    private BeaconService service;

    BeaconHandler(BeaconService s) {
        this.service = s;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Every command, including unknown ones, is ignored until the service has a beacon
        // manager.
        if (service.beaconManager == null) return;

        switch (msg.what) {
            case 1:
                service.bindBeaconManager();
                break;
            case 2:
                // Clear all the beacon parsers and unbind ourselves so that we don't continue to receive callbacks
                BeaconService bs = service;
                bs.beaconManager.getBeaconParsers().clear();
                bs.beaconManager.unbind(bs);
                break;
            case 3:
                // Clear the saved beacons and their persisted entries
                BeaconService bw = service;
                bw.savedBeacons.size();
                bw.savedBeacons.clear();
                SharedPreferences prefs = bw.getSharedPreferences("savedBeaconList", 0);
                SharedPreferences.Editor edit = prefs.edit();
                int index = 0;
                // Only slots 0 to 4 are cleared; the action keys of a slot are removed only if its
                // beacon key exists.
                while (index < 5) {
                    if (prefs.contains("BEACON_" + index)) {
                        edit.remove("BEACON_" + index);
                        edit.remove("ACTION_" + index + "_message");
                        edit.remove("ACTION_" + index + "_notify_server");
                    }

                    index++;
                }
                // apply() writes asynchronously; the in-memory list is already empty by then.
                edit.apply();
                break;
            case 4:
                BeaconService bs2 = service;
                // doInBackground casts its parameters to Boolean[], so a bare true (an Object[]) would fail there.
                bs2.new LoadBeaconsTask().execute(new Boolean[]{true});
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
