/*
 * Runs the home screen. It sets up the layout and colours, attaches a text watcher to the
 * activity's search bar, refreshes the magazine header on resume and routes button clicks to the
 * magazine activity, the list fragments or the correction screen. Its static helpers let callback
 * classes reach into an instance: loadSections starts every magazine section load, each with its
 * own callback. The searchWatcher field must be attached by setupSearchWatcher before
 * onDestroyView and onDetach remove it. onResume rebuilds it when it is null. Startup timing
 * entries in Registry.points are removed once this screen has created its view and its menu.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nortetec.elist.magazine.MagazineMainActivity;
import com.nortetec.elist.main.MainActivity;

import app.core.StartupTimings.Registry;

public class HomeFragment extends ClickableBase {
    /**
     * Static, so every instance shares one value. getTitle returns it, and it is sent as the
     * screen name for analytics.
     */
    private static String title = "Home";
    /**
     * Null until setupSearchWatcher runs. onResume treats null as a sign to log a non-fatal error
     * and attach a new one.
     */
    private SearchTextWatcher2 searchWatcher;
    int loadCount;
    int sectionIndex;

    /**
     * Static accessor that sets loadCount to zero and always returns 0, so a caller can use the
     * reset as an expression.
     */
    static int resetLoadCount(HomeFragment fragment) {
        fragment.loadCount = 0;
        return 0;
    }

    /**
     * Returns the int stored under "PREF_SECTION_" plus key in magazine_prefs, or -1 when nothing
     * is stored. The fragment must be attached, because getContext() is dereferenced directly.
     */
    static int getSectionPreference(HomeFragment fragment, String key) {
        return fragment.getContext().getSharedPreferences("magazine_prefs", Context.MODE_PRIVATE).getInt("PREF_SECTION_" + key, -1);
    }

    /**
     * Starts loading all three section lists held by the shared MagazineHeaderLoader. Each list
     * gets a different callback type carrying the fragment, the section name, the queue and the
     * loader. The selectDay button's visibility is updated between the first and second lists.
     */
    static void loadSections(HomeFragment fragment, BaseActivity2 queue, SharedPreferences preferences) {
        Context context = fragment.getContext();
        // The singleton is created lazily and holds the application context rather than the
        // fragment's context.
        if (MagazineHeaderLoader.instance == null && context != null) {
            MagazineHeaderLoader.instance = new MagazineHeaderLoader(context.getApplicationContext());
        }
        MagazineHeaderLoader loader = MagazineHeaderLoader.instance;

        // A section's json is refreshed when it was last checked more than 13 hours ago
        for (MagazineSection section : loader.magazineSections) {
            // A missing timestamp defaults to 0, which is always older than the cutoff, so a
            // section that was never checked is always refreshed.
            boolean refresh = preferences.getLong("last_time_checked_for_new_json_" + section.spec.name, 0)
                    < System.currentTimeMillis() - 46800000L;
            String key = section.spec.name;
            // Main sections report back through a CounterUpdater.
            section.load(fragment.getContext(), queue, false, refresh,
                    new CounterUpdater(fragment, key, section, queue, loader));
        }

        // Hides selectDay when there are no classified sections and shows it otherwise. When the
        // fragment has no view yet, both branches are skipped.
        if (loader.classifiedSections.isEmpty() && fragment.getView() != null) {
            fragment.getView().findViewById(R.id.selectDay).setVisibility(View.GONE);
        } else if (fragment.getView() != null) {
            fragment.getView().findViewById(R.id.selectDay).setVisibility(View.VISIBLE);
        }

        // Classified sections use the same 13-hour rule but report through BadgeUpdateTask.
        for (MagazineSection section : loader.classifiedSections) {
            boolean refresh = preferences.getLong("last_time_checked_for_new_json_" + section.spec.name, 0)
                    < System.currentTimeMillis() - 46800000L;
            String key = section.spec.name;
            section.load(fragment.getContext(), queue, false, refresh,
                    new BadgeUpdateTask(fragment, key, section, queue, loader));
        }

        // Notification sections report through OtherSectionCallback.
        for (MagazineSection section : loader.notificationSections) {
            boolean refresh = preferences.getLong("last_time_checked_for_new_json_" + section.spec.name, 0)
                    < System.currentTimeMillis() - 46800000L;
            String key = section.spec.name;
            section.load(fragment.getContext(), queue, false, refresh,
                    new OtherSectionCallback(fragment, key, section, queue, loader));
        }
    }

    /**
     * Maps a section type to a boolean in smartlistOptions: 1 reads DisplayNewSmartpages and 2
     * reads DisplayNewClassifieds. Any other type, for example 3, has no key and returns true, and
     * a missing preference also defaults to true.
     */
    static boolean isSectionEnabled(HomeFragment fragment, int sectionType) {
        SharedPreferences sharedPreferences = fragment.getContext().getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
        String key = null;
        switch (sectionType) {
            case 1:
                key = "DisplayNewSmartpages";
                break;
            case 2:
                key = "DisplayNewClassifieds";
                break;
            default:
                break;
        }
        if (key == null) {
            return true;
        }
        return sharedPreferences.getBoolean(key, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as searchWatcher across configuration changes.
        // setHasOptionsMenu makes the host call onCreateOptionsMenu.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Stores the current time in milliseconds under this key. The entry is removed again just
        // before the method returns.
        Registry.points.put("HomeFragment onCreateView", System.nanoTime() / 1000000);

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            getActivity().getWindow().setNavigationBarColor(0xFF1976D2);
        }

        {
            // Assumes the host activity is MainActivity; any other host makes this cast throw
            // ClassCastException.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.getDelegate().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.pageViewToolbarTitleCol)));
        }


        // Gives the app bar the same colour as the action bar background set just above.
        getActivity().findViewById(R.id.appbar).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pageViewToolbarTitleCol));

        ScrollView scrollView = rootView.findViewById(R.id.homeScrollView);

        // The listener is only set on phones running API 23 or later, since
        // View.setOnScrollChangeListener was added in API 23.
        if (!FeatureFlags.isTablet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            scrollView.setOnScrollChangeListener(new HomeScrollListener(this));

        // Adds a new watcher to the search bar. Each call replaces the field's reference and adds
        // one more listener.
        setupSearchWatcher();

        ((AnimatedView) getActivity().findViewById(R.id.search_bar)).setOnTouchListener(new FragmentTouchListener(this));

        AnimatedView searchField = getActivity().findViewById(R.id.search_bar);
        // The search field's action is shown only on tablets.
        searchField.setActionVisible(FeatureFlags.isTablet());
        
        searchField.requestFocus();


            rootView.findViewById(R.id.selectMonth);

            final View errorView = rootView.findViewById(R.id.errorTreatsButton);
            // Runs ShowStubRunnable with the error button 100 ms later on the root view's message
            // queue, after this method has returned the view.
            rootView.postDelayed(new ShowStubRunnable(this, errorView), 100);

        Button iconSubtitle = rootView.findViewById(R.id.iconSubtitle);
        TextPaint subTextPaint = new TextPaint(new Paint());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float pxf = dm.widthPixels;
        // Screen width in px, matching the units of measureText. For example, 1080 px gives an avWidth of 216.
        int px = Math.round( pxf );
        float avWidth = (float)px /5.0f;
        float initTextSize = iconSubtitle.getTextSize();
        // Half the starting size is the floor. For a 40 px start, the sizes tried are 40, 36.36,
        // 33.06, 30.05, 27.32, 24.84, 22.58 and 20.53. The next value, 18.66, fails the loop test,
        // so text that never fits ends at 20.53 px.
        float checkSize = (initTextSize /2.0f);

        // shrink the text until it fits a fifth of the screen width, down to half its size
        while(initTextSize > checkSize) {
            // Sets the same size on the button and on the measuring paint, so the measured width
            // matches what is drawn.
            iconSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, initTextSize);
            subTextPaint.setTextSize(initTextSize);
            float textWidth = subTextPaint.measureText(iconSubtitle.getText().toString());
            if (avWidth > textWidth) {
                break;
            }

            initTextSize = initTextSize /1.1f ;
        }

            // Sends a screen view named by the static title.
            FeatureFlags.sendScreenView(getContext(), getTitle());

        if (Registry.points.get("HomeFragment onCreateView") != null)
        {
            Registry.points.remove("HomeFragment onCreateView");
        }

        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates menu_main and wires its search action. The query listener receives the menu
        // item so it can act on it.
        inflater.inflate(R.menu.menu_main, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_search);
        SearchView menuSearchView = (SearchView) menuItem.getActionView();

        // getActionView() can return null, in which case the SearchView wiring is skipped.
        if (menuSearchView != null) {

            menuSearchView.setOnQueryTextListener(new HomeSearchQueryListener(this, menuItem));
            // The submit button is enabled only on phones.
            menuSearchView.setSubmitButtonEnabled(!FeatureFlags.isTablet());



        }

        // Clears the startup timing entries for the activity and the app launch once the menu has
        // been created.
        if (Registry.points.get("MainActivity") != null)
            Registry.points.remove("MainActivity");

        if (Registry.points.get("App Launch") != null)
            Registry.points.remove("App Launch");

            super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public void onResume() {
        super.onResume();

        ((AnimatedView) getActivity().findViewById(R.id.search_bar)).setOnTouchListener(new FragmentTouchListener(this));

        // Records a non-fatal exception with Crashlytics, then attaches a fresh watcher so search
        // keeps working.
        if (searchWatcher == null)
        {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("TextWatcher is null in onResume(). Resetting the text watcher. This may have been caused by the app restarting after a crash."));
            setupSearchWatcher();
        }

        SharedPreferences pref = getContext().getSharedPreferences("magazine_prefs", Context.MODE_PRIVATE);

        long last_time_checked_for_new_header_json = pref.getLong("last_time_checked_for_new_header_json", 0);
        // The cutoff is 3600 * 4 * 1000 = 14,400,000 ms, that is four hours. A header never
        // checked has timestamp 0 and is always refreshed.
        long oneHourBack = System.currentTimeMillis() - 3600  * 4 * 1000;
        boolean refreshNow = last_time_checked_for_new_header_json < oneHourBack;

        Context context = getContext();
        // Same lazy creation of the shared loader as in loadSections.
        if (MagazineHeaderLoader.instance == null && context != null)
        MagazineHeaderLoader.instance = new MagazineHeaderLoader(context.getApplicationContext());

        // PreferencesApplier receives the fragment and the magazine_prefs handle to apply the
        // header result.
        MagazineHeaderLoader.instance.refreshHeader(getContext(), refreshNow, new PreferencesApplier(this, pref));

        // Asks the activity to rebuild its options menu, so onCreateOptionsMenu runs again.
        getActivity().supportInvalidateOptionsMenu();

        // The action bar title is the current location's label, or the app name when there is no
        // current location.
        ContactFile currentEntry = ((MainActivity) getActivity()).getCurrentLocation(false);
        String location = null;

        if (currentEntry != null)
        {
            location = currentEntry.dbLabel;
        }

        {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.getDelegate().getSupportActionBar().setTitle(location != null ? location : getString(R.string.app_name));
        }
    }

    @Override
    public void onAttach(Context context) {
        // Prepares the activity's shared views each time the fragment attaches. It hides the
        // search and contacts buttons, expands the app bar, clears the search bar, points its
        // focus navigation at the news section button and sets its hint.
        super.onAttach(context);


        View view = getActivity().findViewById(R.id.searchFab);
        if (view != null)
        view.setVisibility(View.INVISIBLE);
        view = getActivity().findViewById(R.id.contactsFab);
        if (view != null)
        view.setVisibility(View.INVISIBLE);

        AppBarLayout appBarLayout = ((AppBarLayout) getActivity().findViewById(R.id.appbar));
        // Expands the app bar without animation.
        if (appBarLayout != null)
        appBarLayout.setExpanded(true, false);

        AnimatedView searchField = ((AnimatedView) getActivity().findViewById(R.id.search_bar));
        if (searchField != null)
        {
            searchField.setText("");
            // Down, forward and right focus moves from the search field all go to the news section
            // button.
            searchField.setNextFocusDownId(R.id.sectionButtonNews);
            searchField.setNextFocusForwardId(R.id.sectionButtonNews);
            searchField.setNextFocusRightId(R.id.sectionButtonNews);

            SharedPreferences prefs = getContext().getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
            // SmartSearchOn defaults to true and chooses between the two hint strings.
            boolean smartSearchOn = prefs.getBoolean("SmartSearchOn", true);


        // Before API 21 the hint is plain text. Otherwise a single space is appended and an
        // ImageSpan covering that last character, here 0 to 1, draws a label icon in front of the
        // hint text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            searchField.setHint(getString(smartSearchOn ? R.string.findInLocation : R.string.searchIn));
        }
        else {
            SpannableStringBuilder builder;

            builder = new SpannableStringBuilder();
            builder.append(" ");
            builder.setSpan(new ImageSpan(getContext(), R.drawable.ic_label_black_24dp), builder.length()-1, builder.length(), 0);

            builder.append(getString(smartSearchOn ? R.string.findInLocation : R.string.searchIn));
            searchField.setHint(builder);

        }
        }
    }

    @Override
    public void onClick(View view) {

        // selectMonth and selectDay both open MagazineMainActivity. The extras are the current
        // location's dbLabel and dbName, which are null when there is no current location, plus
        // the section type.
        if (view.getId() == R.id.selectMonth || view.getId() == R.id.selectDay)
        {
            final Intent intent = new Intent(getActivity(), MagazineMainActivity.class);
            Bundle bundle = new Bundle();
            ContactFile value = ((MainActivity) getActivity()).getCurrentLocation(false);
            bundle.putString("LocationName", value != null ? value.dbLabel : null);
            value = ((MainActivity) getActivity()).getCurrentLocation(false);
            bundle.putString("LocationCode", value != null ? value.dbName : null);
            int sectionType = 0;

            // selectMonth maps to type 1 and selectDay to type 2. The type chooses the analytics
            // section and is passed as argSectionType.
            switch (view.getId()) {
                case R.id.selectMonth:
                    sectionType = 1;
                    break;
                case R.id.selectDay:
                    sectionType = 2;
                    break;
                case R.id.arrowButton:
                    sectionType = 3;
                    break;
                default:
                    sectionType = 0;
                    break;
            }

            FeatureFlags.sendEvent(getContext(), MagazineSectionSpec.fromType(sectionType), "Opened", null);

            bundle.putInt("argSectionType", sectionType);
            intent.putExtras(bundle);

            startActivity(intent);
            return;
        }

        switch (view.getId()) {

            // Opens the magazine on the notifications section, type 3, after logging the view and
            // sending an "Opened" event.
            case R.id.arrowButton:
            {
                // Before the magazine opens, the view of the notifications section is recorded for
                // the current location.
                SmartListApp.getLifecycleHelper().logEvent(((MainActivity) getActivity()).getCurrentLocation(true),
                        EventTracker.eventName(MagazineSectionSpec.fromType(3), "Notifications"));

                FeatureFlags.sendEvent(getContext(), MagazineSectionSpec.fromType(3), "Opened", null);

                final Intent intent = new Intent(getContext(), MagazineMainActivity.class);
                Bundle bundle = new Bundle();
                ContactFile value = ((MainActivity) getActivity()).getCurrentLocation(false);
                bundle.putString("LocationName", value != null ? value.dbLabel : null);

                value = ((MainActivity) getActivity()).getCurrentLocation(false);
                bundle.putString("LocationCode", value != null ? value.dbName : null);

                // The type is fixed to 3 here, with the same location extras as the branch above.
                bundle.putInt("argSectionType", 3);

                intent.putExtras(bundle);

                startActivity(intent);

            }
                break;

            // Requires a current location, otherwise a toast explains how to download one. When a
            // location exists, it shows list fragment 0.
            case R.id.asleepButton:
            {
                if (((MainActivity) getActivity()).getCurrentLocation(true) == null) {
                    Toast.makeText(getContext(), "You have no locations to search! Go to 'Manage Locations…' in the side menu to download.", Toast.LENGTH_LONG).show();
                    break;
                }

                ((MainActivity) getActivity()).showListFragment(0, -1, false);
                break;

            }

            // Also refuses when the location header marks hours as unavailable. Otherwise it shows
            // list fragment 1.
            case R.id.litterButton:
            {
                if (((MainActivity) getActivity()).getCurrentLocation(true) == null) {
                    Toast.makeText(getContext(), "You have no locations to search! Go to 'Manage Locations…' in the side menu to download.", Toast.LENGTH_LONG).show();
                    break;
                }

                if (((MainActivity) getActivity()).getCurrentLocation(true).dbHeader.hoursUnavailable) {
                    Toast.makeText(getContext(), getString(R.string.hours_not_available), Toast.LENGTH_LONG).show();
                    break;
                }

                ((MainActivity) getActivity()).showListFragment(1, -1, false);
                break;
            }

            // Also refuses when the location header marks the job list as unavailable. Otherwise
            // it shows list fragment 2.
            case R.id.conditionsButton:
            {
                if (((MainActivity) getActivity()).getCurrentLocation(true) == null) {
                    Toast.makeText(getContext(), "You have no locations to search! Go to 'Manage Locations…' in the side menu to download.", Toast.LENGTH_LONG).show();
                    break;
                }

                if (((MainActivity) getActivity()).getCurrentLocation(true).dbHeader.jobListUnavailable) {
                    Toast.makeText(getContext(), getString(R.string.job_list_not_available), Toast.LENGTH_LONG).show();
                    break;
                }

                ((MainActivity) getActivity()).showListFragment(2, -1, false);
                break;
            }

            // Both this button and errorTreatsButton open ListingCorrectionActivity with a null
            // argument.
            case R.id.neededButton:
            {
                ListingCorrectionActivity.launch(getActivity(), null);
            }
            break;
            case R.id.errorTreatsButton: {
                ListingCorrectionActivity.launch(getActivity(), null);

            }
            break;
        }


        }

    public static String getTitle() {
        return title;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Removes whichever watcher the field holds from the activity's search bar and restores
        // the bar's own clear-button touch handling.
        AnimatedView searchField = getActivity().findViewById(R.id.search_bar);
        if (searchField != null) {
            searchField.removeTextChangedListener(searchWatcher);
            searchField.setClearButtonOnTouchListener();
        }

        super.onDetach();
    }

    @Override
    public void onDestroyView() {
            // The search bar belongs to the activity and outlives this view, so the watcher is
            // detached here to stop the bar calling into the fragment.
            AnimatedView searchField = getActivity().findViewById(R.id.search_bar);
        if (searchField != null && searchWatcher != null) {
            searchField.removeTextChangedListener(searchWatcher);

            searchField.setClearButtonOnTouchListener();
        }

        super.onDestroyView();

    }

    /**
     * Creates a watcher bound to this fragment, stores it in searchWatcher and adds it to the
     * activity's search bar. onDestroyView and onDetach remove whichever watcher the field holds
     * at that time.
     */
    private void setupSearchWatcher() {
        AnimatedView searchField = getActivity().findViewById(R.id.search_bar);
        searchWatcher = new SearchTextWatcher2(this);

            searchField.addTextChangedListener(searchWatcher);
    }


}
