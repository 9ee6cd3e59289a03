// Stand-in for the host framework: information about a patient photo id (type only).
package gov.va.med.imaging.exchange.business;

public class PatientPhotoIDInformation
{
}
