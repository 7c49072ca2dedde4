/*
 * Lets the user correct an existing directory listing or propose a new one, then sends the entered
 * values along with the originals. onCreate fills the form from the contact passed by launch, or
 * leaves it blank for an addition, and records the address and location shown so submitCorrection
 * can tell whether anything changed. submitCorrection stores the user's own details as
 * preferences, validates, shows a progress dialog and hands every value to a
 * CorrectionSubmitThread. One delivery routine posts a form of old and new values over HTTP and
 * succeeds on status 200; the other composes an email through an ACTION_SEND intent.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.Slide;
import android.util.Patterns;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.regex.Pattern;

public class ListingCorrectionActivity extends BaseActivity2 {

    EditText lastNameField;
    EditText firstNameField;
    EditText spouseField;
    EditText companyField;
    EditText addressField;
    EditText neighborhoodField;
    AutoCompleteTextView locationField;
    EditText phoneField;
    EditText phone2Field;
    EditText commentField;
    EditText userNameField;
    EditText userPhoneField;
    EditText userEmailField;

    /**
     * Contact shown when the screen opened, or a blank holder for an addition; the change check
     * and the old-value reporting both compare against it.
     */
    ContactHolder originalContact;
    /**
     * Database version read in onCreate; second part of the listing key.
     */
    int districtId;
    /**
     * Database name read in onCreate; first part of the listing key.
     */
    String areaCode;
    /**
     * Formatted address shown at open, kept across recreation, compared in the change check and
     * posted as address_old.
     */
    String addressValue;
    /**
     * Location text shown at open, used only by the no-change comparison.
     */
    String locationValue;
    /**
     * True when no contact was passed in, which selects titles, analytics labels and the -1
     * position in the key.
     */
    boolean isNew;
    Menu menu;

    // Validates the form, then either starts sending the listing or reports that nothing changed.
    static void submitCorrection(ListingCorrectionActivity activity) {
        // An addition has no region of its own, so -1 fills the position; a correction uses the
        // original contact's regionId.
        int position = activity.isNew ? -1 : activity.originalContact.regionId;
        // The key joins four parts with pipes, for example area code "metro", version 4, region 12
        // and source 5 give "metro|4|12|5".
        String listingId = activity.areaCode + "|" + activity.districtId + "|" + position + "|" + activity.originalContact.sourceId;
        String lastName = activity.lastNameField.getText().toString();
        String firstName = activity.firstNameField.getText().toString();
        String spouseName = activity.spouseField.getText().toString();
        String companyName = activity.companyField.getText().toString();
        String address = activity.addressField.getText().toString();
        String neighborhood = activity.neighborhoodField.getText().toString();
        String location = activity.locationField.getText().toString();
        String phone = activity.phoneField.getText().toString();
        String phone2 = activity.phone2Field.getText().toString();
        String comment = activity.commentField.getText().toString();
        String userName = activity.userNameField.getText().toString();
        String userPhone = activity.userPhoneField.getText().toString();
        String userEmail = activity.userEmailField.getText().toString();
        // Each non-empty identity field is stored before validation, so it is kept even if sending
        // stops on an error, and an empty field never clears a stored value.
        if (!userName.isEmpty()) {
            FeatureFlags.setStringPref(activity, "UserName", userName);
        }
        if (!userPhone.isEmpty()) {
            FeatureFlags.setStringPref(activity, "UserPhone", userPhone);
        }
        if (!userEmail.isEmpty()) {
            FeatureFlags.setStringPref(activity, "UserEmail", userEmail);
        }
        ContactHolder contact = activity.originalContact;
        // Each form field is compared with the contact field onCreate copied into it (title,
        // lastName, phoneNumber, details, middleName), while address and location are compared
        // with the strings captured at open; any missing name field of the original skips the
        // no-change exit.
        if (contact.title != null && contact.lastName != null && contact.phoneNumber != null && contact.details != null
                && lastName.equals(contact.title.toString()) && firstName.equals(contact.lastName.toString())
                && spouseName.equals(contact.phoneNumber.toString()) && companyName.equals(contact.details.toString())
                && address.equals(activity.addressValue) && neighborhood.equals(contact.middleName.toString())
                && location.equals(activity.locationValue)) {
            // Phones are rendered exactly as onCreate rendered them, the decimal value when
            // positive and otherwise an empty string, so a stored 0 matches an empty field.
            if (phone.equals(contact.phoneNumbers[0] > 0L ? Long.toString(contact.phoneNumbers[0]) : "")) {
                // Any comment text counts as a change even when every other field is identical.
                if (phone2.equals(contact.phoneNumbers[1] > 0L ? Long.toString(contact.phoneNumbers[1]) : "") && comment.equals("")) {
                    Toast.makeText(activity, "No changes made.", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    return;
                }
            }
        }
        // Only these fields decide whether there is anything to send; neighborhood and the three
        // identity fields are ignored, so a form filled only in those ends with the no-changes
        // message.
        if (!lastName.equals("") || !firstName.equals("") || !spouseName.equals("") || !companyName.equals("") || !address.equals("")
                || !location.equals("") || !phone.equals("") || !phone2.equals("") || !comment.equals("")) {
            boolean hasError = false;
            // A comment can stand in for both required fields: the address error appears only when
            // address, phone and comment are all empty.
            if (address.isEmpty() && phone.isEmpty() && comment.isEmpty()) {
                ((TextInputLayout) activity.findViewById(R.id.address_layout)).setError(activity.getString(R.string.error_address_or_phone_required));
                activity.addressField.requestFocus();
                hasError = true;
            } else {
                ((TextInputLayout) activity.findViewById(R.id.address_layout)).setError(null);
            }
            // This check runs after the address check, so when both fail the last-name field ends
            // up with focus.
            if (lastName.isEmpty() && comment.isEmpty()) {
                ((TextInputLayout) activity.findViewById(R.id.last_name_layout)).setError(activity.getString(R.string.error_last_name_required));
                activity.lastNameField.requestFocus();
                hasError = true;
            } else {
                ((TextInputLayout) activity.findViewById(R.id.last_name_layout)).setError(null);
            }
            // On any error the screen stays open with the messages shown and nothing is sent.
            if (!hasError) {
                ProgressDialog dialog = ProgressDialog.show(activity, "Sending",
                        "Sending listing information. Please wait\u2026", true);
                // The thread gets the dialog with all values and the method returns without
                // waiting for the send to finish.
                new CorrectionSubmitThread(activity, listingId, lastName, firstName, spouseName, companyName, address, neighborhood,
                        location, phone, phone2, comment, userName, userPhone, userEmail, dialog).start();
                // The event carries the source id and original title only for corrections;
                // additions pass nulls.
                FeatureFlags.sendEventWithDimension(activity, activity.isNew ? "Addition" : "Correction", "Submitted",
                        activity.isNew ? null : Integer.toString(activity.originalContact.sourceId),
                        activity.isNew ? null : activity.originalContact.title.toString());
            }
            // Returning here, whether or not validation passed, leaves the no-changes exit below
            // for a form with none of the checked fields filled.
            return;
        }
        Toast.makeText(activity, "No changes made.", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * Opens the editor for the given contact, or for a new listing when it is null since then no
     * extra is added; the contact is cast to Parcelable, so ContactHolder must implement it for
     * the cast to succeed.
     */
    public static void launch(Activity context, ContactHolder needsCorrection) {
        Intent intent = new Intent(context, ListingCorrectionActivity.class);
        Bundle data = new Bundle();
        if(needsCorrection != null) {
            intent.putExtra("passedContact", (Parcelable) needsCorrection);
        }

        // Scene-transition options exist from Lollipop on; older devices start the activity
        // without them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(context);
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide transitions match the scene-transition options that launch uses on the same API
        // levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Slide());
            getWindow().setExitTransition(new Slide());
        }
        setContentView(R.layout.activity_new_listing);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.inflateMenu(R.menu.submit_correction);
        menu = toolBar.getMenu();
        toolBar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolBar.setNavigationOnClickListener(new ActivityFinishListener(this));
        toolBar.setOnMenuItemClickListener(new MenuItemClickListener(this));

        Intent intent = getIntent();
        Parcelable referentObj = intent.getParcelableExtra("passedContact");
        // A missing extra leaves needsCorrection null, which later marks the screen as an
        // addition.
        ContactHolder needsCorrection = referentObj != null ? (ContactHolder) referentObj : null;
        DatabaseCache databaseManager = DatabaseCache.getInstance2(this);
        // The current database's name and version become the first two parts of the listing key.
        this.areaCode = databaseManager.getDbName();
        this.districtId = databaseManager.getDbVersion();

        // After recreation the saved address is restored; for a correction it is replaced below by
        // the contact's formatted address, so the restore only lasts for additions.
        if(savedInstanceState!=null) {
            addressValue = savedInstanceState.getString("address");
        }

        lastNameField = findViewById(R.id.last_name_correction);
        firstNameField = findViewById(R.id.first_name_correction);
        spouseField = findViewById(R.id.spouse_name_correction);
        companyField = findViewById(R.id.company_name_correction);
        addressField = findViewById(R.id.address_correction);
        neighborhoodField = findViewById(R.id.neighborhood_correction);
        phoneField = findViewById(R.id.phone_number_correction);
        phone2Field = findViewById(R.id.phone_number2_correction);
        commentField = findViewById(R.id.comment_correction);
        userNameField = findViewById(R.id.correction_your_name);
        userPhoneField = findViewById(R.id.correction_your_phone);
        userEmailField = findViewById(R.id.correction_your_email);

        locationField = findViewById(R.id.location_correction);
        // When no store exists one is created from the app context and currentDb is cleared, so
        // the category lookup below always has a store.
        if(databaseManager.store == null){
            databaseManager.currentDb = null;
            databaseManager.store = new ContactDatabase(databaseManager.appContext);
        }
        // Suggestions are the store's categories followed by one catch-all entry.
        List<String> categoryNames = databaseManager.store.getCategories(true);
        categoryNames.add(getString(R.string.result_local_search_all));
        final ArrayAdapter<String> districtsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, categoryNames);
        locationField.setAdapter(districtsAdapter);

        final String district = databaseManager.getDbPath();

        // The location starts as the current database path, and locationValue keeps that text for
        // the no-change check.
        locationField.setText(district);
        locationValue = locationField.getText().toString();
        // Filtering with a null constraint makes the adapter offer its full list of entries.
        districtsAdapter.getFilter().filter(null);
        lastNameField.requestFocus();

        isNew = needsCorrection == null;
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(isNew ? "New Listing" : "Correction");

        // A blank holder keeps originalContact non-null, so the comparisons and old-value
        // reporting also work for additions.
        if (isNew) {
            needsCorrection = new ContactHolder();
        } else if (needsCorrection != null) {
            // Each form field takes the contact field that submitCorrection later compares it
            // with; phones show only positive values and the comment starts empty.
            lastNameField.setText(needsCorrection.title.toString());
            firstNameField.setText(needsCorrection.lastName.toString());
            spouseField.setText(needsCorrection.phoneNumber.toString());
            companyField.setText(needsCorrection.details.toString());
            addressValue = needsCorrection.formatNumber();
            addressField.setText(addressValue);
            neighborhoodField.setText(needsCorrection.middleName.toString());
            phoneField.setText(needsCorrection.phoneNumbers[0] > 0L? Long.toString(needsCorrection.phoneNumbers[0]) : "");
            phone2Field.setText(needsCorrection.phoneNumbers[1] > 0L? Long.toString(needsCorrection.phoneNumbers[1]) : "");
            commentField.setText("");
        } else {
            lastNameField.setText("");
            firstNameField.setText("");
            spouseField.setText("");
            companyField.setText("");
            addressField.setText("");
            neighborhoodField.setText("");
            phoneField.setText("");
            phone2Field.setText("");
            commentField.setText("");
            userNameField.setText("");
            userPhoneField.setText("");
            userEmailField.setText("");
        }
        this.originalContact = needsCorrection;

        // Additions send this extra event keyed by area code besides the general Initiated event
        // at the end of onCreate.
        if (isNew) {
            FeatureFlags.sendEvent(this, "Addition", "Initiated", areaCode);
        }

        final AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        final FloatingActionButton fabButton = findViewById(R.id.fab);

        // The header offset listener and button click are wired only when both views exist in the
        // inflated layout.
        if (appBarLayout != null && fabButton != null) {
            appBarLayout.addOnOffsetChangedListener(new FabMenuOffsetListener(this, fabButton));
            fabButton.setOnClickListener(new FabClickListener(this));
        }

        // Identity fields start from what an earlier submission stored.
        userNameField.setText(FeatureFlags.getStringPref(this, "UserName", ""));
        userPhoneField.setText(FeatureFlags.getStringPref(this, "UserPhone", ""));
        // Without a stored email, the first account name matching the platform email pattern is
        // offered; any exception while reading accounts leaves the field empty.
        String preset = FeatureFlags.getStringPref(this, "UserEmail", "");
        if(!preset.isEmpty()) {
            userEmailField.setText(preset);
        } else {
            try {
                Pattern emailPattern =  Patterns.EMAIL_ADDRESS;
                for (Account account : AccountManager.get(this).getAccounts()) {
                    if (emailPattern.matcher(account.name).matches()) {
                        userEmailField.setText(account.name);
                        break;
                    }
                }
            } catch (Exception ex){}
        }

        // For corrections, the screen view and event carry the original title and source id;
        // additions pass nulls.
        FeatureFlags.sendScreenViewWithDimension(this, isNew ? "Add Listing" : "Correction", isNew ? null : originalContact.title.toString());
        FeatureFlags.sendEventWithDimension(this, isNew ? "Addition" : "Correction", "Initiated", isNew ? null : Integer.toString(originalContact.sourceId), isNew ? null : originalContact.title.toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back after recreation.
        outState.putString("address", addressValue);
    }

    /**
     * Posts the listing data together with the original values to the corrections server.
     *
     * @return true if the server answered with 200
     */
    final boolean sendByEmail(Context context, ContactHolder needsCorrection, String uuid, String lastName, String firstName, String spouseName, String companyName, String address, String neighborhood, String district, String phone, String phone2, String comment, String userName, String userPhone, String userEmail) {
        boolean successful = false;
        try {
            // The scheme is https on Lollipop and later and http below it; host and path stay the
            // same.
            final String url = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? "https:" : "http:") + "//corrections.listings.example/api/corrections/device";

            ContentValues parameters = new ContentValues(10);
            // Device and app identifiers come first, then the new values with the uuid argument
            // sent as listingID.
            parameters.put("uuid", FeatureFlags.getUuid(context));
            parameters.put("adClientUuid", SmartListApp.getAdClientChecked().getUuid());
            parameters.put("advertiserId", FeatureFlags.getAdvertisingId());
            parameters.put("app_name", FeatureFlags.getAppName());
            parameters.put("app_version", FeatureFlags.getAppVersionName());
            parameters.put("os", FeatureFlags.getPlatformName());
            parameters.put("osversion", Integer.toString(Build.VERSION.SDK_INT));
            parameters.put("listingID", uuid);
            parameters.put("lastName", lastName);
            parameters.put("firstName", firstName);
            parameters.put("spouseName", spouseName);
            parameters.put("companyName", companyName);
            parameters.put("address", address);
            parameters.put("neighborhood", neighborhood);
            parameters.put("databaseName", district);
            parameters.put("phone", phone);
            parameters.put("phone2", phone2);
            parameters.put("comment", comment);
            parameters.put("userName", userName);
            parameters.put("userPhone", userPhone);
            parameters.put("userEmail", userEmail);

            // fill in old data points
            parameters.put("lastName_old", needsCorrection.title == null ? "" : needsCorrection.title.toString());
            parameters.put("firstName_old", needsCorrection.lastName == null ? "" : needsCorrection.lastName.toString());
            parameters.put("spouseName_old", needsCorrection.phoneNumber == null ? "" : needsCorrection.phoneNumber.toString());
            parameters.put("companyName_old", needsCorrection.details == null ? "" : needsCorrection.details.toString());
            // address_old uses the address captured at open rather than a contact field,
            // databaseName_old is the contact's name, and old phones use the form's
            // positive-or-empty rendering.
            parameters.put("address_old", addressValue);
            parameters.put("databaseName_old", needsCorrection.name);
            parameters.put("phone_old", needsCorrection.phoneNumbers[0] > 0 ? Long.toString(needsCorrection.phoneNumbers[0]) : "");
            parameters.put("phone2_old", needsCorrection.phoneNumbers[1] > 0 ? Long.toString(needsCorrection.phoneNumbers[1]) : "");

            parameters.put("nothing", "0");

            // Success means exactly status 200; any other status, or any exception while building
            // or sending, yields false.
            successful = HttpRequest2.post(url, parameters, false).responseCode == 200;
        } catch (Exception exception) {
            successful = false;
        }
        return successful;
    }

    /**
     * Composes a plain-text body of the new values and the user's details, adds an Old line per
     * changed original, and hands it to an email app; returns true once an activity has accepted
     * the intent.
     */
    final boolean submitToServer(Context context, ContactHolder needsCorrection, String lastName, String firstName, String spouseName, String companyName, String address, String neighborhood, String district, String phone, String phone2, String comment, String userName, String userPhone, String userEmail) {
        boolean sent = false;

        StringBuilder sb = new StringBuilder();
        sb.append("Last Name: ").append(lastName)
                .append("\nFirst Name: ").append(firstName)
                .append("\nSpouse Name: ").append(spouseName)
                .append("\nCompany Name: ").append(companyName)
                .append("\nAddress: ").append(address)
                .append("\nNeighborhood: ").append(neighborhood)
                .append("\nLocation: ").append(district)
                .append("\nPhone: ").append(phone)
                .append("\nPhone 2: ").append(phone2)
                .append("\nComment: ").append(comment)
                .append("\n\nUser Name: ").append(userName)
                .append("\nUser Phone: ").append(userPhone)
                .append("\nUser Email: ").append(userEmail)
                .append("\n\n");

        // An Old line is added only when the original is non-null, non-empty and differs from the
        // new text; original "Smith" with new "Smyth" adds "Old Last Name: Smith", while a blank
        // original adds nothing.
        if (needsCorrection.title != null && !needsCorrection.title.toString().isEmpty() && !needsCorrection.title.toString().equals(lastName)) {
            sb.append("Old Last Name: ").append(needsCorrection.title.toString()).append("\n");
        }
        if (needsCorrection.lastName != null && !needsCorrection.lastName.toString().isEmpty() && !needsCorrection.lastName.toString().equals(firstName)) {
            sb.append("Old First Name: ").append(needsCorrection.lastName.toString()).append("\n");
        }
        if (needsCorrection.phoneNumber != null && !needsCorrection.phoneNumber.toString().isEmpty() && !needsCorrection.phoneNumber.toString().equals(spouseName)) {
            sb.append("Old Spouse Name: ").append(needsCorrection.phoneNumber.toString()).append("\n");
        }
        if (needsCorrection.details != null && !needsCorrection.details.toString().isEmpty() && !needsCorrection.details.toString().equals(companyName)) {
            sb.append("Old Company Name: ").append(needsCorrection.details.toString()).append("\n");
        }
        if (needsCorrection.formatNumber() != null && !needsCorrection.formatNumber().isEmpty() && !needsCorrection.formatNumber().toString().equals(address)) {
            sb.append("Old Address: ").append(needsCorrection.formatNumber()).append("\n");
        }
        if (needsCorrection.name != null && !needsCorrection.name.toString().isEmpty() && !needsCorrection.name.equals(district)) {
            sb.append("Old Location: ").append(needsCorrection.name).append("\n");
        }
        // A phone counts as present only when positive; original 5551234 against a typed "5550000"
        // adds "Old Phone: 5551234".
        if (needsCorrection.phoneNumbers[0] > 0L && !Long.toString(needsCorrection.phoneNumbers[0]).equals(phone)) {
            sb.append("Old Phone: ").append(needsCorrection.phoneNumbers[0]).append("\n");
        }
        if (needsCorrection.phoneNumbers[1] > 0L && !Long.toString(needsCorrection.phoneNumbers[1]).equals(phone2)) {
            sb.append("Old Phone 2: ").append(needsCorrection.phoneNumbers[1]).append("\n");
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"corrections@listings.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Correction/Addition for Directory");
        i.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // The second setType replaces text/plain, so the intent goes out as message/rfc822, the
        // type email clients handle.
        i.setType("message/rfc822");
        // Only ActivityNotFoundException is caught: with no app to take the intent the user sees a
        // toast and false is returned.
        try {
            startActivity(i);
            sent = true;
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "Failed to send data. Please try again later.", Toast.LENGTH_SHORT).show();
        }
        return sent;
    }
}
