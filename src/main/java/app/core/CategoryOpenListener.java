package app.core;

import android.content.Intent;
import android.view.View;

import com.nortetec.elist.main.MainActivity;

/**
 * A yellow-pages category label of a listing: opens the list screen of the listing's location
 * on its yellow-pages page (toPages 1), filtered to that category.
 */
final class CategoryOpenListener implements View.OnClickListener {
    private CategoriesViewHolder owner;
    private YellowPagesDatabase database;
    private ContactHolder contact;
    private int index;
    private ContactInfoAdapter adapter;

    CategoryOpenListener(CategoriesViewHolder owner, YellowPagesDatabase database, ContactHolder contact, int index, ContactInfoAdapter adapter) {
        this.owner = owner;
        this.database = database;
        this.contact = contact;
        this.index = index;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        FeatureFlags.sendEvent(v.getContext(), "Category Selected", String.valueOf(contact.sourceId), String.valueOf(database.getCategoryRecord(contact.categoryIds[index])));
        Intent intent = new Intent(adapter.activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("android.intent.extra.shortcut.NAME", contact.name);
        intent.putExtra("toPages", 1);
        intent.putExtra("yellowPageCategory", contact.categoryIds[index]);
        adapter.activity.startActivity(intent);
    }
}
