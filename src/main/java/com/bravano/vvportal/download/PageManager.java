package com.bravano.vvportal.download;

import com.bravano.vvportal.viewer.pdf.download.FileInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The files a download worker still has to fetch, in the order it fetches them. Each file's row is
 * its priority (lower first) and its column its place in the list it came in, so PageComparator
 * keeps the stored order among files of equal priority. Files of pages the reader asks for are
 * raised to the front.
 */
class PageManager {

    private final ArrayList<FileInfo> files = new ArrayList<>();

    PageManager(ArrayList files) {
        for (Object f : files) add((FileInfo) f, 0);
    }

    synchronized void add(FileInfo file, int row) {
        for (FileInfo f : files) {
            if (f.fileType == file.fileType && f.pageNo == file.pageNo && f.mediaId == file.mediaId) {
                f.row = Math.min(f.row, row);
                sort();
                return;
            }
        }
        file.row = row;
        file.column = files.size();
        files.add(file);
        sort();
    }

    /**
     * Moves every queued file of the page ahead of the others. Returns false when none is queued.
     */
    synchronized boolean raisePage(int pageNo) {
        boolean found = false;
        for (FileInfo f : files) {
            if (f.pageNo == pageNo) {
                f.row = -1;
                found = true;
            }
        }
        sort();
        return found;
    }

    synchronized boolean raiseMedia(int mediaId) {
        boolean found = false;
        for (FileInfo f : files) {
            if (f.mediaId == mediaId) {
                f.row = -1;
                found = true;
            }
        }
        sort();
        return found;
    }

    synchronized FileInfo next() {
        return files.isEmpty() ? null : files.get(0);
    }

    synchronized void remove(FileInfo file) {
        files.remove(file);
    }

    synchronized int size() {
        return files.size();
    }

    private void sort() {
        Collections.sort(files, new PageComparator(this));
    }
}
