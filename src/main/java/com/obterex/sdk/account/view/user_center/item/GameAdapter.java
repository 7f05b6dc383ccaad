/*
 * Lists FPGame entries with one GameItemView each, and acts as the click listener for every item
 * it creates. A tap redraws all rows so each recomputes its selection mark, then hands the game to
 * the GameClickListener to show its roles.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.account.bean.FPGame;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.RoleHolder>
                implements GameItemView.OnGameClickListener{

    public interface GameClickListener {
        void showRoleList(FPGame gameData);
    }

    private final Activity activity;
    private List<FPGame> gameDataList;
    private final GameClickListener gameClickListener;

    public GameAdapter(Activity activity, GameClickListener gameClickListener) {

        this.activity = activity;
        this.gameDataList = new ArrayList<>();
        this.gameClickListener = gameClickListener;

        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return gameDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RoleHolder holder, final int position) {
        holder.view.setData(gameDataList.get(position));
    }

    @NonNull
    @Override
    public RoleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing this makes onGameClick below receive taps from every row.
        GameItemView view = new GameItemView(activity, this);
        return new RoleHolder(view);
    }

    @Override
    public void onGameClick(FPGame gameData) {
        // Rebinding every row reruns GameItemView.updateBack, which marks the game that matches
        // the SDK's current app id.
        notifyDataSetChanged();
        if(gameClickListener != null){
            gameClickListener.showRoleList(gameData);
        }
    }

    public void updateList(List<FPGame> gameDataList) {
        // Copies into the adapter's own list, and null becomes an empty list, so getItemCount
        // always has a list to read.
        List<FPGame> list = gameDataList == null ? new ArrayList<FPGame>() : gameDataList;
        this.gameDataList.clear();
        this.gameDataList.addAll(list);
        notifyDataSetChanged();
    }

    public static class RoleHolder extends RecyclerView.ViewHolder {
        private final GameItemView view;

        public RoleHolder(@NonNull View itemView) {
            super(itemView);
            this.view = (GameItemView) itemView;
        }
    }
}
