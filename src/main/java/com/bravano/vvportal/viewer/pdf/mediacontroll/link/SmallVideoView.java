/*
 * Embeds a tap-to-play video in a book page. setUp parses the media id, builds the layout with a
 * FullScreenVideoView beneath the preview image, the play icon and the bottom bar, and starts
 * FirstImageLoader to fetch the preview. startPlayback plays the local file or the server URL, and
 * uses VideoUrlLoader to look up the file name first when the URL is still unknown. Both loaders
 * run on the application executor, write shared fields and report back through handler messages.
 * openVideoActivity hands the video view to a full-screen activity through
 * MyApplication.pendingVideoView, and restoreVideo takes it back.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.link;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.bravano.vvportal.viewer.activity.BookActivity;
import com.bravano.vvportal.viewer.activity.PDFVideoActivity;
import com.bravano.vvportal.viewer.pdf.cache.BitmapRecycler;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.LinkController;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.MediaControllerFactory;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaEntity;
import com.bravano.vvportal.viewer.video.view.FullScreenVideoView;
import com.bravano.vvportal.viewer.video.view.VideoGestureListener;
import com.zjupress.aHsBsV1.R;

public class SmallVideoView extends RelativeLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, Handler.Callback, View.OnClickListener, VideoGestureListener {

    private BookActivity activity;

    private ImageView firstImageView;
    private ImageView centerPlayView;

    private RelativeLayout bottomBar;
    private ImageView playPauseButton;
    private ImageView zoomButton;


    public RelativeLayout smallVideoLayout;

    private FullScreenVideoView videoView;

    private String currentVideoPath;
    private boolean videoPrepared;

    private LayoutInflater inflater;
    private Context context;
    private LinkController controller;

    /**
     * Whether the user asked for playback; onPrepared and VideoUrlLoader read it, and it can
     * differ from videoView.isPlaying() while the source is still preparing.
     */
    boolean isPlaying;
    BookInfo bookInfo;
    MediaEntity mediaInfo;

    /**
     * Position in milliseconds from getCurrentPosition, applied with seekTo on the next start.
     */
    public int seekPosition;

    int mediaId;
    boolean isLandscape;
    boolean singlePageMode;

    /**
     * Created in setUp with this view as its callback; the loaders post to it from the executor,
     * so their results are handled on the thread that ran setUp.
     */
    Handler handler;

    private String imageUrl;
    String localImagePath;
    /**
     * Set by FirstImageLoader; false makes refreshFirstImage fetch the image again.
     */
    boolean imageExists;

    private String videoUrl;
    private String localVideoPath;
    String videoFileName;

    /**
     * Message codes for handleMessage; msgSetImage must stay 4 because FirstImageLoader posts that
     * literal value.
     */
    private final int msgLoadVideo = 2;
    private final int msgHideBar = 3;
    private final int msgSetImage = 4;
    private final int msgZoom = 5;

    private final int hideDelayMs = 3000;

    public SmallVideoView(BookActivity activity) {
        super(activity, null);
        this.activity = activity;
    }

    /**
     * Reloads only when the last load found no local image file.
     */
    public void refreshFirstImage() {
        if (!imageExists) getFirstImageUrlAndShow();
    }

    /**
     * Reattaches the view that openVideoActivity parked in MyApplication.pendingVideoView;
     * playState 1 means playing, matching KEY_PLAY_STATE. setUp must already have built the
     * layout, because the preview views and smallVideoLayout are used here.
     */
    public void restoreVideo(int playState, int seek, boolean isShowBar) {
        videoView = (FullScreenVideoView) MyApplication.instance.pendingVideoView;

        if (videoView != null) {
            isPlaying = playState == 1;

            if (isPlaying || seek > 0) {
                firstImageView.setVisibility(INVISIBLE);
                centerPlayView.setVisibility(INVISIBLE);
            }

            seekPosition = seek;

            // Index 0 keeps the video drawn under the preview image, the play icon and the bar.
            smallVideoLayout.addView(videoView, 0);
            attachListeners();

            if (isShowBar) {
                showControls();
            } else {
                hideControls();
            }

        }
    }

    /**
     * Must run before the other methods: it creates the handler and the views that every later
     * call uses, and the handler has to exist before the preview loader posts to it.
     */
    public void setUp(Context c, BookInfo bookInfo, MediaEntity mediaInfo, boolean isLandscape, boolean singlePageMode) {
        context = c;
        this.mediaInfo = mediaInfo;

        try {
            // When sortIndex is 3, the id comes from filePath and the local video path from title;
            // otherwise they come from mediaUrl and coverUrl. A non-numeric id throws before
            // localVideoPath is assigned, which leaves that path unset and mediaId at 0.
            if (this.mediaInfo.sortIndex == 3) {
                mediaId = TextUtils.isEmpty(this.mediaInfo.filePath) ? 0 : Integer.parseInt(this.mediaInfo.filePath);
                localVideoPath = this.mediaInfo.title;
            } else {
                mediaId = TextUtils.isEmpty(this.mediaInfo.mediaUrl) ? 0 : Integer.parseInt(this.mediaInfo.mediaUrl);
                localVideoPath = this.mediaInfo.coverUrl;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mediaId = 0;
        }

        this.isLandscape = isLandscape;
        this.singlePageMode = singlePageMode;
        this.bookInfo = bookInfo;


        handler = new Handler(this);
        controller = MediaControllerFactory.getLinkController();

        getViews();
        initLayout();

        getFirstImageUrlAndShow();

    }

    private void getViews() {

        inflater = LayoutInflater.from(context);

        // Inflated with no parent; initLayout adds it to this layout.
        smallVideoLayout = (RelativeLayout) inflater.inflate(R.layout.viewer_layout_small_video, null);

        videoView = new FullScreenVideoView(context);
        LayoutParams flp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flp1.addRule(CENTER_IN_PARENT);
        videoView.setLayoutParams(flp1);
        smallVideoLayout.addView(videoView, 0);

        firstImageView = (ImageView) smallVideoLayout.findViewById(R.id.iv_video_first_image);
        centerPlayView = (ImageView) smallVideoLayout.findViewById(R.id.vi_video_center_play);

        zoomButton = (ImageView) smallVideoLayout.findViewById(R.id.iv_video_zoom_button);

        bottomBar = (RelativeLayout) smallVideoLayout.findViewById(R.id.ll_video_bottom_bar);
        playPauseButton = (ImageView) smallVideoLayout.findViewById(R.id.iv_video_play_pause_button);

    }

    private void initLayout() {
        smallVideoLayout.setBackgroundColor(context.getResources().getColor(R.color.viewer_video_background));

        attachListeners();

        centerPlayView.setOnClickListener(SmallVideoView.this);
        playPauseButton.setOnClickListener(SmallVideoView.this);
        zoomButton.setVisibility(VISIBLE);
        zoomButton.setOnClickListener(SmallVideoView.this);

        bottomBar.setOnClickListener(SmallVideoView.this);
        // Taps on the bar reach onClick but match no case there, so they are used up without
        // toggling the bar.
        smallVideoLayout.setOnClickListener(SmallVideoView.this);

        bottomBar.setVisibility(INVISIBLE);

        addView(smallVideoLayout);
    }

    /**
     * Needs a videoFileName with an extension. For example, "clip.mp4" gives the image name
     * "clip.jpg", a FileCacheHelper file for that name and book, and the URLs
     * fileServerUrl/clip.jpg and fileServerUrl/clip.mp4. A name without a dot makes substring
     * throw, and the loaders catch and log that.
     */
    final void prepareImagePaths() {
        // the preview image shares the video's base name
        String imageName = videoFileName.substring(0, videoFileName.lastIndexOf(".")) + ".jpg";
        localImagePath = FileCacheHelper.getHashedBookFile(bookInfo.bookId, imageName).getAbsolutePath();
        imageUrl = MyApplication.instance.appInfo.fileServerUrl + "/" + imageName;
        videoUrl = MyApplication.instance.appInfo.fileServerUrl + "/" + videoFileName;
    }

    private void getFirstImageUrlAndShow() {
        MyApplication.instance.executor.execute(new FirstImageLoader(SmallVideoView.this));
    }

    private void showFirstImage(Bitmap bitmap) {
        firstImageView.setImageBitmap(bitmap);
    }

    /**
     * The first call only sets the source and marks it prepared; playback then begins in
     * onPrepared, which seeks and starts when isPlaying is set. Once currentVideoPath is set,
     * later calls seek and start directly. onError clears both guards, so the next call loads the
     * source again. Each call records a play statistic.
     */
    private void playVideo(String path, boolean isOnline) {

        if (videoView != null) {
            if (TextUtils.isEmpty(currentVideoPath)) {
                currentVideoPath = path;

                if (!videoPrepared) {
                    if (isOnline) {
                        videoView.setVideoURI(Uri.parse(currentVideoPath));
                    } else {
                        videoView.setVideoPath(currentVideoPath);
                    }

                    videoPrepared = true;
                }
            } else {
                videoView.seekTo(seekPosition);
                videoView.start();
            }

            updatePlayButton(false);

            StatisticHelper.recordMediaPlay(bookInfo.bookId, bookInfo.book.companyId, mediaInfo.pageIndex, bookInfo.bookType, mediaId);
        }
    }

    public void startPlayback() {

        if (videoView != null) {
            controller.onInlinePlay();
            controller.currentMedia = mediaInfo;
            bookInfo.playingMediaPage = mediaInfo.pageIndex;


            videoView.setVisibility(VISIBLE);

            isPlaying = true;

            // A missing local file falls back to streaming. When there is no URL yet,
            // VideoUrlLoader resolves it, and handleMessage resumes playback on msgLoadVideo.
            if (!ImageCacheUtil.isFileExists(localVideoPath)) {
                if (TextUtils.isEmpty(videoUrl)) loadVideoUrlAndNotify(msgLoadVideo);
                else {

                    playVideo(videoUrl, true);
                }
            } else {

                playVideo(localVideoPath, false);
            }
        }
    }

    /**
     * Clears isPlaying even when the player is not running, which also stops a pending
     * VideoUrlLoader from posting; the position is saved only if the player was actually playing.
     */
    public void pausePlayback() {

        if (videoView != null) {
            isPlaying = false;
            updatePlayButton(true);

            if (videoView.isPlaying()) {
                videoView.pause();
                seekPosition = videoView.getCurrentPosition();
            }

        }
    }

    public void showVideoView() {
        if (videoView != null) {
            videoView.setVisibility(VISIBLE);
        }
    }

    /**
     * true shows the play icon, used when stopped or paused; false shows the pause icon during
     * playback.
     */
    private void updatePlayButton(boolean isPlaying) {
        if (isPlaying) {
            playPauseButton.setImageResource(R.mipmap.viewer_btn_video_play);
        } else {
            playPauseButton.setImageResource(R.mipmap.viewer_btn_video_pause);
        }

    }

    private void loadVideoUrlAndNotify(final int msgWhat) {
        MyApplication.instance.executor.execute(new VideoUrlLoader(SmallVideoView.this, msgWhat));
    }

    /**
     * After the handover videoView is null, so every method guarded by videoView != null does
     * nothing until restoreVideo brings the view back. The listeners are detached so this view
     * gets no player callbacks while the activity owns the player.
     */
    public void openVideoActivity() {
        if (videoView != null) {
            seekPosition = videoView.getCurrentPosition();

            // hand the playing view over to the full screen activity
            MyApplication.instance.pendingVideoView = videoView;
            smallVideoLayout.removeView(videoView);
            detachListeners();

            Intent intent = new Intent(activity, PDFVideoActivity.class);
            intent.putExtra("KEY_HAS_SUBTITLE", TextUtils.isEmpty(mediaInfo.cachePath) ? 0 : 1);
            intent.putExtra("KEY_SUBTITLE_URL", mediaInfo.cachePath);
            intent.putExtra("KEY_FILE_STATUS", mediaInfo.startTime);
            intent.putExtra("KEY_BOOK_ID", bookInfo.bookId);
            // 1 means playing and 2 means anything else; restoreVideo reads 1 back as playing.
            intent.putExtra("KEY_PLAY_STATE", isPlaying ? 1 : 2);
            intent.putExtra("KEY_CURRENT_MEDIA_POSITION", seekPosition);
            intent.putExtra("KEY_OFFLINE_READ", bookInfo.offlineRead);

            intent.putExtra("KEY_MEDIA_ID", mediaId);
            intent.putExtra("KEY_LINK_ID", mediaInfo.pageId);

            intent.putExtra("KEY_IMAGE_URL", imageUrl);
            intent.putExtra("KEY_IMAGE_LOCAL_PATH", localImagePath);

            intent.putExtra("KEY_VIDEO_LOCAL_PATH", localVideoPath);
            intent.putExtra("KEY_PDF_VIDEO_ZOOM", true);
            intent.putExtra("KEY_VIDEO_NTE_PATH", videoUrl);

            // true only when playback has not advanced, for example when seekPosition is 0.
            if (seekPosition <= 0) intent.putExtra("KEY_VIDEO_IS_FROM_LINK", true);
            else intent.putExtra("KEY_VIDEO_IS_FROM_LINK", false);

            activity.startActivity(intent);

            videoView = null;
        }

    }

    private void onZoomClick() {
        controller.onFullScreenPlay();
        controller.currentMedia = mediaInfo;

        // Without a URL, the activity opens from handleMessage on msgZoom once VideoUrlLoader has
        // filled the URL in.
        if (TextUtils.isEmpty(videoUrl)) loadVideoUrlAndNotify(msgZoom);
        else openVideoActivity();
    }

    private void detachListeners() {
        if (videoView != null) {
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setFSVVGestureListener(null);
        }
    }

    private void attachListeners() {
        if (videoView != null) {
            videoView.setOnCompletionListener(SmallVideoView.this);
            videoView.setOnErrorListener(SmallVideoView.this);
            videoView.setOnPreparedListener(SmallVideoView.this);
            videoView.setFSVVGestureListener(SmallVideoView.this);
        }
    }

    @Override
    public void onClick(View v) {
        // The play/pause button decides from the player's real state, not from the isPlaying
        // field.
        switch (v.getId()) {
            case R.id.iv_video_play_pause_button:
                showVideoView();
                if (videoView != null) {
                    if (videoView.isPlaying()) pausePlayback();
                    else startPlayback();
                }
                break;
            case R.id.vi_video_center_play:
                startPlayback();
                break;
            case R.id.rl_small_video_layout:
                toggleControls();
                break;
            case R.id.iv_video_zoom_button:
                onZoomClick();
                break;
        }
    }

    public void showControls() {

        // Acts only when the bar is invisible; any earlier hide message is removed, so just one
        // hide is pending, 3000 ms ahead.
        if (bottomBar.getVisibility() == INVISIBLE) {
            bottomBar.setVisibility(VISIBLE);
            handler.removeMessages(msgHideBar);
            handler.sendMessageDelayed(handler.obtainMessage(msgHideBar), hideDelayMs);
        }
    }

    private void toggleControls() {

        // Hiding here leaves any delayed hide message queued; handleMessage checks visibility
        // before it acts on that message.
        if (bottomBar.getVisibility() == VISIBLE) bottomBar.setVisibility(INVISIBLE);
        else {
            bottomBar.setVisibility(VISIBLE);

            handler.removeMessages(msgHideBar);
            handler.sendMessageDelayed(handler.obtainMessage(msgHideBar), hideDelayMs);
        }

    }

    private void hideControls() {

        // Also cancels the pending hide, so it cannot fire later.
        if (bottomBar.getVisibility() == VISIBLE) {
            bottomBar.setVisibility(INVISIBLE);
            handler.removeMessages(msgHideBar);
        }

    }

    /**
     * Mirrors the visibility onto the video view; GONE also pauses playback and keeps the
     * position.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (videoView != null) {
            videoView.setVisibility(visibility);
        }
        if (GONE == visibility) {
            pausePlayback();
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (videoView != null) {
            // Passing !isPlaying shows the pause icon while playing, and the play icon when the
            // prepared video is held paused.
            updatePlayButton(!isPlaying);
            if (isPlaying) {
                firstImageView.setVisibility(INVISIBLE);
                centerPlayView.setVisibility(INVISIBLE);

                videoView.seekTo(seekPosition);
                videoView.start();
            } else {
                videoView.pause();
            }

        }
    }

    /**
     * Resets the source guards so the next startPlayback sets the path again. Returning true marks
     * the error as handled under the MediaPlayer.OnErrorListener contract, so the completion
     * listener is not called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        updatePlayButton(true);
        currentVideoPath = "";
        videoPrepared = false;
        isPlaying = false;
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        updatePlayButton(true);
        // currentVideoPath stays set, so the next playVideo seeks to 0 and restarts without
        // loading the source again.
        seekPosition = 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case msgLoadVideo:
                handler.removeMessages(msgLoadVideo);
                playVideo(videoUrl, true);
                break;
            case msgHideBar:
                handler.removeMessages(msgHideBar);
                // A stale hide message that arrives after a manual hide finds the bar invisible
                // and does nothing, rather than toggling the bar back on.
                if (bottomBar.getVisibility() == VISIBLE) toggleControls();
                break;
            case msgSetImage: {
                // A null bitmap leaves the current preview unchanged.
                Bitmap bmp = (Bitmap) msg.obj;
                if (bmp != null) showFirstImage(bmp);
            }
            break;
            case msgZoom:
                handler.removeMessages(msgZoom);
                openVideoActivity();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; this Handler is not
        // subclassed, so that step does nothing.
        return false;
    }

    @Override
    public void onVideoTap() {
        toggleControls();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops queued hide, load and image messages so none of them touch the views after
        // detachment, then recycles the preview bitmap.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();

        BitmapRecycler.recycle(firstImageView);
    }


}
