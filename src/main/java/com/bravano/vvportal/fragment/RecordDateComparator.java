package com.bravano.vvportal.fragment;

import com.bravano.vvportal.model.ShelfItem;

import java.util.Comparator;

// Orders shelf items newest first.
class RecordDateComparator implements Comparator {

    final LoadShelfTask task;

    RecordDateComparator(LoadShelfTask task) {
        this.task = task;
    }
    public int compareRecord(ShelfItem lhs, ShelfItem rhs) {
        // Positive when rhs is newer, so a larger addTime sorts earlier. Compared as longs: add
        // times are in milliseconds, and a difference of more than 24 days overflows an int.
        return Long.compare(rhs.addTime, lhs.addTime);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareRecord((ShelfItem) lhs, (ShelfItem) rhs);
    }
}
