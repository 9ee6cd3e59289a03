package gov.va.med.imaging.cm.util;

import java.util.TimeZone;

/**
 * Date helpers for Cerner date and time texts.
 */
public class CMDateUtilities
{
	/**
	 * @param isoDateTime a date and time as yyyy-MM-dd'T'HH:mm:ss.SSSXXX, e.g.
	 * "2000-03-31T18:52:07.000-05:00"
	 * @return the short name of the time zone of its offset, e.g. "GMT-05:00"
	 */
	public static String getShortTimeZone(String isoDateTime)
	{
		// The offset must start at index 23; a shorter text throws
		// StringIndexOutOfBoundsException.
		return TimeZone.getTimeZone("GMT" + isoDateTime.substring(23)).getDisplayName(false, TimeZone.SHORT);
	}
}
