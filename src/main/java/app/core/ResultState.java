/*
 * Result variants for a lookup: a list of UriKey items, a pair of ints, or nothing. Constructors
 * are package-private, so only app.core code creates them.
 */
package app.core;

import java.util.List;

public class ResultState
{

    public static final class ListResult extends ResultState
    {
        public final List<UriKey> items;
        ListResult(List<UriKey>  items) {
            this.items = items;
        }
    }


    public static final class PairResult extends ResultState
    {
        public final int first;
        public final int second;
        PairResult(int first, int second)
        {
            this.first = first;
            this.second = second;
        }
    }


    public static final class EmptyResult extends ResultState
    {
        EmptyResult()
        { }
    }
}
