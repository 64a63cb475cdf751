package com.bravano.vvportal.viewer.pdf.mediacontroll.controller;

import android.animation.ObjectAnimator;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.HotspotItem;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkItemView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.AudioPlaybackManager;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.view.LinkHighlightView;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

/**
 * Drives the media links of the pages on screen: lays a LinkItemView over each link of the shown
 * page(s), keeps the page's links by kind (image hotspots, audio links, image links) for playing
 * them in turn, marks the link being played, and plays the page's background music.
 *
 * mediaState: 0 idle, 2 the image hotspots play in turn, 3 an audio link plays (in turn with the
 * page's other audio links when playMode is 1), 6 the image links play in turn. The media
 * service plays the tracks; when a link's last track has played it calls deactivate, which moves
 * on to the next link of the sequence or ends it.
 */
public class LinkController implements View.OnClickListener {

    public int mediaState;
    /** 1 while the link-music button plays the page's audio links one after another. */
    public int playMode;
    public int currentIndex;
    public MediaEntity currentEntity;
    /** The video link playing inline or full screen. */
    public MediaEntity currentMedia;
    /** The links of the shown page(s) by what they show: 1 image hotspot, 4 image, 2 audio. */
    public ArrayList hotspotLinkList = new ArrayList();
    public ArrayList imageLinkList = new ArrayList();
    public ArrayList audioLinkList = new ArrayList();

    private boolean active;
    private boolean downloading;
    private boolean pausedInBackground;
    private boolean bgmOn = true;
    /** What the full-screen video screen left: its play state (1 playing), link and position. */
    private int savedPlayState;
    private int savedLinkId = -1;
    private int savedPosition;
    private boolean savedToolbarShown;

    private BookActivity activity;
    private BookInfo bookState;
    private MediaEntity bookBgm;
    private MediaEntity pageBgm;
    private FrameLayout mediaLayout;
    private FrameLayout highlightLayout;
    private LinkHighlightView highlightView;
    private ImageButton imageMusicButton, linkMusicButton, bgmButton;
    private ObjectAnimator bgmAnimator;
    private final ArrayList<LinkItemView> linkViews = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    LinkController() {
    }

    public void setBookState(BookInfo bookState) {
        this.bookState = bookState;
    }

    /** The book's own background music (a type 8 entity), or null. */
    public void setMediaData(Object mediaData) {
        bookBgm = (MediaEntity) mediaData;
    }

    public void init(BookActivity activity, FrameLayout mediaLayout, FrameLayout highlightLayout, LinkHighlightView highlightView,
                     ImageButton imageMusic, ImageButton linkMusic, ImageButton bgm, ObjectAnimator bgmAnimator) {
        this.activity = activity;
        this.mediaLayout = mediaLayout;
        this.highlightLayout = highlightLayout;
        this.highlightView = highlightView;
        this.imageMusicButton = imageMusic;
        this.linkMusicButton = linkMusic;
        this.bgmButton = bgm;
        this.bgmAnimator = bgmAnimator;
        imageMusic.setOnClickListener(this);
        linkMusic.setOnClickListener(this);
        bgm.setOnClickListener(this);
        updateButtons();
    }

    // region links of the page

