/*
 * Serializable order entry whose natural order sorts by priority, highest first, while equality
 * uses a separate subset of its fields. width, height, depth, code and key are final; the rest
 * stay mutable.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo implements Serializable, Comparable {

    public final int width;
    public final int height;
    public final int depth;
    public final int code;
    public final String key;
    public int groupId;
    public int typeCode;
    public int sequence;
    public int level;
    public int points;
    public int flag;
    public int priority;
    public String title;
    public String name;
    public String imageUrl;

    public ArrayList subItems;
    public ArrayList ranks;

    /**
     * Arguments are stored as given; both lists are kept by reference.
     */
    public OrderInfo(int groupId, int sequence, int typeCode, String title, int points, int priority, int level,
            String name, String imageUrl, int flag, ArrayList subItems, ArrayList ranks,
            int width, int height, int depth, int code, String key) {

        this.groupId = groupId;
        this.sequence = sequence;
        this.title = title;
        this.points = points;
        this.priority = priority;
        this.level = level;
        this.name = name;
        this.imageUrl = imageUrl;
        this.flag = flag;
        this.subItems = subItems;
        this.ranks = ranks;
        this.typeCode = typeCode;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.code = code;
        this.key = key;
    }

    @Override
    public int compareTo(Object o) {
        OrderInfo orderInfo = (OrderInfo) o;
        // The negated difference gives descending priority: this 5 against 3 yields -2, so this
        // sorts first; equal priorities return 0, so a stable sort keeps their input order.
        return -(priority - orderInfo.priority);
    }

    @Override
    public boolean equals(Object o) {
        // Compares groupId, sequence, points, priority, level, flag, title, name, imageUrl and
        // subItems; typeCode, ranks and the final size, code and key fields are ignored, so two
        // orders can be equal yet differ in code or key.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderInfo orderInfo = (OrderInfo) o;

        if (groupId != orderInfo.groupId) return false;
        if (sequence != orderInfo.sequence) return false;
        if (points != orderInfo.points) return false;
        if (priority != orderInfo.priority) return false;
        if (level != orderInfo.level) return false;
        if (flag != orderInfo.flag) return false;
        if (title != null ? !title.equals(orderInfo.title) : orderInfo.title != null)
            return false;
        if (name != null ? !name.equals(orderInfo.name) : orderInfo.name != null) return false;
        if (imageUrl != null ? !imageUrl.equals(orderInfo.imageUrl) : orderInfo.imageUrl != null)
            return false;
        return !(subItems != null ? !subItems.equals(orderInfo.subItems) : orderInfo.subItems != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals checks, so equal orders share a hash.
        int result = groupId;
        result = 31 * result + sequence;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + points;
        result = 31 * result + priority;
        result = 31 * result + level;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + flag;
        result = 31 * result + (subItems != null ? subItems.hashCode() : 0);
        return result;
    }
}
