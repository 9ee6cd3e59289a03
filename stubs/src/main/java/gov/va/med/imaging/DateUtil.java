// Stand-in for the host framework: date helpers (age from a DICOM date, epoch time, day shifts, GMT).
package gov.va.med.imaging;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil
{
	/**
	 * @param dicomDate a birth date as yyyyMMdd
	 * @return the age in whole years today, or 0 when the date is null or not parsable
	 */
	public static int getAge(String dicomDate)
	{
		if(dicomDate == null)
		{
			return 0;
		}
		try
		{
			return Period.between(LocalDate.parse(dicomDate, DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
		}
		catch(DateTimeParseException e)
		{
			return 0;
		}
	}

	/** @return the date as epoch milliseconds */
	public static long getEpochTime(Date date)
	{
		return date.getTime();
	}

	/** @return the date shifted by the given number of calendar days */
	public static Date addDays(Date date, int days)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	/**
	 * Converts a local date to GMT: the result, shown in the local time zone, reads the GMT date
	 * and time of the given instant. Without includeTime the time of day is 00:00.
	 */
	public static Date localDateToGmt(Date date, Boolean includeTime)
	{
		Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		gmt.setTime(date);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DAY_OF_MONTH));
		if(includeTime)
		{
			local.set(Calendar.HOUR_OF_DAY, gmt.get(Calendar.HOUR_OF_DAY));
			local.set(Calendar.MINUTE, gmt.get(Calendar.MINUTE));
			local.set(Calendar.SECOND, gmt.get(Calendar.SECOND));
		}
		return local.getTime();
	}
}
