/*
 * Holds the views of one search-result row and fills them from a ContactHolder. The constructor
 * adds the supplied name view to the row layout and reads the line-count preference into a static
 * flag shared by every holder. bind then picks either a single name line or a four-line layout
 * whose text order depends on the result type, and sizes the name view to match. bind uses
 * contentArea and the four TextViews, so whoever creates the holder must assign them first.
 */
package app.core;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ListRowHolder {
    /**
     * This field is static, so the most recently constructed holder sets the mode for every row;
     * it is true when ListNumLines is 2, which is also the default when the key is unset.
     */
    private static boolean twoLineMode;

    protected LinearLayout rowLayout;
    protected SearchResultView nameEditor;
    protected ViewGroup contentArea;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView detailView;
    protected TextView footerView;

    public ListRowHolder(Context context, View rowView, SearchResultView contactItemNameEditView) {
        this.rowLayout = (LinearLayout) rowView.findViewById(R.id.rowLayout);
        contactItemNameEditView.setId(R.id.edtContactNameView);
        contactItemNameEditView.setFocusable(true);
        contactItemNameEditView.setFocusableInTouchMode(true);
        this.rowLayout.addView(contactItemNameEditView);
        // The view is looked up by the id just assigned, which finds the view added on the line
        // before.
        this.nameEditor = (SearchResultView) this.rowLayout.findViewById(R.id.edtContactNameView);
        ViewCompat.setTransitionName(this.nameEditor, "tempName");
        this.nameEditor.setVisibility(View.VISIBLE);
        twoLineMode = context.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE).getInt("ListNumLines", 2) == 2;
    }

    public final void bind(Context context, ContactHolder contact, int resultType, String query, boolean isLast) {
        // A null contact leaves the row showing whatever it was last bound to.
        if(contact == null) return;
        // The transition name is unique per contact region; for example, regionId 7 gives
        // "content_area_7".
        ViewCompat.setTransitionName(this.contentArea, "content_area_" + contact.regionId);
        // In single-line mode the name view carries all the text, so it is shown and filled here;
        // its last argument is always true in this branch.
        if(!twoLineMode) {
            this.nameEditor.setVisibility(View.VISIBLE);
            this.nameEditor.setValues(contact, resultType, query, !twoLineMode);
        } else
            this.nameEditor.setVisibility(View.GONE);
        int height;
        // The four-line layout is used only in two-line mode and only for rows other than the
        // last; otherwise the else branch hides all four text views.
        if (twoLineMode && !isLast) {
            this.titleView.setVisibility(View.VISIBLE);
            this.subtitleView.setVisibility(View.VISIBLE);
            this.detailView.setVisibility(View.VISIBLE);
            this.footerView.setVisibility(View.VISIBLE);
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ListConfig.getBaseTextSize());
            this.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ListConfig.getBaseTextSize());
            // Detail and footer use the base size divided by 1.3; for example, a 13sp base gives
            // 10sp.
            this.detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ListConfig.getBaseTextSize() / 1.3F);
            this.footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ListConfig.getBaseTextSize() / 1.3F);
            this.titleView.setTextColor(context.getResources().getColor(R.color.primary));
            this.subtitleView.setTextColor(context.getResources().getColor(R.color.primary));
            this.detailView.setTextColor(context.getResources().getColor(R.color.secondary_text));
            this.footerView.setTextColor(context.getResources().getColor(R.color.secondary_text));
            String text;
            String text2 = "";
            // Types 0, 1 and 4 lead with the name, type 2 with the phone number, and type 3 with
            // the styled number; any other type keeps the texts left over from the previous bind.
            switch (resultType) {
                case 0:
                case 1:
                case 4: {
                    // The title is the name, followed by ": " and the details when the details are
                    // non-empty; for example, "Cafe: Open late".
                    String tmp = contact.title.toString();
                    if (!TextUtils.isEmpty(contact.details.toString()))
                        tmp += ": " + contact.details.toString();
                    this.titleView.setText(tmp);
                    ContactFile database = DatabaseCache.getInstance2(context).getCurrentDb();
                    // Any non-empty confirmed-login value counts as logged in.
                    boolean isLoginConfirmed = !FeatureFlags.getLoginConfirmed().equals("");
                    int headerFlags = database.dbHeader.accessFlags;
                    // the database header decides, separately for logged-in and anonymous users, whether numbers are shown
                    boolean privilege = (isLoginConfirmed ? headerFlags & 8 : headerFlags & 4) != 0;
                    // Only contacts whose flags equal 14 are masked with "Log in to view", and
                    // only when the header withholds the privilege; all others show their number.
                    text2 = !privilege && contact.flags == 14 ? "Log in to view" : contact.formatPhoneNumber(0, true);
                    this.subtitleView.setText(text2);
                    // When the address for this result type is empty, the category names are shown
                    // instead.
                    this.detailView.setText(contact.formatAddress(resultType).isEmpty() ? contact.getCategoryNames() : contact.formatAddress(resultType));
                    this.footerView.setText(contact.formatNumberByStyle(false, false));
                    break;
                }
                case 2: {
                    text2 = contact.formatPhoneNumber(0, true);
                    this.titleView.setText(text2);
                    this.subtitleView.setText(contact.title.toString());
                    this.detailView.setText(contact.formatNumberByStyle(true, true));
                    String text3 = contact.formatAddress(resultType).isEmpty() ? contact.getCategoryNames() : contact.formatAddress(resultType);
                    this.footerView.setText(text3);
                    this.titleView.getLayoutParams();
                    break;
                }
                case 3: {
                    text = contact.formatNumberByStyle(true, true);
                    this.titleView.setText(text);
                    this.subtitleView.setText(contact.title.toString());
                    this.detailView.setText(contact.formatPhoneNumber(0, true));
                    text2 = contact.formatAddress(resultType).isEmpty() ? contact.getCategoryNames() : contact.formatAddress(resultType);
                    this.footerView.setText(text2);
                    break;
                }
            }

            // The height is 1.8 times the name view's text size; for example, 20px text gives
            // 36px, while the compact branch below uses 2.5 times and gives 50px.
            height = (int)(this.nameEditor.getTextSize() * 1.80D);
            this.nameEditor.setPadding(1, 0, 1, 0);
            Typeface font;
            // Bit 1 of version means bold and bit 2 means italic. Both bits give bold italic on
            // all four views. Bit 1 alone sets bold on the title and subtitle only, leaving detail
            // and footer with their previous typeface. Bit 2 alone gives italic everywhere, and
            // neither bit gives regular everywhere.
            if (contact != null && (contact.version & 1) == 1) {
                if ((contact.version & 2) == 2) {
                    font = FontHolder.boldItalic;
                    this.titleView.setTypeface(font);
                    font = FontHolder.boldItalic;
                    this.subtitleView.setTypeface(font);
                    font = FontHolder.boldItalic;
                    this.detailView.setTypeface(font);
                    font = FontHolder.boldItalic;
                    this.footerView.setTypeface(font);
                } else {
                    font = FontHolder.bold;
                    this.titleView.setTypeface(font);
                    font = FontHolder.bold;
                    this.subtitleView.setTypeface(font);
                }
            } else if (contact != null && (contact.version & 2) == 2) {
                font = FontHolder.italic;
                this.titleView.setTypeface(font);
                font = FontHolder.italic;
                this.subtitleView.setTypeface(font);
                font = FontHolder.italic;
                this.detailView.setTypeface(font);
                font = FontHolder.italic;
                this.footerView.setTypeface(font);
            } else {
                font = FontHolder.regular;
                this.titleView.setTypeface(font);
                font = FontHolder.regular;
                this.subtitleView.setTypeface(font);
                font = FontHolder.regular;
                this.detailView.setTypeface(font);
                font = FontHolder.regular;
                this.footerView.setTypeface(font);
            }
        } else {
            this.titleView.setVisibility(View.GONE);
            this.subtitleView.setVisibility(View.GONE);
            this.detailView.setVisibility(View.GONE);
            this.footerView.setVisibility(View.GONE);
            height = (int)(this.nameEditor.getTextSize() * 2.5D);
            this.nameEditor.setPadding(1, 0, 1, 0);
        }

        // The height is applied as the height, the minimum height and the layout height, with
        // width -1 (MATCH_PARENT), so all three agree.
        this.nameEditor.setHeight(height);
        this.nameEditor.setMinHeight(height);
        this.nameEditor.setLayoutParams(new LinearLayout.LayoutParams(-1, height));

    }

    /**
     * Uses the same split as bind: mainColor goes to the title and subtitle, and subColor to the
     * detail and footer.
     */
    protected final void setTextColors(int mainColor, int subColor) {
        this.titleView.setTextColor(mainColor);
        this.subtitleView.setTextColor(mainColor);
        this.detailView.setTextColor(subColor);
        this.footerView.setTextColor(subColor);
    }
}
