/*
 * Places one clickable link hotspot over a rendered PDF page and handles what happens when it is
 * tapped. bindAndLayout must run first: bind stores the entity, activity and book info, play turns
 * the entity's page-relative rectangle into pixel margins, and setupContent adds the overlay, the
 * placeholder and content chosen by entity.sortIndex. Slow work runs in CoverImageLoader,
 * TextContentLoader and OverlayFadeTimer threads, and in LinkPathLoader on the application
 * executor. These write this view's fields directly and then post message codes to handler, where
 * ViewMessageCallback applies them. Clicks are routed by entity.type to the LinkEventListener, the
 * AudioPlaybackManager, a fullscreen fragment or the video activity.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.customview.GifMovieView;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.activity.PDFVideoActivity;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.HotspotItem;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.LinkController;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.AudioPlaybackManager;
import com.bravano.vvportal.viewer.video.view.FullScreenVideoView;
import com.zjupress.aHsBsV1.R;

import java.io.File;

public class LinkItemView extends MediaControlView {

    private final int stateNone = 0;
    private final int stateLoading = 1;
    private final int stateImage = 2;
    private final int stateText = 3;
    private final int stateVideo = 4;

    /**
     * Hotspot rectangle in parent pixels, computed by play and read by isInside.
     */
    public float left;
    public float top;
    public float width;
    public float height;
    /**
     * True while the styled overlay is on; a running OverlayFadeTimer posts a hide and stops
     * flashing once pause sets it back to false.
     */
    boolean isOverlayShown;
    private boolean isSinglePage;
    /**
     * Copied from the activity in bind; play uses them to decide whether a page is half the
     * content width.
     */
    private boolean isLandscape, singlePageMode;

    /**
     * Set in onDetachedFromWindow and cleared in setupContent, so a reused view handles messages
     * again. The loaders and ViewMessageCallback check it to drop work for a view that is no
     * longer shown.
     */
    boolean isDetached;

    private Fragment fragment;

    private LinkEventListener linkEventListener;

    /**
     * Full-size child whose background is the styled hotspot; flashing changes only its alpha,
     * between 0 and 1.
     */
    View overlayView;
    private View placeholderView;

    private final Context context;
    private LinkController controller;
    private SmallVideoView embedVideoView;

    /**
     * These four fields are written by CoverImageLoader on its thread and read by
     * ViewMessageCallback on message 3. isImageCached records whether the cache file existed, and
     * updateSize uses it to decide whether to load the image again.
     */
    boolean isImageCached;
    boolean isGifImage;
    Movie gifMovie;
    Bitmap bitmap;

    /**
     * Created lazily on message 3 and then reused for later loads.
     */
    ImageView imageView;
    GifMovieView gifView;
    String textContent;
    TextView textView;
    /**
     * imagePath and imageFileName are set by LinkPathLoader and read by startVideoActivity.
     */
    String imagePath;
    String imageFileName;

    /**
     * Overlay style, taken from entity.extra on first use in showStyledOverlay; OverlayFadeTimer
     * reads its flash count.
     */
    HotspotItem style;

    BookInfo bookInfo;
    BookActivity activity;

    /**
     * Bound to the looper of the thread that constructs the view; the worker threads post codes 0
     * to 4 here.
     */
    Handler handler;

    /**
     * The view is its own click listener, so bind must run before the first tap, because onClick
     * and handleClick read bookInfo and entity.
     */
    public LinkItemView(Context context, LinkController controller) {
        super(context);
        this.context = context;
        this.controller = controller;
        handler = new Handler(new ViewMessageCallback(this));
        setOnClickListener(this);
    }

    /**
     * LinkPathLoader resolves the file name for mediaId and then posts message 4, which calls
     * startVideoActivity.
     */
    private void fetchLinkPath(int mediaId) {
        //异步获取数据
        MyApplication.instance.executor.execute(new LinkPathLoader(this, mediaId));
    }

    /**
     * Builds a 1-pixel stroke from the border colour and a fill from the fill colour. Each colour
     * is a hex string given without its leading hash. Alphas are percentages scaled to 0–255: for
     * example, 50 gives (int)(0.5 * 255) = 127. Nothing changes unless the visible flag is 1, and
     * an invalid colour string makes Color.parseColor throw IllegalArgumentException.
     */
    private void applyStyle(HotspotItem s, View v) {
        if (s != null && v != null && s.getVisibleFlag() == 1) {
            v.setVisibility(View.VISIBLE);
            int colorStroke = Color.parseColor("#" + s.getBorderColor());
            int redStroke = Color.red(colorStroke);
            int greenStroke = Color.green(colorStroke);
            int blueStroke = Color.blue(colorStroke);
            int alphaStroke = (int) ((float) s.getBorderAlpha() / (float) 100 * 255);
            int colorStrokeAlpha = Color.argb(alphaStroke, redStroke, greenStroke, blueStroke);

            int colorBackground = Color.parseColor("#" + s.getFillColor());
            int redBackground = Color.red(colorBackground);
            int greenBackground = Color.green(colorBackground);
            int blueBackground = Color.blue(colorBackground);
            int alphaBackground = (int) ((float) s.getFillAlpha() / (float) 100 * 255);
            int colorBackgroundAlpha = Color.argb(alphaBackground, redBackground, greenBackground, blueBackground);

            // If this view already has a background, that same drawable object is recoloured and
            // also set on v.
            GradientDrawable drawable = (GradientDrawable) getBackground();
            if (drawable == null) {
                drawable = new GradientDrawable();
            }
            drawable.setColor(colorBackgroundAlpha);
            drawable.setStroke(1, colorStrokeAlpha);
            v.setBackground(drawable);
        }
    }

    /**
     * sortIndex 1 and 2 show the styled overlay, 3 adds an embedded video, 4 shows the overlay and
     * loads an image in the background, and 5 adds text read in the background. Any other value
     * adds only the overlay and placeholder children.
     */
    private void setupContent() {
        isDetached = false;
        isOverlayShown = false;
        addOverlayView();
        addPlaceholderView();

        if (entity.sortIndex == 1 || entity.sortIndex == 2) {
            showStyledOverlay();
        }
        else if (entity.sortIndex == 3) {
            addEmbedVideoView();
        }
        else if (entity.sortIndex == 4) {
            showStyledOverlay();
            loadEmbedImage();
        }
        else if (entity.sortIndex == 5) {
            addTextView();
        }
        else if (entity.sortIndex == 6) {
        }
    }

    private void addOverlayView() {
        overlayView = new View(context);
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.setVisibility(View.INVISIBLE);
        addView(overlayView);
    }

    private void addPlaceholderView() {
        placeholderView = new View(context);
        placeholderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        placeholderView.setVisibility(View.INVISIBLE);
        addView(placeholderView);
    }

    /**
     * Uses activity, so bind must have run first; the video is set up with the activity's current
     * landscape and single-page flags, not with the copies taken in bind.
     */
    private void addEmbedVideoView() {
        embedVideoView = new SmallVideoView(activity);
        addView(embedVideoView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        embedVideoView.setLayoutParams(params);
        embedVideoView.setUp(activity, bookInfo, entity, activity.isLandscape, activity.singlePageMode);
    }

    private void loadEmbedImage() {
        getEmbedImageAndShow();
    }

    /**
     * Called from updateSize: the image is loaded again only if the cache file was missing or
     * unresolved on the last attempt, so a file that reaches the cache later is picked up.
     */
    private void loadImageIfNeeded() {
        if (!isImageCached) {
            getEmbedImageAndShow();
        }
    }

    private void getEmbedImageAndShow() {
        //异步获取文件
        new CoverImageLoader(this).start();

    }

    /**
     * The layout is inflated with no parent, so its root layout params are ignored. The text is
     * black at 12 sp, and TextContentLoader fills it through message 2 once the file has been
     * read.
     */
    private void addTextView() {
        View v = LayoutInflater.from(activity).inflate(R.layout.viewer_layout_link_text_view, null);
        textView = v.findViewById(R.id.tv_embed_view);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(12);
        new TextContentLoader(this).start();
        addView(v);
    }

    /**
     * Handles type 3 links. For sortIndex 1 or 4 it sets controller state 2 or 6 and stores the
     * entity's position in the matching list as currentIndex, matched with equals; if the entity
     * is not found, currentIndex keeps its old value. The entity then becomes current, and audio
     * playback restarts with it.
     */
    private void selectLink() {
        if (entity.sortIndex == 1) {
            controller.setControlState(2);
            for (int i = 0; i < controller.hotspotLinkList.size(); i++) {
                MediaEntity taper = (MediaEntity) controller.hotspotLinkList.get(i);
                if (taper != null && taper.equals(entity)) {
                    controller.currentIndex = i;
                    break;
                }
            }
        }
        else if (entity.sortIndex == 4) {
            controller.setControlState(6);
            for (int i = 0; i < controller.imageLinkList.size(); i++) {
                MediaEntity taper = (MediaEntity) controller.imageLinkList.get(i);
                if (taper != null && taper.equals(entity)) {
                    controller.currentIndex = i;
                    break;
                }
            }
        }
        AudioPlaybackManager manager = AudioPlaybackManager.getInstance();
        controller.currentEntity = entity;
        manager.setParams(entity, bookInfo);
        manager.restartPlayback();
    }

    /**
     * Handles type 2 links. Tapping the entity that is already current moves the
     * AudioPlaybackManager to its next item. Otherwise playback stops, state 3 is set unless
     * playMode is 1, currentIndex is looked up in audioLinkList for sortIndex 2, and playback
     * restarts on this entity.
     */
    private void toggleLink() {
        if (controller.currentEntity != null && controller.currentEntity.equals(entity) && entity.type == 2) {
            AudioPlaybackManager.getInstance().playNext();
        }
        else {
            controller.stopPlayback();
            if (controller.playMode != 1) {
                controller.setControlState(3);
            }

            if (entity.sortIndex == 2) {
                for (int i = 0; i < controller.audioLinkList.size(); i++) {
                    MediaEntity taper = (MediaEntity) controller.audioLinkList.get(i);
                    if (taper != null && taper.equals(entity)) {
                        controller.currentIndex = i;
                        break;
                    }
                }
            }
            AudioPlaybackManager manager = AudioPlaybackManager.getInstance();
            controller.currentEntity = entity;
            manager.setParams(entity, bookInfo);
            manager.restartPlayback();
        }
    }

    /**
     * Type 4 fetches the video's file name in the background and reaches startVideoActivity
     * through message 4. Types 5 and 6 open an image or text fragment on entity.coverUrl, but
     * first call notifyFileMissing and return if that file does not exist.
     */
    private void openFullscreenFragment() {
        if (entity.type == 4) {
            controller.currentEntity = entity;
            // An empty mediaUrl maps to id 0; a non-numeric one makes Integer.parseInt throw
            // NumberFormatException.
            int mediaId = TextUtils.isEmpty(entity.mediaUrl) ? 0 : Integer.parseInt(entity.mediaUrl);
            fetchLinkPath(mediaId);
        }
        else if (entity.type == 5) {
            if (!new File(entity.coverUrl).exists()) {
                controller.notifyFileMissing(true);
                return;
            }
            else {
                fragment = ImageFragment.newInstance(entity.coverUrl);
            }
        }
        else if (entity.type == 6) {
            if (!new File(entity.coverUrl).exists()) {
                controller.notifyFileMissing(true);
                return;
            }
            else {
                fragment = TextFragment.newInstance(entity.coverUrl);
            }
        }

        // Video fragments are added under a tag that ends in the entity's pageId and are paused
        // right after commit; other fragments go into the same fullscreen container without a tag.
        if (fragment != null) {
            if (entity.type == 4) {
                activity.fragmentManager.beginTransaction().add(R.id.container_fullscreen_link, fragment, "tag_frag_fullscreen_video" + entity.pageId).commit();
                ((VideoFragment) fragment).pausePlayer();
            }
            else {
                activity.fragmentManager.beginTransaction().add(R.id.container_fullscreen_link, fragment).commit();
            }
        }
    }

    /**
     * Runs on message 4, after LinkPathLoader has set imageFileName and imagePath. The prepared
     * FullScreenVideoView reaches the new activity through MyApplication.pendingVideoView.
     */
    final void startVideoActivity() {
        FullScreenVideoView fullScreenVideoView = new FullScreenVideoView(context);
        // -1 is MATCH_PARENT and rule 13 is RelativeLayout.CENTER_IN_PARENT.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(13);
        fullScreenVideoView.setLayoutParams(params);

        MyApplication.instance.pendingVideoView = fullScreenVideoView;

        Intent intent = new Intent(activity, PDFVideoActivity.class);
        boolean fromLink = true;
        int hasSubtitle = TextUtils.isEmpty(entity.cachePath) ? 0 : 1;
        int mediaId = TextUtils.isEmpty(entity.mediaUrl) ? 0 : Integer.parseInt(entity.mediaUrl);

        // The cover image name replaces the extension with .jpg, so clip.mp4 gives clip.jpg. A
        // name without a dot makes lastIndexOf return -1, and substring then throws; a null name
        // also throws.
        String imageName = imageFileName.substring(0, imageFileName.lastIndexOf(".")) + ".jpg";
        String imageAbsolutePath = "";
        String imageUrl = MyApplication.instance.appInfo.fileServerUrl + "/" + imageName;
        try {
            // If the hashed cache file cannot be resolved, the local path stays empty and only the
            // server URL is usable.
            imageAbsolutePath = FileCacheHelper.getHashedBookFile(bookInfo.bookId, imageName).getAbsolutePath();
        } catch (AppException e) {
            e.printStackTrace();
        }

        // hasSubtitle is 1 exactly when entity.cachePath is non-empty, and that same path is sent
        // as the subtitle URL.
        intent.putExtra("KEY_HAS_SUBTITLE", hasSubtitle);
        intent.putExtra("KEY_SUBTITLE_URL", entity.cachePath);
        intent.putExtra("KEY_FILE_STATUS", entity.startTime);
        intent.putExtra("KEY_BOOK_ID", bookInfo.bookId);
        intent.putExtra("KEY_PLAY_STATE", 1);
        intent.putExtra("KEY_CURRENT_MEDIA_POSITION", 0);
        intent.putExtra("KEY_OFFLINE_READ", bookInfo.offlineRead);
        intent.putExtra("KEY_MEDIA_ID", mediaId);
        intent.putExtra("KEY_LINK_ID", entity.pageId);
        intent.putExtra("KEY_IMAGE_URL", imageUrl);
        intent.putExtra("KEY_IMAGE_LOCAL_PATH", imageAbsolutePath);
        intent.putExtra("KEY_PDF_VIDEO_ZOOM", false);
        intent.putExtra("KEY_VIDEO_LOCAL_PATH", entity.coverUrl);
        intent.putExtra("KEY_VIDEO_NTE_PATH", imagePath);
        intent.putExtra("KEY_VIDEO_IS_FROM_LINK", fromLink);
        activity.startActivity(intent);
    }

    /**
     * Only alpha changes, so visibility and layout stay the same; ViewMessageCallback compares
     * alpha with 1.0 to pick the direction of each flash step.
     */
    final void hideOverlay() {
        overlayView.setAlpha(0.0f);
    }

    final void showOverlay() {
        overlayView.setAlpha(1.0f);
    }

    /**
     * With no style on the view or the entity, nothing changes. A visible flag of 1 shows and
     * styles the overlay, sets isOverlayShown and starts a flash sequence; any other flag only
     * sets alpha to 0.
     */
    private void showStyledOverlay() {
        if (style == null) {
            style = entity.extra;
        }
        if (style != null) {
            if (style.getVisibleFlag() == 1) {
                overlayView.setVisibility(View.VISIBLE);
                isOverlayShown = true;
                applyStyle(style, overlayView);
                startFadeTimer();
            }
            else {
                hideOverlay();
            }
        }
    }

    private void setLinkEventListener(LinkEventListener l) {
        linkEventListener = l;
    }

    /**
     * For sortIndex 1 and 2 this shows the styled overlay again and starts a new flash sequence;
     * other links are left as they are.
     */
    @Override
    public void hide() {
        if (entity.sortIndex == 1 || entity.sortIndex == 2) {
            showStyledOverlay();
        }
    }

    /**
     * Acts only when pageIndex equals position and filePath equals hashCode as a decimal string,
     * so hashCode 42 matches filePath "42". An embedded video then refreshes its first frame, and
     * an image loads again if it was not cached.
     */
    @Override
    public void updateSize(int hashCode, int position) {
        if (entity.pageIndex == position && entity.filePath.equals(String.valueOf(hashCode))) {
            if (entity.sortIndex == 3) {
                if (embedVideoView != null) {
                    embedVideoView.refreshFirstImage();
                }
            }
            else if (entity.sortIndex == 4) {
                loadImageIfNeeded();
            }
        }
    }

    /**
     * Only links with an embedded video respond; it restores itself to the given size and
     * direction.
     */
    @Override
    public void updateSizeAnimated(int width, int targetHeight, boolean forward) {
        if (embedVideoView != null) {
            embedVideoView.restoreVideo(width, targetHeight, forward);
        }
    }

    /**
     * Records a click statistic first, then dispatches on entity.type. Types 1, 7 and 10 set
     * controller state 0 and go to the listener as note, web and media links. Type 2 toggles
     * audio, type 3 selects audio, and types 4 to 6 open fullscreen content. Any other type only
     * updates lastClickedPageIndex.
     */
    public void handleClick(View view) {
        StatisticHelper.recordLinkClick(bookInfo.bookId, bookInfo.book.companyId, entity.pageIndex, bookInfo.bookType, entity.pageId);
        if (entity.type != 4 && entity.type != 5 && entity.type != 6) {
            if (entity.type == 1) {
                controller.setControlState(0);
                linkEventListener.onNoteLink(entity.mediaUrl);
            }
            else if (entity.type == 7) {
                controller.setControlState(0);
                linkEventListener.onWebLink(entity.mediaUrl);
            }
            else if (entity.type == 2) {
                toggleLink();
            }
            else if (entity.type == 3) {
                selectLink();
            }
            else if (entity.type == 10) {
                controller.setControlState(0);
                linkEventListener.onMediaLink(entity.mediaUrl);
            }
        }
        else {
            controller.setControlState(0);
            openFullscreenFragment();
        }
        bookInfo.lastClickedPageIndex = entity.pageIndex;
    }

    @Override
    public void onClick(View view) {
        if (!bookInfo.linkClickDisabled) {
            this.handleClick(view);
        }
    }

    /**
     * The BookActivity also serves as the LinkEventListener for note, web and media clicks.
     */
    @Override
    public void bind(MediaEntity entity, BookActivity activity, BookInfo bookInfo, boolean isSinglePage) {
        this.activity = activity;
        this.isLandscape = activity.isLandscape;
        this.singlePageMode = activity.singlePageMode;
        this.bookInfo = bookInfo;
        this.entity = entity;
        this.isSinglePage = isSinglePage;
        setLinkEventListener(activity);
    }

    /**
     * Bounds are strict: with left 100 and width 50, both x = 100 and x = 150 return false.
     */
    @Override
    public boolean isInside(float x, float y) {
        if (x <= left) {
            return false;
        }
        if (x >= left + width) {
            return false;
        }
        if (y <= top) {
            return false;
        }
        if (y >= top + height) {
            return false;
        }
        return true;
    }

    /**
     * entity.left and entity.top are fractions of the page. entity.right and entity.bottom are
     * used as width and height fractions, not as edges.
     */
    @Override
    public void play() {
        float pageTop = bookInfo.pageTop;
        float pageHeight = bookInfo.pageHeight;
        float pageWidth;
        // In landscape, unless in single-page mode, each page is half the content width and
        // isSinglePage places this page on the right half. Example: contentLeft 0, contentWidth
        // 1000, entity.left 0.1 gives left = 500 + 50 = 550.
        if (isLandscape && !singlePageMode) {
            pageWidth = bookInfo.pageWidth / 2.0f;
            if (isSinglePage) {
                left = bookInfo.pageLeft + pageWidth + entity.left * pageWidth;
            }
            else {
                left = bookInfo.pageLeft + entity.left * pageWidth;
            }
        }
        else {
            float pageLeft = bookInfo.pageLeft;
            pageWidth = bookInfo.pageWidth;
            left = pageLeft + entity.left * pageWidth;
        }
        // Example: pageTop 20, pageHeight 800, entity.top 0.25 and entity.bottom 0.1 give top 220
        // and height 80.
        top = pageTop + entity.top * pageHeight;
        width = pageWidth * entity.right;
        height = pageHeight * entity.bottom;

        // Existing layout params must be FrameLayout params. The hotspot is placed by its top and
        // left margins, with the float values truncated to ints.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams((int) width, (int) height);
        }
        else {
            params.width = (int) width;
            params.height = (int) height;
        }
        params.setMargins((int) left, (int) top, 0, 0);
        this.setLayoutParams(params);
        this.setVisibility(View.VISIBLE);

    }

    /**
     * Order matters: play and setupContent read the entity, book info and activity stored by bind.
     * An AppException thrown during content setup is only printed, and the hotspot stays laid out.
     */
    public void bindAndLayout(MediaEntity entity, BookActivity activity, BookInfo bookInfo, boolean singlePage) {
        bind(entity, activity, bookInfo, singlePage);
        play();
        try {
            setupContent();
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the flag makes a running OverlayFadeTimer post message 1 and stop, which leaves the
     * overlay at alpha 0.
     */
    @Override
    public void pause() {
        isOverlayShown = false;
    }

    /**
     * An embedded video is paused; otherwise, if fragment holds a VideoFragment, resumePlayer is
     * called on it.
     */
    @Override
    public void release() {
        if (embedVideoView != null) {
            embedVideoView.pausePlayback();
        }
        else if (fragment != null && fragment instanceof VideoFragment) {
            ((VideoFragment) fragment).resumePlayer();
        }
    }

    /**
     * Each call starts its own thread, so repeated calls can run several flash sequences at the
     * same time.
     */
    public void startFadeTimer() {
        new OverlayFadeTimer(this).start();
    }

    /**
     * isDetached is set before the queue is cleared. Messages already queued are dropped here, and
     * any that loaders post later are ignored by ViewMessageCallback.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDetached = true;
        handler.removeCallbacksAndMessages(null);
    }
}
