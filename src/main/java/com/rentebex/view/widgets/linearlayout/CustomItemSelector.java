/*
 * Renders a list of items (products, billers, banks or strings) as inflated child rows of this
 * LinearLayout, with the kind of row chosen by the SelectionType passed to onBindViewHolder. Each
 * add method inflates a row layout, wraps it in an ItemHolder subclass, binds the item, appends
 * the holder to holders and adds the view, so holders.get(i) and items.get(i) describe the same
 * row. Row clicks report the item and its index to ItemSelectedListener, and operator rows also
 * move the single checked radio through onItemClicked and setChecked, which track checkedPosition.
 * For products, program data taken from SegmentationManager decides which price, bonus and
 * cashback views each row shows. onBindViewHolder reads items and appends to holders, so both must
 * be non-null before it runs.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.controller.biller.RechargeDataHelper;
import com.rentebex.controller.firebase.SegmentationManager;
import com.rentebex.enums.RechargeCategory;
import com.rentebex.enums.SelectionType;
import com.rentebex.model.Program.ProgramProductPriceComparison;
import com.rentebex.model.others.extradata.Bank;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.model.property.StringIdModel;
import com.rentebex.model.rechargedata.Biller;
import com.rentebex.model.rechargedata.Product;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.ImageView.RoundedImageView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that adds its rows one by one, with no recycling: each bound item gets its own
 * inflated view.
 */
public class CustomItemSelector extends LinearLayout {

    /**
     * Source data in display order, where each index is both the row index in holders and the
     * position given to listeners. Entries must match the SelectionType used (Product, Biller,
     * Bank, String or StringIdModel), because each add and bind method casts them.
     */
    private List<Object> items;
    private ItemSelectedListener itemSelectedListener;
    /**
     * Holders appended in the same order as items. setChecked looks a holder up by the item index,
     * so this alignment must not be broken by adding or removing rows out of order.
     */
    private ArrayList<ItemHolder> holders;

    /**
     * Index of the row last set by setChecked. onItemClicked unchecks that row before checking a
     * new one, which keeps at most one operator radio checked through clicks.
     */
    private int checkedPosition = -1; // starting point when no item is checked

    /**
     * Up-selling program from SegmentationManager. It is loaded only when binding PRODUCT rows in
     * a supported category, and together with primaryProgram it selects which apply method styles
     * each product row.
     */
    private Program secondaryProgram;
    /**
     * Current program from SegmentationManager. When it is null, no primary bonus or button
     * background is applied.
     */
    private Program primaryProgram;
    private AppController appController;
    /**
     * Drawable id for the product cost button. It stays 0, meaning the button background is left
     * alone, unless the primary program code matches the one checked in onBindViewHolder.
     */
    private int programButtonBackground;
    /**
     * Notified once after an operator list finishes adding its rows. Product, bank and string
     * lists never call it.
     */
    private DataPopulateListener dataPopulateListener;
    /**
     * When true, an operator row gets a 10dp top margin wherever its featured flag differs from
     * the row above it.
     */
    private boolean showFeaturedMargin;
    /**
     * Read only by PRODUCT binding, to decide whether program data is fetched at all.
     */
    private RechargeCategory category;

    /**
     * Each constructor caches the AppController instance, which later serves as the context for
     * colour lookups and Glide.
     */
    public CustomItemSelector(Context context) {
        super(context);
        appController = AppController.getInstance();

    }

