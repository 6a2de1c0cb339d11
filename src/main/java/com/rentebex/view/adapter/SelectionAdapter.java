/*
 * Drives a RecyclerView list from which the user picks one item. A constructor decodes a JSON
 * array with Gson into model objects chosen by SelectionType. The same type picks the row layout
 * and holder in createHolderForType, and the holder's class then picks the bind method. allItems
 * keeps every parsed item and displayedItems the rows shown; filterItems and resetFilter rebuild
 * displayedItems from the same objects, so selection flags set on a Product or Biller survive
 * filtering. Clicks report the item and its displayed position to an ItemSelectedListener, while
 * onItemClicked and setChecked keep one row checked through checkedPosition.
 */
package com.rentebex.view.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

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
import com.rentebex.utils.FontManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Works on raw Object items, so every bind and click path casts according to selectionType or the
 * holder class. A JSON payload whose element shape does not match the chosen SelectionType fails
 * at those casts, not at parse time.
 */
public class SelectionAdapter extends RecyclerView.Adapter<ViewHolders.BaseHolder> {

    /**
     * Set through setCategory; refreshProgramData loads program data only when RechargeDataHelper
     * reports this category as supported.
     */
    protected RechargeCategory category;
    /**
     * Both texts are read from stored extra data in the constructors, so a row shows whatever was
     * stored when the adapter was built, not later updates. The default constructor leaves both
     * null.
     */
    protected String unavailableText;
    protected String outOfStockText;
    private AppController appController;
    /**
     * Holds the same object references as displayedItems, not copies. Calling setSelected on an
     * item in one list is therefore visible through the other.
     */
    private List<Object> allItems;
    /**
     * The rows actually shown. Every position passed to a listener or to setChecked is an index
     * into this list, and filterItems replaces it with a new list.
     */
    private List<Object> displayedItems;
    private SelectionType selectionType;
    private ItemSelectedListener itemSelectedListener;
    private PopulateListener populateListener;
    /**
     * Index in displayedItems of the last row passed to setChecked, after any shift made by
     * findSelectableIndex. NO_POSITION (-1) means nothing has been checked yet, and onItemClicked
     * reads this value to uncheck the previous row.
     */
    private int checkedPosition = RecyclerView.NO_POSITION;
    /**
     * Read only by bindBillerRow, which uses it to make operator rows non-clickable after their
     * click listener is set.
     */
    private boolean disabled;

    /**
     * Both program fields are filled by refreshProgramData. Which of them are non-null picks one
     * of the three pricing branches at the end of bindProductRow.
     */
    private Program mainProgram;
    private Program altProgram;
    /**
     * Keyed by the product id turned into a String with String.valueOf. For example, a product
     * with pId 12 is looked up under "12".
     */
    private HashMap<String, ProgramProductPriceComparison> programPrices;
    /**
     * A drawable resource id, where 0 means no override. It is only ever set, never reset, so a
     * later refreshProgramData with another program keeps the old value.
     */
    private int programButtonBackground;

    private boolean showFlag;

    /**
     * Leaves selectionType, both lists and both listeners unset; only appController is assigned.
     * filterItems, resetFilter and clearChecked check for null lists and do nothing in this state,
     * and bindProductRowWithListener can supply a listener later.
     */
    public SelectionAdapter() {
        appController = AppController.getInstance();
    }

    public SelectionAdapter(SelectionType selectionType, String jsonData, ItemSelectedListener itemSelectedListener) {
        appController = AppController.getInstance();
        this.selectionType = selectionType;
        // Gson errors on malformed JSON propagate out of the constructor. A null payload gives an
        // empty list through parseJson.
        this.displayedItems = parseItems(selectionType, jsonData);
        this.allItems = new ArrayList<>();
        this.allItems.addAll(displayedItems);
        this.itemSelectedListener = itemSelectedListener;
        unavailableText = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getIsUnavailable();
        outOfStockText = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getOutOfStock();
        // populateListener is never assigned in this constructor, so this call finds it null and
        // does nothing.
        notifyPopulateFinished();
    }

    public SelectionAdapter(SelectionType selectionType, String jsonData, ItemSelectedListener itemSelectedListener, PopulateListener populateListener) {
        appController = AppController.getInstance();
        this.selectionType = selectionType;
        this.displayedItems = parseItems(selectionType, jsonData);
        this.allItems = new ArrayList<>();
        this.allItems.addAll(displayedItems);
        this.itemSelectedListener = itemSelectedListener;
        unavailableText = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getIsUnavailable();
        outOfStockText = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getOutOfStock();
        // The listener must be stored before notifyPopulateFinished runs. The callback is invoked
        // synchronously, before this constructor returns, so the caller's variable holding the
        // adapter is not yet assigned while the callback runs.
        this.populateListener = populateListener;
        notifyPopulateFinished();
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @NonNull
    @Override
    public ViewHolders.BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored. getItemViewType is not overridden, so every row in one adapter uses
        // the layout picked by selectionType.
        return createHolderForType(parent, viewType);
    }

