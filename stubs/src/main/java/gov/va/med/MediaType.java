// Stand-in for the host framework: media types whose toString() is the MIME text.
package gov.va.med;

public enum MediaType
{
	TEXT_PLAIN("text/plain"),
	TEXT_HTML("text/html"),
	TEXT_XML("text/xml"),
	TEXT_RTF("text/rtf"),
	TEXT_CSS("text/css"),
	TEXT_CSV("text/csv"),
	TEXT_ENRICHED("text/enriched"),
	TEXT_TSV("text/tab-separated-values"),
	TEXT_URI_LIST("text/uri-list"),
	TEXT_XML_EXTERNAL_PARSED_ENTITY("text/xml-external-parsed-entity"),
	APPLICATION_RTF("application/rtf"),
	APPLICATION_PDF("application/pdf"),
	APPLICATION_DOC("application/msword"),
	APPLICATION_DICOM("application/dicom"),
	APPLICATION_EXCEL("application/vnd.ms-excel"),
	APPLICATION_PPT("application/vnd.ms-powerpoint"),
	APPLICATION_DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
	APPLICATION_OCTETSTREAM("application/octet-stream"),
	IMAGE_TIFF("image/tiff"),
	IMAGE_JPEG("image/jpeg"),
	IMAGE_PNG("image/png"),
	IMAGE_BMP("image/bmp"),
	IMAGE_XBMP("image/x-bmp"),
	IMAGE_J2K("image/j2k"),
	IMAGE_JP2("image/jp2"),
	IMAGE_TGA("image/x-tga"),
	AUDIO_WAV("audio/wav"),
	AUDIO_MPEG("audio/mpeg"),
	AUDIO_MP4("audio/mp4"),
	VIDEO_BMPEG("video/bmpeg"),
	VIDEO_JPEG2000("video/jpeg2000"),
	VIDEO_JPEG("video/jpeg"),
	VIDEO_MP4("video/mp4"),
	VIDEO_MPEG4_GENERIC("video/mpeg4-generic"),
	VIDEO_MPEG("video/mpeg"),
	VIDEO_OGG("video/ogg"),
	VIDEO_QUICKTIME("video/quicktime"),
	VIDEO_AVI("video/x-msvideo"),
	MULTIPART_FORM_DATA("multipart/form-data"),
	MULTIPART_MIXED("multipart/mixed");

	private final String mimeType;

	private MediaType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	@Override
	public String toString()
	{
		return mimeType;
	}
}
