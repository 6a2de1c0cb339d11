/*
 * Shows a small dialog with two choices, printing or editing an invoice, and reports the tapped
 * one to a PrintOptionListener before closing. The listener is set by the caller through
 * setListener, not through the arguments bundle, and the click handlers call it directly.
 */
package com.rentebex.view.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.rentebex.R;

public class PrintDialog extends DialogFragment
{
    private PrintOptionListener listener;


    public interface PrintOptionListener
    {
        void onPrintInvoiceClicked();

        void onEditInvoiceClicked();
    }

    /**
     * Must be called before a row is tapped, since both handlers call the listener without a null
     * check; it is a plain field, so a re-created fragment loses it.
     */
    public void setListener(PrintOptionListener listener)
    {
        this.listener = listener;
    }

    public static PrintDialog newInstance()
    {
        PrintDialog f = new PrintDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mContentView = inflater.inflate(R.layout.print_dialog, container, false);
        setupClickListeners(mContentView);
        return mContentView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Works here because the window gets its content only after creation, and requestFeature
        // must come before that.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void setupClickListeners(View view)
    {

        LinearLayout printInvoice = (LinearLayout) view.findViewById(R.id.print_invoice_print_dialog);
        LinearLayout editInvoice = (LinearLayout) view.findViewById(R.id.edit_invoice_print_dialog);

        printInvoice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onPrintInvoiceClicked();
                // Dismissed after the listener returns, so the listener runs while the dialog is
                // still attached.
                dismiss();
            }
        });

        editInvoice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onEditInvoiceClicked();
                dismiss();
            }
        });
    }
}
