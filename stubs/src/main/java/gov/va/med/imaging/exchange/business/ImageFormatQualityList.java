// Stand-in for the host framework: the image formats and qualities a caller accepts.
package gov.va.med.imaging.exchange.business;

import gov.va.med.imaging.exchange.enums.ImageFormat;
import gov.va.med.imaging.exchange.enums.ImageQuality;

public class ImageFormatQualityList
{
	private final ImageFormat imageFormat;
	private final ImageQuality imageQuality;

	private ImageFormatQualityList(ImageFormat imageFormat, ImageQuality imageQuality)
	{
		this.imageFormat = imageFormat;
		this.imageQuality = imageQuality;
	}

	/** @return a list of the one format and quality */
	public static ImageFormatQualityList createListFromFormatQuality(ImageFormat imageFormat, ImageQuality imageQuality)
	{
		return new ImageFormatQualityList(imageFormat, imageQuality);
	}

	public ImageFormat getImageFormat()
	{
		return imageFormat;
	}

	public ImageQuality getImageQuality()
	{
		return imageQuality;
	}
}
