/*
 * Records a timestamped action for a smart page issue as a row in the table named at construction;
 * any failure is swallowed.
 */
package app.core;

import android.content.ContentValues;

public final class SmartPageEventLog extends TrackerUploader {
   private String tableName;

   public SmartPageEventLog(String tableName) {
      this.tableName = tableName;
   }

   public final void logAction(MagazineIssue issue, String action) {
      // Whole seconds since the epoch, truncated to int; for example, 1,700,000,000,500 ms becomes
      // 1,700,000,000.
      int time = (int)(System.currentTimeMillis() / 1000L);

      try {
         ContentValues values = new ContentValues();
         // A null issue is stored with ID -1.
         values.put("smartpages_id", Integer.valueOf(issue == null ? -1 : issue.id));
         values.put("time", Integer.valueOf(time));
         values.put("action", action);
         this.insertRow(this.tableName, values);
      } catch (Exception e) {
         // failures to log are ignored
      }
   }
}
