// Stand-in for the host framework: the proxy services of a remote site (type only).
package gov.va.med.imaging.proxy.services;

public class ProxyServices
{
}
