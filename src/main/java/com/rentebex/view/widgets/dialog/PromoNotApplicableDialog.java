/*
 * Shows a full-screen notice that a promo does not apply, with the caller's message, an update
 * button that calls AyoUtils.openPlayStore, and a close control. The message travels through the
 * arguments bundle, is read in onCreate, and bindViews puts it into the content view and wires the
 * controls. Tapping the why control hides the image, title and the control itself, and replaces
 * the message with a fixed string shown with wider line spacing.
 */
package com.rentebex.view.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.rentebex.R;
import com.rentebex.utils.AyoUtils;
import com.rentebex.view.widgets.textview.CustomTextView;

public class PromoNotApplicableDialog extends DialogFragment
{
    private Button updateNowButton;
    private ImageView imageView;
    private CustomTextView titleView;
    private CustomTextView whyButton;
    private CustomTextView contentView;
    private LinearLayout closeButton;

    private String message;

    /**
     * @param message : content of the dialog
     */
    public static PromoNotApplicableDialog newInstance(String message)
    {
        PromoNotApplicableDialog f = new PromoNotApplicableDialog();
        Bundle args = new Bundle();
        args.putString("arg_dialog_message", message);
        f.setArguments(args);
        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            message = getArguments().getString("arg_dialog_message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.promo_not_applicable, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A placeholder filling the window; the view returned by onCreateView later becomes the
        // dialog's content.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        if (dialog.getWindow() != null)
        {
            // The background color plus match-parent width and height make the dialog cover the
            // whole screen.
            dialog.getWindow().setBackgroundDrawableResource(R.color.announcement_background);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindViews(View view)
    {
        updateNowButton = (Button) view.findViewById(R.id.btn_update_now);
        closeButton = (LinearLayout) view.findViewById(R.id.close_dialog);
        whyButton = (CustomTextView) view.findViewById(R.id.tv_why_promo_not_applicable);
        contentView = (CustomTextView) view.findViewById(R.id.tv_content_promo_not_applicable);
        titleView = (CustomTextView) view.findViewById(R.id.tv_title_promo_not_applicable);
        titleView = (CustomTextView) view.findViewById(R.id.tv_title_promo_not_applicable);
        imageView = (ImageView) view.findViewById(R.id.image_view_promo_not_applicable);

        // message is null when the fragment was built without the factory, and then the view shows
        // no text.
        contentView.setText(message);

        updateNowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Does not dismiss the dialog.
                AyoUtils.openPlayStore(getActivity());
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        whyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The switch is one way: no control shown here brings back the hidden views or the
                // first message.
                imageView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                whyButton.setVisibility(View.GONE);
                // applyDimension turns 4dp into pixels for the current density, for example 8px at
                // density 2.0; that amount is added to each line, and multiplier 1 keeps the
                // normal spacing.
                contentView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        4f, getResources().getDisplayMetrics()), 1);
                contentView.setText(getString(R.string.dialog_content2_promo_not_applcable));
            }
        });
    }
}
