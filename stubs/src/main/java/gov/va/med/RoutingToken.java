// Stand-in for the host framework: the site a request is routed to.
package gov.va.med;

public interface RoutingToken
{
	String getSiteNumber();
}
