// Stand-in for the host framework: a series of images.
package gov.va.med.imaging.exchange.business;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Ordered by series UID, then series number, then identity, so two different series never
 * count as the same.
 */
public class Series implements Comparable<Series>
{
	private static final Comparator<Series> ORDER =
			Comparator.comparing(Series::getSeriesUid, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
			.thenComparing(Series::getSeriesNumber, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
			.thenComparingInt(System::identityHashCode);

	private final SortedSet<Image> images = new TreeSet<Image>();
	private String modality;
	private String seriesIen;
	private String seriesNumber;
	private String seriesUid;

	public Series()
	{
	}

	public void addImages(Collection<Image> images)
	{
		this.images.addAll(images);
	}

	public SortedSet<Image> getImages()
	{
		return images;
	}

	public int getImageCount()
	{
		return images.size();
	}

	public String getModality()
	{
		return modality;
	}

	public void setModality(String modality)
	{
		this.modality = modality;
	}

	public String getSeriesIen()
	{
		return seriesIen;
	}

	public void setSeriesIen(String seriesIen)
	{
		this.seriesIen = seriesIen;
	}

	public String getSeriesNumber()
	{
		return seriesNumber;
	}

	public void setSeriesNumber(String seriesNumber)
	{
		this.seriesNumber = seriesNumber;
	}

	public String getSeriesUid()
	{
		return seriesUid;
	}

	public void setSeriesUid(String seriesUid)
	{
		this.seriesUid = seriesUid;
	}

	@Override
	public int compareTo(Series other)
	{
		return ORDER.compare(this, other);
	}
}
