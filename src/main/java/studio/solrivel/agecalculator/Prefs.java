/*
 * Stores the day, month and year as three separate ints in the private preference file
 * "age_calculator", each getter and setter opening that file anew through preferences. The three
 * values are written by separate calls, so a reader sees a full date only after all three setters
 * have run.
 */
package studio.solrivel.agecalculator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last birth date that Result calculated, kept so that Calculate can restore it. A get
 * without a saved value returns -1.
 */
public class Prefs
{
    private static final String SELECTED_DAY = "selected_day";
    private static final String SELECTED_MONTH = "selected_month";
    private static final String SELECTED_YEAR = "selected_year";

    /**
     * Every method goes through this one file name, so the three keys always live together.
     */
    private static SharedPreferences preferences(Context context)
    {
        return context.getSharedPreferences("age_calculator", Context.MODE_PRIVATE);
    }

    public static int getSelectedDay(Context context)
    {
        return preferences(context).getInt(SELECTED_DAY, -1);
    }

    public static void setSelectedDay(Context context, int day)
    {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a set already returns the new day.
        preferences(context).edit().putInt(SELECTED_DAY, day).apply();
    }

    public static int getSelectedMonth(Context context)
    {
        return preferences(context).getInt(SELECTED_MONTH, -1);
    }

    public static void setSelectedMonth(Context context, int month)
    {
        preferences(context).edit().putInt(SELECTED_MONTH, month).apply();
    }

    public static int getSelectedYear(Context context)
    {
        return preferences(context).getInt(SELECTED_YEAR, -1);
    }

    public static void setSelectedYear(Context context, int year)
    {
        preferences(context).edit().putInt(SELECTED_YEAR, year).apply();
    }
}
