// Stand-in for the host framework: orders regions by name.
package gov.va.med.imaging.exchange.business;

import java.util.Comparator;

public class RegionComparator implements Comparator<Region>
{
	@Override
	public int compare(Region first, Region second)
	{
		return first.getName().compareTo(second.getName());
	}
}
