/*
 * Shows recharge numbers as favorite contact rows, each drawn by a UserFavoriteContactView.
 * Binding hands that view the contact, its position and the update listener, so the view can
 * report back with the position it was bound at. removeItem edits the shared list and rebinds
 * every row, which keeps those stored positions current.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.listeners.RechargeNumberListener;
import com.rentebex.model.firebase.rechargenumberhistory.RechargeNo;
import com.rentebex.view.widgets.contraintlayout.UserFavoriteContactView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    /**
     * The initial empty list is replaced by the constructor's list, which is kept by reference, so
     * removeItem also changes the caller's list.
     */
    private List<RechargeNo> contacts = new ArrayList<>();
    private RechargeNumberListener updateListener;

    public FavoriteContactAdapter(Activity activity, List<RechargeNo> contacts, RechargeNumberListener updateListener) {
        this.mActivity = activity;
        this.contacts = contacts;
        this.updateListener = updateListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View favoriteContactView = inflater.inflate(R.layout.row_favorite_contact, parent, false);
        return new FavoriteContactViewHolder(favoriteContactView);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same single view type.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FavoriteContactViewHolder favoriteContactViewHolder = (FavoriteContactViewHolder) holder;
        RechargeNo contact = contacts.get(position);
        favoriteContactViewHolder.getContactView().setData(contact);
        // This is the position at bind time; it stays correct only as long as rows are rebound
        // after the list changes.
        favoriteContactViewHolder.getContactView().setPositionInAdapter(position);
        favoriteContactViewHolder.getContactView().setFavoriteContactUpdateListener(updateListener);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void removeItem(int position) {
        // Later items shift down one place; removing index 1 from [a, b, c] leaves c at position
        // 1.
        contacts.remove(position);
        // A full refresh rebinds every row, so each contact view receives its new position.
        notifyDataSetChanged();
    }

    private static class FavoriteContactViewHolder extends RecyclerView.ViewHolder {

        private UserFavoriteContactView contactView;

        private FavoriteContactViewHolder(View itemView) {
            super(itemView);
            contactView = itemView.findViewById(R.id.user_favorite_contact_view);
        }

        public UserFavoriteContactView getContactView() {
            return contactView;
        }
    }

}