    @NonNull
    public ViewHolders.BaseHolder createHolderForType(@NonNull ViewGroup parent, int viewType) {
        // OPERATOR, OPERATOR_2 and OPERATOR_3 all produce an OperatorHolder, while OPERATOR_2 and
        // OPERATOR_3 also share a layout. STRING and STRING_WITH_ID share a SimpleItemHolder and
        // layout, and bindHolder tells the pairs apart by selectionType.
        switch (selectionType) {
            case PRODUCT:
                return new ViewHolders.ProductSelectorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_product, parent, false));
            case PRODUCT_AYOUNTUNG:
                return new ViewHolders.CardItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_ayo_products, parent, false));
            case OPERATOR:
                return new ViewHolders.OperatorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_operator, parent, false));
            case OPERATOR_2:
                return new ViewHolders.OperatorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_operator_2, parent, false));
            case OPERATOR_3:
                return new ViewHolders.OperatorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_operator_2, parent, false));
            case BANK:
                return new ViewHolders.ItemLogoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_bank, parent, false));
            case STRING:
                return new ViewHolders.SimpleItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_age_group, parent, false));
            case STRING_WITH_ID:
                return new ViewHolders.SimpleItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_age_group, parent, false));
            case OTHER_BANK:
                return new ViewHolders.BankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_other_bank, parent, false));
            default:
                // A BaseHolder matches no branch in bindHolder, so rows of an unlisted type are
                // never bound.
                return new ViewHolders.BaseHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolders.BaseHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Public so other adapters can bind these row kinds into their own holders. Dispatch goes by
     * the holder's runtime class, and the click lambdas capture the position given at bind time,
     * not a live adapter position.
     */
    public void bindHolder(@NonNull ViewHolders.BaseHolder baseHolder, int position) {
        if (baseHolder instanceof ViewHolders.ProductSelectorHolder) {
            bindProductRow((ViewHolders.ProductSelectorHolder) baseHolder, (Product) displayedItems.get(position), position);
            baseHolder.rootView.setOnClickListener(view -> onProductClick(position, view));
        } else if (baseHolder instanceof ViewHolders.OperatorHolder) {
            // OperatorHolder rows get their click listener inside bindBillerRow, because rows
            // without products must end up with no listener at all.
            bindBillerRow((ViewHolders.OperatorHolder) baseHolder, position, selectionType != SelectionType.OPERATOR_2);
        } else if (baseHolder instanceof ViewHolders.ItemLogoHolder) {
            bindBankRow((ViewHolders.ItemLogoHolder) baseHolder, (Bank) (displayedItems.get(position)));
            baseHolder.rootView.setOnClickListener(view -> onBankClick(position, view));
        } else if (baseHolder instanceof ViewHolders.SimpleItemHolder) {
            bindStringRow((ViewHolders.SimpleItemHolder) baseHolder, selectionType == SelectionType.STRING_WITH_ID, displayedItems.get(position));
            baseHolder.rootView.setOnClickListener(view -> onStringClick(position, view));
        } else if (baseHolder instanceof ViewHolders.BankHolder) {
            bindOtherBankRow((ViewHolders.BankHolder) baseHolder, (Bank) (displayedItems.get(position)));
            baseHolder.rootView.setOnClickListener(view -> onOtherBankClick(position, view));
        } else if (baseHolder instanceof ViewHolders.CardItemHolder) {
            // Card rows get two click targets: rootView here and container inside
            // bindAyoProductRow. Only the container path also moves the check mark through
            // onItemClicked.
            bindAyoProductRow((ViewHolders.CardItemHolder) baseHolder, (Product) displayedItems.get(position), position);
            baseHolder.rootView.setOnClickListener(view -> onAyoProductClick(position, view));
        }
    }

    /**
     * This handler and the other plain click handlers dereference itemSelectedListener without a
     * check, so a listener must be set before rows of these types are clicked.
     */
    private void onProductClick(int position, View view) {
        itemSelectedListener.onItemSelected(displayedItems.get(position), position);
    }

    private void onBankClick(int position, View view) {
        itemSelectedListener.onItemSelected(displayedItems.get(position), position);
    }

    private void onStringClick(int position, View view) {
        itemSelectedListener.onItemSelected(displayedItems.get(position), position);
    }

    private void onOtherBankClick(int position, View view) {
        itemSelectedListener.onItemSelected(displayedItems.get(position), position);
    }

    private void onAyoProductClick(int position, View view) {
        itemSelectedListener.onItemSelected(displayedItems.get(position), position);
    }

    //============================================================================================
    // Setting Views in ViewHolders - START
    //============================================================================================
    private void bindAyoProductRow(ViewHolders.CardItemHolder holder, Product product, int position) {
        // Every property below is set on every pass, because holders are recycled. Background and
        // container state are reset first so a row that last showed an unavailable product becomes
        // usable again.
        if (product == null) return;
        holder.nameText.setText(product.getProductName());
        holder.rootView.setBackground(null);
        holder.container.setClickable(true);
        holder.container.setEnabled(true);
        // The checks go in priority order: unavailable, then out of stock, then featured, then
        // description. Only the unavailable case disables the container; an out-of-stock product
        // stays clickable.
        if (product.isUnavailable()) {
            holder.detailsText.setVisibility(View.VISIBLE);
            holder.detailsText.setTextColor(ContextCompat.getColor(appController, R.color.red_d0011b));
            holder.detailsText.setText(unavailableText);
            holder.rootView.setBackgroundColor(ContextCompat.getColor(appController, R.color.gray_f8f8f8));
            holder.container.setClickable(false);
            holder.container.setEnabled(false);
        } else if (product.isOutOfStock()) {
            holder.detailsText.setVisibility(View.VISIBLE);
            holder.detailsText.setTextColor(ContextCompat.getColor(appController, R.color.red_d0011b));
            holder.detailsText.setText(outOfStockText);
        } else {
            if (product.isFeatured()) {
                holder.detailsText.setVisibility(View.VISIBLE);
                holder.detailsText.setTextColor(ContextCompat.getColor(appController, R.color.orange));
                holder.detailsText.setText(product.showBestSellerNote());
            } else {
                // A description must be longer than one character after trimming to be shown, so
                // "A" or " x " is hidden.
                if (product.getDescription().trim().length() > 1) {
                    holder.detailsText.setVisibility(View.VISIBLE);
                    holder.detailsText.setTextColor(ContextCompat.getColor(appController, R.color.gray_666666));
                    holder.detailsText.setText(product.getDescription().trim());
                } else {
                    holder.detailsText.setVisibility(View.GONE);
                }
            }
        }
        // The slash price is parsed to a long, reformatted and followed by a hair space, then
        // drawn struck through. The strike-through flag is only ever added, but the view is hidden
        // when there is no slash price.
        if (!TextUtils.isEmpty(product.getSlashPrice())) {
            holder.slashPriceText.setText(AyoUtils.formatLongAmount(AyoUtils.parseAmountToLong(product.getSlashPrice())) + AppController.getInstance().getString(R.string.hair_space));
            holder.slashPriceText.setTypeface(FontManager.robotoMedium, Typeface.ITALIC);
            holder.slashPriceText.setPaintFlags(holder.slashPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.slashPriceText.setVisibility(View.VISIBLE);
        } else {
            holder.slashPriceText.setVisibility(View.GONE);
        }
        // The selected state sets stroke and background together. Elevation 8 versus 1 is the only
        // difference in depth between a selected card and an unselected one.
        if (product.isSelected()) {
            holder.cardView.setStrokeColor(ContextCompat.getColor(appController, R.color.orange));
            holder.cardView.setCardElevation(8f);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(appController, R.color.orange));
        } else {
            holder.cardView.setStrokeColor(ContextCompat.getColor(appController, R.color.white));
            holder.cardView.setCardElevation(1f);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(appController, R.color.white));
        }
        // A recommended badge hides detailsText, even over an unavailable or out-of-stock note set
        // above.
        if (product.isRecommended()) {
            holder.detailsText.setVisibility(View.GONE);
            holder.recommendedText.setVisibility(View.VISIBLE);
            // Runs on every bind of a row that is both recommended and selected, so the listener
            // can fire on scroll or after notifyItemChanged without a user tap. checkedPosition is
            // also set here without going through setChecked.
            if (product.isSelected()) {
                checkedPosition = position;
                itemSelectedListener.onItemSelected(displayedItems.get(position), position);
            }
        } else {
            holder.recommendedText.setVisibility(View.GONE);
        }
        holder.radioButton.setChecked(product.isSelected());
        holder.priceText.setText(AyoUtils.formatCurrency(product.getRentebexPrice()));
        holder.container.setOnClickListener(view -> onProductPriceClick(position, view));
    }

    private void onProductPriceClick(int position, View view) {
        // The check mark is moved first, so the selected flag is already updated when the listener
        // runs.
        onItemClicked(position);
        itemSelectedListener.onItemSelected(displayedItems.get(position), position);
    }

    /**
     * Leaves nameText unchanged when the text is empty, so a recycled holder can keep the previous
     * row's text.
     */
    private void bindStringRow(ViewHolders.SimpleItemHolder baseHolder, boolean isStringWithId, Object model) {
        if (isStringWithId) {
            StringIdModel stringIdModel = (StringIdModel) model;
            if (!TextUtils.isEmpty(stringIdModel.getDisplayText()))
                baseHolder.nameText.setText(stringIdModel.getDisplayText());
        } else {
            String displayedText = (String) model;
            if (!TextUtils.isEmpty((String) model))
                baseHolder.nameText.setText(displayedText);
        }
    }

    /**
     * Replaces the adapter-wide listener, not only this row's, before binding. Every later click
     * handler uses the new listener.
     */
    public void bindProductRowWithListener(ViewHolders.ProductSelectorHolder productSelectorHolder, Product product, int position, ItemSelectedListener listener) {
        itemSelectedListener = listener;
        bindProductRow(productSelectorHolder, product, position);
    }

    /**
     * Public so callers outside this adapter can bind a single product row. The per-row program
     * styling at the end needs setCategory to have loaded program data first, or no program branch
     * runs.
     */
    public void bindProductRow(ViewHolders.ProductSelectorHolder baseHolder, Product product, int position) {
        if (product == null) {
            return;
        }
        baseHolder.productNameText.setText(product.getProductName());
        // Every branch sets background, clickability and the cost button's enabled state. Without
        // that a recycled holder would keep the disabled look of an earlier unavailable product.
        if (product.isUnavailable()) {
            baseHolder.featuredNoteText.setVisibility(View.VISIBLE);
            baseHolder.featuredNoteText.setTextColor(ContextCompat.getColor(appController, R.color.red_d0011b));
            baseHolder.featuredNoteText.setText(unavailableText);
            baseHolder.rootView.setBackgroundColor(ContextCompat.getColor(appController, R.color.gray_f8f8f8));
            baseHolder.rootView.setClickable(false);
            baseHolder.rootView.setEnabled(false);
            baseHolder.costButton.setEnabled(false);
        } else if (product.isOutOfStock()) {
            baseHolder.featuredNoteText.setVisibility(View.VISIBLE);
            baseHolder.featuredNoteText.setTextColor(ContextCompat.getColor(appController, R.color.red_d0011b));
            baseHolder.featuredNoteText.setText(outOfStockText);
            baseHolder.rootView.setBackgroundColor(ContextCompat.getColor(appController, R.color.white));
            baseHolder.rootView.setClickable(true);
            baseHolder.rootView.setEnabled(true);
            baseHolder.costButton.setEnabled(true);
        } else {
            if (product.isFeatured()) {
                baseHolder.featuredNoteText.setVisibility(View.VISIBLE);
                baseHolder.featuredNoteText.setTextColor(ContextCompat.getColor(appController, R.color.orange));
                baseHolder.featuredNoteText.setText(product.showBestSellerNote());
                baseHolder.rootView.setBackgroundColor(ContextCompat.getColor(appController, R.color.white));
                baseHolder.rootView.setClickable(true);
                baseHolder.rootView.setEnabled(true);
                baseHolder.costButton.setEnabled(true);
            } else {
                baseHolder.featuredNoteText.setVisibility(View.GONE);
                baseHolder.rootView.setBackgroundColor(ContextCompat.getColor(appController, R.color.white));
                baseHolder.rootView.setClickable(true);
                baseHolder.rootView.setEnabled(true);
                baseHolder.costButton.setEnabled(true);
            }
        }
        if (!TextUtils.isEmpty(product.getSlashPrice())) {
            baseHolder.oldPriceText.setText(AyoUtils.formatLongAmount(AyoUtils.parseAmountToLong(product.getSlashPrice())) + AppController.getInstance().getString(R.string.hair_space));
            baseHolder.oldPriceText.setTypeface(FontManager.robotoMedium, Typeface.ITALIC);
            baseHolder.oldPriceText.setPaintFlags(baseHolder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            baseHolder.oldPriceText.setVisibility(View.VISIBLE);
        } else {
            baseHolder.oldPriceText.setVisibility(View.GONE);
        }
        // Description and validity each need more than one character after trimming to be shown.
        // For example, "7" is hidden while "7 days" is shown.
        if (product.getDescription().trim().length() > 1) {
            baseHolder.descriptionText.setVisibility(View.VISIBLE);
            baseHolder.descriptionText.setText(product.getDescription().trim());
        } else {
            baseHolder.descriptionText.setVisibility(View.GONE);
        }
        if (product.getValidity().trim().length() > 1) {
            baseHolder.validityText.setVisibility(View.VISIBLE);
            baseHolder.validityText.setText(product.getValidity().trim());
        } else {
            baseHolder.validityText.setVisibility(View.GONE);
        }

        baseHolder.costButton.setText(AyoUtils.formatCurrency(product.getRentebexPrice()));
        // costButton and rootView are separate click targets. costButton goes through
        // onListItemClick, which tolerates a null listener or list, while rootView is wired in
        // bindHolder.
        baseHolder.costButton.setOnClickListener(view -> onListItemClick(position, view));

        // Both programs present selects upselling. Only altProgram selects the compare styling,
        // and only mainProgram selects the main-price message. With neither present, the plain
        // product styling above stays.
        if (altProgram != null && mainProgram != null) {   //Upselling
            applyProgramPricing(product, baseHolder);
        } else if (altProgram != null) {   // Compare messages part
            applyCompareProgramPricing(baseHolder);
        } else if (mainProgram != null) {   // Main prices message
            applyProgramOnly(product, baseHolder);
        }
    }

    private void onListItemClick(int position, View view) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onItemSelected(displayedItems != null ? displayedItems.get(position) : null, position);
        }
    }

    private void applyProgramPricing(Product product, ViewHolders.ProductSelectorHolder productHolder) {
        //Upselling
        if (programPrices == null) {
            // Without a price table the whole upselling display is skipped, including both
            // programs' bonus views.
            return;
        }
        // May be null when the product has no entry in the table; the price below then falls back
        // to the product's own price.
        ProgramProductPriceComparison productPriceComparison = programPrices.get(String.valueOf(product.getpId()));
        if (mainProgram.getBonus() != null) {
            productHolder.programPriceView.setVisibility(View.VISIBLE);
            productHolder.oldPriceText.setVisibility(View.GONE);
            // Example: with a comparison holding a program price of "9000" the program price is
            // shown. An empty or missing program price shows getRentebexPrice instead.
            String price = productPriceComparison != null && !TextUtils.isEmpty(productPriceComparison.getProgramPrice())
                    ? productPriceComparison.getProgramPrice() : product.getRentebexPrice();
            String formattedPrice = AyoUtils.formatCurrency(price);
            productHolder.programPriceText.setText(formattedPrice);
            productHolder.ayoungIcon.loadImage(mainProgram.getBonus().getProgramBonusIcon(), 0);
            productHolder.programPriceLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mainProgram.getBonus().getProgramBonusText())) {
                productHolder.cashbackText.setHtmlText(mainProgram.getBonus().getProgramBonusText());
                if (!TextUtils.isEmpty(mainProgram.getBonus().getProgramBonusColor())) {
                    // The color string must be one Color.parseColor accepts, such as #RRGGBB, or
                    // it throws IllegalArgumentException.
                    productHolder.programPriceText.setTextColor(Color.parseColor(mainProgram.getBonus().getProgramBonusColor()));
                }
                productHolder.cashbackText.setVisibility(View.VISIBLE);
            } else {
                productHolder.cashbackText.setVisibility(View.GONE);
            }

        }
        // Runs after the main-program block, so a non-empty alt bonus text replaces the cashback
        // text and the ayoungIcon image set above.
        if (altProgram.getBonus() != null) {
            productHolder.programPriceView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(altProgram.getBonus().getProgramBonusText())) {
                productHolder.cashbackText.setHtmlText(altProgram.getBonus().getProgramBonusText());
                productHolder.cashbackText.setVisibility(View.VISIBLE);
                productHolder.ayoungIcon.loadImage(altProgram.getBonus().getProgramBonusIcon(), 0);
            }
        }
        if (programButtonBackground != 0) {
            productHolder.costButton.setBackgroundResource(programButtonBackground);
        }
        // Set last so an unavailable product's program price loses the bonus color applied above.
        if (product.isUnavailable()) {
            productHolder.programPriceText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.android_text));
        }


    }

    private void applyCompareProgramPricing(ViewHolders.ProductSelectorHolder productHolder) {
        // The program price layout is hidden here, and the old price gets grey italic styling.
        // This replaces the medium italic typeface set earlier in bindProductRow.
        productHolder.programPriceLayout.setVisibility(View.GONE);
        productHolder.oldPriceText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.dark_grey_666666));
        productHolder.oldPriceText.setTypeface(FontManager.robotoItalic);
        if (altProgram.getBonus() != null) {
            if (!TextUtils.isEmpty(altProgram.getBonus().getProgramBonusText())) {
                productHolder.cashbackText.setHtmlText(altProgram.getBonus().getProgramBonusText());
                productHolder.cashbackText.setVisibility(View.VISIBLE);
                productHolder.programPriceView.setVisibility(View.VISIBLE);
                // This branch uses cashbackIcon, while the other two program branches use
                // ayoungIcon.
                productHolder.cashbackIcon.loadImage(altProgram.getBonus().getProgramBonusIcon(), 0);
                productHolder.cashbackIcon.setVisibility(View.VISIBLE);

            }
            if (programButtonBackground != 0) {
                productHolder.costButton.setBackgroundResource(programButtonBackground);
            }
        } else {
            // With no alt bonus, programPriceView is still shown but none of its text or icon
            // views are set here.
            productHolder.programPriceView.setVisibility(View.VISIBLE);
        }
    }

    private void applyProgramOnly(Product product, ViewHolders.ProductSelectorHolder productHolder) {
        if (programPrices == null) {
            return;
        }
        productHolder.programPriceView.setVisibility(View.VISIBLE);
        ProgramProductPriceComparison productPriceComparison = programPrices.get(String.valueOf(product.getpId()));
        // Only a non-empty program price replaces the text and hides the slashed old price.
        // Otherwise programPriceText is left as it was, which may be stale on a recycled holder.
        if (productPriceComparison != null && !TextUtils.isEmpty(productPriceComparison.getProgramPrice())) {
            productHolder.programPriceText.setText(AyoUtils.formatCurrency(productPriceComparison.getProgramPrice()));
            productHolder.oldPriceText.setVisibility(View.GONE);

        }
        if (mainProgram.getBonus() != null) {
            // Unlike applyProgramPricing, the bonus text is set without an emptiness check.
            productHolder.cashbackText.setHtmlText(mainProgram.getBonus().getProgramBonusText());
            productHolder.ayoungIcon.loadImage(mainProgram.getBonus().getProgramBonusIcon(), 0);
            productHolder.cashbackText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mainProgram.getBonus().getProgramBonusColor())) {
                productHolder.programPriceText.setTextColor(Color.parseColor(mainProgram.getBonus().getProgramBonusColor()));
            }
        } else {
            // With no bonus, the icon, program price and cashback views are all hidden, even when
            // a program price was just written above.
            productHolder.ayoungIcon.setVisibility(View.GONE);
            productHolder.programPriceText.setVisibility(View.GONE);
            productHolder.cashbackText.setVisibility(View.GONE);
        }

    }

    /**
     * Rows whose biller has no product details are left blank, with no click listener, also when
     * the row is recycled. showProductLogo is false only for OPERATOR_2: those rows show the
     * biller name and info, while OPERATOR and OPERATOR_3 show the first product.
     */
    private void bindBillerRow(ViewHolders.OperatorHolder baseHolder, int position, boolean showProductLogo) {
        Biller biller = (Biller) displayedItems.get(position);
        if (biller == null) {
            return;
        }
        // A null or empty product list means the row cannot show its first product, so it is
        // hidden but keeps its space (INVISIBLE), and its listener is cleared.
        if (biller.getProductDetails() == null || biller.getProductDetails().size() <= 0) {
            baseHolder.rootView.setVisibility(View.INVISIBLE);
            baseHolder.rootView.setOnClickListener(null);
            return;
        }
        // Visibility is restored explicitly, because a recycled holder may have been hidden by the
        // branch above.
        baseHolder.rootView.setVisibility(View.VISIBLE);
        baseHolder.operatorIcon.loadImage(biller.getLogo(), R.mipmap.shared_ic_launcher);
        if (showProductLogo) {
            // Only the first entry of getProductDetails is shown; its name, description and
            // availability stand for the whole biller.
            baseHolder.operatorName.setText(biller.getProductDetails().get(0).getProductName());
            baseHolder.selectorRadio.setChecked(biller.isSelected());
            // The isEmpty check comes first so that trim is never called on a null description.
            if (!TextUtils.isEmpty(biller.getProductDetails().get(0).getDescription()) && biller.getProductDetails().get(0).getDescription().trim().length() > 1) {
                baseHolder.descriptionText.setVisibility(View.VISIBLE);
                baseHolder.descriptionText.setText(biller.getProductDetails().get(0).getDescription().trim());
            } else {
                baseHolder.descriptionText.setVisibility(View.GONE);
            }
            if (biller.getProductDetails().get(0).isUnavailable()) {
                baseHolder.descriptionText.setVisibility(View.VISIBLE);

                // Read from preferences on each bind, not from unavailableText, so this row
                // reflects the stored value at bind time.
                baseHolder.descriptionText.setText(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getIsUnavailable());
                baseHolder.descriptionText.setTextColor(ContextCompat.getColor(appController, R.color.android_text));
                baseHolder.rootView.setBackgroundColor(ContextCompat.getColor(appController, R.color.gray_f8f8f8));
                baseHolder.rootView.setClickable(false);
                baseHolder.rootView.setEnabled(false);
                // arrowIcon is null-checked because OPERATOR_2 and OPERATOR_3 inflate a different
                // layout from OPERATOR, which may lack the view.
                if (baseHolder.arrowIcon != null) {
                    baseHolder.arrowIcon.setVisibility(View.GONE);

                }
            } else {
                baseHolder.descriptionText.setTextColor(ContextCompat.getColor(appController, R.color.gray_666666));
                baseHolder.rootView.setBackgroundColor(ContextCompat.getColor(appController, R.color.white));
                baseHolder.rootView.setClickable(true);
                baseHolder.rootView.setEnabled(true);
                if (baseHolder.arrowIcon != null) {
                    baseHolder.arrowIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The product-based branch sets the radio button and the background and enabled state,
            // but this branch sets none of them, so they keep whatever the holder last had.
            baseHolder.operatorName.setText(biller.getBillerName());
            if (!TextUtils.isEmpty(biller.getBillerInfo())) {
                baseHolder.descriptionText.setVisibility(View.VISIBLE);
                baseHolder.descriptionText.setText(biller.getBillerInfo());
                baseHolder.descriptionText.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.yellow_FFF5A623));
            } else {
                baseHolder.descriptionText.setVisibility(View.GONE);
            }
        }
        // The listener is set before the disabled check. A disabled row therefore keeps its
        // listener, but setClickable(false) and setEnabled(false) stop taps.
        baseHolder.rootView.setOnClickListener((view) -> onBillerClick(position, view));
        // Applied after the availability branch, so disabling overrides the re-enable done for
        // available billers.
        if (disabled) {
            baseHolder.rootView.setClickable(false);
            baseHolder.rootView.setEnabled(false);
        }
    }

    private void onBillerClick(int position, View view) {
        onItemClicked(position);
        itemSelectedListener.onItemSelected(displayedItems.get(position), position);
    }

    private void bindBankRow(ViewHolders.ItemLogoHolder baseHolder, Bank bank) {
        if (bank == null) {
            return;
        }
        baseHolder.nameText.setText(bank.getBankFName());
        // With an empty logo URL the image view is left untouched and Glide is not called, so a
        // recycled row may keep the previous bank's logo.
        if (!TextUtils.isEmpty(bank.getBankLogo())) {
            // Glide is bound to the application context, so loads follow the app's lifetime rather
            // than a screen's. The placeholder shows while the image loads.
            com.bumptech.glide.Glide.with(appController)
                    .load(bank.getBankLogo())
                    .placeholder(R.mipmap.promotion)
                    .dontAnimate()
                    .into(baseHolder.logoImage);
        }
    }

    private void bindOtherBankRow(ViewHolders.BankHolder baseHolder, Bank bank) {
        if (bank == null) {
            return;
        }
        baseHolder.bankNameText.setText(bank.getBankFName());
        if (!TextUtils.isEmpty(bank.getBankLogo())) {
            com.bumptech.glide.Glide.with(appController)
                    .load(bank.getBankLogo())
                    .placeholder(R.mipmap.promotion)
                    .dontAnimate()
                    .into(baseHolder.bankLogo);
        }
    }

    //============================================================================================
    // Setting Views in ViewHolders - END
    //============================================================================================


    //============================================================================================
    // Custom Methods Start
    //============================================================================================
    private List parseItems(SelectionType selectionType, String jsonData) {
        // The returned raw List is typed by the TypeToken. Element types must match what
        // bindHolder casts to: Product for product rows, Biller for operators, Bank for both bank
        // types, and String or StringIdModel for string rows.
        switch (selectionType) {
            case PRODUCT: //All product related selections
            case PRODUCT_AYOUNTUNG:
                return parseJson(jsonData, new TypeToken<ArrayList<Product>>() {
                }.getType());

            case OPERATOR: //All biller related selections
            case OPERATOR_2: //All biller related selections
            case OPERATOR_3: //All biller related selections
                return parseJson(jsonData, new TypeToken<ArrayList<Biller>>() {
                }.getType());

            case BANK:
            case OTHER_BANK:
                return parseJson(jsonData, new TypeToken<ArrayList<Bank>>() {
                }.getType());

            case STRING:
                return parseJson(jsonData, new TypeToken<ArrayList<String>>() {
                }.getType());

            case STRING_WITH_ID:
                return parseJson(jsonData, new TypeToken<ArrayList<StringIdModel>>() {
                }.getType());

            // An unmatched type yields an empty list, and createHolderForType then falls back to a
            // bare BaseHolder.
            default:
                return new ArrayList<>();
        }
    }

    private List parseJson(String jsonData, Type typeOfT) {
        // Gson returns null for null input, which is turned into an empty mutable list so
        // getItemCount and filtering never see null from parsing.
        List items = new Gson().fromJson(jsonData, typeOfT);
        if (items == null) {
            items = new ArrayList();
        }
        return items;
    }

    private void notifyPopulateFinished() {
        if (populateListener != null) {
            populateListener.onDataPopulateFinished();
        }
    }

    public void setCategory(RechargeCategory rechargeCategory) {
        this.category = rechargeCategory;

        // Program data is reloaded on every call, but no notify is issued. Rows bound earlier keep
        // their old pricing until they are rebound.
        refreshProgramData();
    }

    private void refreshProgramData() {
        // For an unsupported category nothing is changed, so program fields from an earlier
        // supported category remain.
        if (RechargeDataHelper.getInstance().isSupportedCategory(category)) {
            altProgram = SegmentationManager.getInstance().getCurrentProgramData();
            mainProgram = SegmentationManager.getInstance().getMatchedUpSellingProgram();
            // Only this program code sets the special cost-button background. The comparison
            // ignores case, and the isEmpty check keeps a null code away from equalsIgnoreCase.
            if (altProgram != null && !TextUtils.isEmpty(altProgram.getProgramCode())
                    && altProgram.getProgramCode().equalsIgnoreCase("BROAYOUN")) {
                programButtonBackground = R.drawable.bg_program_button;
            }
            // The price table is replaced only when stored data exist; otherwise the previous
            // table, or null, stays.
            if (AppPreferences.getUpsalingProgramProductPriceData() != null) {
                programPrices = AppPreferences.getUpsalingProgramProductPriceData().getProducts();
            }
        }
    }

    //============================================================================================
    // Custom Methods End
    //============================================================================================

    //============================================================================================
    // Public Methods Start
    //============================================================================================

    public boolean filterItems(String filter, boolean shouldAutoSelectFirstItem) {
        // Every item in allItems is cast to Biller, so this is meant for operator selections. A
        // match is a substring test of the lower-cased filter against getSearchableText.
        if (displayedItems != null && allItems != null) {
            // A fresh list replaces displayedItems instead of clearing it, so allItems, which
            // shares no list object with it, stays intact.
            displayedItems = new ArrayList<>();
            Biller resultItem = null;
            boolean isFilterSuccess = false;
            for (int i = 0; i < allItems.size(); i++) {
                Biller biller = ((Biller) allItems.get(i));
                // An empty filter matches every item, since every string contains "". This
                // rebuilds the full list in order.
                if (biller.getSearchableText().contains(filter.toLowerCase())) {
                    displayedItems.add(allItems.get(i));

                    // Only the first match is auto-selected, through resultItem. The position given
                    // to onItemClicked and to the listener is its index in the filtered list being
                    // built.
                    if (shouldAutoSelectFirstItem) {
                        if (resultItem == null) {
                            // Example: allItems [A, B, C] with B and C matching builds [B, C], and
                            // B is checked and reported at position 0.
                            onItemClicked(displayedItems.size() - 1);
                            itemSelectedListener.onItemSelected(biller, displayedItems.size() - 1);
                            resultItem = biller;
                        }
                    }
                    isFilterSuccess = true;
                }
            }

            // One full refresh is issued after the loop, because positions of every row may have
            // changed.
            notifyDataSetChanged();
            return isFilterSuccess;
        }
        // With lists unset there is nothing to filter, and true is returned as if the filter had
        // succeeded.
        return true;
    }

    public void resetFilter() {
        if (displayedItems != null && allItems != null) {
            // Copies the shared item references into a new list, so selected flags set while
            // filtered still show after the reset.
            displayedItems = new ArrayList<>(allItems);
            notifyDataSetChanged();
        }
    }

    public void clearChecked() {
        if (displayedItems != null && allItems != null) {
            if (checkedPosition != RecyclerView.NO_POSITION) {
                // Leaves checkedPosition pointing at the unchecked row, so a later onItemClicked
                // on another row unchecks it again, which is harmless.
                setChecked(checkedPosition, false);
            }
        }
    }

    public void onItemClicked(final int position) {
        // The previous row is unchecked only when a different row is clicked. Clicking the checked
        // row again just re-checks it.
        if (checkedPosition != RecyclerView.NO_POSITION && checkedPosition != position) {
            setChecked(checkedPosition, false);
        }
        // setChecked may move the check to a neighbour, so checkedPosition can end up different
        // from the clicked position.
        setChecked(position, true);
    }

    // An unavailable product can't be checked, so the selection moves to a neighbouring row
    private int findSelectableIndex(Product product, int position) {
        // Prefers the next row and falls back to the previous one. Example: in 4 rows, an
        // unavailable item at 1 moves to 2, and at 3 moves to 2. A single row stays put. The
        // neighbour's own availability is not checked.
        if (product.isUnavailable()) {
            if (displayedItems.size() > position + 1) {
                return position + 1;
            } else if (position - 1 >= 0) {
                return position - 1;
            }
        }
        return position;
    }

    public void setChecked(int position, boolean isClicked) {

        // Also covers NO_POSITION, which is -1.
        if (position < 0) {
            return;
        }

        if (displayedItems.get(position) instanceof Biller) {
            // A Biller's availability is judged by its first product, so its product list must be
            // non-empty here. The selected flag is set on the Biller, not on its product.
            position = findSelectableIndex(((Biller) displayedItems.get(position)).getProductDetails().get(0), position);
            ((Biller) displayedItems.get(position)).setSelected(isClicked);
            // Only the affected row is rebound. The previous row is rebound by its own setChecked
            // call from onItemClicked.
            notifyItemChanged(position);
        } else if (displayedItems.get(position) instanceof Product) {
            position = findSelectableIndex(((Product) displayedItems.get(position)), position);
            ((Product) displayedItems.get(position)).setSelected(isClicked);
            notifyItemChanged(position);
        }
        // Set even when the item is neither Biller nor Product, so string and bank rows still
        // record a position though nothing visible changes.
        this.checkedPosition = position;
    }


    //============================================================================================
    // Public Methods End
    //============================================================================================

    //============================================================================================
    // Listeners Start
    //============================================================================================

    public interface ItemSelectedListener {
        /**
         * itemSelected is the raw model object: a Product, Biller, Bank, String or StringIdModel.
         * position is its index in displayedItems at the time of the call, which may change after
         * filtering.
         */
        void onItemSelected(Object itemSelected, int position);
    }

    public interface PopulateListener {
        /**
         * Called only from the constructor that takes this listener, once parsing has finished.
         */
        void onDataPopulateFinished();
    }

    //============================================================================================
    // Listeners End
    //============================================================================================


    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public void setDisable(boolean status) {
        // No rows are refreshed here, so the change reaches operator rows only when they are next
        // bound.
        this.disabled = status;
    }

}
