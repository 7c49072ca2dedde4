package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.tools.LocationBuilder;

/**
 * Starts the app as a phone would and shows its first screen (the README's start command; the name
 * does not end in Test, so the suite leaves it out):
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.…]}.
 * The Application comes from the manifest (with the harness: WorkManager, stub server); then the
 * launcher activity is launched, the main looper idled, and what the screen shows is printed and
 * drawn to target/screen.png. Options (system properties):
 * start.listings=FILE[,FILE] (listings text files, see stubs.tools.LocationBuilder; each location is
 * built and installed through the app's own install path as L0000001, L0000002, …),
 * start.label=LABEL[,LABEL] (their labels, default "Sample Town"), start.agreed=true (disclosure
 * agreed), start.granted=true (permissions granted), start.qualifiers=Q (the device, e.g. +sw600dp
 * for a tablet), start.steps=STEP;STEP… (what the user then
 * does, in order, on the open popup, dialog or screen: tap:NAME taps the view with that id name
 * (#N: numeric id N), a popup menu's item or the first shown text containing NAME, type:ID=TEXT
 * types into a field, key:NAME presses a key such as MENU (the drawer) or BACK, menu:TITLE picks a
 * drawer or options menu item, search:TEXT submits the action bar's search).
 * An activity of the app that a step starts is opened; any other intent is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The manifest's Application as the harness makes it; the agreement and the permissions are
     * stored before its onCreate, as on a phone where they were given in an earlier run (which
     * also moved the old preferences: CopiedOldPrefs).
     */
    public static class App extends TestSmartListApp {
        @Override
        public void onCreate() {
            if (Boolean.getBoolean("start.agreed")) {
                getSharedPreferences("smartlist", 0).edit().putBoolean("CopiedOldPrefs", true).commit();
                getSharedPreferences("smartlist_no_backup", 0).edit().putInt("DisclosureAgreed", 1).commit();
            }
            if (Boolean.getBoolean("start.granted")) {
                try {
                    shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            super.onCreate();
        }
    }

    @Test
    @Config(application = App.class)
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String listings = System.getProperty("start.listings");
        String[] files = listings == null || listings.isEmpty() ? new String[0] : listings.split(",");
        String[] labels = System.getProperty("start.label", "Sample Town").split(",");
        File work = new File(app.getCacheDir(), "start");
        for (int i = 0; i < files.length; i++) {
            String name = String.format("L%07d", i + 1);
            File dir = LocationBuilder.build(new File(files[i]), work, name, labels[Math.min(i, labels.length - 1)]);
            File list = LocationBuilder.pack(dir, new File(work, name + ".list"));
            DatabaseInstaller.FileDeleter.install(app, Uri.fromFile(list), app.getFilesDir().getAbsolutePath() + "/data", null);
        }

        // The phone has a dialer.
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.Dial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5555555555")), dialer);
        // Frames come as the clock moves, as on a screen (a tablet's tip bounces until dismissed).
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        if (System.getProperty("start.qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (step.contains(":")) {
                activity = step(activity, step);
            }
        }
        Class<? extends Activity> launcher = activity.getClass();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder out = new StringBuilder("\n=== " + launcher.getSimpleName() + (activity.isFinishing() ? " (finishing)" : "") + " ===\n");
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        out.append("title: ").append(title).append('\n');
        View decor = activity.getWindow().getDecorView();
        texts(decor, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("--- dialog ---\n");
            View dialogDecor = dialog.getWindow().getDecorView();
            text("title", dialogDecor.findViewById(androidx.appcompat.R.id.alertTitle), out);
            text("message", dialogDecor.findViewById(android.R.id.message), out);
            for (int id : new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
                text("button", dialogDecor.findViewById(id), out);
            }
            for (WebView web : webViews(dialogDecor, new java.util.ArrayList<>())) {
                String html = shadowOf(web).getLastLoadData() == null ? "" : shadowOf(web).getLastLoadData().data;
                out.append("web: ").append(html.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
            }
        } else {
            dialog = null;
        }
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            out.append("--- popup ---\n");
            texts(popup.getContentView(), out);
        }
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            out.append("permissions asked (system dialog): ")
                    .append(String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions)).append('\n');
        }
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("toast: ").append(toast).append('\n');
        }
        System.out.println(out);

        File png = new File("target/screen.png");
        png.getParentFile().mkdirs();
        try (OutputStream file = new FileOutputStream(png)) {
            draw(decor, dialog == null ? null : dialog.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /** The app's activities the runner has opened, the shown one last. */
    private static final java.util.Deque<org.robolectric.android.controller.ActivityController<? extends Activity>> shown = new java.util.ArrayDeque<>();

    /** Launches one of the app's activities and waits until it shows something. */
    private static Activity open(Intent intent) throws Exception {
        if (!shown.isEmpty()) {
            shown.peekLast().pause().stop();
        }
        shown.addLast(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        Activity activity = shown.peekLast().get();
        // The main layout is inflated on AsyncLayoutInflater's thread and handed back through the
        // main looper: idle it until the screen has content, a dialog or the activity finishes.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int waited = 0; waited < 10000; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog open = ShadowDialog.getLatestDialog();
            if (content.getChildCount() > 0 || (open != null && open.isShowing()) || activity.isFinishing()) {
                break;
            }
            Thread.sleep(50);
        }
        settle();
        focus(activity);
        return activity;
    }

    /** Gives the shown screen's window the focus, as a phone does once it is drawn. */
    private static void focus(Activity activity) {
        if (activity.getWindow().getDecorView().isAttachedToWindow()) {
            shown.peekLast().windowFocusChanged(true);
        }
    }

    /** Lets the app's threads, the main looper and the screen's frames finish what a step started. */
    private static void settle() throws InterruptedException {
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            } catch (NullPointerException e) {
                // A screen recreated (a theme switch) is given the focus before its first frame: it has no window yet.
                if (!e.getStackTrace()[1].getMethodName().equals("windowFocusChanged")) {
                    throw e;
                }
            }
            shown.peekLast().get().getWindow().getDecorView().draw(screen);
            Thread.sleep(50);
        }
    }

    /** Does one user step on the shown dialog or screen; returns the activity shown after it. */
    private static Activity step(Activity activity, String step) throws Exception {
        String kind = step.substring(0, step.indexOf(':')), arg = step.substring(step.indexOf(':') + 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        View root = popup != null && popup.isShowing() ? popup.getContentView()
                : (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        System.out.println("> " + step);
        int item = -1;
        for (int i = 0; kind.equals("tap") && root instanceof android.widget.AdapterView && i < ((android.widget.AdapterView<?>) root).getCount(); i++) {
            item = arg.equals(String.valueOf(((android.widget.AdapterView<?>) root).getItemAtPosition(i))) ? i : item;
        }
        if (item >= 0) {
            // A popup's list (a popup menu) that is not laid out: its item is tapped by position.
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) root;
            list.performItemClick(list.getAdapter().getView(item, null, list), item, list.getItemIdAtPosition(item));
        } else if (kind.equals("tap")) {
            View view = find(activity, root, arg);
            View row = view;
            while (row != null && !(row.getParent() instanceof android.widget.AdapterView) && row.getParent() instanceof View) {
                row = (View) row.getParent();
            }
            if (row != null && row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
            }
        } else if (kind.equals("type")) {
            ((TextView) find(activity, root, arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (kind.equals("menu")) {
            View nav = activity.findViewById(com.nortetec.elist.R.id.nav_view);
            android.view.Menu menu = nav instanceof com.google.android.material.navigation.NavigationView
                    ? ((com.google.android.material.navigation.NavigationView) nav).getMenu() : null;
            android.view.MenuItem entry = menu == null ? null : titled(menu, arg);
            if (entry != null) {
                ((androidx.appcompat.view.menu.MenuBuilder) menu).performItemAction(entry, 0);
            } else if ((entry = titled(shadowOf(activity).getOptionsMenu(), arg)) != null) {
                activity.onOptionsItemSelected(entry);
            } else {
                throw new IllegalArgumentException("no menu item titled: " + arg + " (drawer: " + titles(menu, new StringBuilder()) + ")");
            }
        } else if (kind.equals("search")) {
            android.view.Menu options = shadowOf(activity).getOptionsMenu();
            for (int i = 0; i < options.size(); i++) {
                if (options.getItem(i).getActionView() instanceof androidx.appcompat.widget.SearchView) {
                    options.getItem(i).expandActionView();
                    ((androidx.appcompat.widget.SearchView) options.getItem(i).getActionView()).setQuery(arg, true);
                    break;
                }
            }
        } else if (kind.equals("key")) {
            int code = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + arg);
            activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        }
        settle();
        activity = shown.peekLast().get();
        Intent own = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                own = next;
            } else {
                System.out.println("opens: " + next.getAction() + " " + (next.getDataString() != null ? next.getDataString() : next.getExtras()));
            }
        }
        if (own != null) {
            System.out.println("shows: " + own.getComponent().getShortClassName());
            return open(own);
        }
        if (activity.isFinishing() && shown.size() > 1) {
            // Back to the screen under it; when that one has finished, to the one that leaving started.
            shown.removeLast().pause().stop().destroy();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && shown.peekLast().get().isFinishing()) {
                shown.removeLast().destroy();
                System.out.println("shows: " + next.getComponent().getShortClassName());
                return open(next);
            }
            activity = shown.peekLast().restart().start().resume().get();
            focus(activity);
            System.out.println("shows: " + activity.getComponentName().getShortClassName());
            settle();
        }
        return activity;
    }

    private static View find(Activity activity, View root, String name) {
        int id = name.matches("#\\d+") ? Integer.parseInt(name.substring(1))
                : activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            found.removeIf(v -> !v.isShown());
            found.sort(java.util.Comparator.comparing(v -> !(v instanceof TextView && name.contentEquals(((TextView) v).getText()))));
            view = found.isEmpty() ? null : found.get(0);
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing shown is called or says: " + name);
        }
        return view;
    }

    private static StringBuilder titles(android.view.Menu menu, StringBuilder out) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            out.append(menu.getItem(i).getTitle()).append(", ");
            if (menu.getItem(i).hasSubMenu()) {
                titles(menu.getItem(i).getSubMenu(), out);
            }
        }
        return out;
    }

    private static android.view.MenuItem titled(android.view.Menu menu, String title) {
        for (int i = 0; menu != null && i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            if (item.getTitle() != null && item.getTitle().toString().equals(title)) {
                return item;
            }
            android.view.MenuItem inner = item.hasSubMenu() ? titled(item.getSubMenu(), title) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The window, and over it (dimmed behind, centred) the dialog's window. */
    private static Bitmap draw(View window, View dialog) {
        int width = Math.max(1, window.getWidth()), height = Math.max(1, window.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        window.draw(canvas);
        if (dialog != null && dialog.getWidth() > 0) {
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - dialog.getWidth()) / 2f, (height - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text(view instanceof Button ? "button" : "text", view, out);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void text(String kind, View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(kind).append(": ").append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append(kind).append(" (hint): ").append(hint).append('\n');
            }
        }
    }

    private static java.util.List<WebView> webViews(View view, java.util.List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
