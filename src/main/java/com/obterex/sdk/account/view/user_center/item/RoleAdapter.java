/*
 * Lists a game's roles as RoleItemView rows and pads the list with blank roles so there are as
 * many rows as the game's role_count. The selected role id is fixed at construction and passed to
 * every row. setGameInfo must be called before updateList.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;

import java.util.ArrayList;
import java.util.List;

public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleHolder> implements RoleItemView.OnRoleClickListener {
    private final Activity activity;

    private List<FPGameRole> roleDataList;
    /**
     * Compared with each role's fpid in RoleItemView.updateBack to mark the selected row.
     */
    private long roleID;

    private FPGame game;

    public RoleAdapter(Activity activity, long roleID) {

        this.activity = activity;
        this.roleDataList = new ArrayList<>();
        this.roleID = roleID;

        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return roleDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RoleHolder holder, final int position) {
        holder.view.setData(roleDataList.get(position), roleID);
    }

    @NonNull
    @Override
    public RoleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RoleItemView view = new RoleItemView(activity, this);
        return new RoleHolder(view);
    }

    @Override
    public void onRoleClick(FPGameRole role) {
    }

    public void updateList(List<FPGameRole> roleDataList) {
        // Null becomes an empty list, which then yields role_count blank rows.
        List<FPGameRole> list = roleDataList == null ? new ArrayList<>() : roleDataList;
        this.roleDataList.clear();
        this.roleDataList.addAll(list);
        // pad with empty roles up to the game's role count
        int count = game.role_count - this.roleDataList.size();
        int i = 0;
        while (i < count) {
            this.roleDataList.add(new FPGameRole());
            i++;
        }
        notifyDataSetChanged();
    }

    public static class RoleHolder extends RecyclerView.ViewHolder {
        private final RoleItemView view;

        public RoleHolder(@NonNull View itemView) {
            super(itemView);
            this.view = (RoleItemView) itemView;
        }
    }

    public void setGameInfo(FPGame game) {
        this.game = game;
    }
}
