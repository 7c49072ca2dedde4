/*
 * Shows a contact's address on an embedded Google map inside a list row. The constructor creates
 * the MapView and requests the map asynchronously. onMapReady, or bind on a reused holder, styles
 * the map and starts a GeocodeTask for the item's address. The task first reads a SQLite cache
 * keyed by a value derived from the address text, else asks the platform Geocoder and stores
 * non-zero results. Back on the main thread it centres and marks the map if the holder still
 * exists, while recycle clears the map and cancels any running task.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public final class MapViewHolder extends BaseViewHolder implements OnMapReadyCallback {
    private GeocodeTask geocodeTask;
    private GoogleMap map;
    private MapView mapView;
    private String title;

    /**
     * Runs the lookup off the main thread and holds the holder only weakly, so a row discarded
     * during geocoding can be collected. It keeps the application context rather than the view's.
     */
    static final class GeocodeTask extends AsyncTask {
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private WeakReference<MapViewHolder> viewRef;

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return geocode((String[]) objArr);
        }

        @Override
        protected final void onPostExecute(Object obj) {
            LatLng latLng = (LatLng) obj;
            super.onPostExecute(latLng);
            // Does nothing when recycle cancelled the task, no position was found, the holder was
            // collected, or the map is not set.
            if (! isCancelled() && latLng != null && this.viewRef.get() != null) {
                MapViewHolder holder = this.viewRef.get();
                if (holder.map != null) {
                    holder.map.getUiSettings().setZoomControlsEnabled(true);
                    // Centres on the result at zoom 15 and labels the marker with the title
                    // captured in onMapReady.
                    holder.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
                    holder.map.addMarker(new MarkerOptions().position(latLng).title(holder.title));
                    holder.map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
                    holder.mapView.onResume();
                }
            }
        }

        public GeocodeTask(Context context, MapViewHolder holder) {
            this.context = context.getApplicationContext();
            this.viewRef = new WeakReference<>(holder);
        }

        private LatLng geocode(String... strArr) {
            LatLng latLng;
            Context context = this.context;
            // The context is taken once and then cleared, so the task holds it no longer than this
            // lookup.
            this.context = null;
            String str = strArr[0];
            // The address text is turned into the _id of its cache row.
            long encode = ViewUtils.FocusUtils.encode(str);
            GeoCacheDatabase databaseHelper2 = new GeoCacheDatabase(context);
            LatLng readCachedLatLng = readCachedLatLng(databaseHelper2, encode);
            if (readCachedLatLng != null) {
                str.replace("\n", ",");
                return readCachedLatLng;
            }
            Geocoder geocoder = new Geocoder(context);
            try {
                List<Address> fromLocationName = geocoder.getFromLocationName(str, 5);
                // A missing or empty result list, or cancellation during the lookup, yields null,
                // which onPostExecute ignores.
                if (fromLocationName == null || fromLocationName.size() == 0 || isCancelled()) {
                    return null;
                }
                // Only the first of up to five matches is used.
                Address address = fromLocationName.get(0);
                address.getLatitude();
                address.getLongitude();
                latLng = new LatLng(address.getLatitude(), address.getLongitude());
                // A 0,0 position is returned but not cached.
                if (latLng.latitude != 0.0d || latLng.longitude != 0.0d) {
                    SQLiteDatabase sQLiteDatabase = null;
                    try {
                        sQLiteDatabase = databaseHelper2.getWritableDatabase();
                        // coordinates are cached as millionths of a degree
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_id", Long.valueOf(encode));
                        // Multiplying by 1e6 and casting truncates toward zero, so latitude
                        // 48.8566139 is stored as 48856613 and read back as 48.856613.
                        contentValues.put("latitude", Integer.valueOf((int) (latLng.latitude * 1000000.0d)));
                        contentValues.put("longitude", Integer.valueOf((int) (latLng.longitude * 1000000.0d)));
                        sQLiteDatabase.insert("smartlist_geolookup", null, contentValues);
                    } catch (Exception e) {
                        // A failed cache write is only logged, and the looked-up position is still
                        // returned.
                        Logger2.error("BaseViewHolder", "Failed to save geo to cache", e);
                    } finally {
                        if (sQLiteDatabase != null) {
                            sQLiteDatabase.close();
                        }
                    }
                }
                str.replace("\n", ",");
            } catch (IOException iOException) {
                // A Geocoder IOException returns null without logging.
                return null;
            }
            return latLng;
        }

        /**
         * Returns the cached position for the key, or null when no row exists or the query throws.
         * The stored integers are divided by 1e6 back into degrees, and the cursor and database
         * are closed in every case.
         */
        private static LatLng readCachedLatLng(GeoCacheDatabase dbHelper, long location) {
            Cursor cursor = null;
            LatLng latLng = null;
            SQLiteDatabase sQLiteDatabase = null;
            try {
                sQLiteDatabase = dbHelper.getReadableDatabase();
                cursor = sQLiteDatabase.query("smartlist_geolookup", new String[]{"latitude", "longitude"}, "_id = ?", new String[]{Long.toString(location)}, null, null, null);
                if (cursor.moveToFirst()) {
                    latLng = new LatLng(((double) cursor.getLong(0)) / 1000000.0d, ((double) cursor.getLong(1)) / 1000000.0d);
                }
            } catch (Exception e) {
                Logger2.error("BaseViewHolder", "Failed lookup geo from cache. Got exception: ", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (sQLiteDatabase != null) {
                    sQLiteDatabase.close();
                }
            }
            return latLng;
        }
    }

    /**
     * Returns -1 when Play services are unavailable or field 4, the text used as the address in
     * onMapReady, has five or fewer characters, as with a bare five-letter city name. Otherwise it
     * returns the int saved under MapType in the smartlistOptions preferences, or 0 if none is
     * saved.
     */
    public static int getMapType(ContactInfoAdapter contactInfoAdapter, ContactHolder phoneContact) {
        if (!FeatureFlags.isPlayServicesAvailable() || DatabaseInstaller.ItemStrings.format(phoneContact, 4).length() <= 5) {
            return -1;
        }
        return contactInfoAdapter.context.getSharedPreferences("smartlistOptions", 0).getInt("MapType", 0);
    }

    @Override
    public final void onClick(View view) {
    }

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }

    @Override
    public final void bind(ContactInfoAdapter contactInfoAdapter, ContactHolder phoneContact, int i, int i2) {
        super.bind(contactInfoAdapter, phoneContact, i, i2);
        // A reused holder already has its map, so onMapReady will not be called again.
        if (this.map != null) {
            onMapReady(this.map);
        }
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Initialises Maps, which the camera update in onPostExecute depends on, then applies the
        // night style from a raw resource.
        MapsInitializer.initialize(this.itemView.getContext().getApplicationContext());
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this.itemView.getContext(), R.raw.google_map_style_night));
        this.map = googleMap;
        Context context = this.itemView.getContext();
        // Reads the item stored by bind, so bind must run before the map is ready. Each call
        // starts a new task, and only the latest is kept for recycle to cancel.
        String address = DatabaseInstaller.ItemStrings.format(this.item, 4);
        this.title = this.item.title.toString();
        GeocodeTask geocodeTask = new GeocodeTask(context, this);
        geocodeTask.execute(new String[]{address});
        this.geocodeTask = geocodeTask;
    }

    @Override
    public final void recycle() {
        super.recycle();
        // Clearing removes the previous row's marker, and MAP_TYPE_NONE shows no tiles until a new
        // result sets the normal type.
        if (this.map != null) {
            this.map.clear();
            this.map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE);
        }
        if (this.geocodeTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so a stale result never reaches the next
            // row bound to this holder.
            this.geocodeTask.cancel(true);
        }
        this.geocodeTask = null;
    }

    public MapViewHolder(View view) {
        super(view);
        this.mapView = (MapView) view.findViewById(R.id.map_view);
        // If the layout has no map_view, no map is requested, so map stays null and bind never
        // starts a lookup.
        if (this.mapView != null) {
            this.mapView.onCreate(null);
            this.mapView.getMapAsync(this);
        }
    }
}
