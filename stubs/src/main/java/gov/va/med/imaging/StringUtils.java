// Stand-in for the host framework: string helpers.
package gov.va.med.imaging;

import java.util.regex.Pattern;

public class StringUtils
{
	/**
	 * Splits on the literal delimiter (not a regular expression), e.g. "A|B" on "|" gives
	 * ["A", "B"]. Trailing empty pieces are dropped; a non-empty text gives at least one piece.
	 */
	public static String[] split(String text, String delimiter)
	{
		return text.split(Pattern.quote(delimiter));
	}
}
