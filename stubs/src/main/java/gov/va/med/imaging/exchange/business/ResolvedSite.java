// Stand-in for the host framework: a site resolved as the source of artifacts.
package gov.va.med.imaging.exchange.business;

import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;

public class ResolvedSite implements ResolvedArtifactSource
{
	private final Site site;

	public ResolvedSite(Site site)
	{
		this.site = site;
	}

	public Site getSite()
	{
		return site;
	}
}
