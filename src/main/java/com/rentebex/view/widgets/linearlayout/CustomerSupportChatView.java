/*
 * Fills this LinearLayout with one inflated row per customer-support team member, showing the
 * member's name inside an online or offline message and a gender-based avatar. setData appends
 * rows on each call, and row i gets view id i. Offline rows hide the chat icon, use muted colours
 * and make the container non-clickable.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.others.extradata.CsTeam;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class CustomerSupportChatView extends LinearLayout {

    public CustomerSupportChatView(Context context) {
        this(context, null);
    }

    public CustomerSupportChatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomerSupportChatView(Context context, @Nullable AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }

    /**
     * The row id equals its list index, so ids start at 0 and repeat if setData runs more than
     * once.
     */
    private View createItemView(int id) {
        View itemView = LayoutInflater.from(getContext())
                .inflate(R.layout.customer_support_chat_view, this, false);
        itemView.setId(id);

        return itemView;
    }

    /**
     * The same isOnline flag applies to every member. Gender "F", in either case, picks the female
     * avatar; anything else, including empty or null, picks the male one.
     */
    public void setData(List<CsTeam> csTeamMemberList, boolean isOnline) {
        for (int index = 0; index < csTeamMemberList.size(); index++) {
            View itemView = createItemView(index);
            CustomTextView title = itemView.findViewById(R.id.title_customer_support_chat_view);
            ImageView teamMember = itemView.findViewById(R.id.left_icon_customer_support_chat_view);
            if (isOnline) {
                // The member's name is inserted into the online message resource with
                // String.format.
                title.setText(
                        String.format(AppController.getInstance().getString(R.string.customer_support_chat_member_online),
                                csTeamMemberList.get(index).getName()));
                if (!TextUtils.isEmpty(csTeamMemberList.get(index).getGender()) && csTeamMemberList.get(index).getGender().equalsIgnoreCase("F")) {
                    teamMember.setImageResource(R.drawable.svg_female_cs_on);
                } else {
                    teamMember.setImageResource(R.drawable.svg_male_cs_on);
                }
            } else {
                title.setText(
                        String.format(AppController.getInstance().getString(R.string.customer_support_chat_member_offline),
                                csTeamMemberList.get(index).getName()));
                // Only offline rows look up and hide the chat icon; online rows keep it as
                // inflated.
                ImageView chatIcon = itemView.findViewById(R.id.right_icon_customer_support_chat_view);
                chatIcon.setVisibility(GONE);
                if (!TextUtils.isEmpty(csTeamMemberList.get(index).getGender()) && csTeamMemberList.get(index).getGender().equalsIgnoreCase("F")) {
                    teamMember.setImageResource(R.drawable.svg_female_cs_off);
                } else {
                    teamMember.setImageResource(R.drawable.svg_male_cs_off);
                }
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryHeader));
                itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
                // This is called on the container rather than the row, and it repeats for each
                // offline member.
                setClickable(false);
            }

            addView(itemView);
        }
    }

}