    /**
     * Reads the links of the shown page(s) (off the main thread) and lays them out on the main
     * thread. In a spread the right page's links go on the right half.
     */
    public void loadPageMedia(int page, boolean landscape, boolean singlePageMode, boolean reload, boolean restored) {
        final int bookId = bookState.bookId;
        final boolean spread = landscape && !singlePageMode;
        final int left = bookState.leftPage;
        final int right = bookState.rightPage;
        final ArrayList<MediaEntity> leftLinks = new ArrayList<>();
        final ArrayList<MediaEntity> rightLinks = new ArrayList<>();
        MediaEntity bgm = null;
        try {
            if (spread) {
                if (left > 0) leftLinks.addAll(BookDownloadDao.getInstance().getBookLinks(bookId, left));
                if (right > 0 && right <= bookState.pageCount) rightLinks.addAll(BookDownloadDao.getInstance().getBookLinks(bookId, right));
            } else {
                leftLinks.addAll(BookDownloadDao.getInstance().getBookLinks(bookId, page));
            }
            bgm = BookDownloadDao.getInstance().getPageBgm(bookId, page);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        final MediaEntity pageMusic = bgm;
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLinks(spread, leftLinks, rightLinks);
                startPageBgm(pageMusic);
            }
        });
    }

    private void showLinks(boolean spread, ArrayList<MediaEntity> leftLinks, ArrayList<MediaEntity> rightLinks) {
        if (activity == null || mediaLayout == null || activity.isDestroyed()) return;
        removeLinkViews();
        hotspotLinkList.clear();
        imageLinkList.clear();
        audioLinkList.clear();
        addLinks(leftLinks, false);
        // in a spread the right page's links are laid on the right half
        addLinks(rightLinks, spread);
        if (savedLinkId != -1) restoreVideo();
    }

    private void addLinks(ArrayList<MediaEntity> links, boolean rightHalf) {
        for (MediaEntity entity : links) {
            if (bookState.linkSettings != null) {
                entity.extra = (HotspotItem) bookState.linkSettings.get(entity.type);
            }
            if (entity.sortIndex == 1) hotspotLinkList.add(entity);
            else if (entity.sortIndex == 2) audioLinkList.add(entity);
            else if (entity.sortIndex == 4) imageLinkList.add(entity);
            LinkItemView view = new LinkItemView(activity, this);
            mediaLayout.addView(view);
            view.bindAndLayout(entity, activity, bookState, rightHalf);
            linkViews.add(view);
        }
    }

    private void removeLinkViews() {
        for (LinkItemView view : linkViews) {
            view.release();
            mediaLayout.removeView(view);
        }
        linkViews.clear();
    }

    /** The link views now on screen. */
    public ArrayList<LinkItemView> getLinkViews() {
        return linkViews;
    }

    /** A media file of a link of this page came down: the links showing it load it again. */
    public void reloadMedia(int mediaId, int page) {
        for (LinkItemView view : linkViews) {
            view.updateSize(mediaId, page);
        }
    }

    /** The page turned: what played on the old page stops, the sequence with it. */
    public void onPageChange() {
        if (mediaState != 0 || currentEntity != null) {
            stop(0);
        }
        for (LinkItemView view : linkViews) {
            view.pause();
        }
    }

    public void onZoom(float scale, float dx, float dy) {
        moveLayers(scale, dx, dy);
    }

    public void onScroll(float dx, float dy) {
        moveLayers(bookState.zoomScale, dx, dy);
    }

    /**
     * The links follow the zoomed page: scaled about the layer's top left and moved so the page's
     * top left lands where the zoom put it (dx, dy are that point negated, see ZoomFragment).
     */
    private void moveLayers(float scale, float dx, float dy) {
        for (View layer : new View[]{mediaLayout, highlightLayout}) {
            if (layer == null) continue;
            layer.setPivotX(0f);
            layer.setPivotY(0f);
            layer.setScaleX(scale);
            layer.setScaleY(scale);
            layer.setTranslationX(-dx - bookState.pageLeft * scale);
            layer.setTranslationY(-dy - bookState.pageTop * scale);
        }
    }

    // endregion

    // region playing

    public void setControlState(int state) {
        mediaState = state;
        if (state != 3) playMode = 0;
        updateButtons();
    }

    public void setMediaState(int state) {
        mediaState = state;
        if (state == 0) {
            active = false;
            playMode = 0;
            currentEntity = null;
            resetHighlight();
        }
        updateButtons();
    }

    /** A track of the current link starts: its link is marked on the page. */
    public void setActive(boolean active) {
        this.active = active;
        showHighlight(currentEntity);
    }

    /**
     * The current link has no more tracks: the next link of the running sequence plays, or, when
     * none is left or no sequence runs, playing ends.
     */
    public void deactivate() {
        active = false;
        ArrayList list = null;
        if (mediaState == 2) list = hotspotLinkList;
        else if (mediaState == 6) list = imageLinkList;
        else if (mediaState == 3 && playMode == 1) list = audioLinkList;
        if (list != null && currentIndex + 1 < list.size()) {
            currentIndex++;
            play((MediaEntity) list.get(currentIndex));
        } else {
            setMediaState(0);
        }
    }

    private void play(MediaEntity entity) {
        currentEntity = entity;
        AudioPlaybackManager manager = AudioPlaybackManager.getInstance();
        manager.setParams(entity, bookState);
        manager.restartPlayback();
    }

    /**
     * Plays one link of a page: track trackIndex of it, or all its tracks from the first when
     * trackIndex is -1. Nothing plays when the page has no link with that id.
     */
    public void playLink(int page, int linkId, int trackIndex) {
        MediaEntity target = null;
        try {
            for (Object o : BookDownloadDao.getInstance().getBookLinks(bookState.bookId, page)) {
                if (((MediaEntity) o).pageId == linkId) target = (MediaEntity) o;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if (target == null) return;
        stopPlayback();
        setControlState(3);
        currentEntity = target;
        AudioPlaybackManager manager = AudioPlaybackManager.getInstance();
        manager.setParams(target, bookState);
        manager.playTrack(trackIndex < 0 ? 0 : trackIndex);
    }

    /** Before another link plays: the audio and the inline videos stop. */
    public void stopPlayback() {
        AudioPlaybackManager.getInstance().sendPause();
        for (LinkItemView view : linkViews) {
            view.release();
        }
        active = false;
        resetHighlight();
    }

    /** Everything that plays is paused, as when a link opens full screen; the state is kept. */
    public void pauseAllMedia() {
        AudioPlaybackManager.getInstance().sendPause();
        for (LinkItemView view : linkViews) {
            view.release();
        }
    }

    /** Stops playing and leaves the controller in the given state. */
    public void stop(int state) {
        AudioPlaybackManager.getInstance().sendPause();
        setMediaState(state);
    }

    public void onInlinePlay() {
        // the video plays alone
        stop(0);
    }

    public void onFullScreenPlay() {
        stop(0);
        for (LinkItemView view : linkViews) {
            view.release();
        }
    }

    public void notifyFileMissing(boolean missing) {
        if (missing && activity != null) {
            Toast.makeText(activity, R.string.viewer_link_file_missing, Toast.LENGTH_SHORT).show();
        }
    }

    /** The track is still coming down (the toolbar says so) or it is there. */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        if (activity != null) activity.setNightMode(downloading);
    }

    public boolean isDownloading() {
        return downloading;
    }

    /** Where the full-screen video stopped, so the inline video of that link goes on from there. */
    public void saveState(int playState, int linkId, int position, boolean toolbarShown) {
        savedPlayState = playState;
        savedLinkId = linkId;
        savedPosition = position;
        savedToolbarShown = toolbarShown;
    }

    private void restoreVideo() {
        for (LinkItemView view : linkViews) {
            if (view.entity.pageId == savedLinkId && view.entity.sortIndex == 3) {
                view.updateSizeAnimated(savedPlayState, savedPosition, savedToolbarShown);
                savedLinkId = -1;
                return;
            }
        }
    }

    // endregion

    // region marks

    private void showHighlight(MediaEntity entity) {
        if (highlightView == null) return;
        if (entity == null || !active) {
            highlightView.clear();
            return;
        }
        for (LinkItemView view : linkViews) {
            if (view.entity.equals(entity)) {
                highlightView.show(new RectF(view.left, view.top, view.left + view.width, view.top + view.height));
                return;
            }
        }
        highlightView.clear();
    }

    public void resetHighlight() {
        if (highlightView != null) highlightView.clear();
    }

    // endregion

    // region background music

    private void startPageBgm(MediaEntity pageMusic) {
        pageBgm = pageMusic != null ? pageMusic : bookBgm;
        if (pageBgm != null && bgmOn && mediaState == 0 && !AudioPlaybackManager.getInstance().isPlaying()) {
            AudioPlaybackManager manager = AudioPlaybackManager.getInstance();
            manager.setParams(pageBgm, bookState);
            manager.restartPlayback();
        }
        updateButtons();
    }

    private void toggleBgm() {
        bgmOn = !bgmOn;
        if (bgmOn) {
            startPageBgm(pageBgm);
        } else if (AudioPlaybackManager.getInstance().audioParam == pageBgm) {
            stop(0);
        }
        updateButtons();
    }

    // endregion

    private void updateButtons() {
        if (imageMusicButton == null) return;
        imageMusicButton.setSelected(mediaState == 2);
        linkMusicButton.setSelected(mediaState == 3 && playMode == 1);
        bgmButton.setVisibility(pageBgm != null ? View.VISIBLE : View.GONE);
        bgmButton.setSelected(bgmOn);
        if (bgmAnimator != null) {
            if (pageBgm != null && bgmOn && !bgmAnimator.isStarted()) bgmAnimator.start();
            else if ((pageBgm == null || !bgmOn) && bgmAnimator.isStarted()) bgmAnimator.cancel();
        }
    }

    /** Plays the list from its first link as the given sequence, or stops it when it runs. */
    private void toggleSequence(int state, ArrayList list) {
        boolean running = mediaState == state && (state != 3 || playMode == 1);
        stopPlayback();
        if (running || list.isEmpty()) {
            setMediaState(0);
            return;
        }
        setControlState(state);
        if (state == 3) playMode = 1;
        currentIndex = 0;
        play((MediaEntity) list.get(0));
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        if (v == imageMusicButton) {
            toggleSequence(2, hotspotLinkList);
        } else if (v == linkMusicButton) {
            toggleSequence(3, audioLinkList);
        } else if (v == bgmButton) {
            toggleBgm();
        }
    }

    // region lifecycle

    public void pause() {
        pausedInBackground = AudioPlaybackManager.getInstance().isPlaying();
        pauseAllMedia();
    }

    public void resume() {
        if (savedLinkId != -1) restoreVideo();
        if (pausedInBackground && AudioPlaybackManager.getInstance().audioParam != null) {
            AudioPlaybackManager.getInstance().playTrack(AudioPlaybackManager.getInstance().trackIndex);
        }
        pausedInBackground = false;
    }

    public void saveState(Bundle outState) {
        outState.putInt("KEY_LINK_MEDIA_STATE", mediaState);
        outState.putInt("KEY_LINK_PLAY_MODE", playMode);
        outState.putInt("KEY_LINK_CURRENT_INDEX", currentIndex);
        outState.putBoolean("KEY_LINK_BGM_ON", bgmOn);
        outState.putSerializable("KEY_LINK_BOOK_BGM", bookBgm);
    }

    public void restoreState(Bundle savedInstanceState) {
        mediaState = savedInstanceState.getInt("KEY_LINK_MEDIA_STATE", 0);
        playMode = savedInstanceState.getInt("KEY_LINK_PLAY_MODE", 0);
        currentIndex = savedInstanceState.getInt("KEY_LINK_CURRENT_INDEX", 0);
        bgmOn = savedInstanceState.getBoolean("KEY_LINK_BGM_ON", true);
        bookBgm = (MediaEntity) savedInstanceState.getSerializable("KEY_LINK_BOOK_BGM");
    }

    /** The book closes: nothing of it plays on. */
    public void release() {
        stop(0);
        currentMedia = null;
        pageBgm = null;
        bookBgm = null;
        savedLinkId = -1;
    }

    /** The reader goes: its views are let go (the controller outlives it). */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (mediaLayout != null) removeLinkViews();
        if (bgmAnimator != null) bgmAnimator.cancel();
        activity = null;
        mediaLayout = null;
        highlightLayout = null;
        highlightView = null;
        imageMusicButton = linkMusicButton = bgmButton = null;
        bgmAnimator = null;
    }

    // endregion
}
