/*
 * Lists the members who used a referral, each with initials, a name and a bonus amount, and treats
 * a null list entry as a loading row. getItemViewType maps null to type 1 and anything else to
 * type 0. onCreateViewHolder inflates the loader layout for type 1 and the member row for any
 * other type, and onBindViewHolder fills only member rows. A null in the list therefore shows as a
 * loader at that position.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.model.referral.ReferralUsedMember;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class ReferralUsedMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<ReferralUsedMember> referralUsedMembers = new ArrayList<>();

    public ReferralUsedMemberAdapter(Activity activity, List<ReferralUsedMember> referralUsedMembers) {
        this.mActivity = activity;
        this.referralUsedMembers = referralUsedMembers;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than 1 gets the member row.
        if (viewType != 1) {
            View referralUsedMemberView = inflater.inflate(R.layout.row_referral_bonus_earned, parent, false);
            return new ReferralEarnedViewHolder(referralUsedMemberView);
        } else
            return new LoaderViewHolder(inflater.inflate(R.layout.layout_history_loader, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loader row; every other entry is a member.
        if (referralUsedMembers.get(position) == null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loader rows carry no data, so nothing is bound to them.
        if (holder instanceof LoaderViewHolder) {
            LoaderViewHolder loaderViewHolder = (LoaderViewHolder) holder;
        } else {
            ReferralEarnedViewHolder referralEarnedViewHolder = (ReferralEarnedViewHolder) holder;
            ReferralUsedMember referralUsedMember = referralUsedMembers.get(position);
            referralEarnedViewHolder.getInitialsView().setText(referralUsedMember.getIconText());
            referralEarnedViewHolder.getNameView().setText(referralUsedMember.getName());
            referralEarnedViewHolder.getBonusView().setText(AyoUtils.formatLongAmount(referralUsedMember.getAmount()));
            // The color is applied only when one is given. Color.parseColor accepts forms such as
            // #RRGGBB or #AARRGGBB and throws IllegalArgumentException on text it cannot parse.
            // With an empty value, the recycled view keeps whatever text color it already had.
            if (!TextUtils.isEmpty(referralUsedMember.getAmountColor())) {
                referralEarnedViewHolder.getBonusView().setTextColor(Color.parseColor(referralUsedMember.getAmountColor()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return referralUsedMembers.size();
    }

    /**
     * Holds no view references, since the loader layout needs no binding.
     */
    static class LoaderViewHolder extends RecyclerView.ViewHolder {

        public LoaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the three text views of a member row once, when the row is created.
     */
    private static class ReferralEarnedViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView initialsView;
        private CustomTextView nameView;
        private CustomTextView bonusView;

        private ReferralEarnedViewHolder(View itemView) {
            super(itemView);
            initialsView = itemView.findViewById(R.id.ctv_user_name_initials_row_bonus_earned);
            nameView = itemView.findViewById(R.id.ctv_user_name_encrypted_row_bonus_earned);
            bonusView = itemView.findViewById(R.id.ctv_user_referral_bonus_earned);
        }

        public CustomTextView getInitialsView() {
            return initialsView;
        }

        public CustomTextView getNameView() {
            return nameView;
        }

        public CustomTextView getBonusView() {
            return bonusView;
        }
    }
}
