// Stand-in for the host framework: identifier of a health summary (type only).
package gov.va.med;

public class HealthSummaryURN
{
}
