package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetec.elist.R;

//Class that holds the layout containing the categories.
public final class CategoriesViewHolder extends ItemViewHolder
{
    // Constructor.
    public CategoriesViewHolder(View itemView)
    {
        super(itemView);
    }

    // Checks if the given contact has category ids or category names.
    public static boolean hasCategories(ContactHolder contact)
    {
        return
            contact.categoryIds != null && contact.categoryIds.length > 0 && contact.categoryIds[0] > 0 ||
            contact.categoryNames != null && contact.categoryNames.size() > 0;
    }

    /**
     * Rebuilds the category labels on every bind, because recycled rows keep the labels from the
     * previous contact.
     */
    @Override
    public final void bind(ContactInfoAdapter adapter, final ContactHolder contact, int position, int listKind)
    {
        // Bind the common items.
        super.bind(adapter, contact, position, listKind);

        // Set the specific layout items to visible or invisible.
        this.overflowButton.setVisibility(View.GONE);
        this.iconView.setVisibility(View.GONE);
        this.shareButton.setVisibility(View.GONE);
        this.divider.setVisibility(View.VISIBLE);



        LinearLayout categoriesLayout = (LinearLayout)this.itemView;
        this.titleView.setText("Categories");

        // Clean the child views of the categories container.
        categoriesLayout.removeViews(2, categoriesLayout.getChildCount() - 2);

        if(hasCategories(contact))
        {
            // If yellow pages categories.
            if(contact.categoryIds != null && contact.categoryIds.length > 0 && contact.categoryIds[0] > 0)
            {
                TextView textCategory = new TextView(categoriesLayout.getContext());
                textCategory.setClickable(true);

                try
                {
                    // Get the database containing the yellow pages data.
                    YellowPagesDatabase database = adapter.activity.getCurrentListing().photoStore;

                    // Add the categories to the categories container.
                    for(int i = 0; i < contact.categoryIds.length && contact.categoryIds[i] != 0; i++)
                    {
                        textCategory = new TextView(categoriesLayout.getContext()); // Create the text view label.
                        // A missing record throws NullPointerException, which hides the whole
                        // container; labels added before it stay, hidden.
                        textCategory.setText(database.getCategoryRecord(contact.categoryIds[i]).toString()); // Assign the category description.
                        textCategory.setClickable(true); // Make it clickable.
                        textCategory.setBackgroundResource(R.drawable.button_bg); // Set the background.
                        // The index lets the listener tell which category was tapped.
                        textCategory.setOnClickListener(new CategoryOpenListener(this, database, contact, i, adapter)); // Assign a click listener to act when the category is clicked.
                        categoriesLayout.addView(textCategory); // Add the category label to the categories layout.
                    }

                    categoriesLayout.setVisibility(View.VISIBLE); // Set the categories container visible.

                    // Display tip 12 for the categories layout.
                    if (TipManager.instance == null)
                    {
                        TipManager.instance = new TipManager(categoriesLayout.getContext());
                    }
                    TipManager.instance.showTip(categoriesLayout.getContext(), 12, categoriesLayout);
                }
                catch (NullPointerException npe)
                {
                    Logger2.error("BaseViewHolder", "Error compiling yellow page categories: " + npe.getMessage());
                    categoriesLayout.setVisibility(View.GONE); // Set the categories container invisible.
                }
            }

            // If category names.
            else if(contact.categoryNames != null && contact.categoryNames.size() > 0)
            {
                // For each category tag.
                for(int catIdx = 0; catIdx < contact.categoryNames.size(); catIdx++)
                {
                    // Get the name of the category tag.
                    String category = contact.categoryNames.get(catIdx);

                    // If there's no name of the tag, exit the loop.
                    if(category.isEmpty())
                        break;

                    TextView tagButton = new TextView(categoriesLayout.getContext());
                    tagButton.setText(category);
                    tagButton.setOnClickListener(new CategoryClickListener(this));
                    categoriesLayout.addView(tagButton);

                    // Visibility is set only after a label is added; otherwise the container keeps
                    // its previous visibility.
                    categoriesLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        this.refresh();
    }

    /**
     * Taps are handled by the per-label listeners; the row itself ignores clicks and doesn't
     * consume long clicks.
     */
    @Override
    public final void onClick(View v)
    {

    }

    @Override
    public final boolean onLongClick(View v)
    {
        return false;
    }
}
