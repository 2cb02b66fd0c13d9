/*
 * Event carrying a single sorter string, exposed both as a public final field and through a
 * getter.
 */
package com.talmelin.core.ui.desk.items.assignments;

public class AssignmentsSorterChangeEvent {
    public final String mSorter;

    public AssignmentsSorterChangeEvent(String _sorter){
        mSorter = _sorter;
    }

    public String getSorter() {
        return mSorter;
    }
}
