package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nortetec.adclient.MessageDetailsActivity;

/**
 * Opens the details of the message clicked in MessageListActivity; the row id is the message ID.
 */
final class MessageItemClickListener implements AdapterView.OnItemClickListener {
    private MessageListActivity activity;

    MessageItemClickListener(MessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, MessageDetailsActivity.class);
        intent.putExtra("ID", id);
        activity.startActivity(intent);
    }
}
