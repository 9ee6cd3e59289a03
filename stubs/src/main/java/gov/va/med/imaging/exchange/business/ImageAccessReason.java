// Stand-in for the host framework: an image access reason (type only).
package gov.va.med.imaging.exchange.business;

public class ImageAccessReason
{
}
