/*
 * Runs a horizontal bar of weighted icon buttons alongside a FloatingActionButton. addItem builds
 * buttons whose clicks return to onClick, updateSelection marks the chosen button pressed and
 * copies its icon onto fab, and animateExpansion swaps bar and fab with a circular reveal on API
 * 21 and later or an alpha fade before that. The expand control opens a filter PopupMenu built
 * once from the current database's list index. selectedId, expanded and defaultId carry state
 * between these calls, and fab must be assigned before animateExpansion runs, since every branch
 * there dereferences it without a null check.
 */
package app.core;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ActionBarLayout extends LinearLayout implements View.OnClickListener {
    private int selectedId;
    int itemBackground;
    OnItemClickListener itemClickListener;
    private PopupMenu popupMenu;
    FloatingActionButton fab;
    int defaultId;
    boolean expanded;
    private int closeId;
    private int expandId;

    public ActionBarLayout(Context context) {
        super(context);
        itemClickListener = null;
        itemBackground = 0;
        expanded = false;
        // onClick matches clicked ids against these two values, so a button added with either id
        // acts as the close or expand control instead of a selectable item.
        closeId = 999;
        expandId = 998;
    }

    public ActionBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemClickListener = null;
        itemBackground = 0;
        expanded = false;
        closeId = 999;
        expandId = 998;
    }

    public ActionBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemClickListener = null;
        itemBackground = 0;
        expanded = false;
        closeId = 999;
        expandId = 998;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The icon resource is kept as an Integer tag so updateSelection can put the same icon on fab.
     * Zero width plus a weight shares the bar by weight: buttons weighted 1, 1 and 2 get a
     * quarter, a quarter and a half.
     */
    final void addItem(int id, int iconRes, int weight) {
        IconButton button = new IconButton(this.getContext());
        button.setId(id);
        button.setBackgroundResource(itemBackground);
        button.setImageResource(iconRes);
        button.setImageTintList(this.getResources().getColorStateList(R.color.quickbar_icon_tint));
        button.setTag(Integer.valueOf(iconRes));
        button.setLayoutParams(new LinearLayout.LayoutParams(0, -1, ((float) weight)));
        button.setOnClickListener(this);
        this.addView(button);
    }

    /**
     * Only ImageButton children are touched, and each is pressed exactly when its id matches, so
     * an unknown id unpresses all of them and leaves fab's icon alone. A matching child's tag must
     * be an Integer, as addItem stores it.
     */
    final void updateSelection(int id) {
        selectedId = id;
        int childCount = this.getChildCount();
        int i = 0;
        while (i < childCount) {
            View child = this.getChildAt(i);
            if ((child instanceof ImageButton)) {
                boolean pressed = false;
                if (selectedId == child.getId()) {
                    pressed = true;
                }

                child.setPressed(pressed);
                if ((selectedId == child.getId()) && (fab != null)) {
                    fab.setImageResource(((Integer) child.getTag()).intValue());
                }
            }

            ++i;
        }
    }

    @Override
    public void onClick(View view) {
        // Both control ids only set expanded and call animateExpansion(false); on API 21 and later
        // that value picks the outcome, true opening the filter menu and false playing the closing
        // reveal.
        int id = view.getId();
        if (id == closeId) {
            expanded = false;
            this.animateExpansion(false);
            return;
        }

        if (id == expandId) {
            expanded = true;
            this.animateExpansion(false);
            return;
        }

        // An ordinary item closes the bar, becomes the selection and is reported to the listener
        // with flag false, whose return value is ignored.
        expanded = false;
        this.animateExpansion(false);
        selectedId = id;
        this.updateSelection(id);
        if (itemClickListener != null) {
            itemClickListener.onItemSelected(false, id);
        }
    }

    final void animateExpansion(boolean expand) {
        int duration = this.getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (expand) {
            if (Build.VERSION.SDK_INT >= 21) {
                // The centre sits half a fab-width in from the right edge at mid-height, and the
                // radius reaches the far corner: width 1080, fab 56 wide and height 112 give
                // centre (1052, 56) and radius about 1053.5, grown from 0.
                int centerX = this.getWidth() - Math.abs((fab.getLeft() - fab.getRight()) / 2);
                int centerY = this.getHeight() / 2;
                Animator reveal = ViewAnimationUtils.createCircularReveal(((View) this), centerX, centerY, 0f, ((float) Math.hypot(((double) centerX), ((double) centerY))));
                // The bar is made visible before the reveal starts, then raised and given the
                // current selection before fab is hidden.
                this.setVisibility(0);
                reveal.start();
                this.bringToFront();
                this.requestFocus();
                this.updateSelection(selectedId);
                fab.hide();
            } else {
                ViewCompat.setAlpha(this, 0f);
                this.setVisibility(0);
                this.bringToFront();
                this.requestFocus();
                this.updateSelection(selectedId);
                // The null listener clears the OwnerAnimatorListener a collapse installs, so it
                // does not fire after this expand.
                ViewCompat.animate(this).alpha(1f).setDuration(duration).setListener(null);
                fab.hide();
            }

            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // A collapse while expanded is true keeps the bar up: it clears the flag and shows the
            // filter menu instead.
            if (expanded) {
                expanded = false;
                this.showPopupMenu();
            } else {
                int centerX = this.getWidth() - Math.abs((fab.getLeft() - fab.getRight()) / 2);
                int centerY = this.getHeight() / 2;
                // The opening reveal runs backwards to radius 0; AnimationEndListener then makes
                // the bar invisible, as the reveal leaves visibility unchanged.
                Animator reveal = ViewAnimationUtils.createCircularReveal(((View) this), centerX, centerY, ((float) Math.hypot(((double) centerX), ((double) centerY))), 0f);
                reveal.addListener(new AnimationEndListener(this));
                reveal.start();
                fab.show();
            }

            return;
        }

        fab.show();
        ViewCompat.animate(this).alpha(0f).setDuration(duration).setListener(new OwnerAnimatorListener(this));
    }

    /**
     * Hides the bar once its closing reveal has finished.
     */
    static void onRevealFinished(ActionBarLayout bar) {
        bar.setVisibility(View.INVISIBLE);
    }

    final void showPopupMenu() {
        int gravity;
        TagRecordParser parser;
        // The menu is built once and cached, so later calls only re-check defaultId and show it;
        // list-index entries added afterwards do not appear.
        if (popupMenu == null) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(this.getContext(), R.style.PopupMenuTheme);
            // The gravity depends on the anchor: fab when it is set, otherwise the bar itself.
            gravity = 8388629;
            if (fab != null) {
                gravity = 8388627;
            }

            PopupMenu popup = new PopupMenu(themedContext, (fab == null ? this : fab), gravity);
            popupMenu = popup;
            popupMenu.setOnMenuItemClickListener(new MenuListener(this));
            Menu menu = popupMenu.getMenu();
            DatabaseCache helper = DatabaseCache.getInstance2(this.getContext());
            if (helper.currentDb == null) {
                helper.ensureCurrentDb();
            }

            parser = helper.currentDb.listIndex;
            int count = parser.entries.size();
            // With zero or one entry no items are added, leaving the menu empty and defaultId
            // unmatched.
            if (count > 1) {
                MenuItem allItem = menu.add(0, 16, 0, R.string.filter_all);
                allItem.setCheckable(true);
                allItem.setChecked(true);
                int i = 0;
                while (i < count) {
                    // Null records are skipped. Sizes 1 to 4 get those ids with fixed string
                    // titles; any other size becomes the id itself, titled by record.type. Order 1
                    // keeps these after the all item at order 0: sizes 2 and 7 give items 16, 2
                    // and 7.
                    TagRecordParser.TagRecord record = parser.entries.get(i);
                    if (record != null) {
                        MenuItem item;
                        switch (record.size) {
                            case 1: {
                                item = menu.add(0, 1, 1, R.string.filter_commercial);
                                item.setCheckable(true);
                                item.setChecked(false);
                                break;
                            }
                            case 2: {
                                item = menu.add(0, 2, 1, R.string.filter_mosdos);
                                item.setCheckable(true);
                                item.setChecked(false);
                                break;
                            }
                            case 3: {
                                item = menu.add(0, 3, 1, R.string.filter_residential);
                                item.setCheckable(true);
                                item.setChecked(false);
                                break;
                            }
                            case 4: {
                                item = menu.add(0, 4, 1, R.string.filter_shuls);
                                item.setCheckable(true);
                                item.setChecked(false);
                                break;
                            }
                            default: {
                                item = menu.add(0, record.size, 1, record.type.toString());
                                item.setCheckable(true);
                                item.setChecked(false);
                                break;
                            }
                        }
                    }

                    ++i;
                }

                // Makes group 0 exclusive, so checking the defaultId item below unchecks the all
                // item.
                menu.setGroupCheckable(0, true, true);
            }
        }

        // findItem yields null when defaultId names no item, and then the checks stay as they are.
        MenuItem defaultItem = popupMenu.getMenu().findItem(defaultId);
        if (defaultItem != null) {
            defaultItem.setChecked(true);
        }

        popupMenu.show();
    }

    public interface OnItemClickListener {
        boolean onItemSelected(boolean flag, int itemId);
    }
}