    public CustomItemSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        appController = AppController.getInstance();

    }


    public CustomItemSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appController = AppController.getInstance();
    }

    /**
     * Adds one row per item for the given type, appending after any rows already present: calling
     * it twice duplicates both the views and the holders. Only the three OPERATOR variants notify
     * dataPopulateListener once their loop ends.
     */
    public void onBindViewHolder(SelectionType type) {
        switch (type) {

            case PRODUCT:
                // Program fields must be loaded before the loop because bindProductItem reads them
                // for every row. In an unsupported category they keep their previous values, which
                // are null on first use.
                if (RechargeDataHelper.getInstance().isSupportedCategory(category)) {
                    primaryProgram = SegmentationManager.getInstance().getCurrentProgramData();
                    secondaryProgram = SegmentationManager.getInstance().getMatchedUpSellingProgram();
                    // The special button background applies to this single program code, compared
                    // ignoring case. The isEmpty check prevents equalsIgnoreCase from being called
                    // on a null code.
                    if (primaryProgram != null && !TextUtils.isEmpty(primaryProgram.getProgramCode()) && primaryProgram.getProgramCode().equalsIgnoreCase("BROAYOUN")) {
                        programButtonBackground = R.drawable.bg_program_button;
                    }
                }
                for (int i = 0; i < items.size(); i++) {
                    addProductItem(i);
                }
                break;

            case OPERATOR:
                for (int i = 0; i < items.size(); i++) {
                    // OPERATOR uses the checklist layout, shows the first product's name and
                    // description, and sets the radio from the biller's selected flag.
                    addOperatorItem(i, true, true, true);
                }
                notifyDataPopulated();
                break;

            case OPERATOR_2:
                for (int i = 0; i < items.size(); i++) {
                    // OPERATOR_2 uses the alternate layout and shows the biller's own name and
                    // info instead of product details.
                    addOperatorItem(i, false, false, false);
                }
                notifyDataPopulated();
                break;
            case OPERATOR_3:
                for (int i = 0; i < items.size(); i++) {
                    // OPERATOR_3 uses the alternate layout but keeps the product name and
                    // description binding of OPERATOR.
                    addOperatorItem(i, false, true, true);
                }
                notifyDataPopulated();
                break;

            case BANK:
                for (int i = 0; i < items.size(); i++) {
                    addBankItem(i);
                }
                break;

            case STRING:
                for (int i = 0; i < items.size(); i++) {
                    // STRING expects plain String items, while STRING_WITH_ID below expects
                    // StringIdModel items and shows their display text.
                    addAgeGroupItem(i, false);
                }
                break;
            case STRING_WITH_ID:
                for (int i = 0; i < items.size(); i++) {
                    addAgeGroupItem(i, true);
                }
                break;
            case OTHER_BANK:
                for (int i = 0; i < items.size(); i++) {
                    // Bank items in the other-bank layout, bound through OtherBankHolder.
                    addOtherBankItem(i);
                }
                break;
        }
    }

    /**
     * Null-safe, so operator binding works without a registered listener.
     */
    private void notifyDataPopulated() {
        if (dataPopulateListener != null) {
            dataPopulateListener.onDataPopulateFinished();
        }
    }


    /**
     * Inflating with this as the parent but without attaching gives the row correct layout params,
     * while addView controls its placement. The click only reports the item and never changes the
     * checked state.
     */
    private void addAgeGroupItem(final int position, boolean idString) {

        final AgeGroupHolder holder = new AgeGroupHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_row_age_group, this, false));
        bindAgeGroupItem(holder, idString, items.get(position));
        holder.itemView.setTag(items.get(position));
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelectedListener.onItemSelected(items.get(position), position);
            }
        });
        holders.add(holder);
        addView(holder.itemView);

        // This runs for every row added, so the whole container's background is set once per
        // age-group item.
        this.setBackgroundColor(ContextCompat.getColor(appController, R.color.white));
    }

    /**
     * Same flow as the bank rows, but it uses the other-bank layout and holder.
     */
    private void addOtherBankItem(int position) {
        final OtherBankHolder holder = new OtherBankHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_row_other_bank, this, false));
        bindOtherBankItem(holder, (Bank) items.get(position));
        holder.itemView.setTag(items.get(position));
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelectedListener.onItemSelected(items.get(position), position);
            }
        });
        holders.add(holder);
        addView(holder.itemView);
    }


    private void addBankItem(final int position) {

        final BankHolder holder = new BankHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_row_bank, this, false));
        bindBankItem(holder, (Bank) items.get(position));
        holder.itemView.setTag(items.get(position));
        // A bank click reports the item and its index and does not touch checkedPosition.
        holder.itemView.setOnClickListener(view -> notifyBankClicked(position, view));
        holders.add(holder);
        addView(holder.itemView);
    }

    private void notifyBankClicked(int position, View view) {
        itemSelectedListener.onItemSelected(items.get(position), position);

    }

    /**
     * checkListLayout picks between the two operator layouts, and hasDescription picks
     * product-level or biller-level text in bindOperatorItem. Every item must be a Biller.
     */
    private void addOperatorItem(final int position, boolean checkListLayout, boolean hasDescription, final boolean hideArrowOnUnAvailableProducts) {
        final OperatorHolder holder;
        if (checkListLayout) {
            holder = new OperatorHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_row_operator, this, false));

        } else {
            holder = new OperatorHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_row_operator_2, this, false));
        }
        bindOperatorItem(holder, (Biller) items.get(position), hasDescription, hideArrowOnUnAvailableProducts);
        // Example: featured flags [true, true, false] give a gap only above row 2, which separates
        // featured billers from the rest. Only the first product detail of each biller is
        // compared, so each one needs at least one.
        if (showFeaturedMargin && position > 0) {
            Biller currentItem = (Biller) items.get(position);
            Biller previousItem = (Biller) items.get(position - 1);
            if (((Product) currentItem.getProductDetails().get(0)).isFeatured() != ((Product) previousItem.getProductDetails().get(0)).isFeatured()) {
                // Converts 10dp to pixels. Because the row was inflated with this as its root, its
                // layout params are LinearLayout.LayoutParams, which makes the cast below valid.
                int productHeightPx = DeviceUtils.dpToPixelsLegacy(10.0F);
                ((LinearLayout.LayoutParams) holder.itemView.getLayoutParams()).setMargins(0, productHeightPx, 0, 0);
                // The margin is changed on the existing params object in place, so a layout
                // request is made for it to be applied.
                holder.itemView.requestLayout();
            }
        }
        holder.itemView.setTag(items.get(position));
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is checked, and the previous one unchecked, before the listener runs, so
                // the listener sees the updated selected flags.
                onItemClicked(position);
                itemSelectedListener.onItemSelected(items.get(position), position);
            }
        });
        holders.add(holder);
        addView(holder.itemView);
    }

    /**
     * The row click and the cost button click set in bindProductItem both report the same item and
     * position. Product rows do not move checkedPosition on click.
     */
    private void addProductItem(final int position) {

        ItemHolder holder = new ProductHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_row_product, this, false));
        bindProductItem((ProductHolder) holder, (Product) items.get(position), position);
        holder.itemView.setOnClickListener(view -> notifyProductClicked(position, view));
        holder.itemView.setTag(items.get(position));
        holders.add(holder);
        addView(holder.itemView);

    }

    private void notifyProductClicked(int position, View view) {
        itemSelectedListener.onItemSelected(items.get(position), position);
    }

    /**
     * Example: checkedPosition 2 and a click on 5 call setChecked(2, false) and then setChecked(5,
     * true). A repeat click on 2 just checks 2 again.
     */
    public void onItemClicked(int position) {
        if (checkedPosition != -1 && checkedPosition != position) {
            setChecked(checkedPosition, false);
        }
        setChecked(position, true);
    }

    /**
     * Negative positions, or a null holders list, are ignored. When the item at position is
     * unavailable, the index moves to a neighbour, and that neighbour is the one updated and
     * stored. OperatorHolder rows update a Biller and RadioHolder rows update a Product; any other
     * holder only updates checkedPosition.
     */
    public void setChecked(int position, boolean isChecked) {
        if (position >= 0 && holders != null) {
            // A biller's availability is judged by its first product detail.
            if (items.get(position) instanceof Biller) {
                position = resolveAvailableIndex((Product) ((Biller) items.get(position)).getProductDetails().get(0), position);
            } else if (items.get(position) instanceof Product) {
                position = resolveAvailableIndex(((Product) items.get(position)), position);
            }
            ItemHolder holder = holders.get(position);
            if (holder instanceof OperatorHolder) {
                ((Biller) items.get(position)).setSelected(isChecked);
                ((OperatorHolder) holder).getRadioButton().setChecked(isChecked);

            } else if (holder instanceof RadioHolder) {
                ((Product) items.get(position)).setSelected(isChecked);
                ((RadioHolder) holder).getRadioButton().setChecked(isChecked);
            }
            // This stores the resolved index rather than the one requested, so a later uncheck
            // targets the row that was actually checked.
            checkedPosition = position;
        }
    }

    /**
     * For an unavailable product it returns the next index if one exists, else the previous one,
     * else the same index; the neighbour's own availability is not checked. Example with 4 items:
     * unavailable at 3 gives 2, and unavailable at 1 gives 2. With 1 item, position 0 stays 0.
     */
    private int resolveAvailableIndex(Product product, int position) {
        if (product.isUnavailable()) {
            if (items.size() > position + 1) {
                return position + 1;
            } else if (position - 1 >= 0) {
                return position - 1;
            }
        }
        return position;
    }

    /**
     * When the text is empty, the name view keeps whatever text the layout inflated with. itemName
     * is only used to hold the chosen string.
     */
    private void bindAgeGroupItem(AgeGroupHolder holder, boolean isIdString, Object item) {
        String itemName = "";
        if (isIdString) {
            StringIdModel model = (StringIdModel) item;

            if (!TextUtils.isEmpty(model.getDisplayText())) {
                itemName = model.getDisplayText();
                holder.getNameText().setText(itemName);
            }
        } else {
            itemName = (String) item;
            if (!TextUtils.isEmpty(itemName)) {
                holder.getNameText().setText(itemName);
            }
        }
    }

    /**
     * Nothing is bound when the biller is null or has no product details, so the row keeps its
     * inflated defaults.
     */
    private void bindOperatorItem(OperatorHolder holder, Biller biller, boolean hasOperatorDescriptionText, boolean hideArrowOnUnAvailableProducts) {
        if (biller != null && biller.getProductDetails() != null && biller.getProductDetails().size() > 0) {
            // The launcher mipmap is passed as the fallback image for the logo load.
            holder.getOperatorIcon().loadImage(biller.getLogo(), R.mipmap.shared_ic_launcher);
            if (hasOperatorDescriptionText) {
                holder.getOperatorName().setText(((Product) biller.getProductDetails().get(0)).getProductName());
                // The radio reflects the stored selected flag, so a previously selected biller
                // appears checked when its row is built.
                holder.getRadioButton().setChecked(biller.isSelected());
                // The description is shown only when its trimmed text has at least 2 characters:
                // "a" or "  x " stay hidden.
                if (!TextUtils.isEmpty(((Product) biller.getProductDetails().get(0)).getDescription()) && ((Product) biller.getProductDetails().get(0)).getDescription().trim().length() > 1) {
                    holder.getDescriptionText().setVisibility(VISIBLE);
                    holder.getDescriptionText().setText(((Product) biller.getProductDetails().get(0)).getDescription().trim());
                } else {
                    holder.getDescriptionText().setVisibility(GONE);
                }
                // An unavailable product replaces any description with the configured unavailable
                // message, recolours the text, greys the row and marks it unclickable and
                // disabled.
                if (((Product) biller.getProductDetails().get(0)).isUnavailable()) {
                    holder.getDescriptionText().setVisibility(VISIBLE);
                    holder.getDescriptionText().setText(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getIsUnavailable());
                    holder.getDescriptionText().setTextColor(ContextCompat.getColor(appController, R.color.android_text));
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(appController, R.color.gray_f8f8f8));
                    holder.itemView.setClickable(false);
                    holder.itemView.setEnabled(false);
                    // The arrow is looked up by id and may not exist in every operator layout,
                    // hence the null check.
                    if (holder.getArrowIcon() != null) {
                        holder.getArrowIcon().setVisibility(GONE);
                    }
                }
            } else {
                // Biller-level mode: the biller name, plus its info text in a fixed highlight
                // colour when present.
                holder.getOperatorName().setText(biller.getBillerName());
                if (!TextUtils.isEmpty(biller.getBillerInfo())) {
                    holder.getDescriptionText().setVisibility(VISIBLE);
                    holder.getDescriptionText().setText(biller.getBillerInfo());
                    holder.getDescriptionText().setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.yellow_FFF5A623));
                } else {
                    holder.getDescriptionText().setVisibility(GONE);
                }
            }

        }
    }

    /**
     * The full bank name is shown. The Glide load shows a placeholder until the logo arrives; with
     * no logo URL, the image view keeps its inflated content.
     */
    private void bindBankItem(BankHolder holder, Bank bank) {
        if (bank != null) {
            holder.getNameText().setText(bank.getBankFName());
            if (!TextUtils.isEmpty(bank.getBankLogo())) {
                Glide.with(appController).load(bank.getBankLogo()).placeholder(R.mipmap.promotion).dontAnimate().into(holder.getLogoImage());
            }
        }
    }

    /**
     * Same binding as bindBankItem, but through the other-bank holder's views.
     */
    private void bindOtherBankItem(OtherBankHolder holder, Bank bank) {
        if (bank != null) {
            holder.getBankNameText().setText(bank.getBankFName());
            if (!TextUtils.isEmpty(bank.getBankLogo())) {
                Glide.with(appController).load(bank.getBankLogo()).placeholder(R.mipmap.promotion).dontAnimate().into(holder.getBankLogo());
            }
        }
    }

    /**
     * Common base that lets holders of every row type share one list. It keeps only the row view.
     */
    public class ItemHolder {

        public View itemView;

        public ItemHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Looks up the operator row's views once at construction. Fields stay null when the inflated
     * layout lacks an id.
     */
    class OperatorHolder extends ItemHolder {
        private RoundedImageView operatorIcon;
        private CustomTextView operatorName;
        private RadioButton radioButton;
        private CustomTextView descriptionText;
        private ImageView arrowIcon;

        public OperatorHolder(View itemView) {
            super(itemView);
            operatorIcon = itemView.findViewById(R.id.iv_operator_icon);
            operatorName = itemView.findViewById(R.id.tv_operator_name);
            radioButton = itemView.findViewById(R.id.rd_item_selector_view);
            descriptionText = itemView.findViewById(R.id.tv_operator_description);
            arrowIcon = itemView.findViewById(R.id.iv_right_arrow);
            // The radio is tinted right away so both checked states use this widget's colours.
            tintRadioButton(radioButton);
        }

        public RoundedImageView getOperatorIcon() {
            return operatorIcon;
        }

        public CustomTextView getOperatorName() {
            return operatorName;
        }

        public RadioButton getRadioButton() {
            return radioButton;
        }

        public CustomTextView getDescriptionText() {
            return descriptionText;
        }

        public ImageView getArrowIcon() {
            return arrowIcon;
        }
    }


    /**
     * Logo and name views for a bank row.
     */
    class BankHolder extends ItemHolder {
        private ImageView logoImage;
        private TextView nameText;

        public BankHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(R.id.iv_item_logo);
            nameText = itemView.findViewById(R.id.tv_item_name);
        }

        public ImageView getLogoImage() {
            return logoImage;
        }

        public TextView getNameText() {
            return nameText;
        }
    }

    /**
     * Single name view for an age-group or string row.
     */
    class AgeGroupHolder extends ItemHolder {
        private TextView nameText;

        public AgeGroupHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_name);
        }

        public TextView getNameText() {
            return nameText;
        }
    }

    /**
     * Name and network logo views for an other-bank row.
     */
    class OtherBankHolder extends ItemHolder {
        private CustomTextView bankNameText;
        private NetworkImageView bankLogo;

        public OtherBankHolder(View itemView) {
            super(itemView);
            bankNameText = itemView.findViewById(R.id.tv_bank_name);
            bankLogo = itemView.findViewById(R.id.iv_bank_logo);
        }

        public CustomTextView getBankNameText() {
            return bankNameText;
        }

        public NetworkImageView getBankLogo() {
            return bankLogo;
        }
    }

    /**
     * Holder with no row view (super(null)) and a radio reference. setChecked treats its item as a
     * Product.
     */
    public class RadioHolder extends ItemHolder {

        private RadioButton radioButton;

        protected RadioHolder() {
            super(null);
        }

        public RadioButton getRadioButton() {
            return radioButton;
        }
    }

    /**
     * Looks up the many product-row views once, so the bind and apply methods can toggle them
     * without repeated searches.
     */
    public class ProductHolder  extends ItemHolder {
        private Button costButton;
        private CustomTextView productName;
        private CustomTextView description;
        private CustomTextView validity;
        private CustomTextView oldPrice;
        private CustomTextView featuredNote;
        private LinearLayout programPriceView;
        private LinearLayout programPriceContainer;
        private CustomTextView programPrice;
        private CustomTextView cashbackText;
        private NetworkImageView bonusIcon;
        private NetworkImageView cashbackIcon;
        private LinearLayout cashbackTextContainer;

        public ProductHolder(View itemView) {
            super(itemView);
            costButton = itemView.findViewById(R.id.btn_cost_item_selector);
            productName = itemView.findViewById(R.id.tv_product_name_item_selector);
            description = itemView.findViewById(R.id.tv_description_item_selector);
            validity = itemView.findViewById(R.id.tv_validity_item_selector);
            oldPrice = itemView.findViewById(R.id.tv_old_price_item_selector);
            featuredNote = itemView.findViewById(R.id.tv_featured_note_item_selector);
            programPrice = itemView.findViewById(R.id.tv_program_price);
            cashbackText = itemView.findViewById(R.id.tv_program_cashback_text);
            // The cost button's font is set here rather than in the bind step, so it applies to
            // every product row.
            costButton.setTypeface(FontManager.robotoBold);
            programPriceView = itemView.findViewById(R.id.rl_program_price_view);
            programPriceContainer = itemView.findViewById(R.id.ll_program_price);
            bonusIcon = itemView.findViewById(R.id.iv_ayountung_icon);
            cashbackIcon = itemView.findViewById(R.id.iv_cashback_icon);
            cashbackTextContainer = itemView.findViewById(R.id.ll_cashback_text_container);

        }

        public Button getCostButton() {
            return costButton;
        }

        public CustomTextView getProductName() {
            return productName;
        }

        public CustomTextView getDescription() {
            return description;
        }

        public CustomTextView getValidity() {
            return validity;
        }

        public CustomTextView getOldPrice() {
            return oldPrice;
        }

        public CustomTextView getFeaturedNote() {
            return featuredNote;
        }

        public LinearLayout getProgramPriceView() {
            return programPriceView;
        }

        public CustomTextView getProgramPrice() {
            return programPrice;
        }

        public CustomTextView getCashbackText() {
            return cashbackText;
        }

        public LinearLayout getProgramPriceContainer() {
            return programPriceContainer;
        }

        public NetworkImageView getBonusIcon() {
            return bonusIcon;
        }

        public NetworkImageView getCashbackIcon() {
            return cashbackIcon;
        }

        public LinearLayout getCashbackTextContainer() {
            return cashbackTextContainer;
        }
    }

    /**
     * Receives the clicked item and its index in items. Row clicks of every type, and product cost
     * buttons, call it.
     */
    public interface ItemSelectedListener {
        void onItemSelected(Object item, int position);
    }

    /**
     * Binds in this order: the status note, the slash price, the description, the validity, the
     * cost button, and then program styling, which may hide or restyle earlier views.
     */
    private void bindProductItem(ProductHolder holder, Product product, int position) {

        if (product != null) {
            holder.getProductName().setText(product.getProductName());

            // The note shows one status in this order of precedence: unavailable, then out of
            // stock, then featured, else the note is hidden. Only unavailable also greys and
            // disables the row and its cost button.
            if (product.isUnavailable()) {
                holder.getFeaturedNote().setVisibility(VISIBLE);
                holder.getFeaturedNote().setTextColor(ContextCompat.getColor(appController, R.color.red_d0011b));
                holder.getFeaturedNote().setText(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getIsUnavailable());
                holder.itemView.setBackgroundColor(ContextCompat.getColor(appController, R.color.gray_f8f8f8));
                holder.itemView.setClickable(false);
                holder.itemView.setEnabled(false);
                holder.getCostButton().setEnabled(false);

            } else if (product.isOutOfStock()) {
                holder.getFeaturedNote().setVisibility(VISIBLE);
                holder.getFeaturedNote().setTextColor(ContextCompat.getColor(appController, R.color.red_d0011b));
                holder.getFeaturedNote().setText(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getOutOfStock());

            } else if (product.isFeatured()) {
                holder.getFeaturedNote().setVisibility(VISIBLE);
                holder.getFeaturedNote().setTextColor(ContextCompat.getColor(appController, R.color.orange));
                holder.getFeaturedNote().setText(product.showBestSellerNote());

            } else {
                holder.getFeaturedNote().setVisibility(GONE);
            }

            // The slash price string is parsed to a long, formatted, then given a hair space and
            // shown in italic with strike-through.
            if (!TextUtils.isEmpty(product.getSlashPrice())) {
                holder.getOldPrice().setText(AyoUtils.formatLongAmount(AyoUtils.parseAmountToLong(product.getSlashPrice())) + AppController.getInstance().getString(R.string.hair_space));
                holder.getOldPrice().setTypeface(FontManager.robotoMedium, Typeface.ITALIC);
                holder.getOldPrice().setPaintFlags(holder.getOldPrice().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.getOldPrice().setVisibility(View.VISIBLE);
            } else {
                holder.getOldPrice().setVisibility(View.GONE);
            }

            // getDescription and getValidity are trimmed without a null check, so both must be
            // non-null. Text shorter than 2 characters hides its view.
            if (product.getDescription().trim().length() > 1) {
                holder.getDescription().setText(product.getDescription().trim());
            } else {
                holder.getDescription().setVisibility(GONE);
            }

            if (product.getValidity().trim().length() > 1) {
                holder.getValidity().setText(product.getValidity().trim());
            } else {
                holder.getValidity().setVisibility(GONE);
            }

            // The cost button shows the formatted regular price. Its own listener reports the same
            // item as a row click.
            holder.getCostButton().setText(AyoUtils.formatCurrency(product.getRentebexPrice()));
            holder.getCostButton().setOnClickListener(view -> notifyProductPriceClicked(position, view));
            /** Check if the 2 programs are available*/
            if (primaryProgram != null && secondaryProgram != null) {
                // When both programs are present, applyBothPrograms runs; when only one is
                // present, the matching single-program method runs. With neither, the row keeps
                // the plain price.
                applyBothPrograms(product, holder);
            } else if (primaryProgram != null) {
                applyPrimaryProgram(product, holder);
            } else if (secondaryProgram != null) {
                applySecondaryProgram(product, holder);
            }
        }
    }

    /**
     * Reports the item for a cost button tap, the same way notifyProductClicked does for the row.
     */
    private void notifyProductPriceClicked(int position, View view) {
        itemSelectedListener.onItemSelected(items.get(position), position);

    }


    /**
     * Returns early with the plain price when no up-selling price data is stored. The secondary
     * bonus sets the program price, icon and cashback text; the primary bonus block runs
     * afterwards and, when it has text, replaces that cashback text and icon.
     */
    private void applyBothPrograms(Product product, ProductHolder holder) {
        if (AppPreferences.getUpsalingProgramProductPriceData() == null)
            return;

        // Price entries are keyed by the product id as a string. A missing entry gives null, which
        // falls back to the regular price below.
        ProgramProductPriceComparison prodPrice = AppPreferences.getUpsalingProgramProductPriceData().getProducts().get(String.valueOf(product.getpId()));
        /*finds the matched up selling program bonus*/
        if (secondaryProgram.getBonus() != null) {
            holder.getProgramPriceView().setVisibility(VISIBLE);
            holder.getOldPrice().setVisibility(View.GONE); // hide slash
            String programPrice;
            // Example: an entry with an empty program price shows the product's own price as the
            // program price.
            if (prodPrice != null && !TextUtils.isEmpty(prodPrice.getProgramPrice()))
                programPrice = AyoUtils.formatCurrency(prodPrice.getProgramPrice());
            else
                programPrice = AyoUtils.formatCurrency(product.getRentebexPrice());

            holder.getProgramPrice().setText(programPrice);
            holder.getBonusIcon().loadImage(secondaryProgram.getBonus().getProgramBonusIcon(), 0);
            holder.getProgramPriceContainer().setVisibility(VISIBLE);
            if (TextUtils.isEmpty(secondaryProgram.getBonus().getProgramBonusText()) == false) {
                holder.getCashbackText().setHtmlText(secondaryProgram.getBonus().getProgramBonusText());
                // The colour string goes through Color.parseColor, which throws
                // IllegalArgumentException on text it cannot parse.
                if (!TextUtils.isEmpty(secondaryProgram.getBonus().getProgramBonusColor()))
                    holder.getProgramPrice().setTextColor(Color.parseColor(secondaryProgram.getBonus().getProgramBonusColor()));
                holder.getCashbackText().setVisibility(VISIBLE);
            } else {
                holder.getCashbackText().setVisibility(GONE);
            }
        }
        /*finds the matched primary program bonus */
        if (primaryProgram.getBonus() != null) {
            // When the primary bonus has text, both programs end up showing the primary text and
            // icon with the secondary price.
            holder.getProgramPriceView().setVisibility(VISIBLE);
            if (TextUtils.isEmpty(primaryProgram.getBonus().getProgramBonusText()) == false) {
                holder.getCashbackText().setHtmlText(primaryProgram.getBonus().getProgramBonusText());
                holder.getCashbackText().setVisibility(VISIBLE);
                holder.getBonusIcon().loadImage(primaryProgram.getBonus().getProgramBonusIcon(), 0);
            }
        }

        // The custom button background is applied only when the matched program set it in
        // onBindViewHolder.
        if (programButtonBackground != 0)
            holder.getCostButton().setBackgroundResource(programButtonBackground);

        // For unavailable products, this resets the program price to plain text colour, overriding
        // any bonus colour set above.
        if (product.isUnavailable())
            holder.getProgramPrice().setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.android_text));
    }

    /*when only the primary program is available*/
    private void applyPrimaryProgram(Product product, ProductHolder holder) {
        // The program price block stays hidden, and the slash price is restyled grey and italic
        // instead.
        holder.getProgramPriceContainer().setVisibility(GONE);
        holder.getOldPrice().setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.dark_grey_666666));
        holder.getOldPrice().setTypeface(FontManager.robotoItalic);
        if (primaryProgram.getBonus() != null) {
            /*finds the bonus for primary program bonus*/
            if (TextUtils.isEmpty(primaryProgram.getBonus().getProgramBonusText()) == false) {
                holder.getCashbackText().setHtmlText(primaryProgram.getBonus().getProgramBonusText());
                holder.getCashbackText().setVisibility(VISIBLE);
                holder.getProgramPriceView().setVisibility(VISIBLE);
                holder.getCashbackIcon().loadImage(primaryProgram.getBonus().getProgramBonusIcon(), 0);
                holder.getCashbackIcon().setVisibility(VISIBLE);
            }

            if (programButtonBackground != 0)
                holder.getCostButton().setBackgroundResource(programButtonBackground);
        } else {

            // With no bonus, the price view is still shown, but no bonus content is set here.
            holder.getProgramPriceView().setVisibility(VISIBLE);
        }
    }

    /*when only the secondary program is available*/
    private void applySecondaryProgram(Product product, ProductHolder holder) {
        // Without stored up-selling price data the row is left in its plain state.
        if (AppPreferences.getUpsalingProgramProductPriceData() == null)
            return;

        holder.getProgramPriceView().setVisibility(VISIBLE);
        /* finds the product price for the secondary program */
        ProgramProductPriceComparison programProdPrice = (AppPreferences.getUpsalingProgramProductPriceData().getProducts().get(String.valueOf(product.getpId())));
        // The program price replaces the slash price only when an entry with a price exists.
        // Otherwise the slash price stays and the program price text is not set here.
        if (programProdPrice != null && !TextUtils.isEmpty(programProdPrice.getProgramPrice())) {
            holder.getProgramPrice().setText(AyoUtils.formatCurrency(programProdPrice.getProgramPrice()));// for programm price
            holder.getOldPrice().setVisibility(View.GONE);
        }
        /* finds the cashback for secondary program text*/
        if (secondaryProgram.getBonus() != null) {
            // Unlike applyBothPrograms, the bonus text is set without an emptiness check.
            holder.getCashbackText().setHtmlText(secondaryProgram.getBonus().getProgramBonusText());
            holder.getBonusIcon().loadImage(secondaryProgram.getBonus().getProgramBonusIcon(), 0);
            holder.getCashbackText().setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(secondaryProgram.getBonus().getProgramBonusColor())) {
                holder.getProgramPrice().setTextColor(Color.parseColor(secondaryProgram.getBonus().getProgramBonusColor()));
            }
        } else {
            // Without a bonus, the icon, program price and cashback text are hidden, while the
            // program price view stays visible.
            holder.getBonusIcon().setVisibility(GONE);
            holder.getProgramPrice().setVisibility(GONE);
            holder.getCashbackText().setVisibility(GONE);
        }

    }


    /**
     * Counts items, not the rows added, so it is unaffected by repeated binds.
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * Must be called before onBindViewHolder(PRODUCT) to affect whether program data is loaded.
     */
    public void setCategory(RechargeCategory category) {
        this.category = category;
    }

    /**
     * The minus sign negates state_checked, so the first colour applies when unchecked and the
     * second when checked. CompoundButtonCompat applies the tint on older platform versions too.
     */
    private void tintRadioButton(RadioButton radioButton) {

        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked},  // checked
        };
        int[] colors = new int[]{
                Color.parseColor("#cccccc"),
                Color.parseColor("#FF4A90E2")
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(radioButton,colorStateList);
    }

    /**
     * Called once after an OPERATOR, OPERATOR_2 or OPERATOR_3 bind has added all its rows.
     */
    public interface DataPopulateListener {
        void onDataPopulateFinished();
    }
}
