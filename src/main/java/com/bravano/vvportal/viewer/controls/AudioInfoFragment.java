/*
 * Shows the audio player's course author, cover background, and current and next track titles.
 * onCreateView binds the widgets and then reads courseData from the hosting ContentAudioActivity.
 * If the cover bitmap is already in the memory cache it is shown at once; otherwise a background
 * load starts, keyed by an MD5 of the cover's cache path. It ends by calling the activity's
 * updateTrackInfo with a null item.
 */
package com.bravano.vvportal.viewer.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.viewer.activity.ContentAudioActivity;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.model.CourseItem2;
import com.bravano.vvportal.helper.TextViewHelper;
import com.bravano.vvportal.helper.Md5Util;
import com.bravano.vvportal.download.PdfFileUtils;
import com.zjupress.aHsBsV1.R;

public class AudioInfoFragment extends BaseFragment {
    private TextView tvAuthor;
    private TextView tvCurTrack;
    private TextView tvNextTrack;
    ImageView ivBg;

    private ContentAudioActivity activity;

    public static AudioInfoFragment newInstance() {
        AudioInfoFragment fragment = new AudioInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View root) {
        tvAuthor = (TextView) root.findViewById(R.id.tv_audio_author);
        tvCurTrack = (TextView) root.findViewById(R.id.tv_audio_cur_track);
        tvNextTrack = (TextView) root.findViewById(R.id.tv_audio_next_track);
        ivBg = (ImageView) root.findViewById(R.id.iv_audio_bg);
    }

    /**
     * Queues a Volley request for the cover on the application's shared request queue. A max width
     * and height of 0 mean the bitmap is decoded at full size, with CENTER_CROP and ARGB_8888
     * applied. The success and error callbacks both receive the same cache key.
     */
    final void loadCoverImage(String url, String key) {
        ImageRequest request = new ImageRequest(url,
                new BitmapLoadCallback(this, key),
                0,
                0,
                ImageView.ScaleType.CENTER_CROP,
                Bitmap.Config.ARGB_8888,
                new ImageErrorCallback(this, key));

        MyApplication.instance.requestQueue.add(request);
    }

    private void bindCourseInfo() {
        CourseInfo courseInfo = activity.courseData;

        if (courseInfo != null) {
            TextViewHelper.setTextOrEmpty(tvAuthor, courseInfo.author);

            // An empty cover URL falls back to the bundled course-audio background, with no cache
            // lookup or load.
            if (courseInfo.coverUrl.isEmpty()) {
                ivBg.setImageResource(R.mipmap.bg_course_audio);
            }
            else {
                String coverURl = PdfFileUtils.getCachePath(courseInfo.coverUrl);
                // cache key of the cover, distinct from other uses of the same image
                String key = Md5Util.md5Hex(coverURl + ".audio");
                Bitmap bitmap = MyApplication.instance.memoryCache.getBitmap(key);

                // A memory-cache hit is shown at once. Otherwise the view is tagged with the key
                // and a BitmapLoadTask runs on the application's executor, so the cover arrives
                // asynchronously.
                if (bitmap != null) {
                    ivBg.setImageBitmap(bitmap);
                }
                else {
                    ivBg.setTag(key);

                    BitmapLoadTask task = new BitmapLoadTask(this, key, coverURl);
                    task.executeOnExecutor(MyApplication.instance.executor);
                }
            }
        }

        // Runs whether or not courseData was present; the cast picks the CourseItem2 overload for
        // the null argument.
        activity.updateTrackInfo((CourseItem2) null);
    }

    //---------- life cycle ----------//

    @Override
    protected void onAttachContext(Context context) {
        // Stored for bindCourseInfo, which dereferences it in onCreateView; a host other than
        // ContentAudioActivity throws ClassCastException here.
        activity = (ContentAudioActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_info, container, false);
        bindViews(root);
        bindCourseInfo();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false and changes nothing until onCreateView has bound tvCurTrack, so callers can
     * tell the text was not applied; setNextTrack follows the same rule.
     */
    public boolean setCurTrack(String track) {
        if (tvCurTrack != null) {
            TextViewHelper.setTextOrEmpty(tvCurTrack, track);
            return true;
        }

        return false;
    }

    public boolean setNextTrack(String track) {
        if (tvNextTrack != null) {
            TextViewHelper.setTextOrEmpty(tvNextTrack, track);
            return true;
        }

        return false;
    }


}
