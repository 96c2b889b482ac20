package com.elravan.gallerylock.model;

/**
 * A file path with its date in milliseconds; sorts newest first.
 */
public class DatedPath implements Comparable<DatedPath> {
    public String path;
    public long date;

    public DatedPath(String path, long date) {
        this.path = path;
        this.date = date;
    }

    @Override
    public int compareTo(DatedPath other) {
        return Long.compare(other.date, date);
    }
}
