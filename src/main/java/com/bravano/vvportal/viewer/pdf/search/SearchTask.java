/*
 * Searches one page of a book in the background. doInBackground reads the page's cached text file,
 * extracts its text and collects keyword hits with highlighted excerpts, and onPostExecute hands
 * the SearchResults to the SearchFragment listener. The result is kept after delivery, so a
 * listener attached later through setListener receives it at once; setting the listener to null
 * holds delivery back. A cancelled task yields no result and delivers nothing.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.viewer.pdf.cache.ImageCacheUtil;
import com.bravano.vvportal.viewer.pdf.search.result.PdfSearchResult;
import com.bravano.vvportal.viewer.pdf.search.result.SearchResults;
import com.bravano.vvportal.viewer.pdf.search.parser.PdfTextExtractor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchTask extends AsyncTask {

    private final int bookId;
    private final int startPage;
    /**
     * The single page this task searches; startPage only travels along so the fragment can reject
     * results from an older search.
     */
    private final int pageNo;
    private final String keyword;
    /**
     * Null while the fragment is between saving state and reattaching; a finished result then
     * waits in the result field.
     */
    private SearchFragment listener;

    private SearchResults result;
    /**
     * Set in onSearchFinished; setListener checks it to replay a finished result.
     */
    private boolean finished;

    public SearchTask(int bookId, int startPage, int pageNo, String keyword,
                      SearchFragment listener) {
        this.bookId = bookId;
        this.startPage = startPage;
        this.pageNo = pageNo;
        this.keyword = keyword;
        this.listener = listener;
    }

    /**
     * The keyword as it is searched: runs of blanks become one space and the characters that a
     * regular expression reads as operators are dropped, so the pattern matches the typed text
     * literally and every match is as long as the keyword (the excerpt marks rely on that).
     */
    static String normalizeKeyword(String keyword) {
        return keyword.replaceAll("\\s+", " ").replaceAll("[\\\\^$.|?*+()\\[\\]{}]", "");
    }

    /**
     * Find the matches for the given keyword in the text.
     */
    @SuppressLint("UseSparseArrays")
    private ArrayList findMatches(int page, String word, String txt, ArrayList highlights) {
        // Matching ignores case, and the same pattern is reused below to find hits inside each
        // excerpt.
        Pattern p = Pattern.compile(word, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(txt);
        ArrayList<PdfSearchResult> hits = new ArrayList<PdfSearchResult>();
        int previousIdx = 0;
        while (m.find()) {
            int start = m.start(), end = m.end();
            if (end > previousIdx) {
                PdfSearchResult results = new PdfSearchResult();
                results.setPage(page);
                ArrayList<Integer> positionList = new ArrayList<Integer>();
                // The excerpt keeps up to five characters on each side, clamped to the text: a
                // match from 10 to 13 in a 30-character text gives the excerpt 5 to 18, and a
                // match starting at 2 gives 0 to 10.
                int beginIdx = start - 5 < 0 ? 0 : start - 5;
                int endIdx = end + 5 > txt.length() ? txt.length() : end + 5;
                // Matches ending inside this excerpt are highlighted in it already
                previousIdx = endIdx;
                CharSequence text = txt.substring(beginIdx, endIdx);
                int length = word.length();

                // The excerpt search begins at this match's own offset, so the leading context is
                // skipped, and later matches inside the excerpt are marked too.
                Matcher excerptMatcher = p.matcher(text).region(
                        start - beginIdx < 0 ? 0 : start - beginIdx, text.length());
                SpannableStringBuilder sb = new SpannableStringBuilder(text);
                while (excerptMatcher.find()) {
                    int index = excerptMatcher.start();
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(80,
                            160, 255));
                    sb.setSpan(span, index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int startIdx = beginIdx + index;
                    // Positions are absolute in the page text and one-based: the match from 10 to
                    // 13 adds 11, 12 and 13.
                    for (int i = 0; i < length; i++) {
                        positionList.add(startIdx + i + 1);
                    }
                }
                results.setText(sb);
                results.setHighlights(positionList);
                // The page-wide list gathers every excerpt's positions, while each hit keeps only
                // its own.
                highlights.addAll(positionList);
                hits.add(results);
            }
        }
        return hits;
    }

    private void notifyListener() {
        if (listener != null && result != null) {
            listener.onSearchResult(bookId, startPage, pageNo, keyword, result);
        }
    }

    protected SearchResults runSearch(Object[] objects) {
        SearchResults result = null;
        // Cancellation is checked here and again after extraction; a cancelled run returns null,
        // so nothing is delivered.
        if (!isCancelled()) {
            result = new SearchResults();
            try {
                PdfTextExtractor readerExt = new PdfTextExtractor();

                String searchFilePath = FileCacheHelper.getSearchXmlFile(bookId, pageNo).getAbsolutePath();

                InputStream fExt = ImageCacheUtil.openCacheStream(new File(searchFilePath));
                String extractedText = readerExt.extractText(fExt);

                if (isCancelled()) {
                    return null;
                }

                // A page without text yields an empty result.
                if (extractedText != null && !extractedText.equals("")) {
                    ArrayList highlights = new ArrayList();
                    ArrayList hits = findMatches(pageNo, keyword, extractedText, highlights);
                    result.setResults(hits);
                    result.setHighlights(highlights);
                    result.setPageNo(pageNo);

                    // The cache file is opened a second time so saveToCache gets its own stream.
                    fExt = ImageCacheUtil.openCacheStream(new File(searchFilePath));
                    readerExt.saveToCache(fExt, result);
                }
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Called from onPostExecute; the result is stored before notifying so that a later setListener
     * can replay it.
     */
    protected void onSearchFinished(SearchResults result) {
        this.result = result;
        finished = true;
        notifyListener();
    }

    public void setListener(SearchFragment listener) {
        this.listener = listener;
        // Attaching to a finished task delivers its result immediately, and it does so again each
        // time a listener is set.
        if (finished) {
            notifyListener();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runSearch(objects);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        onSearchFinished((SearchResults) result);
    }

}
