// Stand-in for the host framework: the identifier (ICN) of a patient.
package gov.va.med;

public class PatientIdentifier
{
	private final String value;

	public PatientIdentifier(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public PatientIdentifierType getPatientIdentifierType()
	{
		return PatientIdentifierType.ICN;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
