/*
 * Worker that takes one contact entry from a shared stack and appends one EventRecord to a shared
 * results list for the first candidate id the owner's matcher resolves to a positive contact id.
 * The semaphore is released after the search whether or not a match was found, so a waiting caller
 * can count finished tasks.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.Semaphore;

final class ContactMatchTask implements Runnable {
    private Semaphore done;
    private SyncThread owner;
    private ArrayList results;
    private Stack pending;

    ContactMatchTask(SyncThread owner, Stack pending, ArrayList results, Semaphore done) {
        this.owner = owner;
        this.pending = pending;
        this.results = results;
        this.done = done;
    }

    @Override
    public final void run() {
        // Each run takes exactly one entry, so the stack needs at least one entry per scheduled
        // task.
        SyncController.ContactEntry contactEntry = (SyncController.ContactEntry)pending.pop();
        Iterator iterator = contactEntry.candidateIds.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }

            long localContactId = (long)iterator.next();
            int matchContactId = owner.matcher.getContactIdForNumber(localContactId);
            // Ids that resolve to zero or less count as no match, and the loop moves on to the
            // next candidate.
            if (matchContactId <= 0) {
                continue;
            }

            String displayName = contactEntry.displayName;
            String emailAddress = contactEntry.name;

            // An entry already linked to a different contact has its raw contact deleted and its
            // ids cleared, so the record built below carries a null raw contact id.
            if (contactEntry.contactId >= 0 && contactEntry.contactId != matchContactId) {
                Logger2.debug("SyncControllerTag", "Removing non matching contact: " + displayName);
                ContactWriter.deleteRawContact(owner.matcher.context, contactEntry.rawContactId);
                contactEntry.contactId = -1;
                contactEntry.rawContactId = null;
            }

            results.add(new EventRecord(emailAddress, contactEntry.rawContactId, localContactId, displayName, matchContactId));
            break;
        } while (true);

        done.release();
    }
}
