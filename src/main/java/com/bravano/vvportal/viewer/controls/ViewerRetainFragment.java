/*
 * Holds viewer objects that must outlive activity recreation: a cover bitmap, several background
 * tasks, an item list, per-page search maps and rectangles, a PDF search result and a video player
 * controller. Because the fragment is retained, whatever is stored here stays reachable across
 * configuration changes, and a recreated activity reads it back through the getters. The three
 * collections are created lazily on first get or put, and their clear methods empty them without
 * creating them. Beyond these setters and getters, the fragment does no work of its own.
 */
package com.bravano.vvportal.viewer.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.download.PdfDownloadTask;
import com.bravano.vvportal.viewer.epub.EpubLoadTask;
import com.bravano.vvportal.viewer.lrc.LrcLoadTask;
import com.bravano.vvportal.viewer.pdf.search.SearchTask;
import com.bravano.vvportal.viewer.pdf.search.result.PdfSearchResult;
import com.bravano.vvportal.viewer.video.VideoPlayerController;
import com.bravano.vvportal.viewer.video.SubtitleParseTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewerRetainFragment extends BaseFragment {
    private Bitmap cover;
    private LrcLoadTask pageLoader;
    private EpubLoadTask epubState;
    private SubtitleParseTask videoListener;
    private SearchTask searchListener;
    /**
     * Raw collection types: values come back as Object, so callers must cast them.
     */
    private ArrayList items;
    private HashMap pageSearchMaps;
    private HashMap pageRects;
    private PdfSearchResult pdfSearchResult;
    private PdfDownloadTask bookInfo;

    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly as
     * well as through getVideoPlayer.
     */
    VideoPlayerController videoPlayer;

    /**
     * Creates the list on the first call, so the result is never null.
     */
    public ArrayList getItems() {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        return this.items;
    }

    /**
     * Appends rather than replaces, so call clearItems first for a fresh list; a null argument
     * throws from addAll.
     */
    public void addItems(ArrayList items) {
        this.getItems().addAll(items);
    }

    /**
     * Does not allocate when the list was never created.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //retain when config changed
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setEpubState(EpubLoadTask state) {
        this.epubState = state;
    }

    public void setPageLoader(LrcLoadTask loader) {
        this.pageLoader = loader;
    }

    public void setVideoListener(SubtitleParseTask listener) {
        this.videoListener = listener;
    }

    public void setSearchListener(SearchTask listener) {
        this.searchListener = listener;
    }

    public HashMap getPageSearchMaps() {
        if (this.pageSearchMaps == null) {
            this.pageSearchMaps = new HashMap();
        }
        return this.pageSearchMaps;
    }

    /**
     * pageNo is boxed to an Integer key, and a second put for the same page replaces the earlier
     * map.
     */
    public void putPageSearchMap(int pageNo, HashMap pageSearchMap) {
        this.getPageSearchMaps().put(pageNo, pageSearchMap);
    }

    public void clearPageSearchMaps() {
        if (this.pageSearchMaps != null) {
            this.pageSearchMaps.clear();
        }
    }

    public HashMap getPageRects() {
        if (this.pageRects == null) {
            this.pageRects = new HashMap();
        }
        return this.pageRects;
    }

    /**
     * Keyed the same way as putPageSearchMap: one RectF per page, and later puts replace earlier
     * ones.
     */
    public void putRect(int pageNo, RectF rectF) {
        this.getPageRects().put(pageNo, rectF);
    }

    public void clearPageRects() {
        if (this.pageRects != null) {
            this.pageRects.clear();
        }
    }

    public void setPdfSearchResult(PdfSearchResult result) {
        pdfSearchResult = result;
    }

    public PdfSearchResult getPdfSearchResult() {
        return pdfSearchResult;
    }

    public void clearPdfSearchResult() {
        this.pdfSearchResult = null;
    }

    public void setBookInfo(PdfDownloadTask bookInfo) {
        this.bookInfo = bookInfo;
    }

    public void setVideoPlayer(VideoPlayerController videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public VideoPlayerController getVideoPlayer() {
        return this.videoPlayer;
    }

    public SubtitleParseTask getVideoListener() {
        return this.videoListener;
    }

    public LrcLoadTask getPageLoader() {
        return this.pageLoader;
    }

    public SearchTask getSearchListener() {
        return this.searchListener;
    }

    public EpubLoadTask getEpubState() {
        return this.epubState;
    }

    public PdfDownloadTask getBookInfo() {
        return this.bookInfo;
    }

    public Bitmap getCover() {
        return this.cover;
    }
}
