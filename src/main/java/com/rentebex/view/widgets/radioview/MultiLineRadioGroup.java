/*
 * Lays out a fixed number of radio buttons inflated from a child layout resource and tracks which
 * are checked, either one at a time or several at once. The constructor reads styled attributes,
 * creates each button, labels it from a string-array resource and tags it with its index. That tag
 * is how onClick maps a clicked view back to the buttons list. In single-choice mode checkedIndex
 * caches the one checked button, and the query and reset methods use it first, falling back to
 * scanning every button when it is -1 or out of range. Clicks are reported to an optional
 * OnCheckChangedListener.
 */
package com.rentebex.view.widgets.radioview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.rentebex.R;
import com.rentebex.utils.FontManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiLineRadioGroup extends LinearLayout implements View.OnClickListener {

    private int horizontalSpacing;
    private int verticalSpacing;
    private int childLayoutId;
    private int childCount;

    private boolean singleChoiceMode;
    /**
     * Index into buttons of the checked button in single-choice mode, or -1 when none; besides its
     * initial value, only onClick and uncheckAll assign it.
     */
    private int checkedIndex;

    private List<RadioButton> buttons;
    /**
     * Button labels, index-aligned with buttons after construction: taken from the string array
     * first, then extended with the inflated text of any button the array did not cover.
     */
    private List<String> values;
    private int valuesArrayId;

    private final int rowLayoutId;

    private OnCheckChangedListener checkChangedListener;

    private final int columnsPerRow;

    public final int LEFT = 1;
    public final int CENTER = 0;
    public final int RIGHT = 2;

    public MultiLineRadioGroup(Context context) {
        this(context, null, 0);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 设置默认属性值
        horizontalSpacing = 0;
        verticalSpacing = 0;
        childLayoutId = 0;
        childCount = 0;
        singleChoiceMode = false;
        checkedIndex = -1;
        buttons = new ArrayList<>();
        values = new ArrayList<>();
        valuesArrayId = 0;

        // 读取属性值
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiLineRadioGroup);
        // Attributes are read by position in the styleable array, so indices 0 to 7 must match the
        // declaration order of the MultiLineRadioGroup attrs; defaults are 15px and 5px spacing,
        // single-choice on and five columns.
        horizontalSpacing = a.getDimensionPixelSize(2, 15);
        verticalSpacing = a.getDimensionPixelSize(3, 5);
        childLayoutId = a.getResourceId(1, 0);
        childCount = a.getInt(0, 0);
        singleChoiceMode = a.getBoolean(7, true);
        valuesArrayId = a.getResourceId(5, 0);
        rowLayoutId = a.getResourceId(6, 0);
        columnsPerRow = a.getInt(4, 5);

        // Fails before any inflation, because getChild has no layout to inflate without this
        // resource.
        if (childLayoutId == 0)
            throw new RuntimeException("The attr 'child_layout' must be specified!");

        if (valuesArrayId != 0) {
            String[] values = getResources().getStringArray(valuesArrayId);
            for (String val : values)
                this.values.add(val);
        }

        if (childCount > 0) {
            boolean hasValues = this.values != null;

            RadioButton indexButton;
            // Example: childCount 4 with a 3-entry string array gives buttons 0 to 2 labelled from
            // the array, while button 3 keeps its inflated text, which is appended to values as
            // entry 3.
            for (int i = 0; i < childCount; i++) {
                indexButton = getChild();
                buttons.add(indexButton);
                addView(indexButton);
                if (hasValues && i < values.size()) {
                    indexButton.setText(values.get(i));
                } else {
                    values.add(indexButton.getText().toString());
                }
                // The index tag is read back in onClick to find this button's position in buttons.
                indexButton.setTag(i);
                indexButton.setOnClickListener(this);
            }
        }

        a.recycle();
    }

    @Override
    public void onClick(View v) {
        try {
            RadioButton button;
            boolean isChecked;

            if (singleChoiceMode) {
                // Exclusivity is enforced by hand here, since the buttons are children of a
                // LinearLayout rather than a RadioGroup and nothing else unchecks the previous
                // one.
                int index = (int) v.getTag();

                button = (RadioButton) v;
                isChecked = button.isChecked();

                if (checkedIndex != -1 && checkedIndex != index)
                    buttons.get(checkedIndex).setChecked(false);

                // checkedIndex follows the clicked button's new state, and the listener gets the
                // clicked index together with that state.
                if (isChecked)
                    checkedIndex = index;
                else
                    checkedIndex = -1;

                if (checkChangedListener != null) {
                    checkChangedListener.onItemChecked(MultiLineRadioGroup.this, index, isChecked);
                }
            } else {
                // Multi-choice mode keeps no index; the state lives only in each button's checked
                // flag.
                int index = (int) v.getTag();
                button = (RadioButton) v;
                if (checkChangedListener != null) {
                    checkChangedListener.onItemChecked(MultiLineRadioGroup.this, index, button.isChecked());
                }
            }
        } catch (Exception ex) {

        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.checkChangedListener = listener;
    }

    public void setChoiceMode(boolean isSingleMode) {
        this.singleChoiceMode = isSingleMode;
        // Switching into single-choice mode with two or more checked buttons clears them all,
        // since checkedIndex can hold only one.
        if (this.singleChoiceMode && getCheckedValues().size() > 1)
            uncheckAll();
    }

    /**
     * Returns null, not an empty array, when nothing is checked. Example: buttons 0 and 2 checked
     * in multi-choice mode give {0, 2}, as the SparseIntArray keys come back in ascending order.
     */
    public int[] getCheckedItems() {
        if (singleChoiceMode && checkedIndex >= 0 && checkedIndex < buttons.size()) {
            int[] indexes = new int[1];
            indexes[0] = checkedIndex;
            return indexes;
        } else {
            SparseIntArray indexArray = new SparseIntArray();
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).isChecked()) {
                    indexArray.put(i, i);
                }
            }
            if (indexArray.size() == 0)
                return null;

            int[] indexes = new int[indexArray.size()];
            for (int i = 0; i < indexArray.size(); i++) {
                indexes[i] = indexArray.keyAt(i);
            }

            return indexes;
        }
    }

    /**
     * Unlike getCheckedItems, this returns an empty list when nothing is checked; the values are
     * the buttons' current texts, not entries read from values.
     */
    public List<String> getCheckedValues() {
        List<String> checkedValues = new ArrayList<>();
        if (singleChoiceMode && checkedIndex >= 0 && checkedIndex < buttons.size()) {
            checkedValues.add(buttons.get(checkedIndex).getText().toString());
        } else {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).isChecked()) {
                    checkedValues.add(buttons.get(i).getText().toString());
                }
            }
        }
        return checkedValues;
    }

    /**
     * Inflates with this group as parent so the child layout's layout params are resolved, but
     * does not attach; the caller adds the view. Each button gets the FontManager.robotoBold
     * typeface.
     */
    private RadioButton getChild() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View child = inflater.inflate(childLayoutId, this, false);
        if (!(child instanceof RadioButton))
            throw new RuntimeException("The attr child_layout's root must be a RadioButton!");

        RadioButton radioButton = (RadioButton) child;
        radioButton.setTypeface(FontManager.robotoBold);

        return radioButton;
    }

    private LinearLayout getRowLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View child = inflater.inflate(rowLayoutId, this, false);
        if (!(child instanceof LinearLayout))
            throw new RuntimeException("The attr row_layout's root must be a LinearLayout!");

        return (LinearLayout) child;
    }

    /**
     * With a tracked index in single-choice mode only that button is unchecked; otherwise every
     * checked button is unchecked in turn.
     */
    public void uncheckAll() {
        if (singleChoiceMode && checkedIndex >= 0 && checkedIndex < buttons.size()) {
            buttons.get(checkedIndex).setChecked(false);
            checkedIndex = -1;
        } else {
            Iterator<RadioButton> iterator = buttons.iterator();
            while (iterator.hasNext()) {
                RadioButton button = iterator.next();
                if (button.isChecked())
                    button.setChecked(false);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Pushes the enabled state down to every button, so they stop or resume taking clicks
        // together with the group.
        super.setEnabled(enabled);
        if (this.buttons != null && this.buttons.size() > 0) {
            for (View child : this.buttons) {
                child.setEnabled(enabled);
            }
        }
    }

    public interface OnCheckChangedListener {
        void onItemChecked(MultiLineRadioGroup group, int itemIndex, boolean isChecked);
    }
}
