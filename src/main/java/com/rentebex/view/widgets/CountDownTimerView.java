/*
 * Shows a countdown as one line of text, hours:minutes:seconds with an optional prefix and suffix.
 * Otherwise it works like the layout version: setTime builds a fresh CountDownTimer and displays
 * the full time, and startTimer runs it and records the deadline. That deadline, on the
 * elapsed-realtime clock, lets the view cancel its timer when detached from the window and resume
 * from the time actually left when reattached. Ticks and the finish go to an optional
 * OnTimerListener.
 */
package com.rentebex.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.rentebex.R;
import com.rentebex.view.widgets.textview.CustomTextView;

/**
 * A textview which can act as a count down timer
 */
public class CountDownTimerView extends CustomTextView {

    private long hours = 0;
    private long minutes = 0;
    private long seconds = 0;
    private long totalMillis = 0;
    private CharSequence prefixText;
    private CharSequence suffixText;
    private OnTimerListener timerListener;
    private CountDownTimer countDownTimer;
    /**
     * Deadline on SystemClock.elapsedRealtime, set in startTimer and cleared to 0 on finish; 0
     * means no countdown is pending.
     */
    private long endAtMillis;
    /**
     * True only when a detach cancelled a countdown that had not finished.
     */
    private boolean cancelledOnDetach;
    private Context mContext;

    public CountDownTimerView(Context context) {
        this(context, null);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerView(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
        this.mContext = context;
        initialize(attrs, styleAttr);
    }

    private void initialize(AttributeSet attrs, int defStyleAttr) {
        final TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.CountDownTimerView, defStyleAttr, 0);
        if (array != null) {
            prefixText = array.getString(0);
            suffixText = array.getString(1);
            final String milliInString = array.getString(2);
            // Only a non-negative whole number passes isDigitsOnly; a digit string beyond the long
            // range makes parseLong throw NumberFormatException.
            if (!TextUtils.isEmpty(milliInString) && TextUtils.isDigitsOnly(milliInString)) {
                totalMillis = Long.parseLong(array.getString(2));
                setTime(totalMillis);
                startTimer();
            }
            array.recycle();
        }
        refreshText();
    }

    public void setOnTimerListener(OnTimerListener timerListener) {
        this.timerListener = timerListener;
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
                // Cleared so a later detach does not mark a finished countdown for resuming.
                endAtMillis = 0;
                updateFromMillis(0);
                if (timerListener != null) {
                    timerListener.onFinish();
                }
            }
        };
    }

    public void startTimer() {
        if (countDownTimer != null) {
            // elapsedRealtime keeps counting while the device sleeps and ignores wall-clock
            // changes. Example: 60,000 ms started at 1,000,000 gives a deadline of 1,060,000.
            endAtMillis = SystemClock.elapsedRealtime() + totalMillis;
            countDownTimer.start();
        }
    }

    public void setPrefixText(CharSequence prefixText) {
        this.prefixText = prefixText;
        refreshText();
    }

    public void setSuffixText(CharSequence suffixText) {
        this.suffixText = suffixText;
        refreshText();
    }

    public void setTime(long millis) {
        this.totalMillis = millis;
        createTimer();
        updateFromMillis(millis);
    }

    private void updateFromMillis(long millisUntilFinished) {
        seconds = millisUntilFinished / 1000;
        minutes = seconds / 60;
        seconds = seconds % 60;
        hours = minutes / 60;
        minutes = minutes % 60;
        refreshText();
    }

    private void refreshText() {
        StringBuffer timeBuilder = new StringBuffer();
        // Example: prefix "Ends in" with 125,000 ms left gives "Ends in 00:02:05"; an empty prefix
        // or suffix adds no space.
        if (!TextUtils.isEmpty(prefixText)) {
            timeBuilder.append(prefixText);
            timeBuilder.append(" ");
        }
        timeBuilder.append(padTwoDigits(hours));
        timeBuilder.append(":");
        timeBuilder.append(padTwoDigits(minutes));
        timeBuilder.append(":");
        timeBuilder.append(padTwoDigits(seconds));
        if (!TextUtils.isEmpty(suffixText)) {
            timeBuilder.append(" ");
            timeBuilder.append(suffixText);
        }
        setText(timeBuilder);
    }

    private String padTwoDigits(long time) {
        if (time >= 0 && time < 10) {
            return "0" + time;
        }
        return String.valueOf(time);
    }

    public CountDownTimer getmCountDownTimer() {
        return countDownTimer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A countdown stopped on detach goes on from where the time now stands.
        if (cancelledOnDetach) {
            cancelledOnDetach = false;
            // Continuing the example, reattaching at 1,020,000 restarts with 40,000 ms. Past the
            // deadline, the value is clamped to 0 and the timer finishes at once, calling
            // onFinish.
            setTime(Math.max(endAtMillis - SystemClock.elapsedRealtime(), 0));
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // The flag is set only when a deadline is pending, so a timer that was never started
            // or has already finished stays stopped after reattaching.
            cancelledOnDetach = endAtMillis > 0;
        }
        super.onDetachedFromWindow();
    }


    public interface OnTimerListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }

}
