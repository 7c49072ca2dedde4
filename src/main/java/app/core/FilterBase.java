package app.core;

import java.util.ArrayList;

/**
 * A group of an expandable list (BaseAdapter2): its rows, in the order shown.
 */
public interface FilterBase {
    ArrayList getValuesSorted();
}
