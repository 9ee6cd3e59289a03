// Stand-in for the host framework: a study URN, "urn:vastudy:{site}:{studyId}:{patientId}".
package gov.va.med.imaging;

import gov.va.med.imaging.exceptions.URNFormatException;

public class StudyURN extends AbstractImagingURN
{
	private static final String NAMESPACE = "vastudy";

	private StudyURN(String siteNumber, String studyId, String patientId)
	throws URNFormatException
	{
		super(NAMESPACE, siteNumber, studyId, patientId);
	}

	public static StudyURN create(String siteNumber, String studyId, String patientId)
	throws URNFormatException
	{
		return new StudyURN(siteNumber, studyId, patientId);
	}

	/** Reads the text toString() gives. */
	public static StudyURN parse(String text)
	throws URNFormatException
	{
		String[] parts = parseParts(text, NAMESPACE, 3);
		return create(parts[0], parts[1], parts[2]);
	}

	public String getStudyId()
	{
		return getPart(1);
	}

	public String getPatientId()
	{
		return getPart(2);
	}
}
