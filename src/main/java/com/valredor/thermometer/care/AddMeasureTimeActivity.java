/*
 * Date and time picker built from five numeric wheels: year (from the current year up to ten years
 * ahead), month, day, hour and minute. Each wheel's change listener rebuilds that wheel's adapter
 * with the newly selected index. A year or month change also rebuilds the day wheel, so its range
 * matches the month length from getMax. On OK the five adapters' labels are joined into
 * "yyyy-MM-dd HH:mm" and returned under the "time" extra with result code 200; cancel closes with
 * no result.
 */
package com.valredor.thermometer.care;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.valredor.thermometer.activity.BaseActivity;
import com.valredor.thermometer.ble.android.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class AddMeasureTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must equal the result code AddCareMesureActivity checks for before it reads the time.
     */
    private static int RESULT_TIME_OK = 200;

    private WheelView yearWheelView;
    private WheelView monthWheelView;
    private WheelView dayWheelView;
    private WheelView hoursWheelView;
    private WheelView minsWheelView;


    private NumericWheelAdapter yearAdapter;
    private NumericWheelAdapter monthAdapter;
    private NumericWheelAdapter dayAdapter;
    private NumericWheelAdapter hoursAdapter;
    private NumericWheelAdapter minsAdapter;

    private String measureTime;


    @Override
    protected void setContentView() {
        setContentView(R.layout.add_measure_time_activity);
    }

    @Override
    protected void initWidget() {
        yearWheelView = (WheelView) findViewById(R.id.add_cooling_measure_year_wheelview);
        monthWheelView = (WheelView) findViewById(R.id.add_cooling_measure_month_wheelview);
        // Only three wheels are looked up here; addDateWheel finds the hour and minute wheels just
        // before it sets them up.
        dayWheelView = (WheelView) findViewById(R.id.add_cooling_measure_day_wheelview);

        Button cancel = (Button) findViewById(R.id.cancel_btn);
        Button ok = (Button) findViewById(R.id.ok_btn);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    @Override
    protected void startInvoke() {
        addDateWheel();
    }

    private void addDateWheel() {
        final Calendar calendar = Calendar.getInstance();
        // Year wheel index 0 is the current year, so the index works as an offset, and getMax adds
        // it to the current year.
        final int curYear = calendar.get(Calendar.YEAR);
        //Year
        yearAdapter = new NumericWheelAdapter(this, curYear, curYear + 10, 0);

        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(R.id.text);
        yearWheelView.setViewAdapter(yearAdapter);
        yearWheelView.setCurrentItem(curYear);
        yearWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
                // Each change rebuilds the adapter with the wheel's current index, then updateDays
                // recomputes the days for the new year.
                yearAdapter = new NumericWheelAdapter(
                        AddMeasureTimeActivity.this, curYear, curYear + 10, wheel.getCurrentItem());
                yearAdapter.setItemResource(R.layout.wheel_text_item);
                yearAdapter.setItemTextResource(R.id.text);
                wheel.setViewAdapter(yearAdapter);
                updateDays();
            }
        });

        //Month
        int curMonth = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based while the labels run 1 to 12, so the index equals it
        // directly: in March MONTH is 2, and index 2 shows "03".
        monthAdapter = new NumericWheelAdapter(this, 1, 12, curMonth, "%02d");
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(R.id.text);
        monthWheelView.setViewAdapter(monthAdapter);
        monthWheelView.setCurrentItem(curMonth);
        monthWheelView
                .addChangingListener(new OnWheelChangedListener() {

                    public void onChanged(WheelView wheel, int oldValue,
                                          int newValue) {
                        monthAdapter = new NumericWheelAdapter(
                                AddMeasureTimeActivity.this, 1, 12, monthWheelView.getCurrentItem(), "%02d");
                        monthAdapter.setItemResource(R.layout.wheel_text_item);
                        monthAdapter.setItemTextResource(R.id.text);
                        monthWheelView.setViewAdapter(monthAdapter);
                        // A month change can change the month length, so the day wheel is rebuilt.
                        updateDays();
                    }
                });
        // Month, day, hour and minute wheels wrap around; the year wheel does not, so it stops at
        // both ends of its range.
        monthWheelView.setCyclic(true);

        //Day.
        int curDay = calendar.get(Calendar.DATE) - 1;
        // Set up after the year and month wheels, because getMax reads their current items.
        // Calendar.DATE is one-based, so subtracting one gives the index: day 15 is index 14,
        // labelled "15".
        dayAdapter = new NumericWheelAdapter(this, 1, getMax(), curDay, "%02d");
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        dayWheelView.setViewAdapter(dayAdapter);
        dayWheelView.setCurrentItem(curDay);
        dayWheelView.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                dayAdapter = new NumericWheelAdapter(AddMeasureTimeActivity.this, 1, getMax(), dayWheelView.getCurrentItem(), "%02d");
                dayAdapter.setItemResource(R.layout.wheel_text_item);
                dayAdapter.setItemTextResource(R.id.text);
                dayWheelView.setViewAdapter(dayAdapter);
            }
        });
        dayWheelView.setCyclic(true);

        //Hour
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);
        hoursWheelView = (WheelView) findViewById(R.id.add_cooling_measure_hour_wheelview);
        // Hours start at 0, so the index equals HOUR_OF_DAY; the same holds for minutes below.
        hoursAdapter = new NumericWheelAdapter(this, 0, 23, curHour, "%02d");
        hoursAdapter.setItemResource(R.layout.wheel_text_item);
        hoursAdapter.setItemTextResource(R.id.text);
        hoursWheelView.setViewAdapter(hoursAdapter);

        hoursWheelView.setCurrentItem(curHour);
        hoursWheelView.setCyclic(true);
        hoursWheelView.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hoursAdapter = new NumericWheelAdapter(AddMeasureTimeActivity.this, 0, 23, hoursWheelView.getCurrentItem(), "%02d");
                hoursAdapter.setItemResource(R.layout.wheel_text_item);
                hoursAdapter.setItemTextResource(R.id.text);
                hoursWheelView.setViewAdapter(hoursAdapter);

            }
        });

        //Mins
        int curMin = calendar.get(Calendar.MINUTE);
        minsWheelView = (WheelView) findViewById(R.id.add_cooling_measure_mins_wheelview);
        minsAdapter = new NumericWheelAdapter(this, 0, 59, curMin, "%02d");
        minsAdapter.setItemResource(R.layout.wheel_text_item);
        minsAdapter.setItemTextResource(R.id.text);
        minsWheelView.setViewAdapter(minsAdapter);
        minsWheelView.setCurrentItem(curMin);
        minsWheelView.setCyclic(true);
        minsWheelView.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minsAdapter = new NumericWheelAdapter(AddMeasureTimeActivity.this, 0, 59, minsWheelView.getCurrentItem(), "%02d");
                minsAdapter.setItemResource(R.layout.wheel_text_item);
                minsAdapter.setItemTextResource(R.id.text);
                minsWheelView.setViewAdapter(minsAdapter);
                minsWheelView.setCyclic(true);
            }
        });
    }

    // Number of days in the month selected on the year and month wheels
    private int getMax() {
        // Setting MONTH to the next month and DATE to 0 rolls back to the last day of the chosen
        // month. With month index 1 (label "02"), MONTH becomes 2 and the date lands on the last
        // day of February, so the result is 28 or 29 depending on the year. For index 11 it rolls
        // into the next year and back to December.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
                + yearWheelView.getCurrentItem());
        calendar.set(Calendar.MONTH, monthWheelView.getCurrentItem() + 1);
        calendar.set(Calendar.DATE, 0);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void updateDays() {
        // Resets the day wheel to index 0, the first day, so a day past the new month's end cannot
        // stay selected; a day 31 chosen before switching to a 30-day month falls back to "01".
        dayAdapter = new NumericWheelAdapter(this, 1, getMax(), 0, "%02d");
        dayAdapter.setItemResource(R.layout.wheel_text_item);
        dayAdapter.setItemTextResource(R.id.text);
        dayWheelView.setViewAdapter(dayAdapter);
        dayWheelView.setCurrentItem(0);
        dayWheelView.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                dayAdapter = new NumericWheelAdapter(AddMeasureTimeActivity.this, 1, getMax(), dayWheelView.getCurrentItem(), "%02d");
                dayAdapter.setItemResource(R.layout.wheel_text_item);
                dayAdapter.setItemTextResource(R.id.text);
                dayWheelView.setViewAdapter(dayAdapter);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // Labels are read from the adapters rather than the indices, so month, day, hour
                // and minute are two digits from "%02d" and the year is the full number; the
                // caller adds the seconds.
                measureTime = yearAdapter.getItemText(yearWheelView.getCurrentItem()) + "-"
                        + monthAdapter.getItemText(monthWheelView.getCurrentItem()) + "-"
                        + dayAdapter.getItemText(dayWheelView.getCurrentItem()) + " "
                        + hoursAdapter.getItemText(hoursWheelView.getCurrentItem()) + ":"
                        + minsAdapter.getItemText(minsWheelView.getCurrentItem());
                Intent intent = new Intent();
                intent.putExtra("time", measureTime);
                // The time goes back under the key "time", which AddCareMesureActivity reads from
                // the result extras.
                setResult(RESULT_TIME_OK, intent);
                finish();
                break;
            case R.id.cancel_btn:
                // Closing here sets no result, so the caller gets a cancelled result and keeps its
                // current time.
                finish();
                break;
            default:
                break;
        }
    }
}
