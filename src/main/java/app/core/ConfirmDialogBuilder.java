package app.core;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The release notes ("What's new") of res/xml/changelog.xml. nextTip is the version code whose
 * notes were last confirmed (-1 on a fresh install) and tipCount the running version code, so the
 * notes of the releases in between are new. As a plain builder it holds every release's notes.
 */
public final class ConfirmDialogBuilder extends MaterialAlertDialogBuilder {
    private static final String PREF_LAST_VERSION = "ChangeLogLastVersionCode";

    /** One release: its version code (priority), name and changes. */
    static final class Option {
        int priority;
        String name;
        final ArrayList<String> changes = new ArrayList<>();
    }

    private final Context context;
    final int nextTip;
    final int tipCount;

    public ConfirmDialogBuilder(Context context) {
        super(context);
        this.context = context;
        nextTip = context.getSharedPreferences("tip_prefs", 0).getInt(PREF_LAST_VERSION, -1);
        tipCount = FeatureFlags.getAppVersionCode();
        setTitle(R.string.whats_new);
        setPositiveButton(R.string.ok, null);
    }

    /** Shown as a plain builder: every release's notes, read only now (the tip path uses build). */
    @Override
    public AlertDialog create() {
        setMessage(notes(true));
        return super.create();
    }

    /**
     * Marks the running version's notes as seen without showing them (a fresh install).
     */
    final void skip() {
        confirm();
    }

    final void confirm() {
        context.getSharedPreferences("tip_prefs", 0).edit().putInt(PREF_LAST_VERSION, tipCount).apply();
    }

    /**
     * The notes of the releases newer than nextTip, or of all releases with full. OK confirms
     * them; "More" shows all of them.
     */
    final AlertDialog build(boolean full) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.whats_new)
                .setMessage(notes(full))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new ConfirmClickListener(this));
        if (!full) {
            builder.setNeutralButton(R.string.more, new RetryDialogClickListener(this));
        }
        return builder.create();
    }

    private String notes(boolean full) {
        StringBuilder text = new StringBuilder();
        for (Option option : readReleases()) {
            if (!full && option.priority <= nextTip) {
                continue;
            }
            text.append(option.name).append('\n');
            for (String change : option.changes) {
                text.append("\u2022 ").append(change).append('\n');
            }
            text.append('\n');
        }
        return text.toString().trim();
    }

    private ArrayList<Option> readReleases() {
        ArrayList<Option> options = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(R.xml.changelog);
        try {
            Option current = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "release".equals(parser.getName())) {
                    current = new Option();
                    current.name = parser.getAttributeValue(null, "version");
                    current.priority = parser.getAttributeIntValue(null, "versioncode", 0);
                    options.add(current);
                } else if (event == XmlPullParser.START_TAG && "change".equals(parser.getName()) && current != null) {
                    current.changes.add(parser.nextText());
                }
            }
        } catch (Exception e) {
            Logger2.error("ConfirmDialogBuilder", "Cannot read the release notes", e);
        } finally {
            parser.close();
        }
        Collections.sort(options, new DescendingComparator(this));
        return options;
    }
}
