// Stand-in for the host framework: a patient photo id (type only).
package gov.va.med.imaging.exchange.business;

public class PatientPhotoID
{
}
