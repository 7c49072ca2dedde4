/*
 * Handles a tap on a CheckBoxView in a file list. It flips the checked state, copies it onto the
 * list item and updates the ClientRegistry selection. It then sets the picker dialog's select
 * button label, colour and enabled state from the registry size.
 */
package app.core;

import android.graphics.Color;
import android.os.Build;
import android.view.View;

// Class Declarations
final class ToggleClickListener2 implements View.OnClickListener {
    // Instance Variables
    private CheckBoxView checkBox;


    ToggleClickListener2(CheckBoxView listener) {
        this.checkBox = listener;
    }

    public final void onClick(View view) {
        this.checkBox.setChecked(!this.checkBox.checked);
        CheckedChangeListener listener=this.checkBox.listener;
        listener.item.selected=this.checkBox.checked;
        if(listener.item.selected)
        {
            // When the adapter's selection state is 1 the item is added to the registry; in any
            // other state replaceWith is called instead.
            if(FileListAdapter.getSelection(listener.adapter).selectionState==1)
            {
                ClientRegistry.register(listener.item);
            }
            else
            {
                ClientRegistry.replaceWith(listener.item);
            }
        }
        else
        {
            ClientRegistry.unregister(listener.item.key);
        }
        PhoneNumberHolder holder = FileListAdapter.getItem(listener.adapter);
        // If the dialog has no button text yet, a string resource becomes the base label, so later
        // taps reuse the stored value.
        FilePickerDialog.setButtonText(holder.delegate,FilePickerDialog.getButtonText(holder.delegate)==null?
                FilePickerDialog.getActivity(holder.delegate).getResources().getString(2131820648):FilePickerDialog.getButtonText(holder.delegate));
        int count;
        // With nothing selected the button is disabled and shows the plain base label.
        if ((count = ClientRegistry.size()) == 0) {
            FilePickerDialog.getSelectButton(holder.delegate).setEnabled(false);
            int color;
            // API 23 and later resolve the colour against the activity theme; older releases use a
            // fixed packed ARGB value instead.
            if (Build.VERSION.SDK_INT >= 23) {
                color = FilePickerDialog.getActivity(holder.delegate).getResources().getColor(2131099715,
                        FilePickerDialog.getActivity(holder.delegate).getTheme());
            } else {
                FilePickerDialog.getActivity(holder.delegate).getResources();
                color = -12627531;
            }

            // The same colour with alpha 128 draws the disabled button half-transparent.
            FilePickerDialog.getSelectButton(holder.delegate).setTextColor(Color.argb(128, Color.red(color),
                    Color.green(color),
                    Color.blue(color)));
            FilePickerDialog.getSelectButton(holder.delegate).setText(FilePickerDialog.getButtonText(holder.delegate));
        } else {
            FilePickerDialog.getSelectButton(holder.delegate).setEnabled(true);
            int color=0;
            if (Build.VERSION.SDK_INT >= 23) {
                color = FilePickerDialog.getActivity(holder.delegate).getResources().getColor(2131099715,
                        FilePickerDialog.getActivity(holder.delegate).getTheme());
            } else {
                FilePickerDialog.getActivity(holder.delegate).getResources();
                color = -12627531;
            }
            FilePickerDialog.getSelectButton(holder.delegate).setTextColor(color);
            // Appends the count, e.g. base text "Select" with 3 selected gives "Select (3) " with
            // a trailing space.
            String label = FilePickerDialog.getButtonText(holder.delegate) + " (" + count + ") ";
            FilePickerDialog.getSelectButton(holder.delegate).setText(label);
        }
        // The dialog's adapter is redrawn only when its path state level is 0.
        if(FilePickerDialog.getPathState(holder.delegate).level==0){FilePickerDialog.getAdapter(holder.delegate).notifyDataSetChanged(); }
    }
}
