/*
 * Background Handler that runs prefix searches over the contact index and posts progress to a
 * reply handler. Message 1 sets that reply handler and must arrive before any message 2. Message 2
 * carries the search text, and message 99 quits the looper. A search first sends 11, then reports
 * each hit as message 1 with the row index in arg1, plus message 2 when none is pending. It ends
 * with 12 when no row is left, or with 99 at once for empty text. The search keeps running until a
 * message 3 is queued, and that message itself is then ignored.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BackgroundHandler extends Handler
{
	private RecordSearcher helper;

	private CString cursor;

	private ContactsSortable settings;

	private AdapterHandler replyTo;
	
	BackgroundHandler(Looper looper, ContactsSortable settings)
	{
		super(looper);
		
		this.settings = settings;
		this.helper = new RecordSearcher(this.settings);
	}
	
	@Override
	public final void handleMessage(Message inMessage)
	{
		if (inMessage.what == 1)
		{
			replyTo = (AdapterHandler) inMessage.obj;
		}
		else if (inMessage.what == 2)
		{
			CString.CaseTable fileSource = settings.db.fileSource;
			String chars = (String) inMessage.obj;

			cursor = new CString(fileSource, chars);
			if (cursor.computeLength() == 0)
			{
				//done
				Message notify = replyTo.obtainMessage(99);
				replyTo.sendMessage(notify);
				return;
			}
			
			Message wait = replyTo.obtainMessage(11);
			replyTo.sendMessage(wait);
			
			int[] index = { 0 };
			// Each pass reports at most one hit, and a queued message 3 ends the search between
			// passes.
			while (!hasMessages(3))
			{
				int before = 0;
				int[] stumoSpan1, stumoSpan2;
				int begin, end;
				boolean foundA, foundB, fix;
				CString seek = cursor.caselessCopy();
				stumoSpan1 = new int[2];
				stumoSpan2 = new int[2];
				foundB = false;
				fix = false;
				int match = 0;
				
				{
					int seeklen;
					seeklen = seek.computeLength();
					stumoSpan1[0] = 0;
					stumoSpan1[1] = Integer.MAX_VALUE;
					// Spans start as the full range 0..MAX_VALUE and are narrowed by the lookup.
					foundA = helper.findPrefixRange(seek, stumoSpan1);
					begin = stumoSpan1[0];
					end = stumoSpan1[1];
					stumoSpan1[0] = 0;
					stumoSpan1[1] = Integer.MAX_VALUE;
					stumoSpan2[0] = 0;
					stumoSpan2[1] = Integer.MAX_VALUE;
					// The tail lookup needs at least two characters.
					if (seeklen > 1)
					{
						foundB = helper.findPrefixRange(seek.tail(), stumoSpan1);
						stumoSpan2[0] = stumoSpan1[0];
						stumoSpan2[1] = stumoSpan1[1];
					}
					// stumoSpan1 holds the range for the whole text, stumoSpan2 the one for its tail
					stumoSpan1[0] = begin;
					stumoSpan1[1] = end;
				}
				
				if (foundA || foundB)
				{
					// with one range found both spans hold it, else the lower range goes first
					if (!foundB)
					{
						stumoSpan2[0] = stumoSpan1[0];
						stumoSpan2[1] = stumoSpan1[1];
					}
					else if (!foundA)
					{
						stumoSpan1[0] = stumoSpan2[0];
						stumoSpan1[1] = stumoSpan2[1];
					}
					else if (stumoSpan2[0] < stumoSpan1[0])
					{
						begin = stumoSpan2[0];
						stumoSpan2[0] = stumoSpan1[0];
						stumoSpan1[0] = begin;
						end = stumoSpan2[1];
						stumoSpan2[1] = stumoSpan1[1];
						stumoSpan1[1] = end;
					}
					while (true)
					{
						fix = false;
						// Past the end of the upper range no row can match, so fix stays false and
						// 12 is sent.
						if ((begin = index[0]) > stumoSpan2[1]) break;
						// skip ahead to the first range and over the gap between the ranges
						if (begin < stumoSpan1[0])
						begin = stumoSpan1[0] - 1;
						if (begin < stumoSpan2[0] && begin > stumoSpan1[1])
						begin = stumoSpan2[0] - 1;
						index[0] = begin;
						// The first navigation uses match 0 and later ones use 1, since match is
						// set after the first row.
						fix = 0 == helper.navigateIndex(index, match, 1);
						if (!(fix)) break;
						
						begin = index[0];
						int len;
						end = 0;
						
						if ((len = seek.computeLength()) != 0)
						{
							LookupResult lookup = new LookupResult();
							lookup = helper.database.getRow(begin, lookup, false);
							if (lookup != null)
							{
								ContactFile stat = helper.database.db;
								CString e1 = stat.readEmail(lookup);
								CString e2 = stat.readAddress(lookup);
								e1 = e1.caselessCopy();
								e2 = e2.caselessCopy();
								// With sortOrder 1 the birthday field replaces the address field
								// when it is not empty.
								if (helper.database.sortOrder == 1)
								{
									CString temp = stat.readBirthday(lookup);
									if (temp.computeLength() != 0)
									e2 = temp;
								}
								if (e1.computeLength() > 0)
								{
									int ch1, ch2;
									// A cheap first-character check through the case table runs
									// before the full comparison.
									ch1 = 0 >= e1.computeLength()? 0: e1.table.chars[e1.bytes[0] & 0xFF];
									ch2 = 0 >= seek.computeLength()? 0: seek.table.chars[seek.bytes[0] & 0xFF];
									if ((char)ch1 == (char)ch2)
									if(0 == seek.compareExactLimit(e1, len))
									end = 1;
								}
								if (end == 0 && e2.computeLength() > 0)
								{
									int ch1, ch2;
									ch1 = 0 >= e2.computeLength()? 0: e2.table.chars[e2.bytes[0] & 0xFF];
									ch2 = 0 >= seek.computeLength()? 0: seek.table.chars[seek.bytes[0] & 0xFF];
									if ((char)ch1 == (char)ch2)
									if (0 == seek.tail().compareCaselessWithIndex(e1,len - 1,null))
									end++;
								}
							}
						}
						// A matching row ends the inner loop with fix true.
						if (end != 0) (before)++;
						if (match == 0) match = 1;
						if ((before) == 1)
						{
							break;
						}
					}
				}
				
				if (!(fix))
				{
					// not found
					Message notify = replyTo.obtainMessage(12);
					replyTo.sendMessage(notify);
					return;
				}
				
				//report hit
				Message notify = replyTo.obtainMessage(1, index[0], 0);
				replyTo.sendMessage(notify);
				// This avoids queuing a second message 2 while one is still pending.
				if (!replyTo.hasMessages(2))
				{
					Message llo = replyTo.obtainMessage(2);
					replyTo.sendMessage(llo);
				}
				// The next pass resumes after the row just reported.
				index[0]++;
				Thread.yield();
			}
			
		}
		else if (inMessage.what != 3)
		{
			if (inMessage.what == 99)
			{
				getLooper().quit();
			}
		}	
	}
}
