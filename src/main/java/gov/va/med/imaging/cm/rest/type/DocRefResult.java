package gov.va.med.imaging.cm.rest.type;

import gov.va.med.imaging.exchange.business.Study;

import java.util.ArrayList;
import java.util.List;

/**
 * The FHIR DocumentReferences of a patient as studies, with the patient name they carry.
 */
public class DocRefResult
{
	private final List<Study> studies = new ArrayList<Study>();
	/**
	 * Set from every DocumentReference read, so it holds the last subject name. It is null when no
	 * resource was read.
	 */
	private String patientName;

	public DocRefResult()
	{
		super();
	}

	public List<Study> getStudies()
	{
		return studies;
	}

	public String getPatientName()
	{
		return patientName;
	}

	public void setPatientName(String patientName)
	{
		this.patientName = patientName;
	}
}
