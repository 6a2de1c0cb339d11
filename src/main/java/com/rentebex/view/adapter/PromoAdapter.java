/*
 * Shows a list of Promo entries with a header row first and a footer row last, and lets the user
 * apply a promo or open its details. getItemViewType maps position 0 to type 1 for the header, the
 * last position to type 2 for the footer, and every other position to type 0. onCreateViewHolder
 * inflates the layout matching that type. onBindViewHolder fills only the middle rows. Applying a
 * promo is handed to the PromoAppliedListener given at construction, and opening details starts
 * PromotionDetailActivity.
 */
package com.rentebex.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.model.others.extradata.Promotion;
import com.rentebex.model.promocode.Promo;
import com.rentebex.view.activity.PromotionDetailActivity;
import com.rentebex.view.activity.promo.PromoListActivity;
import com.rentebex.view.widgets.button.CustomButton;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class PromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private List<Promo> promos;
    /**
     * Called directly for each tapped apply button, so it has to be non-null by the time a row is
     * tapped.
     */
    private PromoListActivity.PromoAppliedListener listener;


    public PromoAdapter(final Activity mActivity, final List<Promo> promos, final PromoListActivity.PromoAppliedListener listener) {
        this.mActivity = mActivity;
        this.promos = promos;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.row_promo_header, parent, false);
                // Header and footer rows need no binding, so an empty anonymous subclass is
                // enough; RecyclerView.ViewHolder itself is abstract.
                return new RecyclerView.ViewHolder(view) {
                };
            case 2:
                view = inflater.inflate(R.layout.row_promo_footer, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            case 0:
            default:
                view = inflater.inflate(R.layout.row_promo, parent, false);
                return new PromoViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // The list is expected to hold entries at its first and last index for the header and
        // footer; e.g. with 5 items, 0 is the header, 4 is the footer and 1 to 3 are promo rows.
        // With a single item the first check wins and that row is a header.
        if (position == 0) return 1;
        if (position == promos.size() - 1) return 2;
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Header and footer positions are skipped before the cast, because their holders are not
        // PromoViewHolder instances.
        if ((position == 0 || position == promos.size() - 1)) return;
        final PromoViewHolder holder = (PromoViewHolder) viewHolder;
        final Promo promo = promos.get(position);

        // A null entry at a middle position is left unbound.
        if (promo == null) return;
        holder.applyButton.setOnClickListener(v -> applyPromo(promo, v));
        // Visibility is set in both branches because the holder may be reused from a promo in the
        // other state.
        if (promo.hasDetails()) {
            holder.showDetailsButton.setVisibility(View.VISIBLE);
            holder.showDetailsButton.setOnClickListener(v -> openDetails(promo, v));
        } else {
            holder.showDetailsButton.setVisibility(View.GONE);
        }
        // Promos that cannot be applied get a disabled button and grey title and description;
        // enabled state and colours are set on every bind for the same reuse reason.
        if (promo.isCanApply()) {
            holder.applyButton.setEnabled(true);
            holder.titleText.setTextColor(ContextCompat.getColor(mActivity, R.color.black_333333));
            holder.descriptionText.setTextColor(ContextCompat.getColor(mActivity, R.color.gray_666666));
        } else {
            holder.applyButton.setEnabled(false);
            holder.titleText.setTextColor(ContextCompat.getColor(mActivity, R.color.gray_999999));
            holder.descriptionText.setTextColor(ContextCompat.getColor(mActivity, R.color.gray_999999));
        }
        holder.titleText.setText(promo.getTitle());
        holder.descriptionText.setText(promo.getDescription());
    }

    private void applyPromo(final Promo mPromo, final View v) {
        listener.onPromoApplied(mPromo);
    }

    private void openDetails(final Promo promo, final View v) {
        // This listener is only attached when hasDetails was true at bind time. The analytics
        // event is sent before the detail screen opens, and the Promotion details travel in the
        // intent under the Promotion class's simple name with Source set to Payments.
        AnalyticsTracker.getInstance().sendEvent("Promotions", "Tapped on Detail", promo.getDetails().getPromotionsName());
        final Intent intent = new Intent(mActivity, PromotionDetailActivity.class);
        intent.putExtra(Promotion.class.getSimpleName(), promo.getDetails());
        intent.putExtra("Source", "Payments");
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    public int getItemCount() {
        return promos.size();
    }

    private static class PromoViewHolder extends RecyclerView.ViewHolder {
        private CustomButton applyButton;
        private CustomTextView titleText, descriptionText, showDetailsButton;

        private PromoViewHolder(final View itemView) {
            super(itemView);
            applyButton = (CustomButton) itemView.findViewById(R.id.btn_apply_promo_list);
            titleText = (CustomTextView) itemView.findViewById(R.id.tv_promo_title);
            descriptionText = (CustomTextView) itemView.findViewById(R.id.tv_promo_code_description);
            showDetailsButton = (CustomTextView) itemView.findViewById(R.id.tv_show_promo_details);
        }
    }
}
