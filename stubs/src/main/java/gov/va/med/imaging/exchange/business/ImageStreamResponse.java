// Stand-in for the host framework: image bytes with their format, quality and media type.
package gov.va.med.imaging.exchange.business;

import gov.va.med.imaging.exchange.enums.ImageFormat;
import gov.va.med.imaging.exchange.enums.ImageQuality;
import gov.va.med.imaging.exchange.storage.DataSourceInputStream;

public class ImageStreamResponse
{
	private final DataSourceInputStream imageStream;
	private ImageFormat imageFormat;
	private ImageQuality imageQuality;
	private String mediaType;

	public ImageStreamResponse(DataSourceInputStream imageStream)
	{
		this.imageStream = imageStream;
	}

	public DataSourceInputStream getImageStream()
	{
		return imageStream;
	}

	/** @return the format, or null when not known */
	public ImageFormat getImageFormat()
	{
		return imageFormat;
	}

	public void setImageFormat(ImageFormat imageFormat)
	{
		this.imageFormat = imageFormat;
	}

	public ImageQuality getImageQuality()
	{
		return imageQuality;
	}

	public void setImageQuality(ImageQuality imageQuality)
	{
		this.imageQuality = imageQuality;
	}

	public String getMediaType()
	{
		return mediaType;
	}

	public void setMediaType(String mediaType)
	{
		this.mediaType = mediaType;
	}
}
