package app.core;

import java.util.ArrayList;

public final class EventRecord {
   public String extra;
   public String name;
   private static ArrayList timestamps = new ArrayList<>();
   public long time;
   public int count;
   public String value;

   public EventRecord(String name, String value, long time, String extra, int count) {
      this.extra = extra;
      this.name = name;
      this.value = value;
      this.time = time;
      this.count = count;
      // Every construction replaces the entry in a static list shared by all records, so
      // the list keeps only the time of the most recently created record.
      synchronized (timestamps) {
         timestamps.clear();
         timestamps.add(Long.valueOf(time));
      }
   }
}
