/*
 * Click handler that ignores which view was tapped and shows a long toast telling the user to
 * update or download the database to see more listings in the category.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

final class CategoryClickListener implements View.OnClickListener
{
    private CategoriesViewHolder owner = null;
	
	CategoryClickListener(CategoriesViewHolder owner)
	{
		this.owner = owner;
	}
	
    @Override
    public final void onClick(View v)
    {
		Toast.makeText(v.getContext(), "Update or download this database to see other listings in this category.", Toast.LENGTH_LONG).show();
    }
}
