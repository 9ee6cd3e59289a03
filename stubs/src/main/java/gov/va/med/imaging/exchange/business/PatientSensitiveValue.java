// Stand-in for the host framework: a patient sensitivity level (type only).
package gov.va.med.imaging.exchange.business;

public class PatientSensitiveValue
{
}
