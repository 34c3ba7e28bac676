package ch.velriza.fuellog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper
{

    /**
     * A single static formatter is shared by all calls, and date2String resets its time zone each
     * time.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns the date stored in Calendar-object as yyyy-MM-dd string
     * @param date
     * @return date-String
     */
    public static String date2String(Calendar date)
    {
        sDateFormat.setTimeZone(date.getTimeZone());
        return sDateFormat.format(date.getTime());
    }

    /**
     * Converts the Date in format yyyy-mm-dd into calendar
     * @param date Calendar object to fill
     * @param dateString the date to read
     */
    public static void string2Date(Calendar date, String dateString)
    {
        String s[] = dateString.split("-");
        int iDate[] =
            {
                new Integer(s[0]), new Integer(s[1]) - 1, new Integer(s[2]).intValue()
            };
        // clear() zeroes the time fields so that only the date is set.
        date.clear();
        date.set(iDate[0], iDate[1], iDate[2]);
    }

    /**
     * Converts the DateString into a Date-Object using the Date(String) constructor
     * @param dateString
     * @return Date-Object
     */
    public static Date string2Date(String dateString)
    {
        return new Date(dateString);
    }

    /**
     * Converts the DateString (yyyy-mm-dd) into a Date-Object
     */
    public static Date standardString2Date(String dateString)
    {
        String s[] = dateString.split("-");
        int iDate[] =
            {
                new Integer(s[0]), new Integer(s[1]) - 1, new Integer(s[2]).intValue()
            };
        // The deprecated Date constructor takes years since 1900 (2012 becomes 112) and gives
        // local midnight.
        return new Date(iDate[0] - 1900, iDate[1], iDate[2]);
    }

    /**
     * Counts whole-day steps from start until reaching end. For example, Jan 30 to Feb 2 gives 3.
     * An end before the start gives -1.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate)
    {
        Calendar date = (Calendar) startDate.clone(); // so we don't overwrite
                                                      // original startDate
        long daysBetween = 0;
        if(endDate.before(date))
        {
            daysBetween = -1; // end date lies before start date
        }
        while(date.before(endDate))
        {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }
}
