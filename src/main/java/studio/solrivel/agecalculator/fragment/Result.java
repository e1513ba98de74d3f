/*
 * Shows the age for a birth date given in the arguments, together with a live countdown to the
 * next birthday, the age in several units, and the date and weekday of the next seven birthdays.
 * onViewCreated saves the date to Prefs and builds birthdayCalendar and nextBirthdayCalendar, the
 * latter set to the day before the next birthday. It then calls update and updateUpcoming once and
 * starts a timer that repeats update about every second. update computes each figure from the
 * current time and both calendars, then passes them to updateAge, updateBirthday and updateExtra.
 * Sharing draws mainLayout with a background into a JPEG, stores it in the app's external files
 * directory and sends it through a chooser using a FileProvider URI.
 */
package studio.solrivel.agecalculator.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import studio.solrivel.agecalculator.Prefs;
import studio.solrivel.agecalculator.R;
import studio.solrivel.agecalculator.activity.AgeCalculator;

public class Result extends Fragment
{
    private RelativeLayout mainLayout;
    private TextView ageYearsText;
    private TextView ageMonthsText;
    private TextView ageDaysText;
    private TextView birthdayMonthsText;
    private TextView birthdayDaysText;
    private TextView birthdayHoursText;
    private TextView birthdayMinutesText;
    private TextView birthdaySecondsText;
    private TextView extraYearsText;
    private TextView extraMonthsText;
    private TextView extraWeeksText;
    private TextView extraDaysText;
    private TextView extraHoursText;
    private TextView extraMinutesText;
    private TextView extraSecondsText;
    /**
     * Seven rows each, filled in onViewCreated. updateUpcoming loops over the array length.
     */
    private TextView[] upcomingDate = new TextView[7];
    private TextView[] upcomingDay = new TextView[7];
    /**
     * Midnight of the birth date, with a zero-based month.
     */
    private Calendar birthdayCalendar;
    /**
     * Midnight of the day before the next birthday. The countdown adds the time left in today, so
     * it ends at the birthday itself.
     */
    private Calendar nextBirthdayCalendar;
    /**
     * Started in onViewCreated and cancelled in onDestroyView.
     */
    private CountDownTimer countDownTimer;

