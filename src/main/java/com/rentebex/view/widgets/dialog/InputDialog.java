/*
 * Shows a configurable confirmation dialog with a title, a description, up to two text buttons and
 * an optional text field, and reports button taps, back presses and dismissal to listeners. A
 * caller builds it with one of the factory methods, which put text, colors and the input flag into
 * the arguments bundle, then may call setters, which only store values in fields. onCreate reads
 * the bundle, and onCreateView applies both bundle values and setter fields to the inflated
 * layout, so setters that shape the view work only when called before the view is created. With
 * input on, the positive button stays disabled until the text reaches minInputLength, and the
 * typed text is handed to the callback.
 */
package com.rentebex.view.widgets.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rentebex.R;
import com.rentebex.controller.AppController;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.analytics2.AnalyticsTracker;
import com.rentebex.view.widgets.textview.CustomTextView;

public class InputDialog extends DialogFragment
{

    private View rootView;
    private CustomTextView titleView;
    private CustomTextView descriptionView;
    private CustomTextView positiveButton;
    private CustomTextView negativeButton;
    private LinearLayout inputLayout;
    private EditText inputEditText;
    private ImageView inputClearView;
    private TextView inputErrorView;

    /**
     * Written by the overridden setCancelable and passed to the base class only in onCreateView;
     * it defaults to false, so back press does not cancel unless setCancelable(true) is called
     * before the view is built.
     */
    private boolean cancelableOnBackPress;
    private boolean inputEnabled;
    private boolean allCapsInput;

    private String title;
    private String description;
    private String positiveButtonText;
    private String negativeButtonText;
    private String preFilledInputText;
    private String analyticsTag;
    private String inputHint;

    private int positiveButtonColor;
    private int negativeButtonColor;
    private int contentTextColor;
    private int inputType;
    private int actionButtonTextSize;
    /**
     * Shortest text that enables the positive button; with the default 1 an empty field keeps it
     * disabled.
     */
    private int minInputLength = 1;
    /**
     * -1 means no limit; any other value installs a LengthFilter in onCreateView.
     */
    private int maxInputLength = -1;
    /**
     * 0 means no tint; a nonzero color is drawn over the field's background in onCreateView.
     */
    private int inputTintColor = 0;
    private boolean emailInput;
    private InputDialogCallback callback;
    private BackPressListener backPressListener;
    private Spanned spannedDescription;
    private View.OnClickListener descriptionClickListener;

    /**
     * No color keys are stored, so onCreate falls back to the default action colors; input stays
     * off.
     */
    public static InputDialog newInstance(String title, String desc, String positiveButtonText, String negativeButtonText)
    {
        InputDialog frag = new InputDialog();
        Bundle argument = new Bundle();
        argument.putString("arg_dialog_title", title);
        argument.putString("arg_dialog_desc", desc);
        argument.putString("arg_dialog_positive_button", positiveButtonText);
        argument.putString("arg_dialog_negative_button", negativeButtonText);
        frag.setArguments(argument);
        return frag;
    }

    /**
     * The colors are resolved color ints, not resource ids, because onCreateView hands them
     * straight to setTextColor.
     */
    public static InputDialog newInstanceWithColors(String title, String desc, String positiveButtonText, String negativeButtonText, int positiveColor, int negativeColor)
    {
        InputDialog frag = new InputDialog();
        Bundle argument = new Bundle();
        argument.putString("arg_dialog_title", title);
        argument.putString("arg_dialog_desc", desc);
        argument.putString("arg_dialog_positive_button", positiveButtonText);
        argument.putString("arg_dialog_negative_button", negativeButtonText);
        argument.putInt("arg_dialog_positive_button_color", positiveColor);
        argument.putInt("arg_dialog_negative_button_color", negativeColor);
        frag.setArguments(argument);
        return frag;
    }

