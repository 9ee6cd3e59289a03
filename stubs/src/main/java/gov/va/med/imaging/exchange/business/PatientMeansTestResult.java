// Stand-in for the host framework: a patient means test result (type only).
package gov.va.med.imaging.exchange.business;

public class PatientMeansTestResult
{
}
