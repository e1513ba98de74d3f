/*
 * Lets the user pick a birth date on three wheels (month, day, year) and, once the hosting
 * AgeCalculator activity runs the callback given to showInterstitialAd, opens a Result fragment
 * for that date. initPickers starts the wheels on the day, month and year stored in Prefs, using a
 * date derived from today for any value stored as -1. It also links the month and year wheels to
 * the day wheel so the day range follows them. The calendar field is shared: initPickers uses it
 * to build the month names, and the button callback overwrites its date to reject future dates.
 * Months are zero-based Calendar values throughout, and that is how they are passed to Result.
 */
package studio.solrivel.agecalculator.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import studio.solrivel.agecalculator.Prefs;
import studio.solrivel.agecalculator.R;
import studio.solrivel.agecalculator.activity.AgeCalculator;

public class Calculate extends Fragment
{
    private WheelPicker wheelDatePickerMonth;
    private WheelDayPicker wheelDatePickerDay;
    private WheelYearPicker wheelDatePickerYear;
    private Button calculateButton;
    /**
     * Created in initPickers and reused by the calculate callback, so it must be set before the
     * button can be clicked.
     */
    private Calendar calendar;
    /**
     * Replaced by a new instance on each accepted click.
     */
    private Result result;

    public Calculate()
    {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.calculate_fragment_layout, container, false);
    }

    /**
     * Finds the views first, because initPickers reads all four picker and button fields.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        wheelDatePickerMonth = view.findViewById(R.id.wheel_date_picker_month);
        wheelDatePickerDay = view.findViewById(R.id.wheel_date_picker_day);
        wheelDatePickerYear = view.findViewById(R.id.wheel_date_picker_year);
        calculateButton = view.findViewById(R.id.calculate_button);

        view.findViewById(R.id.back_button).setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        view.findViewById(R.id.rate_button).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=studio.solrivel.agecalculator"));
            startActivity(intent);
        });

        initPickers();
    }

    /**
     * Sets up the three pickers, with the month names, and the calculate button.
     */
    private void initPickers()
    {
        List<String> monthList = new ArrayList<>();

        calendar = Calendar.getInstance(TimeZone.getDefault());
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        // Without a saved selection, start the pickers on a date derived from today
        int day = Prefs.getSelectedDay(getContext());
        // A stored -1 means nothing is saved. For example, on the 25th the default day is (25 +
        // 10) % 28 + 1 = 8. The result is always 1..28, so it exists in every month.
        if (day == -1) {
            day = currentDay + 10;
            day = day % 28 + 1;
        }
        int month = Prefs.getSelectedMonth(getContext());
        if (month == -1) {
            // Zero-based: in September (8), (8 + 6) % 12 = 2 gives March.
            month = currentMonth + 6;
            month = month % 12;
        }
        int year = Prefs.getSelectedYear(getContext());
        if (year == -1) {
            // Defaults to ten years before the current year.
            year = currentYear - 10;
        }

        SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMM", Locale.US);

        // The day wheel takes a 1-based month, hence month + 1. Year and month are set before the
        // day, so the selected day is checked against the right month length.
        wheelDatePickerDay.setYearAndMonth(year, month + 1);
        wheelDatePickerDay.setSelectedDay(day);

        // Item i is Calendar month i, so a picker position can be used directly as a
        // Calendar.MONTH value. Locale.US keeps the names in English whatever the device locale.
        // The first day of the month keeps a short month from rolling over into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Fills positions 0..11 in Calendar month order.
        for (int i = 0; i < 12; i++) {
            calendar.set(Calendar.MONTH, i);
            monthList.add(monthNameFormat.format(calendar.getTime()));
        }

        wheelDatePickerMonth.setData(monthList);
        // month is zero-based, so it is also the wheel position.
        wheelDatePickerMonth.setSelectedItemPosition(month);
        wheelDatePickerMonth.setOnItemSelectedListener((picker, data, position) -> {
            // Reads the wheel's current position rather than the position argument, then converts
            // it to the 1-based month the day wheel expects.
            wheelDatePickerDay.setMonth(picker.getCurrentItemPosition() + 1);
        });

        wheelDatePickerYear.setSelectedYear(year);
        // Birth years run from 1900 to the current year.
        wheelDatePickerYear.setYearEnd(currentYear);
        wheelDatePickerYear.setYearStart(1900);
        wheelDatePickerYear.setOnItemSelectedListener((picker, data, position) -> {
            wheelDatePickerDay.setYear(((WheelYearPicker) picker).getCurrentYear());
        });

        // The date is read and checked inside the callback passed to showInterstitialAd.
        // getActivity is fetched again there instead of reusing ac, and the callback does nothing
        // if it returns null.
        calculateButton.setOnClickListener(v -> {
            FragmentActivity ac = getActivity();
            if (ac == null) return;
            ((AgeCalculator) ac).showInterstitialAd(false, () -> {
                FragmentActivity activity = getActivity();
                if (activity != null) {

                    // All three values come from the wheels at callback time, not from the initial
                    // values.
                    int selectedMonth = wheelDatePickerMonth.getCurrentItemPosition();
                    int selectedYear = wheelDatePickerYear.getCurrentYear();
                    int selectedDay = wheelDatePickerDay.getCurrentDay();

                    // This reuses the calendar from initPickers, so it keeps the time of day from
                    // when the screen opened. Choosing today therefore stays in the past and is
                    // accepted.
                    calendar.set(Calendar.MONTH, selectedMonth);
                    calendar.set(Calendar.YEAR, selectedYear);
                    calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

                    // check if valid date
                    Calendar now = Calendar.getInstance();
                    // A date later than this instant is refused with a toast, and the screen stays
                    // as it is.
                    if (calendar.getTimeInMillis() > now.getTimeInMillis()) {
                        Toast.makeText(activity, "Date not valid.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The arguments carry day (1-based), month (zero-based) and year, which Result
                    // reads back under the same keys.
                    result = new Result();

                    Bundle args = new Bundle();
                    args.putInt("day", selectedDay);
                    args.putInt("month", selectedMonth);
                    args.putInt("year", selectedYear);
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // The four animations are enter, exit, pop-enter and pop-exit, so going back
                    // slides the other way.
                    transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
                    result.setArguments(args);
                    // Added to the back stack as "result", so going back returns to these pickers.
                    transaction.addToBackStack("result").replace(R.id.container, result).commit();
                }
            });
        });
    }
}
