// Stand-in for the host framework: a patient's demographics (name and ICN kept).
package gov.va.med.imaging.exchange.business;

import java.util.Date;

public class Patient
{
	public enum PatientSex
	{
		Unknown
	}

	private final String patientName;
	private final String patientIcn;

	private Patient(String patientName, String patientIcn)
	{
		this.patientName = patientName;
		this.patientIcn = patientIcn;
	}

	/** Only the name and ICN are kept. */
	public static Patient create(String patientName, String patientIcn, String veteranStatus, PatientSex patientSex,
			Date dob, String ssn, String dfn, Boolean sensitive)
	{
		return new Patient(patientName, patientIcn);
	}

	public String getPatientName()
	{
		return patientName;
	}

	public String getPatientIcn()
	{
		return patientIcn;
	}
}
