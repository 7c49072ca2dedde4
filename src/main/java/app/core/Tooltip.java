/*
 * Builds and shows a popup tooltip beside an anchor view. A Builder fills unset options from
 * resources, and the constructor wraps the text view and an optional arrow icon in a LinearLayout
 * that becomes the popup's content. show registers global layout listeners on that layout and
 * posts a ShowRunnable to the root layout. Static helpers take the tooltip as an argument to add
 * the touch overlay, compute the popup's screen position and run the bounce animation. A tooltip
 * is single use: onDismiss tears everything down, and show then throws.
 */
package app.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tooltip shown in a {@link PopupWindow} next to an anchor view, optionally with an arrow
 * icon pointing at the anchor.
 */
public class Tooltip
    implements
    PopupWindow.OnDismissListener {
    static final String TAG = Tooltip.class.getSimpleName();
    private final String text;
    private final float iconWidth;
    private final float iconHeight;
    private final boolean hideArrow;
    /**
     * True when the device reports no touchscreen feature; then the popup takes focus and the
     * container gets a key listener.
     */
    final boolean focusable;
    final long animationDuration;
    final int gravity;
    final int arrowPosition;
    final int overlayColor;
    final float margin;
    final float cornerRadius;
    final float animationDistance;
    final boolean paddingEnabled;
    final boolean transparentOverlay;
    final boolean dismissOnTouch;
    final boolean cancelable;
    final boolean fullScreen;
    final boolean hasIcon;
    final Context context;
    final View anchorView;
    final TextView textView;
    /**
     * The anchor's root view, or its single FrameLayout child; it holds the touch overlay and is
     * set to null in onDismiss.
     */
    ViewGroup rootLayout;
    /**
     * Set by dismiss and by onDismiss; once true, dismiss returns at once and show throws.
     */
    boolean dismissed = false;
    LinearLayout container;
    private int height;
    private final TriangleDrawable iconDrawable;
    final float overlayRadius;
    /**
     * Set to null at the end of onDismiss.
     */
    PopupWindow popupWindow;
    private int width;
    private final int textViewId;
    /**
     * Taken from the builder's arrowHeight and applied as the text view's padding on all four
     * sides.
     */
    private final float padding;
    private Listener pendingCallback;
    ImageView iconView;
    View touchOverlay;
    Listener callback;
    AnimatorSet animatorSet;
    private int state;
    private boolean laidOut;
    /**
     * The touch listener set on the overlay view that is added behind the tooltip.
     */
    final ViewTouchListener touchListener = new ViewTouchListener(this);
    /**
     * Each listener is created once per tooltip so that onDismiss can remove the very same
     * instance that was registered; a new instance would not match.
     */
    private final PopupLayoutListener popupLayoutListener = new PopupLayoutListener(this);
    final PopupPositionListener scrollListener = new PopupPositionListener(this);
    final PopupLayoutListener2 preDrawListener = new PopupLayoutListener2(this);
    final TooltipLayoutListener globalLayoutListener = new TooltipLayoutListener(this);
    private final LayoutChangeListener layoutChangeListener = new LayoutChangeListener(this);

    /**
     * Constructor used to create a new Tooltip with all of the its properties defined by the
     * provided {@link Builder}.
     *
     * @param builder granular control over the tooltip's properties
     */
    private Tooltip(Builder builder) {
        this.context = builder.context;
        this.gravity = builder.gravity;
        this.overlayColor = builder.overlayColor;
        this.arrowPosition = builder.arrowPosition;
        this.cancelable = builder.cancelable;
        this.dismissOnTouch = builder.dismissOnTouch;
        this.hideArrow = false;
        this.textView = builder.textView;
        this.textViewId = builder.textViewId;
        this.text = builder.text;
        this.anchorView = builder.anchorView;
        this.transparentOverlay = builder.transparentOverlay;
        this.overlayRadius = builder.overlayRadius;
        this.fullScreen = builder.fullScreen;
        this.cornerRadius = builder.cornerRadius;
        this.hasIcon = builder.hasIcon;
        this.iconWidth = builder.iconWidth;
        this.iconHeight = builder.iconHeight;
        this.iconDrawable = builder.arrowDrawable;
        this.paddingEnabled = builder.paddingEnabled;
        this.margin = builder.margin;
        this.padding = builder.arrowHeight;
        this.animationDistance = builder.animationDistance;
        this.animationDuration = builder.animationDuration;
        this.pendingCallback = null;
        this.callback = null;
        this.focusable = builder.noTouchscreen;
        // When the root view has exactly one child and it is a FrameLayout, the overlay is added
        // to that child and show posts to it instead of the top-level root.
        ViewGroup rootView = (ViewGroup) this.anchorView.getRootView();
        if (rootView.getChildCount() == 1 && rootView.getChildAt(0) instanceof FrameLayout) {
            rootView = (ViewGroup) rootView.getChildAt(0);
        }
        this.rootLayout = rootView;
        this.state = 0;
        this.laidOut = false;
        this.width = builder.width;
        this.height = builder.height;
        this.popupWindow = new PopupWindow(this.context, null, android.R.attr.popupWindowStyle);
        this.popupWindow.setOnDismissListener(this);
        this.popupWindow.setWidth(this.width);
        this.popupWindow.setHeight(this.height);
        // A ColorDrawable of color 0 is fully transparent, so only the content view shows.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setTouchable(true);
        // Every touch dispatched to the popup window goes first to PopupTouchInterceptor.
        this.popupWindow.setTouchInterceptor(new PopupTouchInterceptor(this));
        // With clipping off, the window may sit partly beyond the screen edges, for example at the
        // negative x that calculateLocation can return for START.
        this.popupWindow.setClippingEnabled(false);
        this.popupWindow.setFocusable(this.focusable);
        // A TextView gets the text directly; otherwise the child with textViewId receives it, and
        // if no such child exists the text is not set.
        if (this.textView instanceof TextView) {
            ((TextView) this.textView).setText(this.text);
        } else {
            TextView textChild = (TextView) this.textView.findViewById(this.textViewId);
            if (textChild != null) {
                textChild.setText(this.text);
            }
        }
        // The float padding is truncated to whole pixels, so 12.75 becomes 12.
        this.textView.setPadding((int) this.padding, (int) this.padding, (int) this.padding,
                                 (int) this.padding);
        LinearLayout layout = new LinearLayout(this.context);
        layout
            .setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        // Arrow positions 0 and 2 lay icon and text side by side; any other value, including an
        // unresolved 4 when there is no icon, stacks them vertically.
        boolean horizontal = this.arrowPosition == 0 || this.arrowPosition == 2;
        layout.setOrientation(horizontal ? 0 : 1);
        // Padding by animationDistance on each side applies only when paddingEnabled, which
        // build() forces off below Honeycomb.
        int padding1 = (int) (this.paddingEnabled ? this.animationDistance : 0);
        layout.setPadding(padding1, padding1, padding1, padding1);
        if (this.hasIcon) {
            this.iconView = new ImageView(this.context);
            this.iconView.setImageDrawable(this.iconDrawable);
            LinearLayout.LayoutParams iconParams;
            // Positions 1 and 3 make the icon iconWidth wide and iconHeight tall; the others swap
            // the two, so a 30 by 15 arrow becomes 15 wide and 30 tall beside the text.
            if (this.arrowPosition == 1 || this.arrowPosition == 3) {
                iconParams = new LinearLayout.LayoutParams((int) this.iconWidth,
                                                           (int) this.iconHeight, 0);
            } else {
                iconParams = new LinearLayout.LayoutParams((int) this.iconHeight,
                                                           (int) this.iconWidth, 0);
            }
            iconParams.gravity = 17;
            this.iconView.setLayoutParams(iconParams);
            // Positions 2 and 3 put the text before the icon; positions 0 and 1 put the icon
            // first.
            if (this.arrowPosition == 3 || this.arrowPosition == 2) {
                layout.addView(this.textView);
                layout.addView(this.iconView);
            } else {
                layout.addView(this.iconView);
                layout.addView(this.textView);
            }
        } else {
            layout.addView(this.textView);
        }
        // The builder's width and height, WRAP_CONTENT by default, replace any layout params the
        // text view already had.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(this.width, this.height, 0);
        textParams.gravity = 17;
        this.textView.setLayoutParams(textParams);
        this.container = layout;
        this.container.setVisibility(View.INVISIBLE);
        // Being focusable in touch mode lets the container receive key events for
        // TooltipKeyListener when the popup is focusable.
        if (this.focusable) {
            this.container.setFocusableInTouchMode(true);
            this.container.setOnKeyListener(new TooltipKeyListener(this));
        }
        this.popupWindow.setContentView(this.container);
    }

    static boolean isArrowHidden() {
        return false;
    }

    /**
     * The tooltip is not modal: touches on the overlay pass through to the views below.
     */
    static boolean isTouchConsumed() {
        return false;
    }

    /**
     * A show or dismiss listener; none is ever set, so both stay null.
     */
    interface Listener {
        void onTooltip(Tooltip tooltip);
    }

    /**
     * Closes the popup once; onDismiss then releases the tooltip.
     */
    public final void dismiss() {
        // Makes dismiss idempotent: a second call, or one after onDismiss, does nothing.
        if (this.dismissed) {
            return;
        }
        this.dismissed = true;
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    static Listener getPendingCallback() {
        return null;
    }

    static Listener clearCallback(Tooltip tooltip) {
        tooltip.callback = null;
        return null;
    }

    /**
     * Adds the view behind the tooltip that receives the touches outside of it.
     */
    static void addOverlay(Tooltip tooltip) {
        // A transparent overlay is a plain View; otherwise it is an OverlayView built from the
        // anchor, overlayRadius and overlayColor.
        tooltip.touchOverlay = tooltip.transparentOverlay
            ? new View(tooltip.context)
            : new OverlayView(tooltip.context, tooltip.anchorView, tooltip.overlayRadius,
                              tooltip.overlayColor);
        // Without fullScreen, the overlay takes the root layout's size at call time, which is 0 by
        // 0 if the root has not been laid out yet.
        if (tooltip.fullScreen) {
            tooltip.touchOverlay.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        } else {
            tooltip.touchOverlay.setLayoutParams(
                new ViewGroup.LayoutParams(tooltip.rootLayout.getWidth(),
                                           tooltip.rootLayout.getHeight()));
        }
        tooltip.touchOverlay.setOnTouchListener(tooltip.touchListener);
        // Added as the last child of the root layout, so it lies above the root's other children.
        tooltip.rootLayout.addView(tooltip.touchOverlay);
    }

    /**
     * Moves the tooltip back and forth along the axis of its gravity.
     */
    static void startAnimation(Tooltip tooltip) {
        String property;
        // TOP and BOTTOM move along Y; any other gravity, including combined values such as TOP
        // with START, moves along X.
        if (tooltip.gravity != Gravity.TOP && tooltip.gravity != Gravity.BOTTOM) {
            property = "translationX";
        } else {
            property = "translationY";
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(tooltip.container, property,
                                                         -tooltip.animationDistance,
                                                         tooltip.animationDistance);
        animator.setDuration(tooltip.animationDuration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // With a distance of 10, the first animator goes from -10 to 10 and the second from 10 to
        // -10, so one run takes twice animationDuration and ends where it began.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(tooltip.container, property,
                                                          tooltip.animationDistance,
                                                          -tooltip.animationDistance);
        animator2.setDuration(tooltip.animationDuration);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        tooltip.animatorSet = new AnimatorSet();
        tooltip.animatorSet.playSequentially(animator, animator2);
        tooltip.animatorSet.addListener(new DialogAnimationListener(tooltip));
        tooltip.animatorSet.start();
    }

    public final void show() {
        // A dismissed tooltip cannot be shown again; a new one must be built.
        if (this.dismissed) {
            throw new IllegalArgumentException("Tooltip has been dismissed.");
        }
        // Listeners are registered before the ShowRunnable is posted, so they are in place when
        // the popup content is first laid out; posting defers showing until the root layout's
        // queue runs it.
        this.container.getViewTreeObserver()
            .addOnGlobalLayoutListener(this.popupLayoutListener);
        this.container.getViewTreeObserver()
            .addOnGlobalLayoutListener(this.layoutChangeListener);
        this.rootLayout.post(new ShowRunnable(this));
    }

    /**
     * Called when this tooltip is dismissed.
     *
     * @see PopupWindow.OnDismissListener
     */
    @Override
    public void onDismiss() {
        // Also reached when the popup window closes without dismiss() being called, so the flag is
        // set here too.
        this.dismissed = true;
        if (Build.VERSION.SDK_INT >= 11 && this.animatorSet != null) {
            // Listeners are removed before end and cancel, so DialogAnimationListener gets no end
            // callback from this teardown.
            this.animatorSet.removeAllListeners();
            this.animatorSet.end();
            this.animatorSet.cancel();
            this.animatorSet = null;
        }
        // touchOverlay is null if addOverlay never ran.
        if (this.rootLayout != null && this.touchOverlay != null) {
            this.rootLayout.removeView(this.touchOverlay);
        }
        this.rootLayout = null;
        this.touchOverlay = null;
        this.pendingCallback = null;
        // The content view is the container that show registered listeners on; each listener is
        // removed from its observer, using the pre-16 method name on older releases.
        View contentView = this.popupWindow.getContentView();
        PopupLayoutListener listener = this.popupLayoutListener;
        if (Build.VERSION.SDK_INT >= 16) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
        View contentView1 = this.popupWindow.getContentView();
        PopupPositionListener scrollListener = this.scrollListener;
        if (Build.VERSION.SDK_INT >= 16) {
            contentView1.getViewTreeObserver().removeOnGlobalLayoutListener(scrollListener);
        } else {
            contentView1.getViewTreeObserver().removeGlobalOnLayoutListener(scrollListener);
        }
        View contentView2 = this.popupWindow.getContentView();
        PopupLayoutListener2 preDrawListener = this.preDrawListener;
        if (Build.VERSION.SDK_INT >= 16) {
            contentView2.getViewTreeObserver().removeOnGlobalLayoutListener(preDrawListener);
        } else {
            contentView2.getViewTreeObserver().removeGlobalOnLayoutListener(preDrawListener);
        }
        View contentView3 = this.popupWindow.getContentView();
        TooltipLayoutListener globalLayoutListener = this.globalLayoutListener;
        if (Build.VERSION.SDK_INT >= 16) {
            contentView3.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            contentView3.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
        View contentView4 = this.popupWindow.getContentView();
        LayoutChangeListener layoutChangeListener = this.layoutChangeListener;
        if (Build.VERSION.SDK_INT >= 16) {
            contentView4.getViewTreeObserver().removeOnGlobalLayoutListener(layoutChangeListener);
        } else {
            contentView4.getViewTreeObserver().removeGlobalOnLayoutListener(layoutChangeListener);
        }
        // dismissed is already true, so later dismiss calls return before reaching the dropped
        // popup.
        this.popupWindow = null;
    }

    /**
     * Computes the on-screen position of the popup's top left corner for the tooltip's gravity.
     */
    static PointF calculateLocation(Tooltip tooltip) {
        PointF location = new PointF();
        RectF anchorRect = TooltipUtils.getRectOnScreen(tooltip.anchorView);
        PointF anchorCenter = new PointF(anchorRect.centerX(), anchorRect.centerY());
        // Example: anchor left 100, top 200, right 300, bottom 260 (center 200, 230), content 120
        // by 50, margin 8; TOP gives (140, 142), BOTTOM (140, 268), START (-28, 205), END (308,
        // 205), CENTER (140, 205).
        switch (tooltip.gravity) {
            case Gravity.CENTER:
                location.x = anchorCenter.x - tooltip.popupWindow.getContentView().getWidth() / 2.0F;
                location.y = anchorCenter.y - tooltip.popupWindow.getContentView().getHeight() / 2.0F;
                break;
            case Gravity.TOP:
                location.x = anchorCenter.x - tooltip.popupWindow.getContentView().getWidth() / 2.0F;
                location.y = anchorRect.top - tooltip.popupWindow.getContentView().getHeight()
                             - tooltip.margin;
                break;
            case Gravity.BOTTOM:
                location.x = anchorCenter.x - tooltip.popupWindow.getContentView().getWidth() / 2.0F;
                location.y = anchorRect.bottom + tooltip.margin;
                break;
            case Gravity.START:
                location.x = anchorRect.left - tooltip.popupWindow.getContentView().getWidth()
                             - tooltip.margin;
                location.y = anchorCenter.y - tooltip.popupWindow.getContentView().getHeight() / 2.0F;
                break;
            case Gravity.END:
                location.x = anchorRect.right + tooltip.margin;
                location.y = anchorCenter.y - tooltip.popupWindow.getContentView().getHeight() / 2.0F;
                break;
            // Only exact CENTER, TOP, BOTTOM, START or END values are accepted; combined gravities
            // throw.
            default:
                throw new IllegalArgumentException("Gravity must have be CENTER, START, END, TOP or BOTTOM.");
        }
        return location;
    }

    /**
     * Builder used to configure and create a new tooltip.
     */
    public static final class Builder {

        final Context context;
        /**
         * Negative means unset; build() then reads the overlay offset dimension.
         */
        float overlayRadius = -1;
        public int gravity = 80;
        public boolean cancelable = true;
        public boolean dismissOnTouch = true;
        public boolean transparentOverlay = true;
        public String text = "";
        private boolean hideArrow = false;
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        float iconWidth;
        TriangleDrawable arrowDrawable;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        int textViewId = android.R.id.text1;
        public boolean paddingEnabled = false;
        boolean noTouchscreen;
        /**
         * 4 means unset: when an icon is shown, build() derives the arrow position from gravity
         * via TooltipUtils.
         */
        public int arrowPosition = 4;
        /**
         * A negative margin, arrowHeight or animationDistance means unset, so 0 stays a valid
         * explicit value.
         */
        public float margin = -1;
        private boolean hasArrow = false;
        private int backgroundColor;
        private int textColor1;
        TextView textView;
        private int arrowPadding = 0;
        public float cornerRadius;
        float arrowHeight = -1;
        /**
         * 0 means unset and becomes black in build().
         */
        int overlayColor = 0;
        float animationDistance = -1;
        float iconHeight;
        long animationDuration;
        public View anchorView;
        boolean fullScreen = true;
        boolean hasIcon = true;
        private int arrowColor;

        public Builder(Context context) {
            this.context = context;
            // Computed once here from the PackageManager touchscreen feature; it becomes the
            // tooltip's focusable flag.
            this.noTouchscreen =
                !context.getPackageManager().hasSystemFeature("android.hardware.touchscreen");
        }

        /**
         * Completes the construction of a new tooltip and returns the constructed object.
         *
         * @return the newly constructed tooltip
         */
        public final Tooltip build() {
            // Validate parameters
            validate();

            // For colors, 0 means unset, so an explicit color value of 0 is replaced by the
            // default.
            if (backgroundColor == 0) {
                // API 23 and above read the color resource; older releases fall back to a fixed
                // color value.
                backgroundColor = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                  ? context.getColor(R.color.simpletooltip_background)
                                  : -12627531;
            }
            if (overlayColor == 0) {
                overlayColor = Color.BLACK;
            }
            if (textColor1 == 0) {
                // Older releases use the Resources color getter instead of the Context one.
                textColor1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                             context.getColor(R.color.simpletooltip_text)
                                                                              :
                             context.getResources()
                                 .getColor(R.color.simpletooltip_text);
            }

            // The default TextView is styled and colored here; a caller-supplied view keeps its
            // own style and colors, so backgroundColor and textColor1 are not applied to it.
            if (textView == null) {
                TextView tv = new TextView(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setTextAppearance(R.style.simpletooltip_default);
                } else {
                    tv.setTextAppearance(tv.getContext(), R.style.simpletooltip_default);
                }
                tv.setBackgroundColor(backgroundColor);
                tv.setTextColor(textColor1);
                textView = tv;
            }
            if (arrowColor == 0) {
                arrowColor = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                             ? context.getColor(R.color.simpletooltip_arrow)
                             : -12627531;
            }

            if (margin < 0) {
                margin = context.getResources().getDimension(R.dimen.simpletooltip_margin);
            }

            if (arrowHeight < 0) {
                arrowHeight = context.getResources().getDimension(R.dimen.simpletooltip_padding);
            }

            if (animationDistance < 0) {
                animationDistance = context.getResources().getDimension(R.dimen.simpletooltip_animation_padding);
            }

            // Here and for iconWidth and iconHeight, 0 rather than a negative value means unset.
            if (animationDuration == 0) {
                animationDuration = context.getResources().getInteger(R.integer.simpletooltip_animation_duration);
            }

            // Padding is disabled before Honeycomb
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                paddingEnabled = false;
            }
            // Arrow position, drawable and icon size are filled in only when an icon is shown.
            if (hasIcon) {
                if (arrowPosition == 4) {
                    arrowPosition = TooltipUtils.arrowPositionForGravity(gravity);
                }
                if (arrowDrawable == null) {
                    // The default drawable takes the arrow color and the final position; a
                    // caller-supplied drawable is kept as it is.
                    arrowDrawable = new TriangleDrawable(arrowColor, arrowPosition);
                }

                if (iconWidth == 0) {
                    iconWidth = context.getResources().getDimension(R.dimen.simpletooltip_arrow_width);
                }

                if (iconHeight == 0) {
                    iconHeight = context.getResources().getDimension(R.dimen.simpletooltip_arrow_height);
                }
            }
            if (overlayRadius < 0) {
                overlayRadius = context.getResources().getDimension(R.dimen.simpletooltip_overlay_offset);
            }
            // The constructor reads these finalized fields, so every default must be resolved
            // before this call.
            return new Tooltip(this);
        }

        /**
         * Validate the constructor parameters.
         *
         * @throws IllegalArgumentException
         */
        private void validate() {
            if (context == null) {
                throw new IllegalArgumentException("Context not specified.");
            }

            // The anchor is required because the constructor takes its root view and
            // calculateLocation measures it.
            if (anchorView == null) {
                throw new IllegalArgumentException("Anchor view not specified.");
            }
        }
    }
}
