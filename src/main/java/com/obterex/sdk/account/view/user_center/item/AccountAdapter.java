/*
 * Shows a list of AccountData rows in a RecyclerView, one AccountItemView per row with its arrow
 * always shown, and reports the tapped row's data to the AccountClickListener given at
 * construction. updateList swaps in a new list and redraws every row.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> {

    public interface AccountClickListener {
        void onAccountClick(AccountData accountData);
    }

    private final Activity activity;

    /**
     * After updateList this is the caller's own list, not a copy, so it must not be null, and
     * later edits to it appear on the next rebind.
     */
    private List<AccountData> accountDataList;

    private AccountClickListener accountClickListener;
    private AccountData selectAccount;

    public AccountAdapter(Activity activity, AccountClickListener accountClickListener) {
        this.activity = activity;
        this.accountDataList = new ArrayList<>();
        this.selectAccount = null;
        setHasStableIds(true);

        this.accountClickListener = accountClickListener;
    }

    @Override
    public int getItemCount() {
        return accountDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each position its own holder pool, so a
        // holder is only rebound at the position it was made for.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull AccountHolder holder, final int position) {
        holder.view.setData(accountDataList.get(position), true);
        // The handler reads the row again by the position captured at bind time; a null listener
        // turns taps into no-ops.
        holder.view.setOnClickListener(v -> {
            if (accountClickListener != null) {
                accountClickListener.onAccountClick(accountDataList.get(position));
            }
        });
    }

    @NonNull
    @Override
    public AccountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AccountItemView view = new AccountItemView(activity);
        return new AccountHolder(view);
    }

    public void updateList(List<AccountData> accountDataList) {
        this.accountDataList = accountDataList;
        notifyDataSetChanged();
    }

    public static class AccountHolder extends RecyclerView.ViewHolder {
        private final AccountItemView view;

        public AccountHolder(@NonNull View itemView) {
            super(itemView);
            this.view = (AccountItemView) itemView;
        }
    }
}
