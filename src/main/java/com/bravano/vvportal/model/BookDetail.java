/*
 * Serializable value describing a book entry, with value equality over its content fields. equals
 * and hashCode use the same fields, so equal details share a hash, but both ignore position and
 * type: two details that differ only in those compare equal.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BookDetail implements Serializable {

    public int position;
    public BookItem category;
    public String title;
    public String author;
    public long timestamp;
    public String cover;
    public int pageCount;
    public String description;
    public int status;
    public int count;
    public ArrayList books;
    public int level;
    public int type;

    /**
     * Stores each argument as given; the books list is kept by reference, not copied.
     */
    public BookDetail(BookItem category, String title, String author, long timestamp, String cover,
            int pageCount, String description, int status, int count, ArrayList books,
            int level, int position, int type) {
        this.position = position;
        this.category = category;
        this.title = title;
        this.author = author;
        this.timestamp = timestamp;
        this.cover = cover;
        this.pageCount = pageCount;
        this.description = description;
        this.status = status;
        this.count = count;
        this.books = books;
        this.level = level;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof makes this return false for any object of a
        // different runtime class, including subclasses.
        if (o == null || getClass() != o.getClass()) return false;

        BookDetail that = (BookDetail) o;

        if (timestamp != that.timestamp) return false;
        if (pageCount != that.pageCount) return false;
        if (status != that.status) return false;
        if (count != that.count) return false;
        if (level != that.level) return false;
        if (category != null ? !category.equals(that.category) : that.category != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (author != null ? !author.equals(that.author) : that.author != null) return false;
        if (cover != null ? !cover.equals(that.cover) : that.cover != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        // books compares element by element in order through ArrayList.equals; null matches only
        // null.
        return !(books != null ? !books.equals(that.books) : that.books != null);

    }

    @Override
    public int hashCode() {
        // Standard chain multiplying by 31 at each step; null references contribute 0.
        int result = category != null ? category.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (author != null ? author.hashCode() : 0);
        // Folds the 64-bit timestamp into an int the way Long.hashCode does: 0x100000002 XOR 0x1
        // is 0x100000003, whose low 32 bits are 3.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        result = 31 * result + pageCount;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + status;
        result = 31 * result + count;
        result = 31 * result + (books != null ? books.hashCode() : 0);
        result = 31 * result + level;
        return result;
    }
}