    public Result()
    {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.result_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        ageYearsText = view.findViewById(R.id.age_years_text);
        ageMonthsText = view.findViewById(R.id.age_months_text);
        ageDaysText = view.findViewById(R.id.age_days_text);
        birthdayMonthsText = view.findViewById(R.id.birthday_months_text);
        birthdayDaysText = view.findViewById(R.id.birthday_days_text);
        birthdayHoursText = view.findViewById(R.id.birthday_hours_text);
        birthdayMinutesText = view.findViewById(R.id.birthday_minutes_text);
        birthdaySecondsText = view.findViewById(R.id.birthday_seconds_text);
        extraYearsText = view.findViewById(R.id.extra_years_text);
        extraMonthsText = view.findViewById(R.id.extra_months_text);
        extraWeeksText = view.findViewById(R.id.extra_weeks_text);
        extraDaysText = view.findViewById(R.id.extra_days_text);
        extraHoursText = view.findViewById(R.id.extra_hours_text);
        extraMinutesText = view.findViewById(R.id.extra_minutes_text);
        extraSecondsText = view.findViewById(R.id.extra_seconds_text);

        upcomingDate[0] = view.findViewById(R.id.upcoming_date0_text);
        upcomingDate[1] = view.findViewById(R.id.upcoming_date1_text);
        upcomingDate[2] = view.findViewById(R.id.upcoming_date2_text);
        upcomingDate[3] = view.findViewById(R.id.upcoming_date3_text);
        upcomingDate[4] = view.findViewById(R.id.upcoming_date4_text);
        upcomingDate[5] = view.findViewById(R.id.upcoming_date5_text);
        upcomingDate[6] = view.findViewById(R.id.upcoming_date6_text);

        upcomingDay[0] = view.findViewById(R.id.upcoming_day0_text);
        upcomingDay[1] = view.findViewById(R.id.upcoming_day1_text);
        upcomingDay[2] = view.findViewById(R.id.upcoming_day2_text);
        upcomingDay[3] = view.findViewById(R.id.upcoming_day3_text);
        upcomingDay[4] = view.findViewById(R.id.upcoming_day4_text);
        upcomingDay[5] = view.findViewById(R.id.upcoming_day5_text);
        upcomingDay[6] = view.findViewById(R.id.upcoming_day6_text);

        mainLayout = view.findViewById(R.id.main_layout);

        view.findViewById(R.id.back_button).setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        view.findViewById(R.id.share_button).setOnClickListener(v -> openShareDialog(v));

        // Without arguments nothing is computed, no timer starts, and the text views keep their
        // layout values.
        if (getArguments() != null) {
            int month = getArguments().getInt("month");
            int day = getArguments().getInt("day");
            int year = getArguments().getInt("year");

            // Saved so that Calculate opens its pickers on this date next time.
            Prefs.setSelectedDay(getContext(), day);
            Prefs.setSelectedMonth(getContext(), month);
            Prefs.setSelectedYear(getContext(), year);

            birthdayCalendar = new GregorianCalendar(year, month, day);

            Calendar now = Calendar.getInstance();
            // This year's birthday at midnight. For example, if today is 10 March at 14:00 and the
            // birthday is 10 March, that midnight is already past, so the next birthday moves to
            // next year.
            nextBirthdayCalendar = new GregorianCalendar(now.get(Calendar.YEAR), month, day);
            if (nextBirthdayCalendar.getTimeInMillis() < now.getTimeInMillis()) {
                nextBirthdayCalendar.add(Calendar.YEAR, 1);
            }
            // The year is read before the one-day shift, because shifting 1 January back would
            // land in the previous year.
            int nextBirthdayYear = nextBirthdayCalendar.get(Calendar.YEAR);
            nextBirthdayCalendar.add(Calendar.DAY_OF_MONTH, -1);

            update();

            // The birthday's own year, month and day are used because nextBirthdayCalendar was
            // moved back a day.
            updateUpcoming(nextBirthdayYear, birthdayCalendar.get(Calendar.MONTH), birthdayCalendar.get(Calendar.DAY_OF_MONTH));

            // Refresh roughly once per second for five minutes, then leave the screen
            countDownTimer = new CountDownTimer(1000 * 60 * 5, 90)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    // Ticks come every 90 ms, so normally one or two fall within the first 100 ms
                    // of each second. That limits updates to about one per second of the clock.
                    if (System.currentTimeMillis() % 1000 < 100) {
                        update();
                    }
                }

                @Override
                public void onFinish()
                {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ((AgeCalculator) activity).onBackPressed(false);
                    }
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Cancelling stops both further update calls on views being destroyed and the later
        // onFinish navigation.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    private void update()
    {
        // age
        Calendar calendarNow = Calendar.getInstance();
        // One is subtracted when this year's birthday (its month, then its day) is still ahead.
        int years = calendarNow.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR);
        // For example, born 20 June 1990 and now 10 March 2024: 34, and June is after March, so
        // 33.
        if (birthdayCalendar.get(Calendar.MONTH) > calendarNow.get(Calendar.MONTH)
                || birthdayCalendar.get(Calendar.MONTH) == calendarNow.get(Calendar.MONTH) && birthdayCalendar.get(Calendar.DAY_OF_MONTH) > calendarNow.get(Calendar.DAY_OF_MONTH)) {
            years--;
        }
        // Same example: 2 - 5 = -3, then 20 > 10 makes it -4, and (-4 + 12) % 12 = 8 months.
        int months = calendarNow.get(Calendar.MONTH) - birthdayCalendar.get(Calendar.MONTH);
        if (birthdayCalendar.get(Calendar.DAY_OF_MONTH) > calendarNow.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        months = (months + 12) % 12;
        // Now 10 March, birth on the 20th: -10 plus the length of February (28) gives 18. A birth
        // day past the end of the previous month counts from that month's last day.
        int days = calendarNow.get(Calendar.DAY_OF_MONTH) - birthdayCalendar.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            // Get actual maximum days for the previous month
            Calendar previousMonth = (Calendar) calendarNow.clone();
            previousMonth.add(Calendar.MONTH, -1);
            days += Math.max(previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH), birthdayCalendar.get(Calendar.DAY_OF_MONTH));
        }
        updateAge(years, months, days);
        // Kept because months is reused below for the birthday countdown.
        int ageMonths = months;

        // birthday
        months = nextBirthdayCalendar.get(Calendar.MONTH) - calendarNow.get(Calendar.MONTH) + 12;
        if (calendarNow.get(Calendar.DAY_OF_MONTH) > nextBirthdayCalendar.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        months = months % 12;
        days = nextBirthdayCalendar.get(Calendar.DAY_OF_MONTH) - calendarNow.get(Calendar.DAY_OF_MONTH);
        // For example, now 25 March and 19 June: months 15 - 1 = 14 → 2, and days 19 - 25 + max(31
        // for May, 25) = 25.
        if (days < 0) {
            // Get actual maximum days for the month before the birthday's (today's day if larger)
            Calendar monthBeforeBirthday = (Calendar) nextBirthdayCalendar.clone();
            monthBeforeBirthday.add(Calendar.MONTH, -1);
            days += Math.max(monthBeforeBirthday.getActualMaximum(Calendar.DAY_OF_MONTH), calendarNow.get(Calendar.DAY_OF_MONTH));
        }

        // The time left until the end of today, counted down to 00 at midnight.
        int hours = 23 - calendarNow.get(Calendar.HOUR_OF_DAY);
        int minutes = 59 - calendarNow.get(Calendar.MINUTE);
        int seconds = 59 - calendarNow.get(Calendar.SECOND);
        updateBirthday(months, days, hours, minutes, seconds);

        // extra
        hours = years * 365 + years / 4;
        // The birthday's day-of-year is taken in this year, so a leap birth year shifts nothing.
        days = calendarNow.get(Calendar.DAY_OF_YEAR) - new GregorianCalendar(calendarNow.get(Calendar.YEAR), birthdayCalendar.get(Calendar.MONTH), birthdayCalendar.get(Calendar.DAY_OF_MONTH)).get(Calendar.DAY_OF_YEAR) + 365;
        // Adding 365 before % 365 turns a negative difference into the days since last year's
        // birthday, giving 0..364.
        days = days % 365;
        days = hours + days;
        int weeks = days / 7;
        // The current hour, minute and second of today are added at each step, so the totals grow
        // live.
        hours = days * 24 + calendarNow.get(Calendar.HOUR_OF_DAY);
        long min = hours * 60 + calendarNow.get(Calendar.MINUTE);
        long sec = min * 60 + calendarNow.get(Calendar.SECOND);
        // Total months are the whole years times 12 plus the months since the last birthday.
        updateExtra(years, ageMonths + years * 12, weeks, days, hours, min, sec);
    }

