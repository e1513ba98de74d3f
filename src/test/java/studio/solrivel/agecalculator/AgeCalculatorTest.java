/*
 * Robolectric tests that drive the real activity as a user would. Each test builds AgeCalculator,
 * then clicks views of the fragment now in R.id.container, drags the wheel pickers with touch
 * events, and checks the fragment shown, toasts, started intents, saved prefs and texts. click and
 * idle run the main looper after each action, so fragment transactions committed with commit()
 * have happened before the next lookup. assertResult works out the expected age, countdown and
 * totals on its own with span, from the same today, and compares them with Result's texts.
 */
package studio.solrivel.agecalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import studio.solrivel.agecalculator.activity.AgeCalculator;
import studio.solrivel.agecalculator.fragment.Calculate;
import studio.solrivel.agecalculator.fragment.Result;
import studio.solrivel.agecalculator.fragment.Starter;
import studio.solrivel.agecalculator.standin.Billing;

@RunWith(RobolectricTestRunner.class)
public class AgeCalculatorTest
{
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Every expected default, age and countdown is derived from this one date, so the checks hold
     * on whatever day the tests run.
     */
    private final LocalDate today = LocalDate.now();
    private AgeCalculator activity;

    @Before
    public void start()
    {
        // setup() runs the activity through create, start and resume; with no saved state onCreate
        // queues Starter, and idle runs that commit.
        activity = Robolectric.buildActivity(AgeCalculator.class).setup().get();
        idle();
    }

    @Test
    public void startShowsStarter()
    {
        assertTrue(current() instanceof Starter);
    }

    @Test
    public void promoItemOpensItsStorePage()
    {
        GridView grid = view(R.id.promo_list);
        PromoItemsData item = PromoItemsData.getPromoListData().get(0);
        assertEquals(PromoItemsData.getPromoListData().size(), grid.getCount());
        TextView first = (TextView) grid.getChildAt(0);
        // The adapter's default view shows toString, which is the item's title.
        assertEquals(item.toString(), first.getText().toString());
        first.performClick();
        assertView(STORE + item.getPackageName());
    }

