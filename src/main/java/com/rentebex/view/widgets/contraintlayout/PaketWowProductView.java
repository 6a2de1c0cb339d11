/*
 * Shows one product of a Biller as a card: a banner image and text, an HTML description and a
 * price button, all filled from the biller's first product detail. Callers call setData, may set
 * an adapter position and a StringBooleanIntListener, and can later call showOutOfStock. A tap on
 * the card container and a tap on the price button both reach onClick, which reports the first
 * product's id, whether the button was the source, and the stored position to the listener.
 * setData must run before a click reaches a set listener, because the report reads the stored
 * biller.
 */
package com.rentebex.view.widgets.contraintlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rentebex.R;
import com.rentebex.listeners.StringBooleanIntListener;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;

public class PaketWowProductView extends ConstraintLayout implements View.OnClickListener
{

    private Context mContext;
    private ConstraintLayout contentView;

    private NetworkImageView bannerImage;

    private CustomTextView bannerText;

    private CustomTextView productDescription;

    private Button priceButton;

    private Biller biller;

    private StringBooleanIntListener productClickListener;

    /**
     * Stays -1 until setPositionInAdapter is called, and is passed to the listener unchanged.
     */
    private int positionInAdapter = -1;

    public PaketWowProductView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaketWowProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflating with attachToRoot false returns the layout's root ConstraintLayout, so
        // bindViews can search it before addView attaches it to this view.
        contentView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_paket_wow_product_view, this, false);
        bindViews();
        addView(contentView);
        initData();
    }

    private void bindViews()
    {
        bannerImage = contentView.findViewById(R.id.niv_banner_image_paket_wow_product_view);

        bannerText = contentView.findViewById(R.id.ctv_banner_text_paket_wow_product_view);

        productDescription = contentView.findViewById(R.id.ctv_product_description_paket_wow_product_view);

        priceButton = contentView.findViewById(R.id.btn_product_price_paket_wow_product_view);

        // The container and the price button both route to this view's onClick. The container is
        // not kept in a field because only its click is needed.
        contentView.findViewById(R.id.cl_paket_product_view_container).setOnClickListener(this);

        priceButton.setTypeface(FontManager.robotoMedium);

        priceButton.setOnClickListener(this);
    }

    /**
     * Both the description and the price come from index 0 of getProductDetails, so that list must
     * hold at least one entry. The promotion mipmap is passed as the banner's placeholder.
     */
    public void setData(Biller biller) {
        this.biller = biller;
        bannerImage.loadWithPlaceholder(biller.getBannerImg(), R.mipmap.promotion);
        bannerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_discount_icon, 0, 0, 0);
        bannerText.setText(biller.getBannerText());
        productDescription.setHtmlText(biller.getProductDetails().get(0).getDescription());
        priceButton.setText(AyoUtils.formatCurrency(biller.getProductDetails().get(0).getRentebexPrice()));
    }

    public void setPositionInAdapter(int position)
    {
        positionInAdapter = position;
    }

    private void initData() {

    }


    @Override
    public void onClick(View v) {

        // Clicks from any other view id are ignored.
        switch (v.getId())
        {
            case R.id.cl_paket_product_view_container:
                notifyProductClicked(false);
                break;

            case R.id.btn_product_price_paket_wow_product_view:
                notifyProductClicked(true);
                break;
        }
    }


    public void setPaketWowProductClickedListener(StringBooleanIntListener listener)
    {
        this.productClickListener = listener;
    }

    /**
     * Does nothing if no listener is set. Otherwise it passes the first product's pId as a String,
     * the flag (true for the price button, false for the container) and positionInAdapter. For
     * example, pId 42 tapped on the button at position 3 gives ("42", true, 3).
     */
    public void notifyProductClicked(boolean isFromButton)
    {
        if (productClickListener != null)
        {
            productClickListener.onTextChanged(String.valueOf(biller.getProductDetails().get(0).getpId()), isFromButton, positionInAdapter);
        }
    }

    /**
     * A disabled button no longer fires its own clicks, but the container still reports taps. A
     * later setData replaces the label but leaves the button disabled.
     */
    public void showOutOfStock()
    {
        priceButton.setEnabled(false);
        priceButton.setText(getContext().getResources().getString(R.string.paket_wow_product_out_of_stock_button_text));
    }
}
