/*
 * Holds the per-book reading and display settings for the EPUB viewer and fills every field,
 * including the inherited ViewerState flags, with starting values in the constructor. The page
 * fragment reads the page rectangle, isLand, colours and table-of-contents list from it to lay out
 * and label pages. The pager reads touchLocked to block paging. Because the class is Serializable,
 * every field added here must itself be serializable or be made transient.
 */
package com.bravano.vvportal.viewer.epub.state;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.viewer.ViewerState;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewerEpubState extends ViewerState implements Serializable{
	public long serialNo = 0;
	public int shiduSectionNum;
	public boolean isShiduSection;
	/**
	 * When true the viewer shows a two-page spread: PageLoadTask renders a right page as well, and
	 * layoutPages splits epubPageWidth into two halves.
	 */
	public boolean isLand;
	public boolean settingBarVisible;
	
	/**
	 * Page rectangle in pixels, used by layoutPages as the left/top margins and size of the page
	 * container; in landscape each page gets half of epubPageWidth.
	 */
	public int epubPageX;
	public int epubPageY;
	public int epubPageWidth;
	public int epubPageHeight;
	public int pageBorderTopBottom;
	public int pageBorderLeftRight;
	
	//ドキュメント
	public int readSection;		
	public int totalSection;	
	public float readProgressInSection;
	
	public String epubFilePath;
	 
	public int pageBrightness;       
	public int fontSize;
	
	//フォント名
	public String fontName;
	/**
	 * Passed to Color.parseColor when backgrounds are set, unless keepScreenOn forces black, so it
	 * must hold a colour string that method accepts by then.
	 */
	public String pageColor;
	public String fontColor;
	public String epubFontPath;
	/**
	 * Cast to EpubTocEntry by the page fragment, which matches each entry's chapterNo against a
	 * page's section to build the header text.
	 */
	public ArrayList epubMenuArray;
	/**
	 * Unlike epubMenuArray, the constructor does not create this list, so it starts as null.
	 */
	public ArrayList epubBookmarks;

	public ViewerEpubState() {
		super();
		loaded = false;
		lastPosition = -1;
		// Falls back to -1 when no user is signed in, so reading MyApplication.instance.user here
		// needs no null guard.
		userId = MyApplication.instance.user != null ? MyApplication.instance.user.id : -1;
		changed = false;
		isTrial = true;
		shiduSectionNum = 0;
		menuVisible = false;
		shiduDisabled = false;
		isShiduSection = false;
		isLand = false;
		toolbarShown = false;
		settingBarVisible = false;
		thumbnailVisible = false;
		
		epubPageX = 0;
		epubPageY = 0;
		epubPageWidth = 0;
		epubPageHeight = 0;
		pageBorderTopBottom = 0;
		pageBorderLeftRight = 0;

		touchLocked = false;
		readSection =  0;
		totalSection = 0;
		readProgressInSection = 0;
		
		pageBrightness = 50;
		fontSize = 24;
		fontName = "DroidSansFallback.ttf";
		pageColor = "";
		fontColor = "";	
		epubFontPath = "";
		epubFilePath = "";
		epubMenuArray = new ArrayList();
	
		progress = 0.0f;
	}

    /**
     * Sets isShiduSection to the inverse of shiduDisabled. Page fragments pass isShiduSection to
     * EpubPageIndexer.pageRangeOf, so calling this changes the page mapping for fragments created
     * afterwards.
     */
    public void updateShiduSection() {

        if(shiduDisabled) {
            isShiduSection = false;
        }
        else {
            isShiduSection = true;
        }

    }

    /**
     * Flips isShiduSection, with the same effect on later page-range lookups as
     * updateShiduSection.
     */
    public void toggleShiduSection() {

        if(isShiduSection) {
            isShiduSection = false;
        }
        else {
            isShiduSection = true;
        }

    }

	@Override
	public String toString() {
		// Lists only the fields declared in this class; the inherited ViewerState fields are not
		// included.
		return "ViewerEpubState{" +
				"serialNo=" + serialNo +
				", shiduSectionNum=" + shiduSectionNum + "" +
				isShiduSection +
				", isLand=" + isLand +
				", settingBarVisible=" + settingBarVisible +
				", epubPageX=" + epubPageX +
				", epubPageY=" + epubPageY +
				", epubPageWidth=" + epubPageWidth +
				", epubPageHeight=" + epubPageHeight +
				", pageBorderTopBottom=" + pageBorderTopBottom +
				", pageBorderLeftRight=" + pageBorderLeftRight +
				", readSection=" + readSection +
				", totalSection=" + totalSection +
				", readProgressInSection=" + readProgressInSection +
				", epubFilePath='" + epubFilePath + '\'' +
				", pageBrightness=" + pageBrightness +
				", fontSize=" + fontSize +
				", fontName='" + fontName + '\'' +
				", pageColor='" + pageColor + '\'' +
				", fontColor='" + fontColor + '\'' +
				", epubFontPath='" + epubFontPath + '\'' +
				", epubMenuArray=" + epubMenuArray +
				", epubBookmarks=" + epubBookmarks +
				'}';
	}
}
