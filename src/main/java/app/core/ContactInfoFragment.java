/*
 * Shows one contact's details as a list in a RecyclerView, taking the contact from saved state or
 * from the fragment arguments, both under the key "CONTACT". While the fragment is resumed, its
 * receiver listens for the resize and reset local broadcasts that the static send methods post; it
 * is registered in onResume and removed in onPause. Further helpers log a contact event, record a
 * call against an existing phone contact or create a temporary one, and rescale text and images by
 * the pager's density.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetec.elist.viewscreen.ViewActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactInfoFragment extends Fragment {
    /**
     * Filled in onCreateView from saved state or arguments and written back in
     * onSaveInstanceState, so it survives recreation.
     */
    public ContactHolder contact;
    RecyclerView recyclerView;
    private ArrayList<Object> listeners = new ArrayList<>();
    /**
     * Attached to the RecyclerView in onCreateView as its recycler listener.
     */
    private RecyclerView.RecyclerListener recyclerListener = new HolderRecycler(this);
    /**
     * Receives the resize and reset actions, but only between onResume and onPause.
     */
    private ContactInfoReceiver broadcastReceiver = new ContactInfoReceiver(this);

    /**
     * Stores the contact in the arguments under "CONTACT"; onCreateView reads it from there only
     * when no saved state supplied one.
     */
    public static ContactInfoFragment newInstance2(ContactHolder contact) {
        ContactInfoFragment fragment = new ContactInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("CONTACT", contact);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        Iterator<Object> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            Object stream = iterator.next();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saved under the same key as the arguments, and onCreateView checks this bundle first.
        out.putParcelable("CONTACT", contact);
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so a paused fragment receives neither action.
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("CONTACTINFOFRAGMENT_RESIZE_ACTION");
        filter.addAction("CONTACTINFOFRAGMENT_RESET_ACTION");
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(broadcastReceiver, filter);

        super.onResume();
    }

    /**
     * Posts the same resize action as sendResizeBroadcast with an extra flag set to true, which
     * sendResizeBroadcast leaves out; only fragments resumed at that moment receive either one.
     */
    static void sendResizeBroadcastCurrentOnly(Context context) {
        Intent intent = new Intent("CONTACTINFOFRAGMENT_RESIZE_ACTION");
        intent.putExtra("CONTACTINFOFRAGMENT_RESIZE_CURRENT_ONLY", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static void sendResizeBroadcast(Context context) {
        Intent intent = new Intent("CONTACTINFOFRAGMENT_RESIZE_ACTION");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    static void sendResetBroadcast(ViewActivity activity) {
        Intent intent = new Intent("CONTACTINFOFRAGMENT_RESET_ACTION");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stores the start time in milliseconds (nanoTime divided by 1,000,000) under
        // "viewScreenSpeedFrag"; the entry is removed again just before the view is returned.
        StartupTimings.Registry.points.put("viewScreenSpeedFrag", System.nanoTime() / 1000000L);
        // Saved state takes priority; the arguments are read only when it yields no contact.
        if (savedInstanceState != null) {
            contact = savedInstanceState.getParcelable("CONTACT");
        }

        if ((this.contact == null) && (this.getArguments() != null)) {
            this.contact = this.getArguments().getParcelable("CONTACT");
        }

        View inflatedView = inflater.inflate(R.layout.view_recycler_with_compass, container, false);


        // The host must be a ViewActivity, or this cast throws.
        boolean fromYellowPages = ((ViewActivity) getActivity()).fromYellowPages;


        if (fromYellowPages) {
            applyColor(inflatedView, ContextCompat.getColor(getContext(), R.color.red));
        }

        // The -1 pass applies the semibold font across the layout; the callText pass runs after
        // it, so callText ends with the regular font if both reach it.
        FontHolder.applyFont(FontHolder.semibold, (ViewGroup) inflatedView, -1);
        FontHolder.applyFont(FontHolder.regular, (ViewGroup) inflatedView, R.id.callText);

        recyclerView = (RecyclerView) inflatedView.findViewById(R.id.recyclerViewCompass);
        // The adapter gets the same flag that decided the red coloring above.
        recyclerView.setAdapter(new ContactInfoAdapter(this, contact, fromYellowPages));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setRecyclerListener(recyclerListener);

        if(StartupTimings.Registry.points.get("viewScreenSpeedFrag") != null) {
            StartupTimings.Registry.points.remove("viewScreenSpeedFrag");
        }
        return inflatedView;
    }

    /**
     * Walks the tree depth first; a child that is a ViewGroup is only descended into and its own
     * id is not checked, so only leaf views with the callText or compass_layout id are recolored.
     * The top view must be a ViewGroup because of the casts.
     */
    private void applyColor(View view, int color) {
        int i = 0;

        while (i < ((ViewGroup) view).getChildCount()) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child instanceof ViewGroup) {
                this.applyColor((ViewGroup) child, color);
            } else if (child.getId() == R.id.callText) {
                ((TextView) child).setTextColor(color);
            } else if (child.getId() == R.id.compass_layout) {
                child.setBackgroundColor(color);
            }

            ++i;
        }

    }

    /**
     * The status dimension stays null unless the fragment's own contact has flags equal to 0x0E;
     * it is then "Unregistered", or "Unregistered, Logged In" when the confirmed-login value is a
     * non-empty string. The source id comes from the contact argument, while the flags and address
     * come from the fragment's contact.
     */
    public final void logContactEvent(String action, ContactHolder contact) {
        DatabaseCache.getInstance2(this.getContext()).getDbPath();
        String status = null;

        if (this.contact.flags == 0x0E) {
            status = "Unregistered";
            if (FeatureFlags.getLoginConfirmed() != null && FeatureFlags.getLoginConfirmed().length() > 0) {
                status = "Unregistered, Logged In";
            }
        }

        FeatureFlags.sendEventWithDimension(this.getActivity(), action, String.valueOf(contact.sourceId), status, ViewActivity.getDisplayAddress(this.contact));
    }

    /**
     * Does nothing on BlackBerry or when either caller-ID preference in "smartlistOptions" is
     * false; both default to true. Otherwise a number matching a phone contact has the first
     * match's call time set to now, and any other outcome (no match, a null cursor or an exception
     * during the lookup) creates a temporary contact entry.
     */
    public static void addTempContact(ViewActivity activity, ContactHolder h, String phoneNumber) {
        SharedPreferences pref = activity.getSharedPreferences("smartlistOptions", 0);
        if (!FeatureFlags.isBlackBerry()) {
            if (pref.getBoolean("CallerIDEnable", true)) {
                if (pref.getBoolean("CallerIDAddTempContact", true)) {
                    boolean found = false;

                    try {
                        String contactId;
                        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                        Cursor cursor = activity.getContentResolver().query(uri, new String[] {"_id"}, (String) null, (String[]) null, (String) null);
                        if (cursor != null) {
                            try {
                                if (cursor.getCount() > 0) {
                                    found = true;
                                }

                                if (found) {
                                    // A fresh cursor sits before its first row, so this moves onto
                                    // the first match.
                                    cursor.moveToNext();
                                    contactId = cursor.getString(0);
                                    ContactWriter.updateCallTime(activity, contactId, System.currentTimeMillis());
                                }
                            } finally {
                                // Closing in finally keeps the cursor from leaking if
                                // updateCallTime throws; that exception is then swallowed with
                                // found already true, so no temporary entry follows.
                                cursor.close();
                            }
                        }
                    } catch (Exception e) {
                        ;
                    }

                    if (!found) {
                        ContactWriter.createTemporaryContactEntry((Context) activity, h);
                    }
                }
            }
        }
    }

    /**
     * Recurses through view groups and rescales each TextView and each visible ImageView by
     * ZoomableViewPager.getDensity().
     */
    public final void scaleTextAndImages(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();

            for (int i = 0; i < childCount; i++) {
                this.scaleTextAndImages(group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The first visit stores the original pixel size in a tag, so repeated calls scale
            // from it instead of compounding: 20 px at density 1.5 gives 30 px on every call, not
            // 45 on the second.
            Float fontSize = (Float) textView.getTag(R.id.dpi_compensation_default_value);
            if (fontSize == null) {
                fontSize = textView.getTextSize();
                textView.setTag(R.id.dpi_compensation_default_value, fontSize);
            }

            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching getTextSize, which returns pixels.
            textView.setTextSize(0, fontSize * ZoomableViewPager.getDensity());
        } else if (view instanceof ImageView && view.getVisibility() == 0) {
            // Reached only for an ImageView whose visibility is 0, which is View.VISIBLE.
            ImageView imageView = (ImageView) view;

            try {
                BitmapDrawable d;
                Resources res;
                int h;
                int w;
                // The view's tag must hold the drawable resource id; a missing tag or a drawable
                // that is not a BitmapDrawable throws here, and the catch leaves the view
                // unchanged.
                d = (BitmapDrawable) imageView.getResources().getDrawable((Integer) imageView.getTag());
                h = d.getIntrinsicHeight();
                w = d.getIntrinsicWidth();
                res = imageView.getResources();
                if (d != null && d instanceof BitmapDrawable) {
                    // Scale by three quarters of the density, kept between 1x and 2x.
                    float zoom = ZoomableViewPager.getDensity() * 0.75F;
                    // Example: density 2 gives 1.5; density 1 gives 0.75, raised to 1; density 4
                    // gives 3, lowered to 2.
                    Float clamped = zoom < 1.0F ? 1.0F : zoom;
                    Float scale = clamped > 2.0F ? 2.0F : clamped;

                    // A 40 by 20 bitmap at scale 1.5 becomes 60 by 30, scaled without filtering.
                    Bitmap scaled = Bitmap.createScaledBitmap(d.getBitmap(), Math.round((float) w * scale), Math.round(scale * (float) h), false);
                    d = new BitmapDrawable(res, scaled);
                }

                // The view's width is set to the scaled bitmap's width; if its layout params are
                // not LinearLayout params, the cast throws after the new drawable is already set.
                w = d.getBitmap().getWidth();
                imageView.setImageDrawable(d);
                ((LinearLayout.LayoutParams) imageView.getLayoutParams()).width = w;
            } catch (Exception ignored) {
            }
        }
    }
}
