/*
 * Runnable that acts on the result of a listing update: on success it shows a thank-you toast,
 * otherwise it submits the update again with every field held by the host fragment.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

final class DetailUpdateTask implements Runnable {

    private DetailFragment host;
    private Boolean success;
    private Context appContext;


    DetailUpdateTask(DetailFragment host, Boolean success) {
        this.host = host;
        this.success = success;
        // The application context is captured at construction and is what the success toast uses.
        this.appContext = host.activity.getApplicationContext();
    }

    @Override
    public final void run() {
        // success is a boxed Boolean, so a null value throws when it is unboxed here.
        if (success) {
            host.activity.getResources();
            Toast.makeText(appContext, "Thanks for helping keep our information up to date! We generally do updates once a week, so look out for the updated listing in the next few days.", Toast.LENGTH_SHORT).show();
        }
        else
            host.activity.submitUpdate(host.activity.getApplicationContext(), host.activity.listingId, host.name, host.email, host.phone, host.notes, host.address, host.city, host.state, host.zip, host.country, host.extra, host.category, host.source, host.reference);
    }
}
