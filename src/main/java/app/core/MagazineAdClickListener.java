/*
 * Opens a magazine ad's link through MagazineAdHolder.openMagazineLink when the ad is clicked,
 * using the adapter's ViewActivity.
 */
package app.core;

import android.view.View;

import com.nortetec.elist.viewscreen.ViewActivity;

/**
 * The magazine ad on click listener.
 */
final class MagazineAdClickListener implements View.OnClickListener {
  private MagazineAdHolder holder;
  private ContactInfoAdapter adapter;
  private MagazineSection section;
  private Triple triple;
  private ContactHolder contact;

  MagazineAdClickListener(MagazineAdHolder h, ContactInfoAdapter ca, MagazineSection s, Triple t, ContactHolder pc) {
    this.holder = h;
    this.adapter = ca;
    this.section = s;
    this.triple = t;
    this.contact = pc;
  }

  @Override
  public final void onClick(View v) {
    ViewActivity activity = adapter.activity;
    // Passes the section spec's type and name, the Integer held in triple.second, and the contact.
    MagazineAdHolder.openMagazineLink(activity, section.spec.type, (section.spec != null ? section.spec.name : ""), (Integer) triple.second, contact);
  }
}
