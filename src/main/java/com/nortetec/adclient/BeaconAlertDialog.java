package com.nortetec.adclient;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.ActionButton;
import app.core.AlertLinkClickListener;
import app.core.DialogCloseListener;
import app.core.DismissListener2;
import app.core.R;

/**
 * Shows the message of a beacon group (the "Shul Alert") as a dialog. The extras "title",
 * "summary" and "body" hold its texts, "buttons" its ActionButtons and "dismiss" the seconds after
 * which it closes by itself (0: never). A button with the action "custom_sound_off" turns the
 * ringer off (DialogCloseListener), any other opens its link (AlertLinkClickListener); both close
 * the dialog, as does its own dismiss button (DismissListener2).
 */
public class BeaconAlertDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beacon_alert_dialog);
        setFinishOnTouchOutside(false);

        setText(R.id.beacon_alert_title, getIntent().getStringExtra("title"));
        setText(R.id.beacon_alert_summary, getIntent().getStringExtra("summary"));
        setText(R.id.beacon_alert_body, getIntent().getStringExtra("body"));

        LinearLayout buttonBar = findViewById(R.id.beacon_alert_buttons);
        ArrayList<ActionButton> buttons = getIntent().getParcelableArrayListExtra("buttons");
        if (buttons != null) {
            for (ActionButton item : buttons) {
                Button button = new Button(this);
                button.setText(item.text);
                button.setOnClickListener("custom_sound_off".equalsIgnoreCase(item.link)
                        ? new DialogCloseListener(this) : new AlertLinkClickListener(this, item));
                // Added before the dismiss button, which stays last.
                buttonBar.addView(button, buttonBar.getChildCount() - 1,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        findViewById(R.id.beacon_alert_dismiss).setOnClickListener(new DismissListener2(this));

        long dismiss = getIntent().getLongExtra("dismiss", 0);
        if (dismiss > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, dismiss * 1000L);
        }
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
