// Stand-in for the host framework: a health summary type (type only).
package gov.va.med.imaging.exchange.business;

public class HealthSummaryType
{
}
