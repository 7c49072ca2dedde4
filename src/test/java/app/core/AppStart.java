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
 * start.listings=FILE (a listings text file, see stubs.tools.LocationBuilder; the location is built
 * and installed through the app's own install path), start.label=LABEL (its label, default "Sample
 * Town"), start.agreed=true (disclosure agreed), start.granted=true (permissions granted).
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
        if (listings != null && !listings.isEmpty()) {
            File work = new File(app.getCacheDir(), "start");
            File dir = LocationBuilder.build(new File(listings), work, "L0000001", System.getProperty("start.label", "Sample Town"));
            File list = LocationBuilder.pack(dir, new File(work, "L0000001.list"));
            DatabaseInstaller.FileDeleter.install(app, Uri.fromFile(list), app.getFilesDir().getAbsolutePath() + "/data", null);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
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
