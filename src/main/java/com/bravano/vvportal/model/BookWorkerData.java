package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * Result of a series detail request. series is null when status is not 1. level is the shelf
 * state of the series for the member (1 on the shelf), intro the series introduction and uiMode
 * the display mode the detail screen sets.
 */
public class BookWorkerData implements Serializable {

    public Series series;
    public int level;
    public String intro;
    public int status;
    public int uiMode;

    public BookWorkerData(Series series, int level, String intro, int status) {
        this.series = series;
        this.level = level;
        this.intro = intro;
        this.status = status;
    }
}
