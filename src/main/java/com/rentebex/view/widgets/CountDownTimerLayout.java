/*
 * Shows a countdown as separate hours, minutes and seconds text views inside an inflated layout. A
 * millisecond count in the XML attribute starts counting at construction. Otherwise callers call
 * setTime, which replaces the CountDownTimer and shows the full time, and then startTimer. Each
 * tick and the finish are split into the three fields by updateFromMillis, written to the views,
 * and forwarded to an optional OnTimerListener.
 */
package com.rentebex.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.rentebex.R;
import com.rentebex.view.widgets.linearlayout.LineLayout;
import com.rentebex.view.widgets.textview.CustomTextView;

/**
 * A count down timer showing hours, minutes and seconds in separate views
 */
public class CountDownTimerLayout extends LineLayout {

    private long hours = 0;
    private long minutes = 0;
    private long seconds = 0;
    /**
     * Duration the current timer was created with; the three fields above hold the last displayed
     * split.
     */
    private long totalMillis = 0;

    private CustomTextView secondsView;
    private CustomTextView minutesView;
    private CustomTextView hoursView;

    private OnTimerListener timerListener;
    private CountDownTimer countDownTimer;
    private Context mContext;

    public CountDownTimerLayout(Context context) {
        this(context, null);
    }

    public CountDownTimerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerLayout(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
        this.mContext = context;
        initialize(attrs, styleAttr);
    }

    private void initialize(AttributeSet attrs, int defStyleAttr) {
        final TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.CountDownTimerLayout, defStyleAttr, 0);

        if (array != null) {
            final String milliInString = array.getString(0);
            // Views are inflated and added before setTime runs, because refreshText writes into
            // them.
            final View view = inflateCounterViews();
            addView(view);
            // isDigitsOnly rejects signs and decimal points, so only a non-negative whole number
            // starts the timer. A digit string beyond the long range makes parseLong throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(milliInString) && TextUtils.isDigitsOnly(milliInString)) {
                totalMillis = Long.parseLong(array.getString(0));
                setTime(totalMillis);
                startTimer();
            }
            array.recycle();
        }

        // Without a valid attribute the fields are still zero, so this shows 00:00:00.
        refreshText();
    }

    public void setOnTimerListener(OnTimerListener timerListener) {
        this.timerListener = timerListener;
    }

    private View inflateCounterViews() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View rootView = inflater.inflate(R.layout.count_down_timer_view_layout, this, false);
        secondsView = (CustomTextView) rootView.findViewById(R.id.tv_count_down_timer_seconds_value);
        minutesView = (CustomTextView) rootView.findViewById(R.id.tv_count_down_timer_minutes_value);
        hoursView = (CustomTextView) rootView.findViewById(R.id.tv_count_down_timer_hours_value);
        return rootView;
    }

    private void createTimer() {
        // Ticks every 1000 ms. A previously created timer is cancelled before the stored
        // reference is replaced.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(totalMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateFromMillis(millisUntilFinished);
                if (timerListener != null) {
                    timerListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Forces the display to 00:00:00, since the last onTick usually reports some time
                // still left.
                updateFromMillis(0);
                if (timerListener != null) {
                    timerListener.onFinish();
                }
            }
        };
    }

    public void startTimer() {
        // Does nothing until setTime has created a timer.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void setTime(long millis) {
        this.totalMillis = millis;
        // A new timer is needed because CountDownTimer fixes its duration when it is constructed.
        createTimer();
        updateFromMillis(millis);
    }

    private void updateFromMillis(long millisUntilFinished) {
        // Example: 3,725,000 ms gives 3725 s, then 62 min and 5 s, then 1 h and 2 min, shown as
        // 01:02:05.
        seconds = millisUntilFinished / 1000;
        minutes = seconds / 60;
        seconds = seconds % 60;
        hours = minutes / 60;
        minutes = minutes % 60;
        refreshText();
    }

    private void refreshText() {
        hoursView.setText(padTwoDigits(hours));
        minutesView.setText(padTwoDigits(minutes));
        secondsView.setText(padTwoDigits(seconds));
    }

    private String padTwoDigits(long time) {
        // Values of 10 and above, such as 120 hours, print in full; negatives are not padded.
        if (time >= 0 && time < 10) {
            return "0" + time;
        }
        return String.valueOf(time);
    }

    public CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }


    public interface OnTimerListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }

}
