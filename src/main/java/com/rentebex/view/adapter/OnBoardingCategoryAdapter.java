/*
 * Shows the first 16 onboarding billers and records the ones the user taps, keyed by biller code,
 * reporting the running count to an optional listener. A tap plays a tick animation on the cell
 * and then scales the icon back in; if billers beyond the first 16 remain, the tapped cell is
 * replaced by the next one. The cell's position travels from bind to click as a string tag on the
 * item container. The visible list, the overflow queue and the selected map are shared state that
 * the click chain changes.
 */
package com.rentebex.view.adapter;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.listeners.HomeBoardingCategoryListener;
import com.rentebex.model.onboarding.OnBoardingCategoryBiller;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;

public class OnBoardingCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    /**
     * The billers on screen; a swap replaces an entry in place at the tapped index.
     */
    private ArrayList<OnBoardingCategoryBiller> billers = new ArrayList<>();
    /**
     * Billers waiting to replace tapped cells, consumed from the front.
     */
    private ArrayList<OnBoardingCategoryBiller> overflowBillers = new ArrayList<>();
    /**
     * Selected billers keyed by the biller code as a string; tapping a biller whose code is
     * already present replaces its entry without raising the count.
     */
    private HashMap<String, OnBoardingCategoryBiller> selectedBillers = new HashMap<>();
    private HomeBoardingCategoryListener categoryListener;

    public OnBoardingCategoryAdapter(BaseActivity activity, ArrayList<OnBoardingCategoryBiller> billers) {
        this.activity = activity;
        setBillers(billers);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_biller_category, viewGroup, false);
        final CategoryViewHolder holder = new CategoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
        final OnBoardingCategoryBiller category = billers.get(position);
        // Each bind resets the cell to show its icon and hide the tick; this matters after a swap,
        // because notifyDataSetChanged rebinds every cell.
        holder.getSelectedAnimation().setVisibility(View.GONE);
        holder.getIconView().setVisibility(View.VISIBLE);
        holder.getNameView().setText(category.getName());
        com.bumptech.glide.Glide.with(AppController.getInstance())
                .load(category.getLogo())
                .crossFade()
                .fitCenter()
                .placeholder(R.mipmap.promotion)
                .skipMemoryCache(false)
                .dontAnimate()
                .into(holder.getIconView());

        // onClick parses this string back to find the biller, so the tag is rewritten on each
        // bind.
        holder.getItemContainer().setTag("" + position);
    }

    @Override
    public int getItemCount() {
        return billers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder is never reused at another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setCategoryListener(HomeBoardingCategoryListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private NetworkImageView iconView;
        private CustomTextView nameView;
        private LottieAnimationView selectedAnimation;
        private RelativeLayout itemContainer;

        private CategoryViewHolder(View itemView) {
            super(itemView);
            iconView = (NetworkImageView) itemView.findViewById(R.id.niv_biller_category_icon);
            nameView = (CustomTextView) itemView.findViewById(R.id.ctv_biller_category_name);
            selectedAnimation = (LottieAnimationView) itemView.findViewById(R.id.iv_selected_logo);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.rl_promotion_item_container);
            itemContainer.setOnClickListener(this);
        }

        public CustomTextView getNameView() {
            return nameView;
        }

        public LottieAnimationView getSelectedAnimation() {
            return selectedAnimation;
        }

        public NetworkImageView getIconView() {
            return iconView;
        }

        public RelativeLayout getItemContainer() {
            return itemContainer;
        }

        @Override
        public void onClick(View view) {
            // The index comes from the container's tag rather than getAdapterPosition; view is
            // that container, since it is the only view given this listener.
            final int index = Integer.parseInt((String) view.getTag());
            // Taps do nothing once ten billers are selected. A cell is swapped only while the
            // overflow list has billers left.
            if (selectedBillers.size() < 10) {
                // The key is the code turned into text by concatenation with an empty string.
                selectedBillers.put(billers.get(index).getCode() + "", billers.get(index));
                if (categoryListener != null) {
                    categoryListener.onHomeBoardingCategorySelected(selectedBillers.size());
                }

                iconView.setVisibility(View.INVISIBLE);
                selectedAnimation.setVisibility(View.VISIBLE);
                selectedAnimation.setAnimation("tick.json");
                selectedAnimation.playAnimation();
                // Old listeners are cleared first so a repeated tap on this cell does not leave
                // several end listeners, each of which would run the swap.
                selectedAnimation.removeAllAnimatorListeners();
                selectedAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        iconView.setVisibility(View.VISIBLE);
                        selectedAnimation.setVisibility(View.GONE);
                        // The icon grows from zero to full size around its center over 300 ms, and
                        // fillAfter keeps it at full size afterwards.
                        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,
                                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                        scaleAnimation.setDuration(300);
                        scaleAnimation.setFillAfter(true);
                        iconView.startAnimation(scaleAnimation);

                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The next overflow logo is loaded as the scale starts, so the
                                // replacement biller's logo is what grows in.
                                if (overflowBillers.size() > 0) {
                                    com.bumptech.glide.Glide.with(AppController.getInstance())
                                            .load(overflowBillers.get(0).getLogo())
                                            .crossFade()
                                            .fitCenter()
                                            .placeholder(R.mipmap.promotion)
                                            .skipMemoryCache(false)
                                            .dontAnimate()
                                            .into(iconView);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (overflowBillers.size() > 0) {
                                    // The tapped biller leaves the visible list but stays in
                                    // selectedBillers, and the first overflow biller takes its
                                    // index. E.g. with 20 billers, tapping cell 3 puts the 17th
                                    // biller in cell 3 and leaves 3 in overflow.
                                    billers.remove(index);
                                    billers.add(index, overflowBillers.get(0));
                                    com.bumptech.glide.Glide.with(AppController.getInstance())
                                            .load(overflowBillers.get(0).getLogo())
                                            .crossFade()
                                            .fitCenter()
                                            .placeholder(R.mipmap.promotion)
                                            .skipMemoryCache(false)
                                            .dontAnimate()
                                            .into(iconView);
                                    // Removing from the front only after both loads above keeps
                                    // them pointing at the same biller.
                                    overflowBillers.remove(0);
                                    itemContainer.setTag("" + index);
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        }
    }

    /**
     * Anything past the first 16 goes to overflow, e.g. 20 billers give 16 visible and 4 waiting;
     * with 16 or fewer, all are shown and overflow stays empty. If splitting throws, the error is
     * logged to Crashlytics and the whole list is shown.
     */
    private void setBillers(ArrayList<OnBoardingCategoryBiller> billers) {
        try {
            if (billers.size() > 16) {
                this.billers = new ArrayList<>(billers.subList(0, 16));
                //Storing the rest of the items in overflow billers.
                this.overflowBillers = new ArrayList<>(billers.subList(16, billers.size()));
            } else {
                this.billers = billers;
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
            this.billers = billers;
        }
    }

    /**
     * Returns the live map, not a copy, so callers see later selections, and changes they make
     * affect this adapter.
     */
    public HashMap<String, OnBoardingCategoryBiller> getSelectedBillers() {
        return selectedBillers;
    }
}
