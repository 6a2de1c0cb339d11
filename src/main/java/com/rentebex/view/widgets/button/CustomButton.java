/*
 * A Button whose typeface is chosen from the CustomButton styleable attribute when it is built;
 * the shorter constructors chain into the three-argument one, which reads the attribute and maps
 * it through applyFont() to one of the shared FontManager typefaces.
 */
package com.rentebex.view.widgets.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.rentebex.R;
import com.rentebex.utils.FontManager;

@SuppressLint ("AppCompatCustomView")
public class CustomButton extends Button
{
    // Outside the layout editor this default is always overwritten, and an absent attribute yields
    // 0 (regular) rather than 2.
    private int fontType = 2;

    public CustomButton(final Context context)
    {
        this(context, null);
    }

    public CustomButton(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomButton(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        // In the layout editor no attributes are read and no typeface is set.
        if (!isInEditMode())
        {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
            // Reads the styleable's first attribute by index; 0 is the fallback when it is unset.
            fontType = a.getInteger(0, 0);
            applyFont();
            a.recycle();
        }
    }

    private void applyFont()
    {
        // Values outside 0 to 4 match no case and leave the button's typeface unchanged.
        switch (fontType)
        {
            case 0:
                setTypeface(FontManager.robotoRegular);
                break;
            case 1:
                setTypeface(FontManager.robotoBold);
                break;
            case 2:
                setTypeface(FontManager.robotoMedium);
                break;
            case 3:
                setTypeface(FontManager.robotoItalic);
                break;
            case 4:
                setTypeface(FontManager.robotoLight);
                break;
        }
    }
}
