/*
 * Shows a list of SettingData rows in a RecyclerView, with one SettingItemView per row, and
 * reports taps back through SettingClickListener. updateList swaps in a new list and redraws every
 * row. Each bind fills its row's view and attaches a click handler that passes on the item at that
 * position.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingHolder> {
    private final Activity activity;
    private List<SettingData> settingDataList;
    private final SettingClickListener settingClickListener;

    public SettingAdapter(Activity activity, SettingClickListener settingClickListener) {
        this.activity = activity;
        this.settingDataList = new ArrayList<>();
        setHasStableIds(true);
        this.settingClickListener = settingClickListener;
    }

    @Override
    public int getItemCount() {
        return settingDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, so a holder made for
        // one position is never reused for another.
        return position;
    }

    @Override
    public void onBindViewHolder(SettingAdapter.SettingHolder holder, int position) {
        // The expandable flag is always true here, so the arrow shows on every row.
        holder.view.setData(this.settingDataList.get(position), true);
        // The lambda keeps the bound position but reads the list when the tap happens, so it
        // reports whatever item holds that index in the current list.
        holder.view.setOnClickListener(v -> {
            if (settingClickListener != null)
                settingClickListener.onSettingClick(this.settingDataList.get(position));
        });
    }

    @Override
    public SettingAdapter.SettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SettingItemView settingInfoView = new SettingItemView(activity);
        return new SettingAdapter.SettingHolder(settingInfoView);
    }

    public void updateList(List<SettingData> settingDataList) {
        // The caller's list is kept by reference rather than copied, and notifyDataSetChanged
        // rebinds all rows.
        this.settingDataList = settingDataList;
        this.notifyDataSetChanged();
    }


    public interface SettingClickListener {
        void onSettingClick(SettingData data);
    }

    public static class SettingHolder extends RecyclerView.ViewHolder {
        private final SettingItemView view;

        public SettingHolder(View view) {
            super(view);
            // The cast relies on onCreateViewHolder passing only SettingItemView instances; any
            // other view would throw ClassCastException here.
            this.view = (SettingItemView) view;
        }
    }
}
