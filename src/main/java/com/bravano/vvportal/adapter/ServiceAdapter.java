/*
 * RecyclerView adapter that shows one of two service lists under a switch header, or a single
 * placeholder row when both lists are empty. selectedIndex chooses the list: -1 shows list1 and
 * any other value shows list2, and the header is bound to the same value. setServices replaces
 * both lists and the selection together, then redraws everything.
 */
package com.bravano.vvportal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.model.Service2;
import com.bravano.vvportal.viewholder.HeightProvider;
import com.bravano.vvportal.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.viewholder.ServiceMessageHolder;
import com.bravano.vvportal.viewholder.ServiceMessageListener;
import com.bravano.vvportal.viewholder.ServiceSwitchHolder;
import com.bravano.vvportal.viewholder.ServiceSwitchListener;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

public class ServiceAdapter extends RecyclerView.Adapter {
    private final HeightProvider listener;
    /**
     * -1 means list1 is shown; any other value means list2.
     */
    private int selectedIndex;
    private ArrayList list1;
    private ArrayList list2;

    /**
     * True at start and after a load in which either list had entries.
     */
    private boolean hasData;

    private ServiceSwitchListener switchListener;
    private ServiceMessageListener serviceListener;

    private LayoutInflater inflater;

    public ServiceAdapter(Context context, HeightProvider listener, ServiceSwitchListener callback1, ServiceMessageListener callback) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.switchListener = callback1;
        this.serviceListener = callback;

        list2 = new ArrayList();
        list1 = new ArrayList();
        selectedIndex = -1;

        hasData = true;
    }

    @Override
    public int getItemCount() {
        if (list1.isEmpty() && list2.isEmpty()) {
            return 1;
        } else {
            // The count is the header row plus the shown list: with list2 selected and holding 4
            // services, there are 5 rows. If only the other list has entries, just the header
            // shows.
            return selectedIndex == -1 ? list1.size() + 1 : list2.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (list1.isEmpty() && list2.isEmpty()) return 0;
        else {
            // 2 is the switch header, 1 a service row and 0 the placeholder.
            return position == 0 ? 2 : 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case 0:
                View v = inflater.inflate(R.layout.holder_no_purchase, parent, false);
                viewHolder = new NoPurchaseHolder(v, listener);
                break;
            case 2:
                View view = inflater.inflate(R.layout.holder_service_switch_btn, parent, false);
                // The holder is created with the selection of that moment, and onBindViewHolder
                // applies the current one again through setMode.
                ServiceSwitchHolder sh = new ServiceSwitchHolder(view, selectedIndex, switchListener);
                viewHolder = sh;
                break;
            default:
                View view2 = inflater.inflate(R.layout.holder_service, parent, false);
                ServiceMessageHolder h = new ServiceMessageHolder(view2, serviceListener);
                viewHolder = h;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ServiceMessageHolder) {
            ServiceMessageHolder h = (ServiceMessageHolder) holder;
            // position - 1 skips the header, so row 1 is entry 0 of the shown list.
            Service2 sv = selectedIndex == -1 ? (Service2) list1.get(position - 1) : (Service2) list2.get(position - 1);
            h.bind(sv);
        } else if (holder instanceof ServiceSwitchHolder) {
            ServiceSwitchHolder h = (ServiceSwitchHolder) holder;
            h.setMode(selectedIndex);
        } else if (holder instanceof NoPurchaseHolder) {
            NoPurchaseHolder rh = (NoPurchaseHolder) holder;
            rh.showEmptyState(2, hasData);
        }
    }

    public void setServices(ArrayList items, int index) {
        hasData = false;

        selectedIndex = index;
        list1.clear();
        list2.clear();

        // items must hold two lists at indices 0 and 1; each is copied only if it is non-empty.
        ArrayList serviceList1 = (ArrayList) items.get(0);
        ArrayList serviceList2 = (ArrayList) items.get(1);

        if (!serviceList1.isEmpty()) {
            this.list1.addAll(serviceList1);
            hasData = true;
        }

        if (!serviceList2.isEmpty()) {
            this.list2.addAll(serviceList2);
            hasData = true;
        }
        notifyDataSetChanged();
    }
}
