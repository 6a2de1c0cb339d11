/*
 * Builds the customer support screen from the cached extra data: phone and email contact rows, a
 * chat entry with an offline note, and a list of how-to-use items. onCreate runs initData,
 * initView and then loadContent. The list is read first so that setupHowToUse can see it, and the
 * views are looked up before loadContent fills them. Taps on the phone, email and chat rows all go
 * through the one onClick switch.
 */
package com.rentebex.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentebex.R;
import com.rentebex.support.FreshchatSupport;
import com.rentebex.model.others.extradata.CaraPakai;
import com.rentebex.model.others.extradata.CsTeam;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.view.adapter.CaraPakaiAdapter;
import com.rentebex.view.widgets.linearlayout.CustomerSupportChatView;
import com.rentebex.view.widgets.others.AyoUntungCard;
import com.rentebex.view.widgets.textview.CustomTextView;

import java.util.List;

public class CustomerSupportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when the extra data has no CaraPakai section, and setupHowToUse then hides the
     * list.
     */
    private List<CaraPakai.CaraPakaiData> howToUseItems;
    private CustomerSupportChatView chatView;
    private LinearLayout offlineMessageLayout;
    private RecyclerView howToUseRecycler;
    private CustomTextView emailText, phoneText;
    private AyoUntungCard supportCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_support);

        initData();
        initView();
        loadContent();
    }

    @Override
    public void onClick(View view) {
        // Each case ends with a break after its block; taps on any other id are ignored.
        switch (view.getId()) {
            case R.id.ll_customer_support_phone: {
                callSupport();
            }
            break;

            case R.id.ll_customer_support_email: {
                sendEmail();
            }
            break;

            case R.id.customer_support_chat_view: {
                FreshchatSupport.getInstance().openHotlineChat(true);
            }
            break;
        }
    }

    private void initData() {
        howToUseItems = AppPreferences.getBaseExtraData().getExtraData().getCaraPakai() != null ? AppPreferences.getBaseExtraData().getExtraData().getCaraPakai().getData() : null;
    }

    private void initView() {
        bindPhoneAndEmail();
        bindChatView();
        bindHowToUse();

        supportCard = (AyoUntungCard) findViewById(R.id.ayc_view_customer_support);
    }

    private void bindPhoneAndEmail() {
        phoneText = findViewById(R.id.ctv_customer_support_phone);
        emailText = findViewById(R.id.ctv_customer_support_email);

        findViewById(R.id.ll_customer_support_phone).setOnClickListener(this);
        findViewById(R.id.ll_customer_support_email).setOnClickListener(this);
    }

    private void bindChatView() {
        chatView = findViewById(R.id.customer_support_chat_view);
        offlineMessageLayout = findViewById(R.id.ll_customer_support_chat_offline_message);

        chatView.setOnClickListener(this);
    }

    private void bindHowToUse() {
        howToUseRecycler = findViewById(R.id.recycler_view_how_to_use);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        howToUseRecycler.setLayoutManager(layoutManager);
        // With nested scrolling turned off, the list moves with its parent instead of scrolling on
        // its own.
        howToUseRecycler.setNestedScrollingEnabled(false);
    }

    private void loadContent() {
        updateContactInfo();
        updateChatSection();
        setupHowToUse();
        // The card receives a fixed screen name for its own use.
        supportCard.setScreenName("CustomerSupport");
    }

    private void updateChatSection() {
        // The chat view always gets the online support list and the flag; the flag only decides
        // whether the offline note is shown next to it.
        List<CsTeam> onlineCsList = AppPreferences.getBaseExtraData().getExtraData().getOnLineCs();
        boolean isFreshChatEnabled = AppPreferences.getBaseExtraData().getExtraData().getModuleStatus().shouldEnableFreshChat();
        if (isFreshChatEnabled) {
            offlineMessageLayout.setVisibility(View.GONE);
        } else {
            offlineMessageLayout.setVisibility(View.VISIBLE);
        }
        chatView.setData(onlineCsList, isFreshChatEnabled);
    }

    private void updateContactInfo() {
        // The support number is inserted into the customer_support_phone format string. The email
        // line falls back to a fixed address when the configured email is null or empty.
        phoneText.setText(String.format(getResources().getString(R.string.customer_support_phone), AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getRentebexSupportNumber()));
        emailText.setText(TextUtils.isEmpty(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getRentebexSupportEmail()) ?
                "Email: " + "info@helpdesk.example" : "Email: " + AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getRentebexSupportEmail());
    }

    /**
     * Dials only when the configured number is non-empty; otherwise the tap does nothing.
     */
    public void callSupport() {
        String phoneNumber = AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getRentebexSupportNumber();
        if (!TextUtils.isEmpty(phoneNumber)) {
            DeviceUtils.dialPhone(this, phoneNumber);
        }
    }

    private void setupHowToUse() {
        if (howToUseItems != null) {
            howToUseRecycler.setAdapter(new CaraPakaiAdapter(this, howToUseItems));
            howToUseRecycler.setVisibility(View.VISIBLE);
        } else {
            howToUseRecycler.setVisibility(View.GONE);
        }
    }

    private void sendEmail() {
        // Uses the same fallback as the contact line, so the address shown and the address used
        // always match.
        String[] TO = {TextUtils.isEmpty(AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getRentebexSupportEmail()) ? "info@helpdesk.example" : AppPreferences.getBaseExtraData().getExtraData().getModuleContent().getRentebexSupportEmail()};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare "mailto:" limits handlers to email apps; the recipient goes in
        // EXTRA_EMAIL and the subject is left empty.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

        // When no app can handle the intent, resolveActivity returns null and the tap silently
        // does nothing.
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }
}
