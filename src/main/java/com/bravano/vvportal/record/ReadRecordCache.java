package com.bravano.vvportal.record;

import com.bravano.vvportal.model.AlipayOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * In-memory read records of the detail pages a member has opened, one per member, item type
 * (1 book, 2 series) and item id. Each record gets an id the first time it is saved and keeps it
 * while it stays in the cache. Purchases change the stored purchase flags, so the records of a
 * member are dropped when the member's purchases are refreshed, and the records of the ordered
 * items when a purchase list arrives.
 */
public final class ReadRecordCache {

    /** One saved detail page. */
    private static final class Record {
        final int recordId;
        final int userId;
        final int type;
        final int itemId;
        String title;
        String author;
        String cover;
        int pageCount;
        String key;
        int purchaseFlag;
        int seriesId;
        long timestamp;

        Record(int recordId, int userId, int type, int itemId) {
            this.recordId = recordId;
            this.userId = userId;
            this.type = type;
            this.itemId = itemId;
        }
    }

    private static final Map<String, Record> records = new HashMap<>();
    private static int nextRecordId = 1;

    private ReadRecordCache() {
    }

    private static String keyOf(int userId, int type, int itemId) {
        return userId + ":" + type + ":" + itemId;
    }

    /**
     * Saves the record of an opened detail page and returns its record id: the id the item
     * already has in the cache, else recordId when it is positive, else a new id.
     */
    public static synchronized int saveReadRecord(int type, int userId, int itemId, int recordId, String title,
                                                  String author, String cover, int pageCount, String key,
                                                  int purchaseFlag, int seriesId, long timestamp) {
        String mapKey = keyOf(userId, type, itemId);
        Record record = records.get(mapKey);
        if (record == null) {
            int id = recordId > 0 ? recordId : nextRecordId;
            nextRecordId = Math.max(nextRecordId, id) + 1;
            record = new Record(id, userId, type, itemId);
            records.put(mapKey, record);
        }
        record.title = title;
        record.author = author;
        record.cover = cover;
        record.pageCount = pageCount;
        record.key = key;
        record.purchaseFlag = purchaseFlag;
        record.seriesId = seriesId;
        record.timestamp = timestamp;
        return record.recordId;
    }

    /**
     * Drops every record of the member; the next detail load saves them again.
     */
    public static synchronized void refresh(int userId) {
        Iterator<Record> it = records.values().iterator();
        while (it.hasNext()) {
            if (it.next().userId == userId) {
                it.remove();
            }
        }
    }

    /**
     * Drops the member's records of the items in the purchase list.
     */
    public static synchronized void updateOrders(ArrayList<AlipayOrder> orders, int userId) {
        if (orders == null) {
            return;
        }
        for (AlipayOrder order : orders) {
            records.remove(keyOf(userId, order.type, order.id));
        }
    }
}
