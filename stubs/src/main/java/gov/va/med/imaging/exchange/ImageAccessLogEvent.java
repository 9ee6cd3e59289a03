// Stand-in for the host framework: an image access log event (type only).
package gov.va.med.imaging.exchange;

public class ImageAccessLogEvent
{
}
