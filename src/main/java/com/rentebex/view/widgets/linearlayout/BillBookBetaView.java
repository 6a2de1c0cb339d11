/*
 * Shows a card whose layout follows the user's bill-book opt status, read from AppPreferences: not
 * yet answered, opted in, or declined. setupData picks the state and sets visibilities, texts, the
 * header image and its height. In the opted-in state, populateChart builds a bar chart with one
 * bar per stored monthly transaction, then sets up the axes, marker and selection listener. The
 * opt buttons send the chosen status to the server through submitBillBookOption, and a successful
 * reply runs setupData again. The history link only dispatches a result code to
 * ActivityResultHandler.
 */
package com.rentebex.view.widgets.linearlayout;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.rentebex.R;
import com.rentebex.account.verification.UpdateUserDataRequest;
import com.rentebex.controller.activityresult.ActivityResultHandler;
import com.rentebex.listeners.ResponseListener;
import com.rentebex.model.ErrorVo;
import com.rentebex.model.User;
import com.rentebex.model.billbook.BillBookTransaction;
import com.rentebex.utils.AppPreferences;
import com.rentebex.utils.AyoUtils;
import com.rentebex.utils.DeviceUtils;
import com.rentebex.utils.FontManager;
import com.rentebex.utils.TimeUtils;
import com.rentebex.view.activity.BaseActivity;
import com.rentebex.view.widgets.ImageView.NetworkImageView;
import com.rentebex.view.widgets.chart.AyoMarkerView;
import com.rentebex.view.widgets.textview.CustomTextView;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class BillBookBetaView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private LinearLayout rootView;
    private View placeholderView;
    private NetworkImageView graphImage;
    private RelativeLayout optedInfoContainer;
    private RelativeLayout optionContainer;
    private ImageView emojiImage;
    private CustomTextView optInfoTitle;
    private CustomTextView optInfoMessage;
    private BarChart barChart;
    private CustomTextView optionOptNow;
    private CustomTextView optionNotNow;
    /**
     * Holds the status last read in setupData: 0 means not answered, 1 means opted in and 2 means
     * declined, matching the values onClick submits.
     */
    private int optStatus;
    private RelativeLayout introducingAyoCatat;
    private CustomTextView viewHistory;
    private LinearLayout barChartContainer;
    private LinearLayout emptyGraphContainer;
    private RelativeLayout barChartDataContainer;

    /**
     * populateChart sets this to true when any month totals at least 1,000,000, and valueFormatter
     * reads it to choose million or thousand labels. Nothing in this class sets it back to false.
     */
    private boolean hasLargeAmount;

    /**
     * The bar that currently carries the smiley icon. The listener clears it before marking a new
     * bar, so at most one bar shows the icon.
     */
    private BarEntry selectedEntry;

    /**
     * Makes showEntryHighlight run only on the first selection. Each call adds 20 to the data
     * set's icon offset, so repeated calls would push the icons further each time.
     */
    private boolean firstSelection = true;

    public BillBookBetaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Inflating with attachToRoot false returns the layout's own root, which is cast to
        // LinearLayout and added by hand. The cast needs that root to be a LinearLayout.
        rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_bill_book_view, this, false);
        addView(rootView);
        initViews();
    }

    public BillBookBetaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every view is looked up under rootView, so this must run after the inflated layout has been
     * added. The clickable views all route to onClick.
     */
    private void initViews() {
        graphImage = rootView.findViewById(R.id.niv_bill_book_graph);
        placeholderView = rootView.findViewById(R.id.view_placeholder);
        introducingAyoCatat = rootView.findViewById(R.id.rl_introducing_ayo_catat);
        optedInfoContainer = rootView.findViewById(R.id.rl_bill_book_opted_info_container);
        optionContainer = rootView.findViewById(R.id.ll_bill_book_otp_option_container);
        optInfoTitle = rootView.findViewById(R.id.ctv_bill_book_opt_info_title);
        optInfoMessage = rootView.findViewById(R.id.ctv_bill_book_opt_info_message);
        barChart = rootView.findViewById(R.id.chart_bill_book);
        emojiImage = rootView.findViewById(R.id.im_bill_book_opted_emoji);
        optionNotNow = rootView.findViewById(R.id.ctv_bill_book_opt_option_not_now);
        optionOptNow = rootView.findViewById(R.id.ctv_bill_book_opt_option_opt_now);
        viewHistory = rootView.findViewById(R.id.tv_view_history);
        barChartContainer = rootView.findViewById(R.id.bar_chart_container);
        barChartDataContainer = rootView.findViewById(R.id.bar_chart_data_container);
        emptyGraphContainer = rootView.findViewById(R.id.empty_graph_container);

        graphImage.setOnClickListener(this);
        optionNotNow.setOnClickListener(this);
        optionOptNow.setOnClickListener(this);
        viewHistory.setOnClickListener(this);
    }

    /**
     * The height follows from the screen width less 12dp, divided by the ratio. On a 1080px screen
     * at 3x density the width is 1080 - 36 = 1044, so ratio 1.7 gives 614px and ratio 2.6 gives
     * 401px.
     */
    private void setGraphAspectRatio(double ratio) {
        int width = DeviceUtils.getScreenWidth() - DeviceUtils.dpToPixels(12f);
        ViewGroup.LayoutParams imageParams = graphImage.getLayoutParams();
        imageParams.height = (int) ((double) width / ratio);
        graphImage.requestLayout();
    }

    /**
     * Re-reads the status from stored user data on every call. A status other than 0, 1 or 2
     * leaves all views as they were.
     */
    public void setupData() {
        optStatus = AppPreferences.getUserData().getBillBookOptStatus();
        switch (optStatus) {
            case 0:
                /*
                User has not responded yet.
                */
                setGraphAspectRatio(1.7);
                graphImage.loadWithPlaceholder("https://s3-ap-southeast-1.amazonaws.com/rentebex-exports/tapri/billBook/bill_book_2.png", R.mipmap.promotion);
                optedInfoContainer.setVisibility(GONE);
                optionContainer.setVisibility(VISIBLE);
                placeholderView.setVisibility(GONE);

                optionNotNow.setText(mContext.getResources().getString(R.string.bill_book_opt_option_not_now));
                optionOptNow.setText(mContext.getResources().getString(R.string.bill_book_opt_option_yes_please));
                optionNotNow.setVisibility(VISIBLE);
                optionOptNow.setVisibility(VISIBLE);

                barChartContainer.setVisibility(GONE);
                break;
            // After this branch sets its visibilities, populateChart may hide the intro and the
            // opted-info container again once chart data exists.
            case 1:
                /*
                User has opted in.
                */
                setGraphAspectRatio(2.6);
                graphImage.loadWithPlaceholder("https://s3-ap-southeast-1.amazonaws.com/rentebex-exports/tapri/billBook/bill_book_1.png", R.mipmap.promotion);
                optedInfoContainer.setVisibility(VISIBLE);
                optionContainer.setVisibility(GONE);
                placeholderView.setVisibility(GONE);

                emojiImage.setImageResource(R.drawable.svg_bill_book_smile_emoji);
                optInfoTitle.setText(mContext.getResources().getString(R.string.bill_book_opted_successfully_title));
                optInfoMessage.setText(mContext.getResources().getString(R.string.bill_book_opted_successfully_message));

                optionOptNow.setText(mContext.getResources().getString(R.string.bill_book_opt_option_yes_let_me_try));
                optionNotNow.setVisibility(GONE);
                optionOptNow.setVisibility(GONE);

                populateChart();
                break;
            case 2:
                /*
                User has declined the opt In.
                */
                setGraphAspectRatio(1.7);
                graphImage.loadWithPlaceholder("https://s3-ap-southeast-1.amazonaws.com/rentebex-exports/tapri/billBook/bill_book_2.png", R.mipmap.promotion);
                optedInfoContainer.setVisibility(VISIBLE);
                optionContainer.setVisibility(VISIBLE);
                placeholderView.setVisibility(GONE);

                emojiImage.setImageResource(R.drawable.svg_bill_book_sad_emoji);
                optInfoTitle.setText(mContext.getResources().getString(R.string.bill_book_opted_rejected_title));
                optInfoMessage.setText(mContext.getResources().getString(R.string.bill_book_opted_rejected_message));

                optionOptNow.setText(mContext.getResources().getString(R.string.bill_book_opt_option_yes_let_me_try));
                // INVISIBLE rather than GONE keeps the space of the hidden button, so the retry
                // button stays in place.
                optionNotNow.setVisibility(INVISIBLE);
                optionOptNow.setVisibility(VISIBLE);

                barChartContainer.setVisibility(GONE);
                break;
        }
    }

    private void populateChart() {
        // Without stored bill-book data or a monthly list, only the chart container is hidden and
        // nothing else is configured.
        if (AppPreferences.getBillBookData() != null && AppPreferences.getBillBookData().getMonthlyTrx() != null) {
            barChartContainer.setVisibility(VISIBLE);
            introducingAyoCatat.setVisibility(GONE);
            optedInfoContainer.setVisibility(GONE);

            List<BarEntry> barEntries = new ArrayList<>();
            // The color array has one slot per month, so color i lines up with bar i.
            int[] barColors = new int[AppPreferences.getBillBookData().getMonthlyTrx().size()];
            int totalTransactionAmount = 0;
            for (int i = 0; i < AppPreferences.getBillBookData().getMonthlyTrx().size(); i++) {
                BillBookTransaction billBookTransaction = AppPreferences.getBillBookData().getMonthlyTrx().get(i);
                billBookTransaction.setIndex(i);
                // The x value is the list position. This is what lets MonthAxisFormatter turn an
                // axis value back into a transaction with get((int) value).
                BarEntry barEntry = new BarEntry(i, billBookTransaction.getTotalAmount());
                // The entry carries its transaction as data, so code that receives the entry can
                // reach the month it belongs to.
                barEntry.setData(billBookTransaction); //To store BillBookTransaction object as a reference.

                barEntries.add(barEntry);

                if (billBookTransaction.getTotalAmount() >= 1000000) {
                    hasLargeAmount = true;
                }
                totalTransactionAmount += billBookTransaction.getTotalAmount();
                // Color.parseColor throws IllegalArgumentException when the color code cannot be
                // parsed.
                barColors[i] = Color.parseColor(billBookTransaction.getColorCode());
            }
            // When every month totals zero, the empty-graph container is shown and the method
            // returns before any chart setup or listener. For example, three months of 0 give a
            // total of 0 and no bars.
            if (totalTransactionAmount == 0) {
                barEntries.clear();
                emptyGraphContainer.setVisibility(VISIBLE);
                barChartDataContainer.setVisibility(GONE);
                return;
            } else {
                emptyGraphContainer.setVisibility(GONE);
                barChartDataContainer.setVisibility(VISIBLE);
            }
            // Data is set before the axes and marker are configured. Both the x-axis formatter and
            // the marker take their month list from AppPreferences.
            setChartData(barEntries, barColors);
            setupYAxis();
            setupXAxis();
            setupDescription();
            setupMarkerView();
            barChart.setPinchZoom(false);
            barChart.setDoubleTapToZoomEnabled(false);
            barChart.setDrawMarkers(true);
            barChart.getAxisRight().setEnabled(false);
            barChart.setFitBars(true);
            barChart.getLegend().setEnabled(false);
            barChart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, Highlight highlight) {
                    // Removes the icon from the previously selected bar before another one gets
                    // it.
                    if (selectedEntry != null) {
                        selectedEntry.setIcon(null);
                    }
                    BarEntry currentEntry = (BarEntry) entry;
                    // Context.getDrawable(int) exists from API 21 on. Below that level, selecting
                    // a bar sets no icon and does not update selectedEntry.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        currentEntry.setIcon(getContext().getDrawable(R.drawable.svg_graph_smiley));
                        selectedEntry = currentEntry;
                        if (firstSelection) {
                            showEntryHighlight(entry);
                            firstSelection = false;
                        }
                    }
                    // Redraws the chart so the icon change shows at once. It runs even when no
                    // icon was set.
                    barChart.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected() {
                    if (selectedEntry != null) {
                        selectedEntry.setIcon(null);
                    }
                    // Tapping empty space clears the icon, but selectedEntry still points at the
                    // old bar.
                    barChart.notifyDataSetChanged();
                }
            });
            barChart.invalidate();
        } else {
            barChartContainer.setVisibility(GONE);
        }
    }

    // Moves the icons of the entry's data set by 20 on the y axis.
    private void showEntryHighlight(final Entry entry) {
        // Changes the offset on the whole data set, not just the one entry, so every bar's icon
        // shares the shift.
        final com.github.mikephil.charting.interfaces.datasets.IBarDataSet barSet = barChart.getBarData().getDataSetForEntry(entry);
        final MPPointF point = barSet.getIconsOffset();
        final MPPointF newPoint = new MPPointF(point.x, point.y + 20);
        barSet.setIconsOffset(newPoint);
    }

    private void setupMarkerView() {
        // The marker gets the last bar index, for example 5 for six months.
        AyoMarkerView markerView = new AyoMarkerView(getContext(), R.layout.ayo_marker_view, AppPreferences.getBillBookData().getMonthlyTrx().size() - 1);
        barChart.setMarker(markerView);
    }

    private void setupDescription() {
        com.github.mikephil.charting.components.Description description = new com.github.mikephil.charting.components.Description();
        // An empty text keeps the chart from drawing a description label.
        description.setText("");
        barChart.setDescription(description);
    }

    private void setChartData(List<BarEntry> barEntries, int[] barColors) {
        final BarDataSet barSet = new BarDataSet(barEntries, "");
        barSet.setColors(barColors);
        // A highlight alpha of 0 hides the usual selection overlay, so the smiley icon is the only
        // selection cue.
        barSet.setHighLightAlpha(0);
        barSet.setDrawValues(false);
        final com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(barSet);
        // Each bar takes 0.6 of one x unit, which leaves a 0.4 gap between bars.
        data.setBarWidth(0.6f);
        barChart.setData(data);
    }

    private void setupXAxis() {
        final XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // Month labels are drawn in white inside the chart, along its bottom edge.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setTypeface(FontManager.robotoMedium);
        // A granularity of 1 keeps labels on whole x values. MonthAxisFormatter needs this, since
        // it truncates the value to a list index.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new MonthAxisFormatter(AppPreferences.getBillBookData().getMonthlyTrx()));
    }

    private void setupYAxis() {
        final YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTypeface(FontManager.robotoRegular);
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setZeroLineWidth(0f);
        // The axis starts at 0, and 30% headroom above the tallest bar leaves room for the icon
        // and marker.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setSpaceTop(30f);
        leftAxis.setSpaceBottom(0f);
        leftAxis.setMinWidth(15f);
    }

    // Labels amounts in millions once any month reaches one million, otherwise in thousands.
    private IAxisValueFormatter valueFormatter = new IAxisValueFormatter() {

        @Override
        public String getFormattedValue(float value, AxisBase yAxis) {
            // The zero gridline gets no label.
            if (value == 0) {
                return "";
            }
            if (hasLargeAmount) {
                // Two decimals in millions, for example 2,500,000 gives "2.50m".
                return String.format("%.2f", value / 1000000) + "m";
            }
            // The cast happens before the integer division, so 45,999 becomes 45 and is labelled
            // "45rb" after digit formatting.
            return AyoUtils.formatAmountDigits(String.valueOf((int) value / 1000)) + "rb";
        }
    };

    /**
     * Keeps a reference to the transaction list and maps an x value to that month's abbreviation
     * in upper case. An x value outside the list would throw IndexOutOfBoundsException.
     */
    public class MonthAxisFormatter implements IAxisValueFormatter {
        private ArrayList<BillBookTransaction> transactions;

        public MonthAxisFormatter(final ArrayList<BillBookTransaction> transactions) {
            this.transactions = transactions;
        }

        @Override
        public String getFormattedValue(float value, AxisBase xAxis) {
            return TimeUtils.formatMonthAbbrev(transactions.get((int) value).getMonth()).toUpperCase();
        }
    }

    @Override
    public void onClick(View v) {
        // "Not now" submits status 2 and "opt now" submits status 1, the same values setupData
        // switches on.
        switch (v.getId()) {
            case R.id.ctv_bill_book_opt_option_not_now:
                submitBillBookOption(String.valueOf(2));
                break;

            case R.id.ctv_bill_book_opt_option_opt_now:
                submitBillBookOption(String.valueOf(1));
                break;

            case R.id.tv_view_history:
                // Sends result code 1005 with no data, so the handler's listeners decide what
                // opens.
                ActivityResultHandler.getInstance().dispatchResult(1005, null);
                break;
        }
    }

    /**
     * Needs the view's context to be a BaseActivity for the progress calls, or the cast throws
     * ClassCastException. On success it hides progress, dispatches code 1011 and calls setupData.
     * setupData reads the status from AppPreferences, not from the returned User.
     */
    protected void submitBillBookOption(String optStatus) {
        ((BaseActivity) getContext()).showProgress(null);
        UpdateUserDataRequest request = new UpdateUserDataRequest("", "", getResources().getString(R.string.locale), new ResponseListener<User>() {

            @Override
            public void onSuccessfulResponse(final User data) {
                ((BaseActivity) getContext()).hideProgress();
                ActivityResultHandler.getInstance().dispatchResult(1011, null);
                setupData();
            }

            @Override
            public void onErrorResponse(final int errorCode, final ErrorVo errorVo) {
                ((BaseActivity) getContext()).hideProgress();
            }
        });
        // The status is set on the request after it is built and before execute sends it.
        request.setBillBookOptStatus(optStatus);
        request.execute();
    }
}
