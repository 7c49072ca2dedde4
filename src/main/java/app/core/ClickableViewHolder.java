package app.core;

import android.view.View;

/**
 * View holder that keeps its adapter and ignores clicks; a long click returns false, so the event
 * is not consumed.
 */
final class ClickableViewHolder extends BaseViewHolder {
   private ContactInfoAdapter adapter2;

   ClickableViewHolder(ContactInfoAdapter adapter, View itemView) {
      super(itemView);
      this.adapter2 = adapter;
   }

   @Override
   public final boolean onLongClick(View view) {
      return false;
   }

   @Override
   public final void onClick(View view) {
   }
}
