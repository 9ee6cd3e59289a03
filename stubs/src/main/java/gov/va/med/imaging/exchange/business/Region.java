// Stand-in for the host framework: a named region of sites.
package gov.va.med.imaging.exchange.business;

import java.util.Collection;

public class Region
{
	private final String name;
	private final Collection<Site> sites;

	public Region(String name, Collection<Site> sites)
	{
		this.name = name;
		this.sites = sites;
	}

	public String getName()
	{
		return name;
	}

	public Collection<Site> getSites()
	{
		return sites;
	}
}
