/*
 * Shows a list of products as selectable rows, of which one is checked at a time. Each product is
 * inflated from the child layout and filled with a name, price, optional description, slash price
 * and status note; its radio button is appended to buttons and the product to products. The row
 * and its inner container share a position tag and this click listener, and onClick and
 * selectPosition keep a single checked button, tracked by checkedPosition. Clicks notify an
 * optional OnCheckChangedListener.
 */
package com.rentebex.view.widgets.radioview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class StreamingRadioGroup extends LinearLayout implements View.OnClickListener {

    private int childLayoutId;
    /**
     * Index into buttons of the checked row: -1 until a click, selectPosition or a product marked
     * selected sets it.
     */
    private int checkedPosition;

    private List<RadioButton> buttons;
    private List<Product> products;

    private OnCheckChangedListener checkChangedListener;

    public StreamingRadioGroup(Context context) {
        this(context, null, 0);
    }

    public StreamingRadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StreamingRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set default attribute values
        childLayoutId = 0;
        checkedPosition = -1;
        buttons = new ArrayList<>();
        products = new ArrayList<>();

        // Reuses the MultiLineRadioGroup styleable, where index 1 is the child layout resource
        // here as well.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiLineRadioGroup);
        childLayoutId = a.getResourceId(1, 0);
        a.recycle();
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag is the position given to addProduct and is used directly as an index into
            // buttons. A click on the row that is already checked still notifies the listener,
            // always with isChecked true.
            int index = (int) v.getTag();
            if (checkedPosition != -1 && checkedPosition != index)
                buttons.get(checkedPosition).setChecked(false);
            checkedPosition = index;
            buttons.get(checkedPosition).setChecked(true);

            if (checkChangedListener != null) {
                checkChangedListener.onItemChecked(StreamingRadioGroup.this, index, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.checkChangedListener = listener;
    }

    /**
     * Programmatic selection: returns false and changes nothing for an out-of-range position, and
     * true otherwise; it never calls the listener.
     */
    public boolean selectPosition(int position) {
        if (position < 0 || position >= buttons.size()) {
            return false;
        } else if (position == checkedPosition) {
            return true;
        }

        // The range check lets a -1 or stale checkedPosition pass without indexing outside
        // buttons.
        if (checkedPosition >= 0 && checkedPosition < buttons.size())
            buttons.get(checkedPosition).setChecked(false);

        checkedPosition = position;
        buttons.get(checkedPosition).setChecked(true);
        return true;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /**
     * The position becomes the row's tag, and onClick indexes buttons with it, so it must equal
     * the number of rows already added; addProducts, counting from 0, keeps to this only on an
     * empty group.
     */
    public void addProduct(Product singleProduct, int position) {
        View itemView = createItemView(singleProduct, position);
        itemView.setOnClickListener(this);
        addView(itemView);
        products.add(singleProduct);
    }

    /**
     * A null or empty list adds nothing.
     */
    public void addProducts(List<Product> productList) {
        if (productList != null && productList.size() > 0) {
            for (int i = 0; i < productList.size(); i++) {
                Product product = productList.get(i);
                addProduct(product, i);
            }
        }
    }

    private View createItemView(Product singleProduct, int position) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View itemView = inflater.inflate(childLayoutId, this, false);
        // The child layout must contain all these ids, since the views are used below without null
        // checks.
        final RadioButton radioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
        final CustomTextView productNameText = (CustomTextView) itemView.findViewById(R.id.tv_item_name);
        final CustomTextView descText = (CustomTextView) itemView.findViewById(R.id.tv_item_details);
        final CustomTextView priceText = (CustomTextView) itemView.findViewById(R.id.tv_item_price);
        final CustomTextView statusNoteText = (CustomTextView) itemView.findViewById(R.id.tv_featured_note);
        final CustomTextView slashPrice = (CustomTextView) itemView.findViewById(R.id.tv_slash_price);
        final RelativeLayout containerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_container);

        // The container gets the same listener and tag as the row, so a tap on either selects that
        // position.
        containerLayout.setOnClickListener(this);

        // Whitespace-only descriptions are hidden like empty ones, and a shown description is
        // trimmed.
        if (TextUtils.isEmpty(singleProduct.getDescription()) || singleProduct.getDescription().trim().length() == 0) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(singleProduct.getDescription().trim());
        }

        // Status notes are exclusive in this order: unavailable, out of stock, featured, none. An
        // unavailable row also gets a grey background, and both row and container are marked not
        // clickable and disabled.
        if (singleProduct.isUnavailable()) {
            statusNoteText.setVisibility(VISIBLE);
            statusNoteText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.red_d0011b));
            statusNoteText.setText(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getIsUnavailable());
            //gray background color
            containerLayout.setBackgroundColor(ContextCompat.getColor(AppController.getInstance(), R.color.gray_f8f8f8));
            containerLayout.setClickable(false);
            containerLayout.setEnabled(false);

            itemView.setBackgroundColor(ContextCompat.getColor(AppController.getInstance(), R.color.gray_f8f8f8));
            itemView.setClickable(false);
            itemView.setEnabled(false);
        } else if (singleProduct.isOutOfStock()) {
            statusNoteText.setVisibility(VISIBLE);
            statusNoteText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.red_d0011b));
            statusNoteText.setText(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getOutOfStock());
        } else if (singleProduct.isFeatured()) {
            statusNoteText.setVisibility(VISIBLE);
            statusNoteText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.orange));
            statusNoteText.setText(singleProduct.showBestSellerNote());
        } else {
            statusNoteText.setVisibility(GONE);
        }

        // A slash price is shown italic and struck through, with a hair space appended; the strike
        // flag is OR-ed in so the existing paint flags are kept.
        if (!TextUtils.isEmpty(singleProduct.getSlashPrice())) {
            slashPrice.setText(singleProduct.getSlashPrice() + AppController.getInstance().getString(R.string.hair_space));
            slashPrice.setTypeface(FontManager.robotoMedium, Typeface.ITALIC);
            slashPrice.setPaintFlags(slashPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            slashPrice.setVisibility(View.VISIBLE);
        } else {
            slashPrice.setVisibility(View.GONE);
        }

        // A product already marked selected is pre-checked and becomes checkedPosition; if several
        // are, all show checked but only the last one added is tracked.
        radioButton.setChecked(singleProduct.isSelected());
        if (singleProduct.isSelected())
            checkedPosition = position;
        priceText.setText(AyoUtils.formatCurrency(singleProduct.getRentebexPrice()));
        productNameText.setText(singleProduct.getProductName());
        itemView.setTag(position);
        radioButton.setTag(position);
        containerLayout.setTag(position);

        // Appending here keeps buttons in add order, which matches the positions addProducts
        // assigns.
        buttons.add(radioButton);
        return itemView;
    }

    public interface OnCheckChangedListener {
        void onItemChecked(StreamingRadioGroup group, int itemIndex, boolean isChecked);
    }

}
