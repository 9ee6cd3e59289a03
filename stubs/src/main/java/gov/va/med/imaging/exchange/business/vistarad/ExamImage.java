// Stand-in for the host framework: an image of a VistaRad exam.
package gov.va.med.imaging.exchange.business.vistarad;

import gov.va.med.imaging.ImageURN;

public class ExamImage
{
	private final ImageURN imageUrn;

	public ExamImage(ImageURN imageUrn)
	{
		this.imageUrn = imageUrn;
	}

	public ImageURN getImageUrn()
	{
		return imageUrn;
	}
}
