/*
 * Builds a scrolling feed for a program page: the arguments carry a page and a program as JSON,
 * and when the view is created the program icon is loaded and one row is added per page detail. A
 * "text" detail shows HTML text with its parsed font size and an optional colour. An "image"
 * detail shows only the image. A row of any other type is still added, with both views left as the
 * layout inflates them.
 */
package com.rentebex.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.rentebex.R;
import com.rentebex.model.others.extradata.segmentation.Page;
import com.rentebex.model.others.extradata.segmentation.PageDetail;
import com.rentebex.model.others.extradata.segmentation.Program;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DebugLogger;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.google.gson.Gson;

public class ProgramFeedFragment extends Fragment {

    private Page page;
    private Program program;

    private LinearLayout feedContainer;
    private NetworkImageView programIconView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed in onCreate so page and program exist before onCreateView uses
        // them.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.program_feed_fragment, container, false);
        bindViews(v);
        populateViews();
        return v;
    }

    private void initData() {
        Bundle bundle = getArguments();
        page = new Gson().fromJson(bundle.getString(Page.class.getName()), Page.class);
        program = new Gson().fromJson(bundle.getString(Program.class.getName()), Program.class);
    }

    private void bindViews(View v) {
        feedContainer = v.findViewById(R.id.feed_container_program);
        programIconView = v.findViewById(R.id.iv_program_icon);
    }

    private void populateViews() {
        programIconView.loadImage(program.getProgramIconUrl(), 0);
        // The container is cleared so it holds only rows built from the page details.
        feedContainer.removeAllViews();
        try {
            // A null detail list or a failure in any row is caught below, which ends the loop;
            // rows added before that stay on screen.
            for (PageDetail pageDetail : page.getPageDetails()) {
                View feedRow = LayoutInflater.from(getActivity()).inflate(R.layout.program_feed_row, feedContainer, false);
                CustomTextView customTextView = feedRow.findViewById(R.id.tv_text_program_feed);
                NetworkImageView networkImageView = feedRow.findViewById(R.id.iv_image_program_feed);

                switch (pageDetail.getType()) {
                    case "text":
                        networkImageView.setVisibility(View.GONE);
                        customTextView.setVisibility(View.VISIBLE);
                        customTextView.setHtmlText(pageDetail.getValue());
                        // The font size is applied in scaled pixels, so it follows the user's text
                        // size setting.
                        customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.valueOf(AyoUtils.parseFontSize(pageDetail.getFontSize())));
                        try {
                            // An empty colour keeps the layout's colour, and an unparsable one is
                            // logged and skipped without stopping the row.
                            if (!TextUtils.isEmpty(pageDetail.getTextColor())) {
                                customTextView.setTextColor(Color.parseColor(pageDetail.getTextColor()));
                            }
                        } catch (Exception e) {
                            DebugLogger.logError(ProgramFeedFragment.class, "ProgramFeedFragment: parsecolor" + pageDetail.getTextColor());
                        }
                        break;
                    case "image":
                        networkImageView.setVisibility(View.VISIBLE);
                        customTextView.setVisibility(View.GONE);
                        networkImageView.loadImage(pageDetail.getValue(), 0);
                        break;
                    default:
                        break;
                }
                feedContainer.addView(feedRow);
            }
        } catch (Exception e) {
            // The log includes the page details as JSON so the entry that failed can be found.
            DebugLogger.logError(ProgramFeedFragment.class, "ProgramFeedFragment: mPage.getPageDetails() loop: " + e.getMessage() + new Gson().toJson(page.getPageDetails()));
            e.printStackTrace();
        }
    }
}
