/*
 * Keeps a weighted, shuffled rotation of ad records read from a message store, and keeps its order
 * across runs. The constructor reads every record into items and two lookup maps, then tries load
 * to restore the saved queue; if that fails it builds a fresh one with shuffleQueue. save writes
 * the queue as record ids tagged with an app and database version string, and load accepts only a
 * file whose tag matches, so a version change leads to a reshuffle.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;
import java.util.TreeMap;

public final class AdRotationQueue{
        private DatabaseCache prefs;
        /**
         * Rotation order, in which each record appears as many times as its sequence value; this
         * order is what save writes and load restores.
         */
        private Stack<EventRecord2> pendingQueue;
        private String prefix,suffix;
        private EventRecord2 current = null;
        private MessageFileReader store;
        public ArrayList<EventRecord2> items = new ArrayList<>();
        /**
         * Maps each loaded record's attempts value to the record; load resolves saved ids through
         * this map, so for a repeated value only the last record is kept.
         */
        private TreeMap<Integer,EventRecord2> byId = new TreeMap<>();
        /**
         * One map holds both each record's eventTimeMs and every value in its eventIds as keys, so
         * a later record with the same key replaces an earlier one.
         */
        private TreeMap<Long,EventRecord2> byKey = new TreeMap<>();
        private boolean loaded = false;

        AdRotationQueue(Context context, File dir, File contentFile,File indexFile, CString.CaseTable options, String prefix, String suffix) throws IOException {
            this.prefix = prefix;
            this.suffix = suffix;
            this.prefs = DatabaseCache.getInstance2(context);

            if(dir!=null) {
                store = new MessageFileReader(dir,contentFile,indexFile,options);
                // loadRecord replaces currentRecord, which is why each record goes into the list
                // and maps before the next call.
                for(int i=0, j=store.getRecordCount();i<j;i++){
                    store.loadRecord(i);
                    items.add(store.currentRecord);
                    byId.put(store.currentRecord.attempts,store.currentRecord);
                    byKey.put(store.currentRecord.eventTimeMs,store.currentRecord);
                    for(int k=0; k < store.currentRecord.eventIds.size();k++) {
                        byKey.put(store.currentRecord.eventIds.get(k), store.currentRecord);
                    }
                }
                // The indexes must be filled before load, because restored ids are looked up in
                // byId.
                if(this.load(context)==false){
                    shuffleQueue();
                }
            }else{
                store = null;
                initFresh();
            }
        }

        private void shuffleQueue(){
            pendingQueue = new Stack<>();
            for(int i=0,j=items.size();i<j;i++){
                EventRecord2 item = items.get(i);
                // Weights each record by its sequence count: a record with sequence 3 is added
                // three times and one with 0 never, so over a full pass the first comes up three
                // times.
                for(int k=0; k < item.sequence; k++){
                    pendingQueue.add(item);
                }
            }
            Collections.shuffle(pendingQueue);
        }

        /**
         * Reached only when there is no directory, so items is still empty, the loop does nothing
         * and the queue starts empty.
         */
        private void initFresh(){
            for(int i=0; i< items.size();i++){
                byId = new TreeMap<>();
                byKey = new TreeMap<>();
                byId.put(items.get(i).sizeBytes,items.get(i));
                byKey.put(items.get(i).eventTimeMs,items.get(i));
            }
            shuffleQueue();
        }

        public final void save(Context context){
            String fileName = prefix+"-ads-"+suffix+".bin";

            ObjectOutputStream objectOut = null;
            FileOutputStream fileOut = null;
            try {
                fileOut = context.openFileOutput(fileName,Context.MODE_PRIVATE);
                objectOut = new ObjectOutputStream(fileOut);

                // saved queue is only valid for the same app and database version
                String ver = FeatureFlags.getAppVersionName()+"|";
                int i=prefs.getDbIndex(prefix);
                // If prefix has no database entry the tag ends in 0.00, so app version 2.1 gives
                // 2.1|0.00.
                if(i>=0){
                    String dbVer = String.valueOf(prefs.getDbVersionAt(i));
                    ver += dbVer;
                }else{
                    ver += "0.00";
                }

                pendingQueue.trimToSize();

                // Only each entry's attempts value is stored, bottom of the stack first; load
                // turns these back into records through byId.
                int[] ids = new int[pendingQueue.size()];
                for(int i1=0, j=ids.length; i1<j;i1++){
                    ids[i1] = pendingQueue.get(i1).attempts;
                }

                // The write order must match load: version tag first, then the id array.
                objectOut.writeUTF(ver);
                objectOut.writeObject(ids);
            } catch (Exception e) {
            }finally{
                try {
                    if(fileOut != null){
                        fileOut.close();
                    }
                } catch (IOException e) {}
            }

        }

        private boolean load(Context context) {
            boolean flag = false;

            String fileName = prefix+"-ads-"+suffix+".bin";
            ObjectInputStream objectIn = null;
            FileInputStream fileIn = null;
            try {
                fileIn = context.openFileInput(fileName);
                objectIn = new ObjectInputStream(fileIn);

                String targetVer = objectIn.readUTF();
                String ver = FeatureFlags.getAppVersionName()+"|";
                int i=prefs.getDbIndex(prefix);
                if(i>=0){
                    String dbVer = String.valueOf(prefs.getDbVersionAt(i));
                    ver += dbVer;
                }else{
                    ver += "0.00";
                }
                // A mismatch in either the app or the database version goes to the catch, leaving
                // pendingQueue null and returning false so the constructor reshuffles.
                if(ver.compareTo(targetVer)!=0)
                    throw new IOException("Invalid version");

                int[] ids = (int[]) objectIn.readObject();
                if(ids!=null) {
                    pendingQueue = new Stack<>();
                    for (int i1 = 0; i1 < ids.length; i1++) {
                        // Ids that match no loaded record are dropped, so the restored queue can
                        // be shorter; pushing in saved order rebuilds the same stack order.
                        EventRecord2 item = byId.get(ids[i1]);
                        if(item!=null){
                            pendingQueue.push(item);
                        }
                    }
                }
                flag = true;

            } catch (Exception e) {
                // A missing file or unreadable data also ends here.
                pendingQueue = null;
            } finally {
                try {
                    if(fileIn != null){
                        fileIn.close();
                    }
                } catch (IOException e) {}
            }
            return flag;
        }


    }
