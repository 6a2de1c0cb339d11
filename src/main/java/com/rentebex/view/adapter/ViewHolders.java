/*
 * Holds RecyclerView view holders for several list row layouts, each finding its child views by id
 * once, when the holder is created, so an adapter's bind step can reuse them without searching the
 * view tree again. Every holder extends BaseHolder, which exposes the inflated row as rootView.
 * OperatorHolder and CardItemHolder pass their radio button to one private helper that installs a
 * checked and unchecked tint at construction time. A view id absent from the inflated layout
 * leaves its field null, because findViewById returns null when nothing matches.
 */
package com.rentebex.view.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.utils.FontManager;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.android.material.card.MaterialCardView;

/**
 * Serves only as a namespace; the holders are static nested classes, so each can be built from an
 * inflated view without an enclosing ViewHolders instance.
 */
public class ViewHolders {

    public static class BaseHolder extends RecyclerView.ViewHolder {
        /**
         * This mirrors RecyclerView.ViewHolder's own itemView, so subclasses can reach the root as
         * BaseHolder.rootView. It is set once in the constructor and never reassigned here.
         */
        public View rootView;

        public BaseHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }
    }

    /**
     * Binds only the name text view, so the layout it is given must contain tv_item_name or
     * nameText stays null.
     */
    public static class SimpleItemHolder extends BaseHolder {

        TextView nameText;

        public SimpleItemHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_name);
        }
    }

    /**
     * Looks up the same name id as SimpleItemHolder plus a logo image, so both holders can be used
     * with layouts that share that name id.
     */
    public static class ItemLogoHolder extends BaseHolder {

        ImageView logoImage;
        TextView nameText;

        public ItemLogoHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.iv_item_logo);
            nameText = itemView.findViewById(R.id.tv_item_name);
        }
    }

    /**
     * The fields are package-private, so an adapter in this package reads and writes them directly
     * instead of through getters.
     */
    public static class OperatorHolder extends BaseHolder {

        RoundedImageView operatorIcon;
        CustomTextView operatorName;
        RadioButton selectorRadio;
        CustomTextView descriptionText;
        ImageView arrowIcon;

        public OperatorHolder(View itemView) {
            super(itemView);
            operatorIcon = itemView.findViewById(R.id.iv_operator_icon);
            operatorName = itemView.findViewById(R.id.tv_operator_name);
            selectorRadio = itemView.findViewById(R.id.rd_item_selector_view);
            descriptionText = itemView.findViewById(R.id.tv_operator_description);
            arrowIcon = itemView.findViewById(R.id.iv_right_arrow);

            // The tint is set here rather than in a bind method, so it is applied once per holder
            // and stays in place as the holder is recycled across rows.
            tintRadioButton(selectorRadio);
        }
    }

    public static class ProductSelectorHolder extends BaseHolder {

        Button costButton;
        CustomTextView productNameText;
        CustomTextView descriptionText;
        CustomTextView validityText;
        CustomTextView oldPriceText;
        CustomTextView featuredNoteText;
        CustomTextView programPriceText;
        LinearLayout programPriceView;
        NetworkImageView ayoungIcon;
        LinearLayout programPriceLayout;
        CustomTextView cashbackText;
        LinearLayout cashbackTextContainer;
        NetworkImageView cashbackIcon;

        /**
         * Every field is resolved in this constructor; later lookups depend on the layout passed
         * in having each of these ids.
         */
        public ProductSelectorHolder(View itemView) {
            super(itemView);

            costButton = itemView.findViewById(R.id.btn_cost_item_selector);
            productNameText = itemView.findViewById(R.id.tv_product_name_item_selector);
            descriptionText = itemView.findViewById(R.id.tv_description_item_selector);
            validityText = itemView.findViewById(R.id.tv_validity_item_selector);
            oldPriceText = itemView.findViewById(R.id.tv_old_price_item_selector);
            featuredNoteText = itemView.findViewById(R.id.tv_featured_note_item_selector);
            programPriceText = itemView.findViewById(R.id.tv_program_price);
            cashbackText = itemView.findViewById(R.id.tv_program_cashback_text);
            // This dereferences costButton straight after its lookup, so a layout without
            // btn_cost_item_selector throws here when the holder is built. The typeface is set
            // once per holder rather than on each bind.
            costButton.setTypeface(FontManager.robotoBold);
            programPriceView = itemView.findViewById(R.id.rl_program_price_view);
            programPriceLayout = itemView.findViewById(R.id.ll_program_price);
            ayoungIcon = itemView.findViewById(R.id.iv_ayountung_icon);
            cashbackIcon = itemView.findViewById(R.id.iv_cashback_icon);
            cashbackTextContainer = itemView.findViewById(R.id.ll_cashback_text_container);
        }
    }

    /**
     * The radio button gets the same two-state tint as OperatorHolder's selector, so checked rows
     * in both lists are drawn with the same pair of colours.
     */
    public static class CardItemHolder extends BaseHolder {

        MaterialCardView cardView;
        RelativeLayout container;
        RadioButton radioButton;
        CustomTextView nameText;
        CustomTextView detailsText;
        CustomTextView recommendedText;
        CustomTextView priceText;
        CustomTextView slashPriceText;

        public CardItemHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_view);
            container = itemView.findViewById(R.id.rl_container);
            radioButton = itemView.findViewById(R.id.radio_button);
            nameText = itemView.findViewById(R.id.tv_item_name);
            detailsText = itemView.findViewById(R.id.tv_item_details);
            recommendedText = itemView.findViewById(R.id.tv_item_recommended);
            priceText = itemView.findViewById(R.id.tv_item_price);
            slashPriceText = itemView.findViewById(R.id.tv_slash_price);

            tintRadioButton(radioButton);
        }
    }

    public static class BankHolder extends BaseHolder {

        CustomTextView bankNameText;
        NetworkImageView bankLogo;

        public BankHolder(View itemView) {
            super(itemView);

            bankNameText = itemView.findViewById(R.id.tv_bank_name);
            bankLogo = itemView.findViewById(R.id.iv_bank_logo);
        }
    }

    public static class BillerProductHolder extends BaseHolder {

        private NetworkImageView logoImage;
        private CustomTextView nameText;
        /**
         * Stores the same view handed to the constructor, so getRootView returns the object that
         * BaseHolder.rootView also refers to.
         */
        private View itemView;
        private Button filterButton;
        private CustomTextView anchorView;

        /**
         * Unlike the other holders, the fields here are private and reached only through the
         * getters below.
         */
        public BillerProductHolder(View view) {
            super(view);
            itemView = view;
            logoImage = view.findViewById(R.id.iv_biller_logo_pulsa_paket_data_product_adapter);
            nameText = view.findViewById(R.id.ctv_biller_name_pulsa_paket_data_product_adapter);
            filterButton = view.findViewById(R.id.btn_product_filter);
            anchorView = view.findViewById(R.id.ctv_anchor_view);
        }

        public NetworkImageView getLogoImage() {
            return logoImage;
        }

        public CustomTextView getNameText() {
            return nameText;
        }

        public View getRootView() {
            return itemView;
        }

        public Button getFilterButton() {
            return filterButton;
        }

        public CustomTextView getAnchorView() {
            return anchorView;
        }
    }

    /**
     * Shared by the OperatorHolder and CardItemHolder constructors; it changes only the button's
     * tint and leaves its checked state as it is.
     */
    private static void tintRadioButton(RadioButton radioButton) {

        // A ColorStateList uses the colour of the first state set that matches. The negated
        // attribute means the checked state must be absent. For a checked button, the first entry
        // fails and the second matches, giving the second colour. An unchecked button matches the
        // first entry.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Color.parseColor("#cccccc"),
                        Color.parseColor("#F5A623")
                }
        );

        // The compat call sets the button tint on API levels where the platform setter is not
        // available, so the same code runs on older devices.
        CompoundButtonCompat.setButtonTintList(radioButton, colorStateList);
    }
}
