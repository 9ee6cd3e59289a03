// Stand-in for the host framework: the status of a study or image.
package gov.va.med.imaging.exchange.enums;

public enum ObjectStatus
{
	ACTIVE, VIEWABLE
}
