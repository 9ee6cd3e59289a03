// Stand-in for the host framework: an image URN, "urn:vaimage:{site}:{imageId}:{studyId}:{patientId}".
package gov.va.med.imaging;

import gov.va.med.PatientIdentifierType;
import gov.va.med.imaging.exceptions.URNFormatException;

public class ImageURN extends AbstractImagingURN
{
	private static final String NAMESPACE = "vaimage";

	private ImageURN(String siteNumber, String imageId, String studyId, String patientId)
	throws URNFormatException
	{
		super(NAMESPACE, siteNumber, imageId, studyId, patientId);
	}

	public static ImageURN create(String siteNumber, String imageId, String studyId, String patientId)
	throws URNFormatException
	{
		return new ImageURN(siteNumber, imageId, studyId, patientId);
	}

	/** Reads the text toString() gives. */
	public static ImageURN parse(String text)
	throws URNFormatException
	{
		String[] parts = parseParts(text, NAMESPACE, 4);
		return create(parts[0], parts[1], parts[2], parts[3]);
	}

	/**
	 * The stand-in URN always carries an ICN, the only identifier type there is, so no type ever
	 * needs to be recorded.
	 */
	public void setPatientIdentifierTypeIfNecessary(PatientIdentifierType patientIdentifierType)
	{
	}

	public String getImagingIdentifier()
	{
		return getPart(1);
	}

	/** The same image id as getImagingIdentifier(). */
	public String getDocumentUniqueId()
	{
		return getPart(1);
	}

	public String getStudyId()
	{
		return getPart(2);
	}

	public String getPatientId()
	{
		return getPart(3);
	}
}
