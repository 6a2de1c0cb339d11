/*
 * Sets a FontManager typeface chosen by a styled attribute at construction, and offers HTML
 * setters that parse text with Html.fromHtml and can make links tappable. The static FontManager
 * fields are read at construction, so a view built before they are set gets whatever value they
 * hold then.
 */
package com.rentebex.view.widgets.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rentebex.R;
import com.rentebex.utils.FontManager;

/**
 * The app's TextView. It takes its Roboto typeface from the ctvFontType attribute (0 regular, 1 bold,
 * 2 medium, 3 italic, 4 light; regular when absent) and can show HTML text.
 */
@SuppressLint("AppCompatCustomView")
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Layout previews skip the attribute lookup and fonts and keep the default typeface.
        if (!isInEditMode()) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0);
            // Index 0 of the CustomTextView styleable; the default 0 selects regular.
            applyFont(a.getInteger(0, 0));
            a.recycle();
        }
    }

    private void applyFont(int fontType) {
        // Values outside 0 to 4 leave the typeface that the style gave.
        switch (fontType) {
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

    /**
     * A null text shows as empty.
     */
    public void setHtmlText(String html) {
        setHtmlText(html, false);
    }

    /**
     * With clickableLinks the links in the text can be tapped.
     */
    public void setHtmlText(String html, boolean clickableLinks) {
        setHtmlTextWithImages(Html.fromHtml(html == null ? "" : html), clickableLinks);
    }

    /**
     * For text the caller has already parsed, for example with an image getter.
     */
    public void setHtmlTextWithImages(Spanned text, boolean clickableLinks) {
        setText(text);
        if (clickableLinks) {
            // The movement method is only ever set here, so a later call with clickableLinks false
            // keeps an earlier LinkMovementMethod.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
