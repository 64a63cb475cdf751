/*
 * List adapter for search hits that renders each PdfSearchResult as its highlighted excerpt, the
 * title of an outline entry on the same page, and a page label. Counts and items come straight
 * from the list passed in, so after notifyDataSetChanged the adapter shows whatever that list
 * holds. The number after the slash in the page label is whatever setCurrentPage last stored.
 */
package com.bravano.vvportal.viewer.pdf.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravano.vvportal.viewer.pdf.data.MenuItem;
import com.bravano.vvportal.viewer.pdf.search.result.PdfSearchResult;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class SearchResultAdapter extends ArrayAdapter {

    private ArrayList results;
    private ArrayList outlines;
    private int currentPage;
    private Context context;
    private LayoutInflater inflater;


    public SearchResultAdapter(Context context, int resourceId, ArrayList results, ArrayList outlines) {
        super(context, resourceId, results);
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.results = results;
        this.outlines = outlines;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int index) {
        return getResult(index);
    }

    /**
     * Scans the outline in order for an entry whose page equals the hit's page exactly. With
     * entries at pages 1 and 10, a hit on page 10 gets the second title, while a hit on page 12
     * gets an empty string, as does any hit when the outline is null.
     */
    private String findOutlineTitle(int page) {
        if (outlines != null) {
            int size = outlines.size();

            for (int i = 0; i < size; i++) {
                MenuItem item = (MenuItem) outlines.get(i);

                if (item.page == page) {
                    return item.value;
                }
            }

            return "";
        } else {
            return "";
        }
    }

    @Override
    public long getItemId(int position) {
        // Rows have no distinct ids; every position returns 0.
        return 0;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public PdfSearchResult getResult(int index) {
        return results != null ? (PdfSearchResult) results.get(index) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultViewHolder holder;

        // A fresh row is inflated and its views are looked up once; recycled rows reuse the holder
        // kept in their tag.
        if (convertView == null) {
            holder = new ResultViewHolder();
            convertView = inflater.inflate(R.layout.viewer_item_search_result, null);
            holder.resultText = (TextView) convertView.findViewById(R.id.result);
            holder.outlineText = (TextView) convertView.findViewById(R.id.outline);
            holder.pageNoText = (TextView) convertView.findViewById(R.id.pageNo);
            convertView.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
        }

        PdfSearchResult result = getResult(position);
        holder.resultText.setText(result.getText());
        holder.outlineText.setText(findOutlineTitle(result.getPage()));
        // Shows the hit's page over the stored page number; for example, a hit on page 12 with 99
        // stored reads 12/99.
        holder.pageNoText.setText(result.getPage() + "/" + currentPage);
        return convertView;
    }

}
