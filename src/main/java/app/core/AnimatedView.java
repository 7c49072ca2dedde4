package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.Locale;

import io.michaelrocks.libphonenumber.android.AsYouTypeFormatter;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

public class AnimatedView extends VoiceInputButton {

    private int searchMode;
    private ListConfig listView;
    private AsYouTypeFormatter predictor;
    private int mode=0;
    String typed="";
    private String lastQuery="";

    public AnimatedView(Context context) {
        super(context);
        this.loadOptions(context);
    }

    public AnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadOptions(context);
    }

    public AnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.loadOptions(context);
    }

    private void loadOptions(Context context) {
        SharedPreferences savedOption = context.getSharedPreferences("smartlistOptions", 0);
        //search option
        if (savedOption.getBoolean("SmartSearchOn", true)){
            this.searchMode = 3;
        }
        else{
            int searchOption = savedOption.getInt("SearchMethod", 1);
            boolean matchKeypad = searchOption == 0;
            this.searchMode = 1;
            if (matchKeypad){
                this.searchMode =0;
            }
        }
    }

    final void bindList(ListConfig listView, int theme) {
        this.listView = listView;
        mode=theme;
        if (mode == 2) {
            PhoneNumberUtil phoneNumberParser = SmartListApp.getAppSettings();
            if (phoneNumberParser != null) {
              DatabaseCache cache = DatabaseCache.getInstance2(this.getContext());
              if (cache.currentDb == null) {
                  cache.ensureCurrentDb();
              }
              String regionCode = cache.currentDb.dbHeader.title.toUpperCase();
              this.predictor = phoneNumberParser.getAsYouTypeFormatter(regionCode);
            }
        }

        this.onTextChanged(this.getText(), 0, 0, 0);
    }

    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (this.listView != null) {

            if (this.typed == null && text.length() > 1 || start != 0) {
                this.typed = text.toString() == null ? "" : text.toString();
            } else if (start == 0 && lengthAfter > lengthBefore) {
                String appended = text.toString().substring(text.length() + start - (lengthAfter - lengthBefore));
                this.typed = this.typed + appended;
            } else if (lengthBefore > lengthAfter) {
                this.typed = this.typed + "<BS>";
            }

            char currentChar = '\u0000';
            int length = text.length();
            String newNumber;
            if (this.mode == 2) {
                AsYouTypeFormatter formatter = this.predictor;
                newNumber = null;
                formatter.clear();

                for (int index = 0; index < length; ++index) {

                    currentChar = text.charAt(index);

                    //only handles numeric input
                    if (currentChar < '0' || currentChar > '9') {
                        continue;
                    }
                    newNumber = formatter.inputDigit(currentChar);
                }
                //no digit was entered, nothing to format
                if(newNumber==null){
                    return;
                }
                int newLength = newNumber.length();

                if (newLength != length) {
                    this.setTextKeepState(newNumber);
                    this.setSelection(newLength);
                    return;
                }
            }

            Context context = this.getContext();
            String text1 = this.getText().toString().substring(0, Math.min(this.getText().length(), 18)).trim().toLowerCase(Locale.US);
            if (!this.lastQuery.equals(text1)) {
                this.lastQuery = text1;
                ((SearchAdapter)this.listView.getExpandableListAdapter()).search(context, text1);
            }

        }
    }

    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

}
