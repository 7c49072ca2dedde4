/*
 * Two-line cursor list adapter that colors each row's first line by the row's message_shown value:
 * black when it is above zero, and red otherwise.
 */
package app.core;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

final class MessageCursorAdapter extends SimpleCursorAdapter 
{ 
 private MessageListActivity activity; 
  
 /**
  * The context and the from/to column mapping go to SimpleCursorAdapter with a fixed two-line
  * layout, and messageScreen is kept separately.
  */
 MessageCursorAdapter(MessageListActivity messageScreen, MessageListActivity context, Cursor c, String[] from, int[] to) 
 { 
  super(context, android.R.layout.two_line_list_item, c, from, to); 
  activity = messageScreen; 
 } 
 
  
 @Override 
 public final View getView(int position, View convertView, ViewGroup parent) 
 { 
  View view = super.getView(position, convertView, parent); 
  
  // Retrieve the text view.
  TextView textView = (TextView) view.findViewById(android.R.id.text1);
  
  // The adapter's item is the cursor itself, moved to this row.
  Cursor c = (Cursor) getItem(position); 

  // Check for read flag.
  int readColumnIndex = c.getColumnIndex("message_shown");
  long timeRead = c.getLong(readColumnIndex);
  
  // Set the text color to indicate unread status.
  int color = timeRead > 0 ? Color.BLACK : Color.RED;
  textView.setTextColor(color); 
  
  return view; 
 }  
}
