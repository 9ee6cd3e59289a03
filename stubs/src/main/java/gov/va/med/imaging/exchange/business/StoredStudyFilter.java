// Stand-in for the host framework: a stored study filter (type only).
package gov.va.med.imaging.exchange.business;

public class StoredStudyFilter
{
}
