/*
 * Row holder for list items. It finds the row's views by id and makes itself the click and
 * long-click handler for both containers and the share and favourite buttons. updateActions keeps
 * the action area and the labels in step with the buttons' visibility.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ItemViewHolder extends BaseViewHolder {
    final ViewGroup itemContainer, actionContainer;

    final TextView titleView;

    final View divider;

    final TextView primaryText;

    final TextView secondaryText;

    final View secondaryDivider;

    final ImageView iconView;

    final ImageView shareButton;

    final ImageView favoriteButton;

    /** The words under the share and favourite buttons. */
    final View shareLabel, favoriteLabel;

    /** The row's overflow (more) button; rows without more actions hide it. */
    final ImageView overflowButton;

    public ItemViewHolder(View itemView) {
        super(itemView);
        // The containers and the share and favourite buttons are dereferenced right below, so the
        // layout must contain those ids.
        itemContainer = (ViewGroup) itemView.findViewById(R.id.list_item_container);
        actionContainer = (ViewGroup) itemView.findViewById(R.id.list_item_action_container);
        titleView = (TextView) itemView.findViewById(R.id.list_item_title);
        divider = itemView.findViewById(R.id.list_item_divider);
        primaryText = (TextView) itemView.findViewById(R.id.list_item_primarly);
        secondaryText = (TextView) itemView.findViewById(R.id.list_item_secondary);
        secondaryDivider = itemView.findViewById(R.id.list_item_divider_sec);
        iconView = (ImageView) itemView.findViewById(R.id.list_item_icon);
        shareButton = (ImageView) itemView.findViewById(R.id.list_item_share);
        favoriteButton = (ImageView) itemView.findViewById(R.id.list_item_favorite);
        shareLabel = itemView.findViewById(R.id.list_item_share_label);
        favoriteLabel = itemView.findViewById(R.id.list_item_favorite_label);
        // The overflow button is looked up but gets no listener here.
        overflowButton = (ImageView) itemView.findViewById(R.id.list_item_more);
        itemContainer.setOnClickListener(this);
        itemContainer.setOnLongClickListener(this);
        actionContainer.setOnClickListener(this);
        actionContainer.setOnLongClickListener(this);
        shareButton.setOnClickListener(this);
        shareButton.setOnLongClickListener(this);
        favoriteButton.setOnClickListener(this);
        favoriteButton.setOnLongClickListener(this);
    }

    /**
     * Shows the action area only when one of its buttons is shown, then rescales the row, which
     * also draws the buttons' tagged icons.
     */
    final void updateActions() {
        // Share VISIBLE and favourite GONE gives true: the share label shows, the favourite label
        // hides and the container shows. Both GONE hides the container.
        boolean anyAction = shareButton.getVisibility() == View.VISIBLE || favoriteButton.getVisibility() == View.VISIBLE;
        // The words under the buttons show with them.
        shareLabel.setVisibility(shareButton.getVisibility());
        favoriteLabel.setVisibility(favoriteButton.getVisibility());
        actionContainer.setVisibility(anyAction ? View.VISIBLE : View.GONE);
        // refresh runs after the visibility changes, so it sees their final values.
        refresh();
    }
}