    private void updateAge(int years, int months, int days)
    {
        // %02d pads to at least two digits. Larger values print in full.
        ageYearsText.setText(String.format(Locale.US, "%02d", years));
        ageMonthsText.setText(String.format(Locale.US, "%02d", months));
        ageDaysText.setText(String.format(Locale.US, "%02d", days));
    }

    private void updateBirthday(int months, int days, int hours, int minutes, int seconds)
    {
        birthdayMonthsText.setText(String.format(Locale.US, "%02d", months));
        birthdayDaysText.setText(String.format(Locale.US, "%02d", days));
        birthdayHoursText.setText(String.format(Locale.US, "%02d", hours));
        birthdayMinutesText.setText(String.format(Locale.US, "%02d", minutes));
        birthdaySecondsText.setText(String.format(Locale.US, "%02d", seconds));
    }

    private void updateExtra(int years, int months, int weeks, int days, int hours, long minutes, long seconds)
    {
        extraYearsText.setText(String.valueOf(years));
        extraMonthsText.setText(String.valueOf(months));
        extraWeeksText.setText(String.valueOf(weeks));
        extraDaysText.setText(String.valueOf(days));
        extraHoursText.setText(String.valueOf(hours));
        extraMinutesText.setText(String.valueOf(minutes));
        extraSecondsText.setText(String.valueOf(seconds));
    }

    private void updateUpcoming(int year, int month, int day)
    {
        // Adding a year to 29 February gives 28 February in a non-leap year, and later rows keep
        // the 28th.
        Calendar calendar = new GregorianCalendar(year, month, day);
        SimpleDateFormat upcomingDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        SimpleDateFormat upcomingDayFormat = new SimpleDateFormat("EEEE", Locale.US);
        // The first row is the next birthday's year, then six more years follow.
        for (int i = 0; i < upcomingDate.length; i++) {
            upcomingDate[i].setText(upcomingDateFormat.format(calendar.getTime()));
            upcomingDay[i].setText(upcomingDayFormat.format(calendar.getTime()));
            calendar.add(Calendar.YEAR, 1);
        }
    }

    /**
     * The background is applied only for the capture, because shareResult draws the view straight
     * away. It is cleared afterwards.
     */
    private void openShareDialog(View v)
    {
        mainLayout.setBackgroundResource(R.drawable.background);
        Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.background);
        mainLayout.setBackground(backgroundDrawable);
        shareResult();
        mainLayout.setBackground(null);
    }

    /**
     * Draws the view at its current state into an ARGB_8888 bitmap of the given size. A zero width
     * or height makes createBitmap throw.
     */
    private static Bitmap viewToBitmap(View view, int widthPixels, int heightPixels)
    {
        final Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void shareResult()
    {
        // Uses the laid-out size of mainLayout, so it must already have been measured.
        Bitmap screenshot = viewToBitmap(mainLayout, mainLayout.getWidth(), mainLayout.getHeight());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100. JPEG keeps no alpha, which is why a background is set first.
        screenshot.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // One fixed file name in the app-specific external files directory, overwritten on each
        // share.
        File f = new File(getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "age_calculator.jpg");
        try {
            f.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is shared when the image could not be written.
            Toast.makeText(getContext(), "Image not saved.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The authority string must match a FileProvider declared for this directory, otherwise
        // getUriForFile throws.
        Uri photoUri = FileProvider.getUriForFile(getContext(), getString(R.string.file_provider_authority), f);

        share.putExtra(Intent.EXTRA_STREAM, photoUri);
        Intent chooserIntent = Intent.createChooser(share, "Share Image");

        // Read and write access to the URI is granted to every package that resolves the chooser
        // intent.
        List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getContext().grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivity(chooserIntent);
    }
}
