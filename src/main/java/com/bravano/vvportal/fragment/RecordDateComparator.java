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
        // Positive when rhs is newer, so a larger updateTime sorts earlier; e.g. lhs 100 and rhs
        // 300 give 200, putting rhs first.
        return (int) (rhs.updateTime - lhs.updateTime);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareRecord((ShelfItem) lhs, (ShelfItem) rhs);
    }
}
