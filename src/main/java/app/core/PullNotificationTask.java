/*
 * Update callback that starts a load of every section returned by the shared MagazineHeaderLoader.
 * It creates that loader from the application context on first use. One AtomicInteger seeded with
 * the section count is shared by all the PullNotificationFinisher objects, one per section, and
 * each of them also gets this task.
 */
package app.core;

import android.content.Context;

import com.nortetec.elist.notifications.PullNotificationWorker;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

 public final class PullNotificationTask extends UpdateCallback {
  
 final Context context;
 final String tag;

 PullNotificationTask(PullNotificationWorker.PullNotificationFetcher worker, Context context, String tag) {
  this.worker = worker;
  this.context = context;
  this.tag = tag;
 }

 @Override
 public final void update() {

	 Context context = this.context;
	 // The loader is created only when none exists yet and a context is available.
	 if (MagazineHeaderLoader.instance == null && context != null)
	 {
		 MagazineHeaderLoader.instance = new MagazineHeaderLoader(context.getApplicationContext());
	 }

	 ArrayList<MagazineSection> sections = MagazineHeaderLoader.instance.getSections(3);
	 // A null or empty section list starts no loads and creates no counter.
	 if (sections != null && !sections.isEmpty()) {
		 int numSections = sections.size();
		 AtomicInteger atomicInteger = new AtomicInteger(numSections);
		 for (MagazineSection section : sections) {
			 PullNotificationFinisher finisher = new PullNotificationFinisher(this, atomicInteger);
			 section.load(this.context, null, false, true, finisher);
		 }
	 }
 }
  
final PullNotificationWorker.PullNotificationFetcher worker;
}
