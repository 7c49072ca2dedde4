/*
 * Long-press handler that shows the pressed view's tag, which must be a String, as a toast in the
 * holder's adapter activity, returning true to consume the long click.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

final class TagToastLongClickListener implements View.OnLongClickListener {
    private DatabaseAdapter.DatabaseItemViewHolder holder;

    TagToastLongClickListener(DatabaseAdapter.DatabaseItemViewHolder holder, DatabaseAdapter adapter) {
        super();
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View v) {
        Toast.makeText(holder.adapter.activity, ((String) v.getTag()), 0).show();
        return true;
    }

    private DatabaseAdapter adapter;
}
