// Stand-in for the host framework: the kind of a patient identifier.
package gov.va.med;

public enum PatientIdentifierType
{
	ICN
}
