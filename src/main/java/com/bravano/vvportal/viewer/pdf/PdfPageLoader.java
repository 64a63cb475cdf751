/*
 * Turns a downloaded page body and its separate auth file into a readable single-page PDF, then
 * renders that page to an encrypted bitmap and a search text XML file. loadPage is the entry
 * point: if the merged PDF is missing it calls mergeAuthFile, which gets re-encrypted auth bytes
 * from readAuthFile, rebuilds the body file with them and renames it. It then calls retryRender,
 * which calls renderPageFile and, on two specific error codes, merges once more and renders again.
 * renderPageFile and renderThumbnail both go through openDocument, which replaces the shared
 * document field, so calls must not overlap. Each of their paths frees that document before
 * returning.
 */
package com.bravano.vvportal.viewer.pdf;

import android.graphics.Bitmap;

import com.SafetyFile.FDCDocument;
import com.SafetyFile.FRCDocument;
import com.SafetyFile.S_USERMAP_R;
import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.prefs.FileCopier;
import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;
import com.stspdf.PDFDocument;

import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PdfPageLoader {
    /**
     * Set by the most recent openDocument call; the caller must clear and free it before the next
     * open replaces it.
     */
    private PDFDocument document;
    /**
     * Size of page 1 in PDF units, set by renderPageFile and read by renderBitmap to compute the
     * draw scale.
     */
    private float pageWidth;
    private float pageHeight;

    /**
     * Merges the whole auth file into the EPUB body and moves the result to epubFile; the range is
     * 0 to length−1, so a 500-byte auth file gives 0..499. Missing inputs and a failed merge both
     * surface as IOException.
     */
    public void mergeEpub(File bodyFile, File authFile, File epubFile) throws IOException {
        if (!authFile.exists() || !bodyFile.exists()) throw new IOException("epub auth file or body file not exist  ");

        boolean success = mergeAuthFile(bodyFile, authFile.getAbsolutePath(), 0, (int)authFile.length() - 1, epubFile);
        if (!success) throw new IOException("fail to merge Epub ");
    }

    /**
     * Returns true when the page was rendered. pdfFile exists only after an earlier merge, because
     * mergeAuthFile renames the body file into it, so that case renders directly. Otherwise both
     * inputs must exist and are merged first. authStart and authEnd are inclusive byte offsets
     * into authFile.
     */
    public boolean loadPage(
        int bookId, int pageIndex,
        File authFile, int authStart, int authEnd, File pdfBodyFile,
        File pdfFile, File imageFile, String fontDir)
        throws ZipException, IOException, CloneNotSupportedException {

        boolean success;
        if (pdfFile.exists()) {
            // 以分发pdf数据为准
            success = retryRender(bookId, pageIndex, authFile, authStart, authEnd, pdfBodyFile, pdfFile, imageFile, fontDir);
        } else {
            // 不存在分发pdf数据

            if (!authFile.exists() || !pdfBodyFile.exists())
                throw new IOException("pdf auth file or body file not exist  " +
                        "bookId=" + bookId + "  pageNo=" + pageIndex + " authExists=" + authFile.exists());

            // 合并
            success = mergeAuthFile(pdfBodyFile, authFile.getAbsolutePath(), authStart, authEnd, pdfFile);
            // A merge failure is thrown, while a render failure comes back as false.
            if (!success) throw new IOException("fail to merge pdf  bookId=" + bookId + "  pageNo=" + pageIndex);

            success = retryRender(bookId, pageIndex, authFile, authStart, authEnd, pdfBodyFile, pdfFile, imageFile, fontDir);
        }

        return success;
    }

    /**
     * Renders once. Only results 70104 and 70107 trigger a second merge and render. Any other
     * non-zero result returns false at once.
     */
    private boolean retryRender(
        int bookId, int pageIndex, File authFile, int authStart, int authEnd,
        File bodyFile, File pdfFile, File imageFile, String fontDir)
        throws ZipException, IOException, CloneNotSupportedException {

        // 转换
        int result = renderPageFile(bookId, pageIndex, pdfFile.getAbsolutePath(), fontDir, imageFile);

        boolean success = false;
        if (result == 0) {
            success = true;
        } else if (result == 70104 || result == 70107) {
            // 以下错误 尝试重新合并解密文件
            mergeAuthFile(bodyFile, authFile.getAbsolutePath(), authStart, authEnd, pdfFile);
            // renderPageFile has already deleted pdfFile after the failed open, so this render
            // reads the file the merge just rebuilt.
            result = renderPageFile(bookId, pageIndex, pdfFile.getAbsolutePath(), fontDir, imageFile);
            success = result == 0;
        }

        return success;
    }

    /**
     * Returns the open status from openDocument, where 0 means opened. Page 1 is always read, and
     * pageIndex only selects the search XML file. On success the steps run in this order: read the
     * size, openPage, extract the text, draw the bitmap, then clear and free.
     */
    private int renderPageFile(int bookId, int pageIndex, String pdfPath, String fontDir, File imageFile)
            throws ZipException, IOException, CloneNotSupportedException {
        int pdfState = openDocument(pdfPath, fontDir);
        if (pdfState == 0) {
            int pageNum = 1; // 页码

            int pageWidthInt;
            int pageHeightInt;

            // Stored in the fields because renderBitmap reads them later.
            pageWidth = document.getPageWidth(pageNum);
            pageHeight = document.getPageHeight(pageNum);
            // Truncated to whole units for the aspect comparison; for example 595.3 × 841.9
            // becomes 595 × 841.
            pageWidthInt = (int) pageWidth;
            pageHeightInt = (int) pageHeight;

            // Index 0 holds the width and index 1 the height, as savePageBitmap expects.
            int[] pageNumArray = new int[]{pageWidthInt, pageHeightInt};

            // 打开pdf文件指定页
            document.openPage(pageNum);

            // 提取页内文本pdfxml文件
            extractPageText(bookId, pageIndex);

            // 生成位图文件
            savePageBitmap(imageFile, pageNumArray);

            // 释放pdf文件
            document.enforcementClear();
            document.free();
        } else {
            // Deleting the unreadable merged file makes the next loadPage find it missing and
            // merge again.
            File pdfFile = new File(pdfPath);
            if (pdfFile.exists()) pdfFile.delete();
            // 释放pdf文件
            document.enforcementClear();
            document.free();
        }
        return pdfState;
    }

    /**
     * Registers the base fonts copied from the basefont asset directory on every call. It then
     * builds a new document into the shared field, sets the font directory and this device's id,
     * and opens the file. A non-zero status is logged and returned. The document stays assigned
     * either way, so callers must free it.
     */
    private int openDocument(String filePath, String fontDir) throws ZipException, IOException, CloneNotSupportedException {
        PDFDocument.initFontFileResource(FileCopier.copyAssetDir(FileCacheHelper.getBookDir().getAbsolutePath(), "basefont") + "/0", '/');

        document = new PDFDocument(false);
        document.setFontFilePath(fontDir);
        document.setFC("demovendor", MyApplication.instance.appInfo.deviceId, "");
        int pdfState = document.open(filePath);
        if (pdfState != 0) {
            ErrorLogger.log(new IllegalStateException("pdf 解析错误：" + pdfState + "  pdfPath=" + filePath));
        }
        return pdfState;
    }

    /**
     * Does nothing when the XML for this book and page already exists. It must run after openPage,
     * and always extracts page 1.
     */
    private void extractPageText(int bookId, int pageNo) {
        File pageXmlFile = FileCacheHelper.getSearchXmlFile(bookId, pageNo);
        if (!pageXmlFile.exists()) {
            document.extractTextXml(1);
            // 输出文件
            int state = document.textToXMLFile(pageXmlFile.getAbsolutePath());
            // A failed write removes any partial file, so the exists check above will not mistake
            // it for a finished one.
            if (state != 0) {
                if (pageXmlFile.exists()) {
                    pageXmlFile.delete();
                }
            }
        }
    }

    /**
     * Fits the page inside the screen and keeps its aspect ratio; an image file that already
     * exists is left alone. Example: screen 1080×1920 (ratio 0.5625) and page 595×842 (ratio
     * 0.7067). Since 0.5625 < 0.7067, the width is pinned: rate = 1080/595 ≈ 1.815, giving a
     * 1080×1528 bitmap.
     */
    private void savePageBitmap(File imageFile, int[] pageNumArray) {
        if (!imageFile.exists()) {
            Bitmap bitmap;
            int screenWidth = DisplayUtil.getScreenWidth();
            int screenHeight = DisplayUtil.getScreenHeight();
            int bitmapWidth;
            int bitmapHeight;
            if (((float) screenWidth) / screenHeight < ((float) pageNumArray[0]) / pageNumArray[1]) {
                float rate = ((float) screenWidth) / pageNumArray[0];
                bitmapWidth = screenWidth;
                bitmapHeight = (int) (rate * pageNumArray[1]);
                // Both pairs of arguments get the same fitted size here, so renderBitmap's box and
                // bitmap size match.
                bitmap = renderBitmap(bitmapWidth, bitmapHeight, screenWidth, (int) (rate * pageNumArray[1]));
            } else {
                float rate = ((float) screenHeight) / pageNumArray[1];
                bitmapWidth = (int) (rate * pageNumArray[0]);
                bitmapHeight = screenHeight;
                bitmap = renderBitmap(bitmapWidth, bitmapHeight, (int) (rate * pageNumArray[0]), screenHeight);
            }

            // renderBitmap returns null when a fitted dimension truncates to 0.
            ImageCacheUtil.saveBitmapEncrypted(imageFile.getAbsolutePath(), bitmap, "IMAGE_ENCRYPT_KEY_PLACEHOLDER");
        }
    }

    /**
     * Allocates an ARGB_8888 bitmap of bitmapWidth×bitmapHeight and draws page 1 at offset 0,0.
     * The scale is the smaller of the two ratios that fit the page into the box given by the first
     * two arguments. It returns null for a non-positive size. It depends on renderPageFile having
     * set pageWidth and pageHeight.
     */
    private Bitmap renderBitmap(int screenWidth, int screenHeight, int bitmapWidth, int bitmapHeight) {
        Bitmap bitmap = null;
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            float rateW = (float) screenWidth / pageWidth;
            float rateH = (float) screenHeight / pageHeight;
            float rate = rateW < rateH ? rateW : rateH;
            document.drawPage(1, rate, 0, 0, bitmap);
        }
        return bitmap;
    }

    /**
     * Renders only the visible window of page 1, as if the whole page were scaled to fit
     * viewWidth×viewHeight, then resizes that window to visibleWidth×visibleHeight. It returns
     * null for negative scroll or empty visible size, an exception while opening, a failed open,
     * or a scaled size of 0. The local pageWidth and pageHeight shadow the fields and leave them
     * unchanged.
     */
    public Bitmap renderThumbnail(String filePath, String fontPath, int viewWidth, int viewHeight, int scrollX, int scrollY,
                                  int visibleWidth, int visibleHeight) {
        if (scrollX < 0 || scrollY < 0 || visibleWidth < 1 || visibleHeight < 1)
            return null;

        // 打开 输出 关闭
        Bitmap output = null;
        boolean openSuccess;
        try {
            int pdfState = openDocument(filePath, fontPath);
            openSuccess = pdfState == 0;
        } catch (Exception e) {
            // 出现异常 清除
            document.enforcementClear();
            document.free();

            e.printStackTrace();

            return null;
        }

        if (openSuccess) {
            int pageNum = 1;
            int pageWidth = document.getPageWidth(pageNum);
            int pageHeight = document.getPageHeight(pageNum);

            // Example: a 600×800 view and a 595×842 page give rateW ≈ 1.008 and rateH ≈ 0.950. The
            // smaller, 0.950, wins, so the page renders at about 565×800.
            float rateW = (float) viewWidth / pageWidth;
            float rateH = (float) viewHeight / pageHeight;
            float rate = rateW < rateH ? rateW : rateH;

            float width = pageWidth * rate;
            float height = pageHeight * rate;

            // Scroll and visible sizes arrive in view coordinates and are converted into
            // rendered-page pixels; with the numbers above, scrollX 100 becomes 100·565.3/600 ≈
            // 94.
            int scaledX = (int) (scrollX * width / viewWidth);
            int scaledY = (int) (scrollY * height / viewHeight);
            int scaledVisibleWidth = (int) (visibleWidth * width / viewWidth);
            int scaledVisibleHeight = (int) (visibleHeight * height / viewHeight);

            // 打开pdf文件指定页
            document.openPage(pageNum);

            if (scaledVisibleWidth > 0 && scaledVisibleHeight > 0) {
                // ARGB_4444 uses half the memory per pixel of ARGB_8888.
                output = Bitmap.createBitmap(scaledVisibleWidth, scaledVisibleHeight, Bitmap.Config.ARGB_4444);
                // The negative offsets shift the page so the visible window's top-left corner
                // lands at the bitmap origin.
                document.drawPage(1, rate, -scaledX, -scaledY, output);
            }

            // 释放pdf文件
            document.enforcementClear();
            document.free();

            if (output != null) {
                output = Bitmap.createScaledBitmap(output, visibleWidth, visibleHeight, true);
            }
        } else {
            // 释放pdf文件
            document.enforcementClear();
            document.free();
        }

        return output;
    }

    /**
     * Returns false and logs when readAuthFile yields no bytes or rebuilding reports a non-zero
     * status. A failed rename also returns false, without a log. IOException from readAuthFile
     * propagates to the caller. The native FDC state is freed before the status is checked.
     */
    private boolean mergeAuthFile(File pdfBodyFile, String authFilePath, int fileStartPos, int fileEndPos, File authPdfFile) throws IOException {
        boolean success = false;
        // 读取解密文件
        byte[] authFileArray = readAuthFile(authFilePath, fileStartPos, fileEndPos);

        if (authFileArray != null && authFileArray.length > 0) {
            // 合并解密文件到 pdf数据
            FDCDocument fdcDocument = new FDCDocument(pdfBodyFile.getAbsolutePath());
            int state = fdcDocument.fileRebirth(authFileArray, authFileArray.length);
            fdcDocument.freeFildcrypt();

            if (state == 0)
                // 重命名 pdf body 文件
                success = pdfBodyFile.renameTo(authPdfFile);
            else
                ErrorLogger.log(new IllegalStateException("合并错误：code=" + state + "  pdfBodyPath=" + pdfBodyFile.getAbsolutePath()));
        } else {
            ErrorLogger.log(new IllegalStateException("合并错误 分发数据不存在： pdfBodyPath=" + pdfBodyFile.getAbsolutePath()));
        }
        return success;
    }

    /**
     * Reads the inclusive range [fileStartPos, fileEndPos] of the auth file; for example 100..299
     * gives a size of 200. It re-encrypts that range for this device with encrypt mode '2',
     * default read times, and one user entry that allows extraction but not printing or
     * dispensing. Unlike the other library calls here, reCryptFile signals success with 1, and any
     * other status throws.
     */
    private byte[] readAuthFile(String authFilePath, int fileStartPos, int fileEndPos) throws IOException {
        // 重新解码分发文件
        FRCDocument frcDocument = new FRCDocument();
        int fileSize = fileEndPos - fileStartPos + 1;
        frcDocument.setReDocFilePath(authFilePath, fileStartPos, fileSize);
        frcDocument.setReDocCreator("demosoft");
        frcDocument.setDocReDeviceinfo(MyApplication.instance.appInfo.deviceId);
        frcDocument.setDocReEnCryptmode('2');
        frcDocument.setReDocCompanyinfo("demosoft.inc");
        frcDocument.setDefDocReBeginReadTime();
        frcDocument.setDefReDocEndReadTime();

        S_USERMAP_R userMapR = new S_USERMAP_R();
        userMapR.setUserName("demovendor");
        userMapR.setIsPrint(false);
        userMapR.setIsDispense(false);
        userMapR.setIsExtract(true);
        userMapR.setTime(32535104399L);
        userMapR.setReadCounts(0);

        ArrayList<S_USERMAP_R> usermapRList = new ArrayList<>();
        usermapRList.add(userMapR);
        frcDocument.setDocReUsermap(usermapRList);

        // try re auth
        int state = frcDocument.reCryptFile();
        // The output is fetched before freeFileRecrypt releases the library state.
        byte[] authFileArray = frcDocument.getRecryptFile();
        frcDocument.freeFileRecrypt();

        if (state == 1) {
            return authFileArray;
        } else {
            throw new IOException("fail to re auth pdf  authFilePath=" + authFilePath + "  fileStartPos=" + fileStartPos);
        }
    }
}
