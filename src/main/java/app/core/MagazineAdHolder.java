/*
 * Builds a row of clickable ad images for a contact from three groups of magazine sections, and
 * offers helpers that open a magazine section either directly or through a deep link. bind clears
 * the row and makes sure the shared header loader exists. It then walks the magazine, classified
 * and notification section lists and adds one inflated image view per result, loading the picture
 * with Glide and attaching a click listener. Classified sections only contribute issues that list
 * the contact's source id among their option ids and have a back page. The row itself ignores
 * clicks and long presses.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nortetec.elist.magazine.MagazineMainActivity;
import com.nortetec.elist.viewscreen.ViewActivity;

import java.util.ArrayList;

public final class MagazineAdHolder extends BaseViewHolder {
  /**
   * Logs a selection event tagged with the section type name, the id and the contact name, then
   * starts the magazine screen with the section name, type and id as extras under fixed keys.
   */
  static void openMagazineSection(ViewActivity activity, int sectionType, String sectionName,
                                  int smartpagesId, ContactHolder item) {
    FeatureFlags.sendEventWithDimension(activity, MagazineSectionSpec.sectionTypeName(sectionType) + " Link Selected from Smartlist Detail View",
            Integer.toString(smartpagesId), null, item.name.toString());
    Intent intent = new Intent(activity, MagazineMainActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("argSectionName", sectionName);
    bundle.putInt("argSectionType", sectionType);
    bundle.putInt("argSmartpagesId", smartpagesId);
    intent.putExtras(bundle);
    activity.startActivity(intent);
  }

  /**
   * Logs the same event as openMagazineSection, but reaches the section through a VIEW intent on a
   * smartlist magazine_details URI, so any activity registered for that URI can take it.
   */
  static void openMagazineLink(ViewActivity activity, int sectionType, String sectionName,
                               int smartpagesId, ContactHolder item) {
    FeatureFlags.sendEventWithDimension(activity, MagazineSectionSpec.sectionTypeName(sectionType) + " Link Selected from Smartlist Detail View",
            Integer.toString(smartpagesId), null, item.name.toString());
    // Only sectionName is URI-encoded because the other query values are integers; for example
    // type 2, name "Car Care" and id 15 give
    // sectionType=2&sectionName=Car%20Care&id=15&medium=smartlist.
    Intent intent = new Intent("android.intent.action.VIEW",
            Uri.parse("smartlist://magazine_details?sectionType=" + sectionType + "&sectionName="
                    + Uri.encode(sectionName) + "&id=" + smartpagesId + "&medium=smartlist"));
    // startActivity throws when nothing resolves the intent; catching it turns that case into a
    // short toast instead of a crash.
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // No activity can handle the magazine link
      Toast.makeText(activity, activity.getString(R.string.no_app_for_action), Toast.LENGTH_SHORT).show();
    }
  }

  public MagazineAdHolder(View view) {
    super(view);
  }

  @Override
  public final void bind(ContactInfoAdapter context, ContactHolder item,
                         int position, int footerCount) {
    super.bind(context, item, position, footerCount);

    LinearLayout ll = (LinearLayout) itemView;
    // Clearing first matters, since a recycled holder would otherwise keep the previous contact's
    // ad views and add new ones below them.
    ll.removeAllViews();

    Context sectionContext = context.context;
    // The loader is a lazily created shared instance built on the application context rather than
    // an activity; the same check repeats before each of the three loops.
    if (MagazineHeaderLoader.instance == null && sectionContext != null) {
      MagazineHeaderLoader.instance = new MagazineHeaderLoader(sectionContext.getApplicationContext());
    }
    for (MagazineSection section : MagazineHeaderLoader.instance.magazineSections) {
      // Each result triple carries the image URL first and the label text third; the middle
      // integer is not read here but reaches the click listener with the triple.
      ArrayList<Triple<String, Integer, String>> adImages = section.getSearchResults(context.activity, item.sourceId, "jpeg");
      if (!adImages.isEmpty()) {
        for (Triple<String, Integer, String> adImage : adImages) {
          String adImageUrl = adImage.first;
          // Inflated with a null parent, so the layout root's own layout params are dropped and
          // the view takes the LinearLayout's defaults when added.
          View view = LayoutInflater.from(ll.getContext()).inflate(R.layout.magazine_ad_image_detail, null);
          view.setOnClickListener(new MagazineAdClickListener(this, context, section, adImage, item));
          ImageView magazineAdImage = (ImageView) view.findViewById(R.id.magazine_ad_img);
          TextView magazineAdLabel = (TextView) view.findViewById(R.id.magazine_ad_label);
          ll.getResources();
          // For example a third value of "Spring" gives "CLICK TO SEE OUR SPRING AD!"; toUpperCase
          // uses the default locale.
          magazineAdLabel.setText(String.format("CLICK TO SEE OUR %s AD!", adImage.third.toUpperCase()));
          ll.addView(view);
          // Glide loads the image asynchronously, centre-cropped, with the request tied to
          // context.context.
          Glide.with(context.context).load(adImageUrl).centerCrop().into(magazineAdImage);
        }
      }
    }

    Context classifiedContext = context.context;
    if (MagazineHeaderLoader.instance == null && classifiedContext != null) {
      MagazineHeaderLoader.instance = new MagazineHeaderLoader(classifiedContext.getApplicationContext());
    }
    for (MagazineSection section : MagazineHeaderLoader.instance.classifiedSections) {
      // A fresh list per section, filled only when the contact's source id appears among the
      // section's option ids.
      ArrayList<Triple<String, Integer, String>> adImages = new ArrayList<Triple<String, Integer, String>>();
      ArrayList<Integer> optionIds = section.getOptionIds(context.activity);
      if (optionIds.contains(item.sourceId)) {
        ArrayList<MagazineIssue> issues = section.getItemsWithOption(context.activity, item.sourceId);
        for (MagazineIssue issue : issues) {
          if (issue.backPage != null) {
            // Each issue with a back page yields the back page's jpeg URL, the issue id and the
            // issue title, the same shape as a search result.
            adImages.add(new Triple<String, Integer, String>(issue.backPage.buildUrl("jpeg", 36, 48), issue.id, issue.title));
          }
        }
      }
      if (!adImages.isEmpty()) {
        for (Triple<String, Integer, String> adImage : adImages) {
          String adImageUrl = adImage.first;
          View view = LayoutInflater.from(ll.getContext()).inflate(R.layout.magazine_ad_image_detail, null);
          // Classified ads get ActivityClickListener rather than the MagazineAdClickListener used
          // by the other two groups.
          view.setOnClickListener(new ActivityClickListener(this, context, section, adImage, item));
          ImageView magazineAdImage = (ImageView) view.findViewById(R.id.magazine_ad_img);
          TextView magazineAdLabel = (TextView) view.findViewById(R.id.magazine_ad_label);
          ll.getResources();
          magazineAdLabel.setText(String.format("CLICK TO SEE OUR %s AD!", adImage.third.toUpperCase()));
          ll.addView(view);
          Glide.with(context.context).load(adImageUrl).centerCrop().into(magazineAdImage);
        }
      }
    }

    Context notificationContext = context.context;
    if (MagazineHeaderLoader.instance == null && notificationContext != null) {
      MagazineHeaderLoader.instance = new MagazineHeaderLoader(notificationContext.getApplicationContext());
    }
    // Notification sections go through the same search and the same listener as the first group.
    for (MagazineSection section : MagazineHeaderLoader.instance.notificationSections) {
      ArrayList<Triple<String, Integer, String>> adImages = section.getSearchResults(context.activity, item.sourceId, "jpeg");
      if (!adImages.isEmpty()) {
        for (Triple<String, Integer, String> adImage : adImages) {
          String adImageUrl = adImage.first;
          View view = LayoutInflater.from(ll.getContext()).inflate(R.layout.magazine_ad_image_detail, null);
          view.setOnClickListener(new MagazineAdClickListener(this, context, section, adImage, item));
          ImageView magazineAdImage = (ImageView) view.findViewById(R.id.magazine_ad_img);
          TextView magazineAdLabel = (TextView) view.findViewById(R.id.magazine_ad_label);
          ll.getContext().getResources();
          magazineAdLabel.setText(String.format("CLICK TO SEE OUR %s AD!", adImage.third.toUpperCase()));
          ll.addView(view);
          Glide.with(context.context).load(adImageUrl).centerCrop().into(magazineAdImage);
        }
      }
    }

    // Called only once every ad view has been added.
    refresh();
  }

  @Override
  public final void onClick(View v) {
  }

  @Override
  public final boolean onLongClick(View v) {
    // Returning false leaves long presses unconsumed.
    return false;
  }

}
