// Stand-in for the host framework: an imaging log event (type only).
package gov.va.med.imaging.exchange;

public class ImagingLogEvent
{
}
