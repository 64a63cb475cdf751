/*
 * Serializable row descriptor holding an index range, a label, a row kind, a rank and a score,
 * plus a selected flag.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

public class StatusInfo implements Serializable {

    public int startIndex;
    public int endIndex;
    public String label;
    public int rowKind;
    public int rank;
    public int score;
    /**
     * Not set by the constructor and ignored by equals and hashCode, so toggling selection never
     * changes equality or hash.
     */
    public boolean selected;

    public StatusInfo(int startIndex, int endIndex, String label, int rowKind, int rank, int score) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.label = label;
        this.rowKind = rowKind;
        this.score = score;
        this.rank = rank;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatusInfo that = (StatusInfo) o;

        if (startIndex != that.startIndex) return false;
        if (endIndex != that.endIndex) return false;
        if (rowKind != that.rowKind) return false;
        if (score != that.score) return false;
        if (rank != that.rank) return false;
        // label is compared with String.equals; null matches only null.
        return !(label != null ? !label.equals(that.label) : that.label != null);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so equal rows share a hash.
        int result = startIndex;
        result = 31 * result + endIndex;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + rowKind;
        result = 31 * result + score;
        result = 31 * result + rank;
        return result;
    }
}
