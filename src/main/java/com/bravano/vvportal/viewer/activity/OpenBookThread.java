/*
 * Opens the viewer for a downloaded book on its own thread. It loads the book record and, for app
 * type 4, the first sub-item of the first entry from loadChannels(5). It then builds the launch
 * intent according to info.pageNo: 0 opens BookActivity with PDF state, 1 opens EpubActivity, and
 * 2 to 4 open the course activities with course extras. It checks activity.destroyed before and
 * after building, starts book statistics for PDF opens, and calls launchViewer. Unless the
 * activity was destroyed, it ends in exitLoading, including after a logged failure.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.OrderInfo;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.bravano.vvportal.prefs.StateChecks;
import com.bravano.vvportal.viewer.course.data.CourseInfo;
import com.bravano.vvportal.viewer.course.state.CourseBook;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.model.BookInfo;
import com.zjupress.aHsBsV1.R;

class OpenBookThread extends Thread {
    final ViewerLoadingActivity activity;
    private DownloadInfo info;

    public OpenBookThread(ViewerLoadingActivity activity, DownloadInfo downloadInfo) {
        this.activity = activity;
        this.info = downloadInfo;
    }

    /**
     * A purchased book (flag 2) is never limited. Otherwise chargeType 3 is limited, and
     * chargeType 2 is limited only for a logged-in user of type 2. A limited course allows
     * courseInfo.trial lessons; any other course allows lessonCount. A last lesson outside 1 to
     * that limit is reset to 1; for example, with trial 3, a saved lesson 5 reopens at lesson 1.
     */
    private void applyCourseSettings(BookItem bookItem, CourseInfo courseInfo, CourseBook courseBook) {
        if (bookItem.flag == 2) {
            courseBook.limited = false;
        } else if (bookItem.chargeType == 3) {
            courseBook.limited = true;
        } else if (bookItem.chargeType == 2 && MyApplication.instance.user != null && MyApplication.instance.user.type == 2) {
            courseBook.limited = true;
        } else {
            courseBook.limited = false;
        }

        if (courseBook.limited) {
            courseBook.lessonLimit = courseInfo.trial;
        } else {
            courseBook.lessonLimit = courseInfo.lessonCount;
        }

        if (courseInfo.lastLessonNo < 1 || courseInfo.lastLessonNo > courseBook.lessonLimit) {
            courseInfo.lastLessonNo = 1;
        }

        // Stamps the open time and copies the encryption flag from the download info.
        courseBook.openTime = System.currentTimeMillis();
        courseBook.encrypted = info.encrypted;
    }

    @Override
    public void run() {
        try {
            // 获取书本详情
            BookItem bookItem = BookDao.getInstance().loadBook(activity.bookId, true, 1, "", false, true);
            Series series;
            // Only app type 4 loads a series; if the channel or its sub-items are empty, the
            // get(0) call throws, and the catch logs the error before exitLoading.
            if (MyApplication.instance.appInfo.appType == 4) {
                series = (Series) ((OrderInfo) BookDao.getInstance().loadChannels(5).get(0)).subItems.get(0);
            } else {
                series = null;
            }
            // Stops without exiting loading when the activity was destroyed during the loads.
            if (activity.destroyed) return;

            Intent intent = null;
            // The course branch runs when StateChecks.isType2To4 accepts pageNo; inside it, only
            // 2, 3 and 4 choose an activity.
            boolean isCourseItem = StateChecks.isType2To4(info.pageNo);
            BookInfo paramsBook = null;

            if (info.pageNo == 0) {
                paramsBook = activity.buildPdfParams(bookItem, series, info);
                // A PDF with no pages clears openFlag and closes the loading screen instead of
                // opening an empty viewer.
                if (paramsBook.pageCount == 0) {
                    info.openFlag = false;
                    activity.exitLoading();
                    return;
                }
                intent = new Intent(activity, BookActivity.class);
                intent.putExtra("KEY_PDF_STATE_DATA", paramsBook);
            } else if (info.pageNo == 1) {
                ViewerEpubState paramsEpub = activity.buildEpubParams(bookItem, series, info);
                intent = new Intent().setClassName(activity, "com.bravano.vvportal.viewer.activity.EpubActivity");
                intent.putExtra("KEY_EPUB_STATE_DATA", paramsEpub);
            } else if (isCourseItem) {
                CourseInfo courseInfo = BookDownloadDao.getInstance().getCourseInfo(info.bookId);
                // A course with no lessons ends loading without opening a viewer.
                if (courseInfo.lessons == null || courseInfo.lessons.isEmpty()) {
                    ViewerLoadingActivity.access$1300(activity, R.string.sts_14021);
                    activity.exitLoading();
                    return;
                }
                CourseBook courseBook = new CourseBook();
                applyCourseSettings(bookItem, courseInfo, courseBook);

                if (info.pageNo == 2) {
                    intent = new Intent().setClassName(activity, "com.bravano.vvportal.viewer.activity.ContentAudioActivity");
                } else if (info.pageNo == 3) {
                    intent = new Intent().setClassName(activity, "com.bravano.vvportal.viewer.activity.ContentVideoActivity");
                } else if (info.pageNo == 4) {
                    intent = new Intent().setClassName(activity, "com.bravano.vvportal.viewer.activity.MultimediaActivity");
                    intent.putExtra("PLAY_LESSON_ID", activity.lessonId);
                }

                com.bravano.vvportal.async.CourseViewerUtil.attachCourseExtras(intent, bookItem, courseInfo, courseBook);
            }

            if (activity.destroyed) return;

            // Statistics start only for PDF books (bookType 0) that passed through the PDF branch,
            // because paramsBook stays null on every other path.
            if(activity.bookType == 0 && paramsBook != null) {
                // 开始书本统计
                StatisticHelper.startBookStatistic(
                        true,
                        activity.bookId,
                        paramsBook.book.companyId,
                        paramsBook.openSource,
                        paramsBook.openType,
                        paramsBook.purchased
                );
            }

            // openFlag is cleared only after launchViewer returns; if anything earlier throws, it
            // keeps its value.
            activity.launchViewer(info.pageNo, intent);
            info.openFlag = false;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        activity.exitLoading();
    }
}
