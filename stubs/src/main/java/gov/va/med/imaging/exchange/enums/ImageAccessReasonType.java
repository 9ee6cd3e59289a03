// Stand-in for the host framework: the kind of an image access reason (type only).
package gov.va.med.imaging.exchange.enums;

public enum ImageAccessReasonType
{
	
}
