package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.Locale;

public class AnimatedView extends VoiceInputButton {

    private int searchMode;
    private ListConfig listView;
    private PhoneNumberFormatter predictor;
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
            PhoneNumberParser phoneNumberParser = AppDataNotifier.getAppSettings();
            if (phoneNumberParser != null) {
              DatabaseCache cache = DatabaseCache.getInstance2(this.getContext());
              if (cache.config == null) {
                  cache.loadConfig();
              }
              String regionCode = cache.config.region.code;
              this.predictor = new PhoneNumberFormatter(phoneNumberParser, regionCode);
            }
        }

        this.onTextChanged(this.getText(), 0, 0, 0);
    }

    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        new StringBuilder("text=").append(text).append(", start=").append(start).append(", before=").append(lengthBefore).append(", count=").append(lengthAfter);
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
                PhoneNumberFormatter state = this.predictor;
                newNumber = null;
                state.formattedNumber = "";
                state.fallbackOutput.setLength(0);
                state.fullInput.setLength(0);
                state.formattedOutput.setLength(0);
                state.lastMatchPosition = 0;
                state.previousFormatPattern = "";
                state.prefixBuffer.setLength(0);
                state.nationalPrefixText = "";
                state.nationalNumber.setLength(0);
                state.ableToFormat = true;
                state.hasCountryCode = false;
                state.inputLength = 0;
                state.savedPosition = 0;
                state.isCountryCodeExtracted = false;
                state.isCompleteMatch = false;
                state.possibleFormats.clear();
                state.isSpaceRequired = false;

                if (!state.currentMetadata.equals(state.initialMetadata)) {
                    state.currentMetadata = state.getMetadataForRegion(state.defaultRegion);
                }

                for (int index = 0; index < length; ++index) {

                    currentChar = text.charAt(index);

                    PhoneNumberFormatter target = this.predictor;
                    char digit;
                    //only handles numeric input
                    if (currentChar < '0' || currentChar > '9') {
                        continue;
                    }
                    else {
                        digit = currentChar;
                    }

                    PhoneNumberFormatter formatter = target;
                    char nextDigit = digit;
                    target.fallbackOutput.append(digit);

                    boolean isInputValid = false;
                    if (Character.isDigit(nextDigit)
                            || formatter.fallbackOutput.length() == 1 && PhoneNumberParser.pattern.matcher(Character.toString(nextDigit)).matches()) {
                        isInputValid = true;
                    }

                    if (!isInputValid) {
                        // Cannot be formatted. Leave it as it is.
                        formatter.ableToFormat = false;
                        formatter.hasCountryCode = true;
                    }
                    else {
                        if (nextDigit == '+') {
                            formatter.fullInput.append(nextDigit);
                        } else {
                            digit = Character.forDigit(Character.digit(digit, 10), 10);
                            formatter.fullInput.append(digit);
                            formatter.nationalNumber.append(digit);
                        }
                    }

                    if (!formatter.ableToFormat) {
                        if (formatter.hasCountryCode) {
                            newNumber = formatter.fallbackOutput.toString();
                        } else {
                            if (formatter.extractInternationalPrefix()) {
                                if (formatter.extractCountryCode()) {
                                    newNumber = formatter.resetFormatter();
                                } else {
                                    newNumber = formatter.fallbackOutput.toString();
                                }
                            } else {
                                if (formatter.nationalPrefixText.length() > 0) {
                                    formatter.nationalNumber.insert(0, formatter.nationalPrefixText);
                                    int lastIndex = formatter.prefixBuffer.lastIndexOf(formatter.nationalPrefixText);
                                    formatter.prefixBuffer.setLength(lastIndex);
                                }

                                boolean prefixChanged = !formatter.nationalPrefixText.equals(formatter.extractNationalPrefix());
                                if (prefixChanged) {
                                    formatter.prefixBuffer.append(' ');
                                    newNumber = formatter.resetFormatter();
                                } else {
                                    newNumber = formatter.fallbackOutput.toString();
                                }
                            }
                        }
                    }else {
                        switch(formatter.fullInput.length()) {
                            case 0:
                            case 1:
                            case 2: {
                                newNumber = formatter.fallbackOutput.toString();

                                break;
                            }
                            case 3: {
                                if (formatter.extractInternationalPrefix()) {
                                    // falls through to the default handling
                                    formatter.isCompleteMatch = true;
                                } else {
                                    formatter.nationalPrefixText = formatter.extractNationalPrefix();
                                    newNumber = formatter.formatInput();
                                    break;
                                }
                            }
                            default: {
                                if (formatter.isCompleteMatch) {
                                    if(formatter.extractCountryCode())
                                    {
                                        formatter.isCompleteMatch=false;
                                    }
                                    StringBuilder builder = new StringBuilder();
                                    builder.append(formatter.prefixBuffer).append(formatter.nationalNumber.toString());
                                    newNumber = builder.toString();
                                } else if (formatter.possibleFormats.size() > 0) {
                                    String candidate = formatter.collectPossibleFormats(digit);
                                    newNumber  = formatter.matchFormattedCandidate();
                                    if (newNumber.length() > 0) {

                                    } else {
                                        formatter.filterByLeadingDigits(formatter.nationalNumber.toString());
                                        if (formatter.attemptNextFormat()) {
                                            newNumber  = formatter.getFallbackOutput();
                                        } else if (formatter.ableToFormat) {
                                            newNumber  = formatter.prependPrefix(candidate);
                                        } else {
                                            newNumber = formatter.fallbackOutput.toString();
                                        }
                                    }
                                } else {
                                    newNumber = formatter.formatInput();
                                }
                            }
                        }
                    }

                    target.formattedNumber = newNumber;
                    newNumber = this.predictor.formattedNumber;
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