    /**
     * A non-empty preFilledInputText is placed in the field and starts the positive button
     * enabled; with it empty and dialogInput true the button starts disabled.
     */
    public static InputDialog newInstanceWithInput(String title, String desc, String positiveButtonText, String negativeButtonText, boolean dialogInput, String preFilledInputText)
    {
        InputDialog frag = new InputDialog();
        Bundle args = new Bundle();
        args.putString("arg_dialog_title", title);
        args.putString("arg_dialog_desc", desc);
        args.putString("arg_dialog_positive_button", positiveButtonText);
        args.putString("arg_dialog_negative_button", negativeButtonText);
        args.putBoolean("arg_dialog_input_text", dialogInput);
        args.putString("arg_dialog_pre_filled_input_text", preFilledInputText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is non-null here because onCreateDialog has already run; a visible soft
        // input state opens the keyboard once the window shows.
        Window window = getDialog().getWindow();
        if (window != null && isInputEnabled())
        {
            // show the keyboard when the dialog takes input
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private boolean isInputEnabled()
    {
        return inputEnabled;
    }

    /**
     * onPositiveButtonClicked gets the field text as it stands and the dialog stays open after it,
     * so the implementer decides when to dismiss; onDismiss runs on every call to dismiss.
     */
    public interface InputDialogCallback
    {
        void onPositiveButtonClicked(String inputString);

        void onNegativeButtonClicked();

        void onDismiss();
    }

    public interface BackPressListener
    {
        void onBackPressed();
    }

    public void setCallback(InputDialogCallback callback)
    {
        this.callback = callback;
    }

    public void setBackPressListener(BackPressListener backPressListener)
    {
        this.backPressListener = backPressListener;
    }

    @Override
    public void dismiss()
    {
        // onDismiss fires before the keyboard is hidden and the fragment removed, on every dismiss
        // path: the negative button, a cancelable back press, and the positive button with no
        // callback.
        if (callback != null)
        {
            callback.onDismiss();
        }
        // inputEditText is null until onCreateView has run, so an earlier dismiss skips hiding the
        // keyboard.
        if (inputEditText != null && getActivity() != null)
            AyoUtils.hideKeyboard(getActivity(), inputEditText);
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Resolved from the application context, so they are available before the fragment has a
        // view; they apply when the factory left out the color keys.
        int defaultPositiveColor = ContextCompat.getColor(AppController.getInstance(), R.color.dialog_positive_action_enable_user_input);
        int defaultNegativeColor = ContextCompat.getColor(AppController.getInstance(), R.color.dialog_negative_action_user_input);
        if (getArguments() != null)
        {
            title = getArguments().getString("arg_dialog_title");
            description = getArguments().getString("arg_dialog_desc");
            positiveButtonText = getArguments().getString("arg_dialog_positive_button");
            negativeButtonText = getArguments().getString("arg_dialog_negative_button");
            positiveButtonColor = getArguments().getInt("arg_dialog_positive_button_color", defaultPositiveColor);
            negativeButtonColor = getArguments().getInt("arg_dialog_negative_button_color", defaultNegativeColor);
            inputEnabled = getArguments().getBoolean("arg_dialog_input_text", false);
            preFilledInputText = getArguments().getString("arg_dialog_pre_filled_input_text");
            actionButtonTextSize = getArguments().getInt("arg_dialog_action_button_text_size", defaultNegativeColor);
            // Defaults to black when the bundle holds no content color.
            contentTextColor = getArguments().getInt("arg_dialog_content_text_color", ContextCompat.getColor(AppController.getInstance(), R.color.black));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.custom_dialog_fragment, container, false);

        // Tapping outside never closes the dialog, whatever the cancelable flag says.
        getDialog().setCanceledOnTouchOutside(false);

        // Calls the base method directly, since this class's setCancelable only records the flag.
        super.setCancelable(cancelableOnBackPress);

        titleView = (CustomTextView) rootView.findViewById(R.id.tv_plan_status_title);
        if (TextUtils.isEmpty(title))
        {
            titleView.setVisibility(View.GONE);
        }
        else
        {
            titleView.setText(title);
        }

        descriptionView = (CustomTextView) rootView.findViewById(R.id.tv_plan_status_content_desc);
        descriptionView.setTextColor(contentTextColor);
        // The custom text view renders the description as HTML; an empty or null string hides the
        // view.
        if (TextUtils.isEmpty(description))
        {
            descriptionView.setVisibility(View.GONE);
        }
        else
        {
            descriptionView.setHtmlText(description);
        }
        // The spanned text replaces the HTML text but leaves visibility alone, so it shows only
        // when description is non-empty.
        if (spannedDescription != null)
        {
            descriptionView.setText(spannedDescription);
            descriptionView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.blue_FF4A90E2));
        }

        positiveButton = (CustomTextView) rootView.findViewById(R.id.tv_plan_status_button_agree);
        positiveButton.setTextColor(positiveButtonColor);
        // A button with no text is hidden, so a null negativeButtonText gives a single-button
        // dialog.
        if (TextUtils.isEmpty(positiveButtonText))
        {
            positiveButton.setVisibility(View.GONE);
        }
        else
        {
            positiveButton.setText(positiveButtonText);
        }
        negativeButton = (CustomTextView) rootView.findViewById(R.id.tv_plan_status_button_disagree);
        negativeButton.setTextColor(negativeButtonColor);
        if (TextUtils.isEmpty(negativeButtonText))
        {
            negativeButton.setVisibility(View.GONE);
        }
        else
        {
            negativeButton.setText(negativeButtonText);
        }

        inputLayout = (LinearLayout) rootView.findViewById(R.id.ll_plan_status_input);
        if (inputEnabled)
        {
            inputLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            inputLayout.setVisibility(View.GONE);
        }
        inputEditText = (EditText) rootView.findViewById(R.id.et_plan_status_input);
        // The AllCaps filter upper-cases typed and pasted characters as they enter the field.
        if (allCapsInput)
        {
            inputEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        }
        if (!TextUtils.isEmpty(inputHint))
        {
            inputEditText.setHint(inputHint);
        }
        if (emailInput)
        {
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        }
        // Runs after the email branch, so a positive inputType wins over the email type.
        if (inputType > 0)
        {
            inputEditText.setInputType(inputType);
        }
        inputClearView = (ImageView) rootView.findViewById(R.id.iv_plan_status_input_clear);
        inputClearView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text runs the watcher, which hides this icon and disables the
                // positive button again.
                inputEditText.setText(getResources().getString(R.string.string_empty));
            }
        });

        inputErrorView = (TextView) rootView.findViewById(R.id.tv_plan_status_input_error);
        inputErrorView.setVisibility(View.INVISIBLE);
        inputErrorView.setTypeface(FontManager.robotoRegular);
        // Listeners go on before the pre-filled text is set, so setText runs the watcher and the
        // button starts enabled; for example pre-filled "AB" has length 2, not below 1.
        setupButtonListeners();
        if (!TextUtils.isEmpty(preFilledInputText))
        {
            inputEditText.setText(preFilledInputText);
            AyoUtils.moveCursorToEnd(inputEditText);
        }
        else if (inputEnabled)
        {
            // With input on and nothing pre-filled the watcher has not run, so the empty-field
            // state is set by hand here.
            inputClearView.setVisibility(View.GONE);
            positiveButton.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.dialog_positive_action_disable_user_input));
            positiveButton.setClickable(false);
        }

        if (!TextUtils.isEmpty(analyticsTag))
        {
            // Logged on each view creation, so a re-created view logs Dialog_Shown again.
            AnalyticsTracker.getInstance().sendEvent("Dialog", analyticsTag, "Dialog_Shown");
        }

        // Title and description get 4 more than the buttons; for example 14 gives buttons 14sp and
        // text 18sp.
        if (actionButtonTextSize > 0)
        {
            positiveButton.setTextSize(actionButtonTextSize);
            negativeButton.setTextSize(actionButtonTextSize);
            descriptionView.setTextSize(actionButtonTextSize + 4);
            titleView.setTextSize(actionButtonTextSize + 4);
        }

        if (maxInputLength != -1)
        {
            // LengthFilter drops characters beyond the limit; with 10, only the first 10 are kept.
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
        }

        if (inputEditText != null && inputTintColor != 0)
        {
            // mutate gives the field its own drawable state, so the tint does not reach other
            // views sharing the same background.
            inputEditText.getBackground().mutate().setColorFilter(inputTintColor, PorterDuff.Mode.SRC_ATOP);
            inputEditText.getBackground().mutate().setColorFilter(inputTintColor, PorterDuff.Mode.SRC_ATOP);
        }

        // Only set when provided; otherwise the description takes no clicks.
        if (descriptionClickListener != null)
        {
            descriptionView.setOnClickListener(descriptionClickListener);
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set in onResume, when getDialog() returns the live dialog, and replaced on every resume.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Acts on the key release (any action other than ACTION_DOWN), so one press runs
                // this block once instead of twice.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_DOWN))
                {
                    if (!TextUtils.isEmpty(analyticsTag))
                    {
                        AnalyticsTracker.getInstance().sendEvent("Dialog",
                                analyticsTag, isCancelable() ? "Action_Backpress_Cancelable_True"
                                        : "Action_Backpress_Cancelable_False");
                    }

                    // Checks the flag handed to the base class in onCreateView.
                    if (isCancelable())
                    {
                        dismiss();
                    }

                    // Runs whether or not the dialog was just dismissed.
                    if (backPressListener != null)
                    {
                        backPressListener.onBackPressed();
                    }
                }
                // Returning false leaves the key event to the dialog's default handling.
                return false;
            }
        });

    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), R.style.BorderlessDialogAnimated);
        // Remove default title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Copies the current window attributes so only width and height change.
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        layout.copyFrom(dialog.getWindow().getAttributes());

        //fix the size of dialoglayout
        layout.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layout);
        return dialog;
    }

    private void setupButtonListeners()
    {
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!TextUtils.isEmpty(analyticsTag))
                {
                    AnalyticsTracker.getInstance().sendEvent("Dialog",
                            analyticsTag, "Action_Positive");
                }
                // With a callback the dialog stays open, so the callback can call showInputError
                // or dismiss; without one the tap just closes it.
                if (callback != null)
                {
                    callback.onPositiveButtonClicked(inputEditText.getText().toString());
                }
                else
                {
                    dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (!TextUtils.isEmpty(analyticsTag))
                {
                    AnalyticsTracker.getInstance().sendEvent("Dialog",
                            analyticsTag, "Action_Negative");
                }
                if (callback != null)
                {
                    callback.onNegativeButtonClicked();
                }
                // The negative button always dismisses, after the callback has run.
                dismiss();
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs on every change, including setText calls from code, so the button state
                // follows the current length.
                if (s.toString().length() < minInputLength)
                {
                    inputClearView.setVisibility(View.GONE);
                    positiveButton.setTextColor(ContextCompat.getColor(AppController.getInstance(), R.color.dialog_positive_action_disable_user_input));
                    // setClickable(false) after setOnClickListener stops taps from reaching the
                    // positive listener.
                    positiveButton.setClickable(false);
                }
                else
                {
                    // Resets the bar tint and hides the error text left by an earlier
                    // showInputError.
                    inputEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.dialog_normal_inputbar_user_input), PorterDuff.Mode.SRC_OUT);
                    positiveButton.setTextColor(positiveButtonColor);
                    inputClearView.setVisibility(View.VISIBLE);
                    positiveButton.setClickable(true);
                    inputErrorView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // The transaction commits allowing state loss, so showing after the host has saved state
        // does not throw for that reason; an IllegalStateException leads to one more attempt, and
        // a second failure is ignored and the dialog is not shown.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        try
        {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ise)
        {
            try
            {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e)
            {

            }
        }
    }

    public void setAnalyticsTag(String analyticsTag)
    {
        this.analyticsTag = analyticsTag;
    }

    @Override
    public void setCancelable(boolean cancelable)
    {
        // Only recorded; the value reaches the dialog in onCreateView, so calling this after the
        // view exists has no effect until the view is created again.
        cancelableOnBackPress = cancelable;
    }

    public void setAllCapsInput(boolean allCaps)
    {
        allCapsInput = allCaps;
    }

    public void setEmailInput(boolean emailInput)
    {
        this.emailInput = emailInput;
    }

    public void showInputError(String errorMsg)
    {
        // Does nothing before onCreateView; otherwise shows the message and the error tint until
        // an edit reaching minInputLength clears them.
        if (inputErrorView != null)
        {
            inputErrorView.setText(errorMsg);
            inputErrorView.setVisibility(View.VISIBLE);
            inputEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.dialog_error_inputbar_user_input), PorterDuff.Mode.SRC_ATOP);
            inputEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(AppController.getInstance(), R.color.dialog_error_inputbar_user_input), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setMaxInputLength(int maxLength)
    {
        // Pass -1 to remove the limit; read only in onCreateView.
        this.maxInputLength = maxLength;
    }

    public void setInputHint(String inputHint)
    {
        this.inputHint = inputHint;
    }

    public void setSpannedDescription(Spanned spannedDescription)
    {
        this.spannedDescription = spannedDescription;
    }

    public void setDescriptionClickListener(View.OnClickListener descriptionClickListener)
    {
        this.descriptionClickListener = descriptionClickListener;
    }
}
