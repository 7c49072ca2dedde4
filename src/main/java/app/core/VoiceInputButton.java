/*
 * Text field whose clear-button slot can show a microphone icon, and a tap on that icon starts
 * speech recognition. The superclass drives the slot: hideClearButton puts the mic there and sets
 * clearVisible to 2, and while that flag is 2, clearText starts recognition instead of clearing.
 * Recognition only starts once setFragment has been given a ListFragment that is currently added.
 */
package app.core;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;


public class VoiceInputButton extends ClearableEditText implements View.OnTouchListener {

    private Drawable micIcon;
    private int state = 2;
    private Fragment fragment;

    public VoiceInputButton(Context context) {
        super(context);
    }

    public VoiceInputButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceInputButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    final void init() {
        if (micIcon == null) {
            // mutate gives this view its own drawable state, so the setAlpha below does not change
            // other uses of the same resource.
            micIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_material_mic_gray_24dp).mutate();
        }
        micIcon.setBounds(0, 0, micIcon.getIntrinsicWidth(), micIcon.getIntrinsicHeight());
        super.init();
        // The icon is fully opaque when actionVisible is set; otherwise it stays in place but is
        // fully transparent.
        micIcon.setAlpha(actionVisible ? 255 : 0);
        currentIcon = micIcon;
    }

    @Override
    final void hideClearButton() {
        currentIcon = micIcon;
        //Need to reset the bounds.
        micIcon.setBounds(new Rect(0, 0, micIcon.getIntrinsicWidth(), micIcon.getIntrinsicHeight()));
        // Index 2 is the right-side drawable; the other three slots keep their current drawables.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], micIcon, getCompoundDrawables()[3]);
        clearVisible = 2;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    final void clearText() {
        if (clearVisible == 2) {
            if (fragment != null && fragment.isAdded()) {
                // The cast throws ClassCastException if a fragment of another type was set.
                ListFragment cf = (ListFragment) fragment;
                boolean supported = false;
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                cf.getResources();
                i.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now");
                try {
                    // Request code 100 is sent through the activity, so the result comes back to
                    // that activity's onActivityResult.
                    cf.getActivity().startActivityForResult(i, 100);
                    supported = true;
                } catch (ActivityNotFoundException a) {
                    Toast t = Toast.makeText(cf.getActivity(),
                            "Speech not supported.",
                            Toast.LENGTH_SHORT);
                    t.show();
                }
                // The analytics event is sent whether or not recognition started.
                FeatureFlags.sendEvent(cf.getActivity(), "Voice Command", "Selected", supported ? "Supported" : "Not supported");
            }
        } else {
            // When the mic is not showing, a tap clears the text as usual.
            super.clearText();
        }
    }

}
