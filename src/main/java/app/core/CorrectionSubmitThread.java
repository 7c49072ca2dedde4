package app.core;

import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * Sends a listing correction or addition off the UI thread: first to the corrections server
 * (sendByEmail), and when that fails, as a mail through a mail app (submitToServer, on the UI
 * thread because it may show a toast). The form closes once either way has worked; otherwise it
 * stays open.
 */
final class CorrectionSubmitThread extends Thread {
    private ListingCorrectionActivity activity;
    private String listingId;
    private String lastName;
    private String firstName;
    private String spouseName;
    private String companyName;
    private String address;
    private String neighborhood;
    private String location;
    private String phone;
    private String phone2;
    private String comment;
    private String userName;
    private String userPhone;
    private String userEmail;
    private ProgressDialog dialog;

    CorrectionSubmitThread(ListingCorrectionActivity activity, String listingId, String lastName, String firstName,
            String spouseName, String companyName, String address, String neighborhood, String location, String phone,
            String phone2, String comment, String userName, String userPhone, String userEmail, ProgressDialog dialog) {
        this.activity = activity;
        this.listingId = listingId;
        this.lastName = lastName;
        this.firstName = firstName;
        this.spouseName = spouseName;
        this.companyName = companyName;
        this.address = address;
        this.neighborhood = neighborhood;
        this.location = location;
        this.phone = phone;
        this.phone2 = phone2;
        this.comment = comment;
        this.userName = userName;
        this.userPhone = userPhone;
        this.userEmail = userEmail;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        final boolean posted = activity.sendByEmail(activity.getApplicationContext(), activity.originalContact, listingId,
                lastName, firstName, spouseName, companyName, address, neighborhood, location, phone, phone2, comment,
                userName, userPhone, userEmail);
        dialog.cancel();
        activity.runOnUiThread(new ResultRunnable(this, posted));
    }

    static final class ResultRunnable implements Runnable {
        private CorrectionSubmitThread task;
        private boolean posted;

        ResultRunnable(CorrectionSubmitThread task, boolean posted) {
            this.task = task;
            this.posted = posted;
        }

        @Override
        public final void run() {
            CorrectionSubmitThread t = task;
            if (posted) {
                Toast.makeText(t.activity.getApplicationContext(), "Thank you for your submission!", Toast.LENGTH_SHORT).show();
                t.activity.finish();
            } else if (t.activity.submitToServer(t.activity, t.activity.originalContact, t.lastName, t.firstName, t.spouseName,
                    t.companyName, t.address, t.neighborhood, t.location, t.phone, t.phone2, t.comment, t.userName,
                    t.userPhone, t.userEmail)) {
                t.activity.finish();
            }
        }
    }
}
