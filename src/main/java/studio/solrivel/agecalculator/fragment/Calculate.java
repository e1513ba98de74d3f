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

/**
 * Date-entry screen. It restores the last chosen birth date (or picks a default) and opens Result
 * with it.
 */
public class Calculate extends Fragment
{
    private WheelPicker wheelDataPickerMonth;
    private WheelDayPicker wheelDatePickerDay;
    private WheelYearPicker wheelDatePickerYear;
    private Button calculateButton;
    private Calendar calendar;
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        wheelDataPickerMonth = view.findViewById(R.id.wheel_date_picker_month);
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

        initMonth();
    }

    /**
     * Besides the month names, this sets up all three pickers and the calculate button.
     */
    private void initMonth()
    {
        List<String> monthList = new ArrayList<>();

        calendar = Calendar.getInstance(TimeZone.getDefault());
        int calcDay = calendar.get(Calendar.DAY_OF_MONTH);
        int calcMonth = calendar.get(Calendar.MONTH);
        int calcYear = calendar.get(Calendar.YEAR);

        // Without a saved selection, start the pickers on a date derived from today
        int day = Prefs.getSelectedDay(getContext());
        // The default day always falls in 1..28, so it is valid in every month. For example, on
        // the 25th: (25 + 10) % 28 + 1 = 8.
        if (day == -1) {
            day = calcDay + 10;
            day = (day) % 28 + 1;
        }
        int month = Prefs.getSelectedMonth(getContext());
        // The month is zero-based (0..11). In July (6): (6 + 6) % 12 = 0, which is January.
        if (month == -1) {
            month = calcMonth + 6;
            month = (month) % 12;
        }
        int year = Prefs.getSelectedYear(getContext());
        if (year == -1) {
            year = calcYear - 10;
        }

        SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMM", Locale.US);

        // The day picker takes a one-based month. Its year and month are set before the day so
        // that the selectable day range matches.
        wheelDatePickerDay.setYearAndMonth(year, month + 1);
        wheelDatePickerDay.setSelectedDay(day);

        // Item i is Calendar month i, so a picker position can be used directly as a
        // Calendar.MONTH value. Locale.US keeps the names in English whatever the device locale.
        // The first day of the month keeps a short month from rolling over into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 12; i++) {
            calendar.set(Calendar.MONTH, i);
            monthList.add(monthNameFormat.format(calendar.getTime()));
        }

        wheelDataPickerMonth.setData(monthList);
        wheelDataPickerMonth.setSelectedItemPosition(month);
        wheelDataPickerMonth.setOnItemSelectedListener((picker, data, position) -> {
            // The day picker is one-based, while the month position is zero-based.
            wheelDatePickerDay.setMonth(picker.getCurrentItemPosition() + 1);
        });

        // Years run from 1900 up to the current year.
        wheelDatePickerYear.setSelectedYear(year);
        wheelDatePickerYear.setYearEnd(calcYear);
        wheelDatePickerYear.setYearStart(1900);
        wheelDatePickerYear.setOnItemSelectedListener((picker, data, position) -> {
            wheelDatePickerDay.setYear(((WheelYearPicker) picker).getCurrentYear());
        });

        calculateButton.setOnClickListener(v -> {
            FragmentActivity ac = getActivity();
            if (ac == null) return;
            ((AgeCalculator) ac).showInterstitialAd(false, () -> {
                // The activity is fetched again because the fragment may have been detached while
                // the ad was showing.
                FragmentActivity activity = getActivity();
                if (activity != null) {

                    int month1 = wheelDataPickerMonth.getCurrentItemPosition();
                    int year1 = wheelDatePickerYear.getCurrentYear();
                    int day1 = wheelDatePickerDay.getCurrentDay();

                    // This reuses the calendar from initMonth, so it keeps the time of day from
                    // when the screen opened. Choosing today therefore stays in the past and is
                    // accepted.
                    calendar.set(Calendar.MONTH, month1);
                    calendar.set(Calendar.YEAR, year1);
                    calendar.set(Calendar.DAY_OF_MONTH, day1);

                    // check if valid date
                    Calendar now = Calendar.getInstance();
                    // Any date after the current moment is rejected and no navigation happens.
                    if (calendar.getTimeInMillis() > now.getTimeInMillis()) {
                        Toast.makeText(activity, "Date not valid.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    result = new Result();

                    Bundle args = new Bundle();
                    // The month is stored zero-based. Result reads these same three keys.
                    args.putInt("day", day1);
                    args.putInt("month", month1);
                    args.putInt("year", year1);
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
                    result.setArguments(args);
                    // Adding to the back stack lets back return to the pickers.
                    transaction.addToBackStack("result").replace(R.id.container, result).commit();
                }
            });
        });
    }
}
