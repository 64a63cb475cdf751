/*
 * Serializable category record compared by value on id, name, kind, items, total and order; url
 * takes no part in equals or hashCode, so categories that differ only in url are equal and hash
 * alike.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryInfo implements Serializable {

    public int id;
    public String name;
    public int kind;
    public ArrayList items;
    public int total;
    public int order;
    public String url;

    public CategoryInfo(int id, String name, int kind, ArrayList items, int total, int order,
            String url) {
        this.id = id;
        this.name = name;
        this.kind = kind;
        this.items = items;
        this.total = total;
        this.order = order;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so this returns false for objects of subclasses.
        if (o == null || getClass() != o.getClass()) return false;

        CategoryInfo that = (CategoryInfo) o;

        if (id != that.id) return false;
        if (kind != that.kind) return false;
        if (total != that.total) return false;
        if (order != that.order) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        // items must hold equal elements in the same order; null matches only null.
        return !(items != null ? !items.equals(that.items) : that.items != null);

    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + kind;
        result = 31 * result + (items != null ? items.hashCode() : 0);
        result = 31 * result + total;
        result = 31 * result + order;
        return result;
    }
}
