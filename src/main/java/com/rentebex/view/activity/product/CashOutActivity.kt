/*
 * Shows a cash-out screen that either lets the user fill in a bank transfer form or displays a
 * request that was already processed, chosen by CashOutData.isProcessed. onCreate first restores
 * CashOutData from the saved-state bundle or the launching intent, then binds every view, and only
 * then renders one of the two containers, so that order must be kept. Submitting validates the
 * form and gets a PIN from LoginFlowActivity (or, on older platforms, a broadcast), or skips the
 * PIN when passcodes are off. A successful CashOutRequest replaces cashOutData, switches to the
 * processed view and stores the new wallet amount. Cancelling sends CashOutCancelRequest and
 * closes the screen, and a back press hands the current cashOutData back to the caller.
 */
package com.rentebex.view.activity.product

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import com.rentebex.R
import com.rentebex.api.cashout.CashOutCancelRequest
import com.rentebex.api.cashout.CashOutRequest
import com.rentebex.controller.activityresult.ActivityResultHandler
import com.rentebex.controller.broadcast.PinVerifiedBroadcastReciever
import com.rentebex.enums.SelectionType
import com.rentebex.enums.UserAccountStatus
import com.rentebex.enums.UserVerificationType
import com.rentebex.enums.WalletPassCodeState
import com.rentebex.listeners.ResponseListener
import com.rentebex.model.ErrorVo
import com.rentebex.model.cashout.CashOutData
import com.rentebex.model.cashout.CashOutResponse
import com.rentebex.model.others.extradata.Bank
import com.rentebex.model.sso.DataResponse
import com.rentebex.utils.AppPreferences
import com.rentebex.utils.AyoUtils
import com.rentebex.utils.FontManager
import com.rentebex.utils.TimeUtils
import com.rentebex.view.LoginFlowActivity
import com.rentebex.view.activity.BaseActivity
import com.rentebex.view.widgets.ImageView.NetworkImageView
import com.rentebex.view.widgets.ImageView.RoundedImageView
import com.rentebex.view.widgets.SnackbarHelper
import com.rentebex.view.widgets.linearlayout.BankSelectorView
import com.rentebex.view.widgets.textview.CustomTextView
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson

/**
 * Cash Out screen
 */

class CashOutActivity : BaseActivity() {

    /**
     * Holds the chosen Bank. submitRequest reads bank.id from it, so a bank must be set before a
     * request is sent.
     */
    private var bankSelectorView: BankSelectorView? = null
    private var accountNumberInput: EditText? = null
    private var amountInput: EditText? = null
    private var customerNameInput: EditText? = null

    private var requestHeaderText: CustomTextView? = null
    private var requestAmountText: CustomTextView? = null
    private var refundMessageText: CustomTextView? = null
    private var requestDateText: CustomTextView? = null
    private var requestTimeText: CustomTextView? = null
    private var requestReasonText: CustomTextView? = null
    private var requestStatusText: CustomTextView? = null
    private var requestOrderNumberText: CustomTextView? = null

    private var headerText: CustomTextView? = null
    private var reasonText: CustomTextView? = null
    private var rpText: CustomTextView? = null
    private var cashIconView: NetworkImageView? = null

    /**
     * The one source for what the screen renders. Server responses replace it after a submit or
     * cancel, and onSaveInstanceState stores it so recreation keeps the latest copy.
     */
    private var cashOutData: CashOutData? = null

    private var cashoutRequestedContainer: RelativeLayout? = null
    private var cashOutFormContainer: RelativeLayout? = null

    private var formContainerParent: LinearLayout? = null

    private var scrollContainer: ScrollView? = null

    /**
     * Delivers PIN results by broadcast, but only on platforms where registerPinReceiver actually
     * registers it.
     */
    private var pinReceiver: PinVerifiedBroadcastReciever? = null
    private var formTextWatcher: TextWatcher? = null
    /**
     * Bank list from the stored extra data. showEditableForm preselects its first entry.
     */
    private var banks: List<Bank>? = null

