package com.bravano.vvportal.viewer.controls;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bravano.vvportal.MyApplication;

/**
 * Looks up the disk cache off the main thread. On a miss it hands over to loadCoverImage, and on a
 * hit it fills the memory cache and shows the bitmap.
 */
class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    final AudioInfoFragment holder;
    private final String imageKey;
    private final String picKey;

    public BitmapLoadTask(AudioInfoFragment holder, String imageKey, String picKey) {
        this.holder = holder;
        this.imageKey = imageKey;
        this.picKey = picKey;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return MyApplication.instance.diskCache.getBitmap(imageKey);
    }

    /**
     * Runs on the main thread, so it can touch ivBg directly.
     */
    @Override
    protected void onPostExecute(Bitmap finalBitmap) {
        if (finalBitmap == null) {
            /*
             *  Nothing in the disk cache, load the picture.
             */
            holder.loadCoverImage(picKey, imageKey);
        } else {
            /*
             * Found in the disk cache:
             * put it into the memory cache and show it.
             */
            MyApplication.instance.memoryCache.putBitmap(imageKey, finalBitmap);
            holder.ivBg.setImageBitmap(finalBitmap);
        }
    }
}
