// Stand-in for the host framework: base of the imaging URNs, text "urn:{namespace}:{part}:{part}...".
package gov.va.med.imaging;

import gov.va.med.GlobalArtifactIdentifier;
import gov.va.med.imaging.exceptions.URNFormatException;

/**
 * Holds the parts of a URN; the first part is always the site number. URNs are equal and
 * ordered by their text.
 */
public abstract class AbstractImagingURN implements GlobalArtifactIdentifier, Comparable<AbstractImagingURN>
{
	private final String[] parts;
	private final String text;

	/**
	 * @throws URNFormatException when a part is null, empty or contains ':'
	 */
	protected AbstractImagingURN(String namespace, String... parts)
	throws URNFormatException
	{
		for(String part : parts)
		{
			if(part == null || part.isEmpty() || part.contains(":"))
			{
				throw new URNFormatException("Invalid part '" + part + "' for a urn:" + namespace + ".");
			}
		}
		this.parts = parts;
		this.text = "urn:" + namespace + ":" + String.join(":", parts);
	}

	/**
	 * Splits a URN text of the given namespace into its parts.
	 * @throws URNFormatException when the namespace or the number of parts does not match
	 */
	protected static String[] parseParts(String text, String namespace, int partCount)
	throws URNFormatException
	{
		String prefix = "urn:" + namespace + ":";
		String[] parts = text.startsWith(prefix) ? text.substring(prefix.length()).split(":", -1) : new String[0];
		if(parts.length != partCount)
		{
			throw new URNFormatException("'" + text + "' is not a " + prefix + " URN with " + partCount + " parts.");
		}
		return parts;
	}

	protected String getPart(int index)
	{
		return parts[index];
	}

	@Override
	public String getSiteNumber()
	{
		return parts[0];
	}

	@Override
	public int compareTo(AbstractImagingURN other)
	{
		return text.compareTo(other.text);
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof AbstractImagingURN && text.equals(other.toString());
	}

	@Override
	public int hashCode()
	{
		return text.hashCode();
	}

	@Override
	public String toString()
	{
		return text;
	}
}