    @Test
    public void shareAppStartsChooser()
    {
        click(R.id.share_button);
        Intent share = chosen();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + "studio.solrivel.agecalculator"));
    }

    @Test
    public void removeAdsIsAnsweredUnpaid()
    {
        click(R.id.remove_ads_button);
        // Billing.purchase returns false, so onRemoveAdsClick shows the failure text and nothing
        // is recorded as bought.
        assertEquals("Purchase not completed: ads stay.", ShadowToast.getTextOfLatestToast());
        assertFalse(Billing.isPurchased(AgeCalculator.REMOVE_ADS));
    }

    @Test
    public void startOpensCalculate()
    {
        click(R.id.start_button);
        assertTrue(current() instanceof Calculate);
        // Starting Calculate adds one back stack entry, which later lets back return to Starter.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pickersStartOnDefaultsAndDaysFollowMonthAndYear()
    {
        click(R.id.start_button);
        // Defaults are derived from today: day (d+10)%28+1 stays within 1..28 and so exists in any
        // month, for example the 20th gives 30%28+1 = 3; the month moves six ahead, zero-based,
        // for example March (3) gives position 8, September; the year is ten back.
        assertEquals((today.getDayOfMonth() + 10) % 28 + 1, dayPicker().getCurrentDay());
        assertEquals((today.getMonthValue() - 1 + 6) % 12, monthPicker().getCurrentItemPosition());
        assertEquals(today.getYear() - 10, yearPicker().getCurrentYear());

        // Positions are offsets from 1900; a drag far past either end is clamped by
        // setSelectedItemPosition, giving the first year, 1900, and the last, this year.
        select(yearPicker(), -1000);
        assertEquals(1900, yearPicker().getCurrentYear());
        select(yearPicker(), 1000);
        assertEquals(today.getYear(), yearPicker().getCurrentYear());

        select(monthPicker(), 0);
        select(dayPicker(), 30);
        assertEquals(31, dayPicker().getCurrentDay());
        // The day list follows year and month: 31 January becomes 29 once February 2000 is chosen,
        // 28 in 2001, and a later pick of day 31 is clamped to 28.
        select(yearPicker(), 2000 - 1900);
        select(monthPicker(), 1);
        assertEquals(29, dayPicker().getCurrentDay());
        select(yearPicker(), 2001 - 1900);
        assertEquals(28, dayPicker().getCurrentDay());
        select(dayPicker(), 30);
        assertEquals(28, dayPicker().getCurrentDay());

        String[] names = new String[12];
        // This replaces the fragment's own month listener, so from here the day picker no longer
        // follows the month.
        monthPicker().setOnItemSelectedListener((picker, data, position) -> names[position] = (String) data);
        // The listener fires only when the position changes, so starting at 11 and then stepping
        // 0..10 makes all twelve calls and fills every name.
        select(monthPicker(), 11);
        for (int i = 0; i < 11; i++) {
            select(monthPicker(), i);
        }
        assertArrayEquals(new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"}, names);
    }

    @Test
    public void rateOpensStorePage()
    {
        click(R.id.start_button);
        click(R.id.rate_button);
        assertView(STORE + "studio.solrivel.agecalculator");
    }

    @Test
    public void calculateRejectsFutureDateAndOpensResult()
    {
        // No later date can be picked on 31 December.
        openResult(LocalDate.of(today.getYear(), 12, 31));
        assertEquals("Date not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof Calculate);

        select(yearPicker(), 2000 - 1900);
        select(monthPicker(), 0);
        select(dayPicker(), 9);
        click(R.id.calculate_button);
        Bundle args = current().requireArguments();
        // Result receives the day as shown, the month zero-based (January is 0) and the full year.
        assertEquals(10, args.getInt("day"));
        assertEquals(0, args.getInt("month"));
        assertEquals(2000, args.getInt("year"));
    }

    @Test
    public void resultShowsAgeSavesDateAndLeavesAfterFiveMinutes()
    {
        // Birth is 28 years and one month back, so both the years and the months of the age are
        // nonzero.
        LocalDate birth = today.minusYears(28).minusMonths(1);
        openResult(birth);
        assertTrue(current() instanceof Result);
        assertResult(birth);
        assertEquals(birth.getDayOfMonth(), Prefs.getSelectedDay(activity));
        // The month is saved zero-based, as Calculate passes it.
        assertEquals(birth.getMonthValue() - 1, Prefs.getSelectedMonth(activity));
        assertEquals(birth.getYear(), Prefs.getSelectedYear(activity));

        // Moving the main looper clock just past five minutes runs the delayed step that takes
        // Result back to Calculate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        assertTrue(current() instanceof Calculate);
    }

    @Test
    public void shareResultSendsJpegThroughFileProvider() throws Exception
    {
        openResult(LocalDate.of(2000, 1, 10));
        click(R.id.share_button);
        Intent share = chosen();
        assertEquals("image/jpeg", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The stream must be a content URI from the app's file provider authority, not a file
        // path.
        assertEquals(activity.getString(R.string.file_provider_authority), uri.getAuthority());
        byte[] jpeg = Files.readAllBytes(new File(activity.getExternalFilesDir(null), "age_calculator.jpg").toPath());
        // A JPEG file starts with the start-of-image marker FF D8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void backButtonsAndSystemBackReturn()
    {
        openResult(LocalDate.of(2000, 1, 10));
        click(R.id.back_button);
        assertTrue(current() instanceof Calculate);
        click(R.id.back_button);
        assertTrue(current() instanceof Starter);
        click(R.id.start_button);
        // System back goes through onBackPressed(true); isPurchased is false and showInterstitial
        // calls back at once, so the back stack pops right away and idle runs the pop.
        activity.onBackPressed();
        idle();
        assertTrue(current() instanceof Starter);
        activity.onBackPressed();
        // With an empty back stack, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calculateRestoresLastCalculatedDate()
    {
        // A leap-day birth: after the result is saved, two backs reach Starter, and a fresh
        // Calculate must restore 29 February 1984 from Prefs.
        openResult(LocalDate.of(1984, 2, 29));
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        click(R.id.start_button);
        assertEquals(29, dayPicker().getCurrentDay());
        assertEquals(1, monthPicker().getCurrentItemPosition());
        assertEquals(1984, yearPicker().getCurrentYear());
    }

    /**
     * Age, countdown, totals and upcoming birthdays, for birthdays whose month or day is still
     * ahead this year and for ones already past (1 January among them). The birth year is 28
     * years back, so it is a leap year exactly when this one is; two more births are in 2000, a
     * leap year, on today's day, and in February 2001, on a day after today's.
     */
    @Test
    public void resultFollowsItsRulesForBirthdaysAheadAndPast()
    {
        LocalDate base = today.minusYears(28);
        for (LocalDate birth : new LocalDate[]{base.minusDays(45), base.minusDays(3), base.plusDays(3), base.plusDays(45), LocalDate.of(base.getYear(), 1, 1),
                LocalDate.of(2000, today.getMonthValue(), today.getDayOfMonth()), LocalDate.of(2001, 2, Math.min(today.getDayOfMonth() + 1, 28))}) {
            Result result = new Result();
            Bundle args = new Bundle();
            args.putInt("day", birth.getDayOfMonth());
            args.putInt("month", birth.getMonthValue() - 1);
            args.putInt("year", birth.getYear());
            result.setArguments(args);
            // commitNow creates the view synchronously, so assertResult can read it without idling
            // the looper.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, result).commitNow();
            assertResult(birth);
        }
    }

    /**
     * Whole years and months, then the days since the last month boundary: a day difference below
     * zero borrows the length of the month before the end month, or the start day if it is larger.
     */
    private static int[] span(LocalDate from, LocalDate to)
    {
        int months = (to.getYear() - from.getYear()) * 12 + to.getMonthValue() - from.getMonthValue();
        int days = to.getDayOfMonth() - from.getDayOfMonth();
        if (days < 0) {
            months--;
            // Example: 31 January to 1 March 2001 gives months 2 and days -30; one month is
            // borrowed and max(28 for February, 31) = 31 is added, so 1 month and 1 day.
            days += Math.max(to.minusMonths(1).lengthOfMonth(), from.getDayOfMonth());
        }
        return new int[]{months / 12, months % 12, days};
    }

    private void assertResult(LocalDate birth)
    {
        int[] age = span(birth, today);
        // withYear moves 29 February to 28 February in a year that is not a leap year; a birthday
        // today or already past counts from next year.
        LocalDate next = birth.withYear(today.getYear());
        if (!next.isAfter(today)) {
            next = next.plusYears(1);
        }
        // The countdown runs to the day before the birthday, so a birthday tomorrow gives 0 months
        // and 0 days.
        int[] countdown = span(today, next.minusDays(1));
        // Total days: 365 a year, a leap day every four, and the days since this year's birthday date.
        int totalDays = age[0] * 365 + age[0] / 4 + (today.getDayOfYear() - birth.withYear(today.getYear()).getDayOfYear() + 365) % 365;
        String[] expected = {"%02d", "%02d", "%02d", "%02d", "%02d", "%d", "%d", "%d"};
        int[] values = {age[0], age[1], age[2], countdown[1], countdown[2], age[0], age[0] * 12 + age[1], totalDays};
        int[] ids = {R.id.age_years_text, R.id.age_months_text, R.id.age_days_text, R.id.birthday_months_text, R.id.birthday_days_text, R.id.extra_years_text, R.id.extra_months_text, R.id.extra_days_text};
        for (int i = 0; i < ids.length; i++) {
            // Age and countdown are padded to two digits and the totals are not; the message names
            // the birth and field index, so a failure in the loop of births shows which case
            // broke.
            assertEquals(birth + " #" + i, String.format(Locale.US, expected[i], values[i]), text(ids[i]));
        }
        for (int i = 0; i < 7; i++) {
            LocalDate upcoming = next.plusYears(i);
            // The seven upcoming birthdays start at next, and their text views are found by name
            // through id.
            assertEquals(upcoming.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)), text(id("upcoming_date" + i + "_text")));
            assertEquals(upcoming.format(DateTimeFormatter.ofPattern("EEEE", Locale.US)), text(id("upcoming_day" + i + "_text")));
        }
    }

    private void openResult(LocalDate birth)
    {
        click(R.id.start_button);
        select(monthPicker(), birth.getMonthValue() - 1);
        select(yearPicker(), birth.getYear() - 1900);
        // The day is picked last, after month and year have set the day list's length; otherwise
        // day 29 would be clamped in a shorter February.
        select(dayPicker(), birth.getDayOfMonth() - 1);
        click(R.id.calculate_button);
    }

    /**
     * Drags the picker as a user would, until the item at position is in the middle.
     */
    private static void select(WheelPicker picker, int position)
    {
        float middle = picker.getHeight() / 2f;
        // The drag is the position difference times one item height (height/5, for five visible
        // items), so the picker rounds it to exactly that many steps; a difference of zero stays
        // within the touch slop and is treated as a tap on the middle, which moves nothing.
        float drag = (position - picker.getCurrentItemPosition()) * picker.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, middle, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, middle - drag, 0));
    }

    private Fragment current()
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends View> T view(int id)
    {
        // requireView throws when the current fragment has no view yet.
        return current().requireView().findViewById(id);
    }

    private int id(String name)
    {
        // getIdentifier returns 0 for a name that is not defined.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private String text(int id)
    {
        return ((TextView) view(id)).getText().toString();
    }

    private WheelPicker monthPicker()
    {
        return view(R.id.wheel_date_picker_month);
    }

    private WheelDayPicker dayPicker()
    {
        return view(R.id.wheel_date_picker_day);
    }

    private WheelYearPicker yearPicker()
    {
        return view(R.id.wheel_date_picker_year);
    }

    private void click(int id)
    {
        view(id).performClick();
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent chosen()
    {
        // getNextStartedActivity removes the intent it returns, so each check consumes one started
        // activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertView(String uri)
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}
