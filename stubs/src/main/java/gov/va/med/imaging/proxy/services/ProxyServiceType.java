// Stand-in for the host framework: the kind of a proxy service.
package gov.va.med.imaging.proxy.services;

public enum ProxyServiceType
{
	metadata
}
