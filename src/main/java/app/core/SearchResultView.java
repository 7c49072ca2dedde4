/*
 * Custom TextView row for search results that paints two strings itself on one baseline: a
 * left-hand display text and a text starting at a reserved column, usually a phone number.
 * setValues fills both strings from a ContactHolder according to the list mode and the stored
 * search method, and it records a bold range. onDraw then measures, cuts and paints them, adding
 * bold segments in search mode 1. setValues must run before the first draw, because both strings
 * start null and onDraw measures them directly.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

final class SearchResultView extends TextView {
    /**
     * Text drawn at the reserved column: the combined name in modes 2 and 3, and otherwise a
     * formatted phone number, a login prompt or an empty string.
     */
    private String ownText;
    /**
     * Left-hand text, cut in onDraw so that it ends before the reserved column.
     */
    private String displayText;
    /**
     * Reused across onDraw calls rather than allocated on each draw.
     */
    private Rect textBounds;
    private TextPaint paint;
    /**
     * 1 or 2 from the SearchMethod preference: 1 turns on prefix bolding, and 2 joins extra fields
     * into the compared text. Any other stored value leaves it 0, which skips both branches and
     * draws plain text.
     */
    private int searchMode;

    private int colorMode;
    /**
     * List mode from setValues; it picks the text sources there and the column position in onDraw.
     */
    private int mode;
    /**
     * boldStart is the length of the bold prefix and boldEnd the index of one more bold character;
     * the defaults 0 and 999 leave every line shorter than 999 characters fully regular.
     */
    private int boldStart;
    private int boldEnd;

    public SearchResultView(Context context, int colorMode) {
        super(context);
        textBounds = new Rect();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, ListConfig.getFontSize());
        setWidth(-1);
        paint = new TextPaint();
        this.colorMode = colorMode;

        // A stored 0 maps to searchMode 1, while a stored 1 or a missing key maps to searchMode 2.
        SharedPreferences prefs = getContext().getSharedPreferences("smartlistOptions", 0);
        int defSearch = prefs.getInt("SearchMethod", 1);
        switch (defSearch) {
            case 0:
                searchMode = 1;
                break;
            case 1:
                searchMode = 2;
                break;
        }
        prefs.getInt("SearchAddressMethod", 1);
    }

    /**
     * A null contact blanks both strings. Otherwise the typeface follows the contact's version
     * bits (1 for bold, 2 for italic), and the strings follow the mode.
     */
    public final void setValues(ContactHolder contact, int mode, String searchString, boolean searchAltNames) {
        this.mode = mode;
        if (contact == null) {
            displayText = "";
            ownText = "";
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, ListConfig.getFontSize());
            Typeface font;
            if ((contact.version & 1) == 1) {
                if ((contact.version & 2) == 2) {
                    font = FontHolder.boldItalic;
                    setTypeface(font);
                } else {
                    font = FontHolder.bold;
                    setTypeface(font);
                }

            } else if ((contact.version & 2) == 2) {
                font = FontHolder.italic;
                setTypeface(font);
            } else {
                font = FontHolder.regular;
                setTypeface(font);
            }

            // Combined name: the title, then, when searchAltNames is set, each non-empty last
            // name, middle name and details. Details are left out in mode 4, which shows them on
            // the left anyway. For example, title Lee, last name Ann and details 12 Elm give "Lee,
            // Ann: 12 Elm".
            String selectedLowerCase = contact.title.toString();
            if (searchAltNames) {
                if (contact.lastName.length() > 0) {
                    selectedLowerCase += ", " + contact.lastName;
                }
                if (contact.middleName != null && contact.middleName.length() > 0) {
                    selectedLowerCase += ", " + contact.middleName;
                }
                if (contact.details.length() > 0 && mode != 4) {
                    if (contact.title.length() > 0) {
                        selectedLowerCase += ": ";
                    }
                    selectedLowerCase += contact.details;
                }
            }

            // Resetting on every call keeps a reused view from carrying an earlier row's bold
            // range.
            boldStart = 0;
            boldEnd = 999;
            // Mode 3 shows the style-formatted number on one line, with newlines turned into
            // spaces, and puts the name in the column.
            if (mode == 3) {
                displayText = contact.formatNumberByStyle(false, false).replace('\n', ' ');
                ownText = selectedLowerCase;
            } else if (mode == 2) {
                displayText = contact.formatPhoneNumber(0, false);
                ownText = selectedLowerCase;
            } else if (mode == 4) {
                // Details come first with the name after ": "; when details are empty the name
                // alone is shown.
                displayText = contact.details.toString();
                if (displayText.length() <= 0) {
                    displayText = selectedLowerCase;
                } else if (selectedLowerCase.length() > 0) {
                    displayText += ": " + selectedLowerCase;
                }
                ownText = contact.formatPhoneNumber(0, false);
            } else {
                String compareValue = "";
                // Prefix bolding. If the lower-cased title starts with the search string, that
                // many characters are bold. Otherwise, if the title starts with the search string
                // minus its first character and compareValue begins with that character, one
                // character fewer is bold and boldEnd points past the title and ", ". For example,
                // search "slee", title Lee and compareValue Sam give boldStart 3 and boldEnd 5,
                // bolding "Lee" and the S in "Lee, Sam". searchString itself is not lower-cased
                // here.
                if (searchMode == 1) {
                    if (mode == 1 && contact.phoneNumber.length() > 0) {
                        compareValue = contact.phoneNumber.toString();
                    } else {
                        compareValue = contact.lastName.toString();
                    }

                    displayText = "";
                    boldStart = 0;
                    boldEnd = 999;
                    if (searchString != null && searchString.length() > 0) {
                        String searchLower = searchString;
                        String titleLower = contact.title.toString().toLowerCase();
                        if (titleLower.startsWith(searchLower)) {
                            boldStart = searchLower.length();
                        } else if (compareValue != null && compareValue.length() > 0 && titleLower.startsWith(searchLower.substring(1)) && Character.toLowerCase(compareValue.charAt(0)) == searchLower.charAt(0)) {
                            boldStart = searchLower.length() - 1;
                            boldEnd = titleLower.length() + 2;
                        }
                    }
                }

                // Joins phoneNumber and lastName with " & ": phoneNumber comes first in mode 1
                // when it is present, lastName first otherwise, and the join happens only when
                // both are non-empty.
                if (searchMode == 2) {
                    if (mode == 1 && contact.phoneNumber.length() > 0) {
                        compareValue = contact.phoneNumber.toString();
                        if (contact.lastName.length() > 0) {
                            compareValue += " & " + contact.lastName;
                        }
                    } else {
                        compareValue = contact.lastName.toString();
                        if (contact.phoneNumber.length() > 0 && compareValue.length() > 0 && contact.phoneNumber.length() > 0) {
                            compareValue += " & " + contact.phoneNumber;
                        }
                    }
                }

                // With no compared value, or with alternate names off, only the title remains.
                if (searchAltNames && compareValue.length() > 0) {
                    compareValue = contact.title.toString() + ", " + compareValue;
                } else {
                    compareValue = contact.title.toString();
                }

                if (searchAltNames && contact.middleName != null && contact.middleName.length() > 0) {
                    compareValue += ", " + contact.middleName.toString();
                }

                if (searchAltNames && contact.details.length() > 0) {
                    if (contact.title.length() > 0) {
                        compareValue += ": ";
                    }

                    compareValue += contact.details;
                }

                displayText = compareValue;
                // For flags 14, visibility depends on the current database's access flags: mask 8
                // is checked for logged-in users and mask 4 for everyone else. A user counts as
                // logged in when getLoginConfirmed() is non-empty. A hidden listing keeps its name
                // on the left, but the column shows a login prompt when mask 8 is set and nothing
                // otherwise.
                if (contact.flags == 14) {
                    ContactFile contactFile = null;
                    contactFile = DatabaseCache.getInstance2(getContext()).getCurrentDb();
                    boolean authed = !"".equals(FeatureFlags.getLoginConfirmed());
                    boolean visible = (contactFile.dbHeader.accessFlags & ((authed ? 8 : 4))) != 0;
                    if (!visible) {
                        if ((DatabaseCache.getInstance2(getContext()).getCurrentDb().dbHeader.accessFlags & 8) != 0) {
                            getResources();
                            ownText = "Log in to view";
                        } else {
                            // in this case, the listing is not visible even to logged-in users.
                            ownText = "";
                        }
                        // Returning here keeps the prompt or blank in place of the phone number
                        // set below.
                        return;
                    }

                }

                ownText = contact.formatPhoneNumber(0, false);
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int left = 1;
        int width = getWidth();
        int height = getHeight();
        int padding = 10;
        // The height shrinks by 2, and textY centres the display text's bounds in it. For example,
        // height 50 becomes 48, and 20-pixel-tall text gives textY = 48 - (48 - 20) / 2 = 34.
        height -= 2;
        paint.set(getPaint());
        // Colour mode 1 takes a resource colour and mode 2 a fixed value; any other mode keeps the
        // TextView's paint colour.
        if (colorMode == 1) {
            paint.setColor(getResources().getColor(R.color.search_phone_text));
        } else if (colorMode == 2) {
            getResources();
            paint.setColor(0xFF90BDD3);
        }

        paint.getTextBounds(displayText, 0, displayText.length(), textBounds);
        int textHeight = textBounds.bottom - textBounds.top;
        int textY = height - ((height - textHeight) / 2);
        paint.getTextBounds(ownText, 0, ownText.length(), textBounds);
        // Mode 3 puts the column at 45% of the width (600 px gives 270). Mode 2 puts it at the
        // width of a sample number plus spaces, measured from the left. Other modes put it at the
        // right edge minus a sample number's width.
        int reservedTextX = 0;
        if (mode == 3) {
            reservedTextX = (width * 45) / 100;
        } else if (mode == 2) {
            reservedTextX = (int) paint.measureText("+00 (000) 000-0000    ");
        } else {
            reservedTextX = width - (int) paint.measureText("+0 (000) 000-0000 ");
        }

        if (searchMode == 1) {
            // breakText counts how many leading characters fit between left and the column minus
            // 10 px padding, and each segment below is clipped to that count.
            int firstBreak = paint.breakText(displayText, true, (reservedTextX - left) - padding, null);
            String leadingBoldPart = displayText.substring(0, Math.min(firstBreak, boldStart));
            if (leadingBoldPart.length() > 0) {
                paint.setFakeBoldText(true);
                canvas.drawText(leadingBoldPart, 1, textY, paint);
                // left moves past each drawn segment so the next segment continues on the same
                // baseline.
                left = (int) paint.measureText(leadingBoldPart) +  1;
            }

            String normalPart;
            if (firstBreak > boldStart) {
                normalPart = displayText.substring(boldStart, Math.min(firstBreak, boldEnd));
                if (normalPart.length() > 0) {
                    paint.setFakeBoldText(false);
                    canvas.drawText(normalPart, left, textY, paint);
                    left += (int) paint.measureText(normalPart);
                }
            }

            // Exactly one character at boldEnd is drawn bold, and the rest up to the break is
            // drawn regular.
            if (firstBreak > boldEnd) {
                normalPart = displayText.substring(boldEnd, Math.min(firstBreak, boldEnd + 1));
                if (normalPart.length() > 0) {
                    paint.setFakeBoldText(true);
                    canvas.drawText(normalPart, left, textY, paint);
                    left += (int) paint.measureText(normalPart);
                }
            }

            if (firstBreak > boldEnd + 1) {
                normalPart = displayText.substring(boldEnd + 1, firstBreak);
                if (normalPart.length() > 0) {
                    paint.setFakeBoldText(false);
                    canvas.drawText(normalPart, left, textY, paint);
                    left += paint.measureText(normalPart);
                }
            }
        } else {
            // Modes without highlighting draw the first breakAt characters in one weight.
            int breakAt = paint.breakText(displayText, true, (reservedTextX - left) - padding, null);
            canvas.drawText(displayText, 0, breakAt, 1, textY, paint);
        }

        // The column text is not clipped, so it may run past the view's right edge.
        canvas.drawText(ownText, reservedTextX, textY, paint);
    }
}
