// Stand-in for the host framework: VistA image types with their numeric codes (the stand-in's own numbering).
package gov.va.med.imaging.exchange.enums;

public enum VistaImageType
{
	UNKNOWN_IMAGING_TYPE(0),
	JPEG(1),
	TIFF(2),
	BMP(3),
	PNG(4),
	GIF(5),
	PDF(6),
	WORD_DOCUMENT(7),
	ASCII_TEXT(8),
	HTML(9),
	XML(10),
	DICOM(11);

	private final int imageType;

	private VistaImageType(int imageType)
	{
		this.imageType = imageType;
	}

	public int getImageType()
	{
		return imageType;
	}

	/** @return the type of the code, or UNKNOWN_IMAGING_TYPE for an unknown code */
	public static VistaImageType valueOfImageType(int imageType)
	{
		for(VistaImageType type : values())
		{
			if(type.imageType == imageType)
			{
				return type;
			}
		}
		return UNKNOWN_IMAGING_TYPE;
	}
}