    private var operatorLogoView: RoundedImageView? = null
    private var cancelRequestButton: Button? = null
    private var submitRequestButton: Button? = null

    /**
     * One watcher shared by the account number and customer name fields. Only onTextChanged does
     * work, and it re-evaluates the submit button on every edit.
     */
    private fun createFormTextWatcher(): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            updateSubmitButton()
        }

        override fun afterTextChanged(s: Editable) = Unit
    }

    /**
     * Order matters here: cashOutData and banks must be loaded before setupContent dereferences
     * them with !!, and views must exist before content is written into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout)
        loadCashOutData(savedInstanceState)
        initViews()
        setupContent()
    }

    /**
     * Stores cashOutData under the class simple name, which is the same key loadCashOutData reads
     * back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(CashOutData::class.java.simpleName, cashOutData)
        super.onSaveInstanceState(outState)
    }

    private fun initViews() {
        bindFormViews()
        bindRequestViews()
        createPinReceiver()
    }

    private fun bindFormViews() {
        scrollContainer = findViewById(R.id.scrv_cashout_container)
        formContainerParent = findViewById<View>(R.id.ll_cashout_form_container_parent) as LinearLayout
        bankSelectorView = findViewById<View>(R.id.bank_selector_view_cash_out) as BankSelectorView
        accountNumberInput = findViewById<View>(R.id.et_account_number_cash_out) as EditText
        amountInput = findViewById<View>(R.id.et_amount_cash_out) as EditText
        customerNameInput = findViewById<View>(R.id.et_customer_name_cash_out) as EditText
        submitRequestButton = findViewById<View>(R.id.btn_submit_request_cash_out) as Button
        rpText = findViewById(R.id.ctv_rp_text_cash_out)
        cashIconView = findViewById(R.id.iv_cash_icon)
        headerText = findViewById(R.id.ctv_header_text_cash_out)
        reasonText = findViewById(R.id.ctv_reason_text_cash_out)
        cashOutFormContainer = findViewById(R.id.rl_cash_out_form_container)

        submitRequestButton!!.typeface = FontManager.robotoBold
        accountNumberInput!!.typeface = FontManager.robotoRegular
        amountInput!!.typeface = FontManager.robotoRegular
        customerNameInput!!.typeface = FontManager.robotoRegular

        bankSelectorView!!.name.visibility = View.VISIBLE

        // Reformats the amount in afterTextChanged. The watcher removes itself before setText and
        // re-adds itself afterwards, because otherwise setText would fire afterTextChanged again
        // and recurse without end.
        amountInput!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val amountText = amountInput!!.text.toString()
                // An empty field is not reformatted, so the user can clear it. updateSubmitButton
                // still runs below.
                if (amountText.length > 0) {
                    amountInput!!.removeTextChangedListener(this)
                    amountInput!!.setText(AyoUtils.formatAmountDigits(AyoUtils.stripNonDigits(s.toString())))
                    // Reformatting replaces the whole text, so the cursor is put back at the end
                    // for the next digit.
                    AyoUtils.moveCursorToEnd(amountInput!!)
                    amountInput!!.addTextChangedListener(this)
                }
                updateSubmitButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        })

        formTextWatcher = createFormTextWatcher()
        accountNumberInput!!.addTextChangedListener(formTextWatcher)
        customerNameInput!!.addTextChangedListener(formTextWatcher)
    }

    private fun bindRequestViews() {
        cashoutRequestedContainer = findViewById<View>(R.id.cashout_requested_container) as RelativeLayout
        operatorLogoView = findViewById<View>(R.id.operator_logo_cash_out_request) as RoundedImageView
        cancelRequestButton = findViewById<View>(R.id.btn_cancel_cash_out_request) as Button
        requestAmountText = findViewById<View>(R.id.tv_amount_cash_out_request) as CustomTextView
        requestDateText = findViewById<View>(R.id.tv_date_cash_out_request) as CustomTextView
        requestTimeText = findViewById<View>(R.id.tv_time_cash_out_request) as CustomTextView
        requestHeaderText = findViewById<View>(R.id.tv_header_cash_out_request) as CustomTextView
        requestReasonText = findViewById<View>(R.id.tv_reason_cash_out_request) as CustomTextView
        requestStatusText = findViewById<View>(R.id.tv_status_cash_out_request) as CustomTextView
        requestOrderNumberText = findViewById<View>(R.id.tv_order_number_cash_out_request) as CustomTextView
        refundMessageText = findViewById<View>(R.id.tv_refund_message_cash_out_request) as CustomTextView

        cancelRequestButton!!.typeface = FontManager.robotoMedium
    }

    /**
     * The callback passes the verified pin and biom straight into submitRequest. This is the same
     * entry point that onActivityResult uses for request code 1044.
     */
    private fun createPinReceiver() {
        pinReceiver = PinVerifiedBroadcastReciever().apply {
            setCallback(object : PinVerifiedBroadcastReciever.PinVerifiedCallback {
                override fun onPinVerified(pin: String, biom: String) {
                    submitRequest(pin, biom)
                }
            })
        }
    }

    /**
     * cashOutData must be non-null here. If neither the bundle nor the intent carried the parcel,
     * this line throws.
     */
    private fun setupContent() {
        if (cashOutData!!.isProcessed) {
            showProcessedRequest()
        } else {
            showEditableForm()
        }
    }

    private fun showEditableForm() {
        cashoutRequestedContainer!!.visibility = View.GONE
        formContainerParent!!.visibility = View.VISIBLE

        // With an empty bank list the selector is left without data, and a later submit then has
        // no bank id to read.
        if (banks!!.size > 0) {
            bankSelectorView!!.setData(banks!![0])
        }
        val defaultReason = resources.getStringArray(R.array.cash_out_reasons_array)[0]


        // The hint shows maxAmount in the same digit format as typed input. validateForm enforces
        // the same upper limit.
        amountInput!!.hint = AyoUtils.formatAmountDigits(cashOutData!!.maxAmount.toString())
        // Clearing the fields fires their watchers, so the submit button is recomputed and starts
        // disabled, because isFormFilled fails on empty fields.
        amountInput!!.setText("")
        accountNumberInput!!.setText("")
        customerNameInput!!.setText("")

        // Header, reason and icon are shown only when the server sent a non-empty value. Otherwise
        // they keep their layout visibility.
        if (!TextUtils.isEmpty(cashOutData!!.cashoutHeaderText)) {
            headerText!!.setHtmlText(cashOutData!!.cashoutHeaderText)
            headerText!!.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(cashOutData!!.cashoutReason)) {
            reasonText!!.setHtmlText(cashOutData!!.cashoutReason)
            reasonText!!.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(cashOutData!!.cashoutHeaderIcon)) {
            cashIconView!!.visibility = View.VISIBLE
            cashIconView!!.loadImage(cashOutData!!.cashoutHeaderIcon, R.drawable.svg_wallet_icon)
        }

        // An ineligible user sees the form dimmed to 55% opacity, with every input, the bank
        // selector and the submit button disabled.
        if (!cashOutData!!.isEligibleForCashout) {
            submitRequestButton!!.isEnabled = false
            accountNumberInput!!.isEnabled = false
            customerNameInput!!.isEnabled = false
            amountInput!!.isEnabled = false
            bankSelectorView!!.setEnabledState(false)
            bankSelectorView!!.isClickable = false
            cashOutFormContainer!!.alpha = 0.55f
        }

        // Both a click and gaining focus trigger the delayed scroll down to the submit button.
        amountInput!!.setOnClickListener { scrollToBottomDelayed() }
        amountInput!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus)
                scrollToBottomDelayed()
        }
    }

    /**
     * Fills the request summary from cashOutData.cashout. It runs at startup for processed data
     * and again after a successful submit.
     */
    private fun showProcessedRequest() {
        cashoutRequestedContainer!!.visibility = View.VISIBLE
        formContainerParent!!.visibility = View.GONE

        requestAmountText!!.text = AyoUtils.formatLongAmount(cashOutData!!.cashout.amount)
        // createdAt is parsed twice: once formatted as month-day-year and once as a time.
        requestDateText!!.text = TimeUtils.formatMonthDayYear(TimeUtils.parseDateTime(cashOutData!!.cashout.createdAt))
        requestTimeText!!.text = TimeUtils.formatTime(TimeUtils.parseDateTime(cashOutData!!.cashout.createdAt))
        requestOrderNumberText!!.text = String.format(getString(R.string.cash_out_request_id), cashOutData!!.cashout.cashoutId)
        requestReasonText!!.text = cashOutData!!.cashout.reason
        requestStatusText!!.text = String.format(getString(R.string.cash_out_request_status), cashOutData!!.cashout.status)
        refundMessageText!!.text = cashOutData!!.cashout.displayMessage
        // Clears any earlier bitmap before loading the new logo, with the launcher icon as the
        // fallback image.
        operatorLogoView!!.setImageBitmap(null)
        operatorLogoView!!.loadImage(cashOutData!!.cashout.logo, R.mipmap.shared_ic_launcher)


        // Only "Transferring" hides the cancel button. The four listed statuses show it, and any
        // other status string leaves its visibility as it was.
        when (cashOutData!!.cashout.status) {
            "Transferring"          -> cancelRequestButton!!.apply { visibility = View.GONE }
            "Processing", "Cancelled", "Completed", "Failed" -> cancelRequestButton!!.apply { visibility = View.VISIBLE }
        }
    }

    /**
     * A saved bundle wins over the intent, so data that a server response replaced survives
     * recreation instead of reverting to the launch data.
     */
    private fun loadCashOutData(savedInstanceState: Bundle?) {
        banks = AppPreferences.getBaseExtraData().extraData.banks

        savedInstanceState?.let {
            cashOutData = it.getParcelable(CashOutData::class.java.simpleName)
        } ?: run {
            banks = AppPreferences.getBaseExtraData().extraData.banks
            cashOutData = intent.getParcelableExtra(CashOutData::class.java.simpleName)
        }
    }

    /**
     * Opens SelectSingleItemActivity with the bank list serialized as JSON. The picked bank comes
     * back under request code 1013 and is applied in onActivityResult.
     */
    fun onBankSelectorViewClicked(view: View) {
        val intent = Intent(this, SelectSingleItemActivity::class.java).apply {
            putExtra("title", getString(R.string.cash_out_bank_selector_title))
            putExtra("header", getString(R.string.cash_out_bank_selector_message))
            putExtra("type", SelectionType.BANK)
            putExtra("item_list", Gson().toJson(AppPreferences.getBaseExtraData().extraData.banks))
        }

        startActivityForResult(intent, 1013)
        overridePendingTransition(R.anim.bottom_up, R.anim.stay)
    }

    /**
     * Builds a DataResponse for the current user with activated status and sends it as JSON to
     * LoginFlowActivity with the CASH_OUT verification type. The pin and biom extras come back
     * under request code 1044.
     */
    protected fun startPinVerification() {
        val dataResponse = DataResponse().apply {
            phoneNumber = AppPreferences.getUserData().userPhone
            status = UserAccountStatus.ACTIVATED.userAccountStatus
        }

        val intent = Intent(this, LoginFlowActivity::class.java).apply {
            putExtra("user_account_info", Gson().toJson(dataResponse))
            putExtra("verification_type", UserVerificationType.CASH_OUT)
        }
        startActivityForResult(intent, 1044)
    }

    /**
     * Registers the PIN receiver first, then validates. With passcode enabled the PIN comes from
     * verification; otherwise the request goes out at once with empty pin and biom strings.
     */
    fun onBtnSubmitRequestClicked(view: View) {
        registerPinReceiver()
        if (validateForm()) {
            AyoUtils.hideKeyboard(this, currentFocus)
            if (AppPreferences.getUserData().passCodeState == WalletPassCodeState.ENABLE) {
                startPinVerification()
            } else {
                submitRequest("", "")
            }
        }
    }

    /**
     * Reads every input at call time, so the fields must still hold the values that validateForm
     * checked. The reason is always sent empty, and the amount is sent as the formatted text.
     */
    private fun submitRequest(pin: String, biom: String) {
        showProgress(null)
        val accountNumber = accountNumberInput!!.text.toString()
        val customerName = customerNameInput!!.text.toString()
        val reason = ""
        val amount = amountInput!!.text.toString()
        // Needs a bank in the selector, either the first one preselected by showEditableForm or
        // one picked in SelectSingleItemActivity.
        val bankId = bankSelectorView!!.bank.id.toString()

        val cashoutRequest = CashOutRequest(accountNumber, customerName, reason, amount, bankId, pin, biom,
                object : ResponseListener<CashOutResponse> {
                    // On success the server data replaces cashOutData, the processed view is shown
                    // and the stored wallet amount is updated before the receiver is released.
                    override fun onSuccessfulResponse(cashOutResponse: CashOutResponse) {
                        hideProgress()
                        cashOutData = cashOutResponse.data
                        showProcessedRequest()
                        updateWalletAndNotify()
                        unregisterPinReceiver()
                    }

                    // On failure the form keeps its contents so the user can retry. The server
                    // message is shown in a snackbar on the container view.
                    override fun onErrorResponse(responseCode: Int, errorObject: ErrorVo) {
                        hideProgress()
                        SnackbarHelper.show(findViewById(R.id.container), errorObject.message,
                                resources.getString(R.string.okay), null)
                        unregisterPinReceiver()
                    }
                })
        cashoutRequest.execute()
    }

    /**
     * Copies walletAmount from the latest cashOutData into the stored user data, then dispatches
     * an empty Intent under code 1012 through ActivityResultHandler so registered listeners can
     * react.
     */
    private fun updateWalletAndNotify() {
        AppPreferences.getUserData().apply {
            walletAmount = cashOutData!!.walletAmount
            AppPreferences.setUserData(this)
        }
        ActivityResultHandler.getInstance().dispatchResult(1012, Intent())
    }

    /**
     * Cancels by cashoutId. On success the new data and wallet amount are stored and the screen
     * finishes; on error it stays open with a snackbar.
     */
    fun onBtnRequestCancelClicked(view: View) {
        showProgress(null)
        val cashoutId = cashOutData!!.cashout.cashoutId
        val cashoutCancelRequest = CashOutCancelRequest(cashoutId, object : ResponseListener<CashOutResponse> {
            override fun onSuccessfulResponse(cashOutResponse: CashOutResponse) {
                hideProgress()
                cashOutData = cashOutResponse.data
                updateWalletAndNotify()
                finish()
            }


            override fun onErrorResponse(responseCode: Int, errorObject: ErrorVo) {
                hideProgress()
                SnackbarHelper.show(findViewById(R.id.container), errorObject.message,
                        resources.getString(R.string.okay), null)
            }
        })
        cashoutCancelRequest.execute()
    }

    /**
     * Enables submit only when all three fields are non-blank. Length and amount limits are
     * checked later, in validateForm, at submit time.
     */
    private fun updateSubmitButton() {
        if (isFormFilled()) {
            submitRequestButton!!.isEnabled = true
        } else {
            submitRequestButton!!.isEnabled = false
        }
    }

    private fun isFormFilled(): Boolean {

        // The account number is not trimmed, so a value of only spaces counts as filled here but
        // is still length-checked on submit.
        if (TextUtils.isEmpty(accountNumberInput!!.text.toString())) {
            return false
        }

        // trim { it <= ' ' } drops spaces and control characters at both ends. For example, "   "
        // becomes "" and fails the check.
        if (TextUtils.isEmpty(customerNameInput!!.text.toString().trim { it <= ' ' })) {
            return false
        }

        if (TextUtils.isEmpty(amountInput!!.text.toString().trim { it <= ' ' })) {
            return false
        }

        return true
    }

    /**
     * Clears old errors, then checks the fields in order and stops at the first failure, setting
     * an error on that field and focusing it.
     */
    private fun validateForm(): Boolean {
        accountNumberInput!!.error = null
        customerNameInput!!.error = null
        amountInput!!.error = null

        // Length bounds are inclusive, from 6 to 20 characters. "12345" fails and "123456" passes.
        if (accountNumberInput!!.text.length < 6 || accountNumberInput!!.text.length > 20) {
            accountNumberInput!!.error = getString(R.string.error_bank_account_number)
            accountNumberInput!!.requestFocus()
            return false
        }

        if (TextUtils.isEmpty(customerNameInput!!.text.toString().trim { it <= ' ' })) {
            customerNameInput!!.error = getString(R.string.error_bank_account_name)
            customerNameInput!!.requestFocus()
            return false
        }

        // A non-blank name must also pass AyoUtils.isValidName after trimming.
        if (!AyoUtils.isValidName(customerNameInput!!.text.toString().trim { it <= ' ' })) {
            customerNameInput!!.error = getString(R.string.error_input_correct_name_register)
            customerNameInput!!.requestFocus()
            return false
        }

        if (amountInput!!.text.toString().trim { it <= ' ' }.length == 0) {
            amountInput!!.error = getString(R.string.error_amount_cashout)
            amountInput!!.requestFocus()
            return false
        }

        // The formatted text is parsed back to a Long before comparing. With minAmount 10000 and
        // maxAmount 500000, a parsed 5000 gets the minimum error and 600000 the maximum error,
        // while 10000 and 500000 both pass.
        val minCheckAmount = AyoUtils.parseAmountToLong(amountInput!!.text.toString())
        if (minCheckAmount < cashOutData!!.minAmount) {
            amountInput!!.error = String.format(getString(R.string.error_cashout_min_amount),
                    AyoUtils.formatLongAmount(cashOutData!!.minAmount.toLong()))
            amountInput!!.requestFocus()
            return false
        }

        val maxCheckAmount = AyoUtils.parseAmountToLong(amountInput!!.text.toString())
        if (maxCheckAmount > cashOutData!!.maxAmount) {
            amountInput!!.error = String.format(getString(R.string.error_cashout_max_amount),
                    AyoUtils.formatLongAmount(cashOutData!!.maxAmount.toLong()))
            amountInput!!.requestFocus()
            return false
        }

        return true
    }

    /**
     * Posts the scroll 200 ms later, down to the bottom edge of the submit button. Any exception
     * is logged to Crashlytics instead of propagating.
     */
    private fun scrollToBottomDelayed() {
        try {
            Handler().postDelayed({ scrollContainer!!.smoothScrollTo(0, submitRequestButton!!.bottom) },
                    200L)

        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled selection or verification, are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1013 -> {
                    // If the JSON gives back no bank, the current selection stays.
                    val bank = Gson().fromJson(data!!.getStringExtra("selected_item"), Bank::class.java)
                    if (bank != null)
                        bankSelectorView!!.setData(bank)
                }

                1044 -> {
                    // Sends the returned pin and biom into submitRequest, the same way the
                    // broadcast path does.
                    val pin = data!!.getStringExtra("pin")
                    val biom = data.getStringExtra("biom")
                    submitRequest(pin!!, biom!!)
                }
            }
        }
    }

    /**
     * Always returns RESULT_OK with the current cashOutData, so the caller sees any status change
     * made on this screen.
     */
    override fun onBackPressed() {
        val intent = Intent().apply {
            putExtra(CashOutData::class.java.simpleName, cashOutData)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    //  ----------------------------------------------- Util Methods -----------------------------------------------

    private fun registerPinReceiver() {
        // Registers for the "actionpinverified" action only on KitKat and lower. On newer versions
        // this does nothing, and PIN results arrive through onActivityResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("actionpinverified")
            registerReceiver(pinReceiver, intentFilter)
        }
    }

    private fun unregisterPinReceiver() {
        // Follows the same version check as registration. It is called after every submit
        // response, whether it succeeded or failed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (pinReceiver != null) {
                unregisterReceiver(pinReceiver)
            }
        }
    }
}
