/*
 * Serves image requests for one resolved site and turns a retrieved DICOM object into a plain-text
 * header report. Image retrieval goes to a generic web-services image source built from this
 * service's configuration. The ExamImage overloads take the exam image's URN and pass it to the
 * URN overloads. The text report fetches the image as uncompressed diagnostic DICOM, parses the
 * full data set, and writes a summary block and a per-tag block into one string, which it returns
 * as a stream. Proxy services are built on first use and cached in an inherited field.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.imaging.DateUtil;
import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.SizedInputStream;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cerner.datasource.AbstractCernerProxyDataSourceService;
import gov.va.med.imaging.cerner.datasource.proxy.CernerProxyUtilities;
import gov.va.med.imaging.cerner.datasource.webservices.v1.CernerWebServicesGenericImageDataSourceServiceV1;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.ImageNearLineException;
import gov.va.med.imaging.core.interfaces.exceptions.ImageNotFoundException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.VistaRadImageDataSourceSpi;
import gov.va.med.imaging.datasource.exceptions.UnsupportedProtocolException;
import gov.va.med.imaging.dicom.common.interfaces.IDicomDataSet;
import gov.va.med.imaging.dicom.dcftoolkit.utilities.exceptions.DicomFileException;
import gov.va.med.imaging.dicom.dcftoolkit.utilities.reconstitution.DicomFileExtractor;
import gov.va.med.imaging.exceptions.URNPayloadException;
import gov.va.med.imaging.exchange.business.ImageFormatQualityList;
import gov.va.med.imaging.exchange.business.ImageStreamResponse;
import gov.va.med.imaging.exchange.business.ResolvedSite;
import gov.va.med.imaging.exchange.business.vistarad.ExamImage;
import gov.va.med.imaging.exchange.enums.ImageFormat;
import gov.va.med.imaging.exchange.enums.ImageQuality;
import gov.va.med.imaging.exchange.enums.VistaImageType;
import gov.va.med.imaging.exchange.storage.ByteBufferBackedInputStream;
import gov.va.med.imaging.exchange.storage.DataSourceInputStream;
import gov.va.med.imaging.proxy.services.ProxyServiceType;
import gov.va.med.imaging.proxy.services.ProxyServices;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Requires its artifact source to be a ResolvedSite. The proxy-related overrides fix the proxy
 * service type to metadata and expose the configuration as a CernerMasterConfiguration.
 */
public class CMVistaRadImageDataSourceService extends AbstractCernerProxyDataSourceService implements VistaRadImageDataSourceSpi {
	private static final Logger logger = LogManager.getLogger(CMVistaRadImageDataSourceService.class);

	/**
	 * Version string handed to the proxy services lookup through getDataSourceVersion.
	 */
	private static final String DATASOURCE_VERSION = "1";

	/**
	 * The superclass constructor runs first, so any UnsupportedProtocolException comes from there.
	 * Only after it returns is the source type checked; a source that is not a ResolvedSite fails
	 * with the unchecked UnsupportedOperationException, whose message includes the source's simple
	 * class name.
	 */
	public CMVistaRadImageDataSourceService(ResolvedArtifactSource resolvedArtifactSource, String protocol)
			throws UnsupportedProtocolException {
		super(resolvedArtifactSource, protocol);
		if (!(resolvedArtifactSource instanceof ResolvedSite)) {
			throw new UnsupportedOperationException(
					"The artifact source must be an instance of ResolvedSite and it is a '"
							+ resolvedArtifactSource.getClass().getSimpleName() + "'.");
		}
	}

	/**
	 * Only the exam image's URN is used for retrieval; no other ExamImage field plays a part.
	 */
	public ImageStreamResponse getImage(ExamImage image, ImageFormatQualityList requestFormatQuality)
			throws MethodException, ConnectionException {

		return getImage(image.getImageUrn(), requestFormatQuality);
	}

	/**
	 * Uses only the exam image's URN, exactly as the URN overload does.
	 */
	public DataSourceInputStream getImageTXTFile(ExamImage image)
			throws MethodException, ConnectionException, ImageNotFoundException, ImageNearLineException {

		return getImageTXTFile(image.getImageUrn());

	}

	/**
	 * Passes UNKNOWN_IMAGING_TYPE as the image type. It converts a URNPayloadException into a
	 * MethodException, so callers see only the checked exceptions this method declares.
	 */
	public ImageStreamResponse getImage(ImageURN imageUrn, ImageFormatQualityList requestFormatQualityList)
			throws MethodException, ConnectionException {
		try {
			return getImage(imageUrn, requestFormatQualityList, VistaImageType.UNKNOWN_IMAGING_TYPE);
		} catch (URNPayloadException e) {
			throw new MethodException(e);
		}
	}

	/**
	 * Builds a new web-services image source on every call from the resolved site, the protocol
	 * and the web-services section of the configuration. It returns that source's response
	 * unchanged.
	 */
	private ImageStreamResponse getImage(ImageURN imageUrn, ImageFormatQualityList requestFormatQualityList,
			VistaImageType imgType) throws MethodException, ConnectionException, URNPayloadException {

		CernerWebServicesGenericImageDataSourceServiceV1 service = new CernerWebServicesGenericImageDataSourceServiceV1(
				getResolvedArtifactSource(), getProtocol(),
				getCernerConfiguration().getCMWebServicesDataSourceConfiguration());

		return service.getImage(imageUrn, requestFormatQualityList);
	}

	/**
	 * Builds the text header report for one image. The image is always requested as DICOM at
	 * DIAGNOSTICUNCOMPRESSED quality because the parser below needs a full DICOM stream. The
	 * result has two sections. DATA1 holds KEY=value lines, some of them derived. DICOM DATA holds
	 * lines of the form tag|name^VR|index,1|value, where index numbers the values of a
	 * multi-valued element starting at 1.
	 */
	public DataSourceInputStream getImageTXTFile(ImageURN imageUrn)
			throws MethodException, ConnectionException, ImageNotFoundException, ImageNearLineException {
		ImageStreamResponse inputStreamResponse = getImage(imageUrn, ImageFormatQualityList
				.createListFromFormatQuality(ImageFormat.DICOM, ImageQuality.DIAGNOSTICUNCOMPRESSED));

		// The stream taken here is closed by the try-with-resources below on every exit, including
		// the DicomFileException and IOException paths.
		InputStream inputStream = inputStreamResponse.getImageStream().getInputStream();

		try (inputStream) {
			logger.debug("getImageTXTFile - getImageInputStream - sizedDicomStream = " + inputStream.available());

			// parse the full DICOM data set from the retrieved image stream
			DicomFileExtractor parser = new DicomFileExtractor();
			// The size is whatever available() reports at this moment, before parsing has read
			// anything from the stream.
			SizedInputStream sizedDicomStream = new SizedInputStream(inputStream, inputStream.available());
			// Parses the complete data set once, so every tag lookup below reads from this
			// in-memory object and not from the stream.
			IDicomDataSet dds = parser.getFullDDSFromDicomStream(sizedDicomStream);

			logger.debug("getDDSFromDicomStream - dataset created!\n" + dds);

			StringBuilder sb = new StringBuilder();

			// The $$BEGIN and $$END markers delimit each section. Every line inside ends with the
			// host's line separator, so the line endings of the report depend on the platform it
			// runs on.
			sb.append("$$BEGIN DATA1");
			sb.append(System.lineSeparator());
			// When a tag lookup yields null, the line reads the text null, because Java string
			// concatenation renders a null reference that way.
			sb.append("PATIENTS_NAME=" + dds.tryGetDicomElementValue("0010,0010", null));
			sb.append(System.lineSeparator());
			sb.append("PATIENTS_ID=" + dds.tryGetDicomElementValue("0010,0020", null));
			sb.append(System.lineSeparator());
			sb.append("PATIENTS_BIRTH_DATE=" + dds.tryGetDicomElementValue("0010,0030", null));
			sb.append(System.lineSeparator());
			// The age is computed by DateUtil from the birth-date string, and only a positive
			// result is written. If getAge returns 0 or a negative number, the line is just
			// "PATIENTS_AGE=" with no value.
			int age = DateUtil.getAge(dds.tryGetDicomElementValue("0010,0030", null));
			sb.append("PATIENTS_AGE=" + (age > 0 ? Integer.toString(age) : ""));
			sb.append(System.lineSeparator());
			sb.append("PATIENTS_SEX=" + dds.tryGetDicomElementValue("0010,0040", null));
			sb.append(System.lineSeparator());
			// IMAGE_DATE and CONTENT_DATE both take the SOP instance's acquisition date-time
			// rather than reading separate tags.
			sb.append("IMAGE_DATE=" + dds.getSOPInstance().getAcqDateTime());
			sb.append(System.lineSeparator());
			sb.append("CONTENT_DATE=" + dds.getSOPInstance().getAcqDateTime());
			sb.append(System.lineSeparator());

			String imageTime = dds.tryGetDicomElementValue("0008,0033", null);
			sb.append("IMAGE_TIME=" + imageTime);
			sb.append(System.lineSeparator());
			sb.append("CONTENT_TIME=" + imageTime); // reuses the image time value
			sb.append(System.lineSeparator());

			// Image Type is multi-valued. The list is kept so the same values feed both the count
			// here and the per-value lines in the DICOM DATA section. For example, the values
			// ORIGINAL and PRIMARY produce IMAGE_TYPE=2, IMAGE_TYPE(1)=ORIGINAL and
			// IMAGE_TYPE(2)=PRIMARY. An empty list writes IMAGE_TYPE=0 and no numbered lines.
			List<String> imageTypes = dds.tryGetDicomElementValues("0008,0008");

			sb.append("IMAGE_TYPE=" + imageTypes.size());
			sb.append(System.lineSeparator());

			for (int i = 0; i < imageTypes.size(); i++) {
				sb.append("IMAGE_TYPE(" + (i + 1) + ")=" + imageTypes.get(i));
				sb.append(System.lineSeparator());
			}

			sb.append("MANUFACTURER=" + dds.getManufacturer());
			sb.append(System.lineSeparator());
			sb.append("MODALITY=" + dds.tryGetDicomElementValue("0008,0060", null));
			sb.append(System.lineSeparator());
			// Institution and station are fixed literals in this block. The DICOM DATA section
			// below reports the data set's own 0008,0080 and 0008,1010 values, so the two sections
			// can disagree.
			sb.append("INSTITUTION_NAME=Cerner");
			sb.append(System.lineSeparator());
			sb.append("STATION_NAME=CCIA");
			sb.append(System.lineSeparator());
			sb.append("MANUFACTURERS_MODEL_NAME=" + dds.getModelName());
			sb.append(System.lineSeparator());

			sb.append("STUDY_ID=" + dds.tryGetDicomElementValue("0020,0010", null));
			sb.append(System.lineSeparator());
			sb.append("SERIES_NUMBER=" + dds.tryGetDicomElementValue("0020,0011", null));
			sb.append(System.lineSeparator());
			sb.append("INSTANCE_NUMBER=" + dds.tryGetDicomElementValue("0020,0013", null));
			sb.append(System.lineSeparator());

			// The pixel-format values in this block come from the SOP instance accessors. The
			// DICOM DATA section reads the same attributes directly from the 0028 group tags.
			sb.append("PHOTOMETRIC_INTERPRETATION=" + dds.getSOPInstance().getPhotometricInterptation());
			sb.append(System.lineSeparator());
			sb.append("ROWS=" + dds.getSOPInstance().getRows());
			sb.append(System.lineSeparator());
			sb.append("COLUMNS=" + dds.getSOPInstance().getColumns());
			sb.append(System.lineSeparator());
			sb.append("BITS_STORED=" + dds.getSOPInstance().getBitsStored());
			sb.append(System.lineSeparator());
			sb.append("HIGH_BIT=" + dds.getSOPInstance().getHighBit());
			sb.append(System.lineSeparator());
			sb.append("PIXEL_REPRESENTATION=" + dds.getSOPInstance().getPixelRepresentation());
			sb.append(System.lineSeparator());
			sb.append("RESCALE_INTERCEPT=" + dds.getSOPInstance().getRescaleIntercept());
			sb.append(System.lineSeparator());
			sb.append("RESCALE_SLOPE=" + dds.getSOPInstance().getRescaleSlope());
			sb.append(System.lineSeparator());

			// Closes the summary block; the DICOM DATA block follows at once with no blank line
			// between them.
			sb.append("$$END DATA1");
			sb.append(System.lineSeparator());

			// From here each line has four pipe-separated fields: the tag, the name joined to the
			// value representation by ^, the index pair, and the value.
			sb.append("$$BEGIN DICOM DATA");
			sb.append(System.lineSeparator());
			// 0002,0000 Group Length UL
			sb.append("0002,0000|Group Length^UL|1,1|" + dds.tryGetDicomElementValue("0002,0000", null));
			sb.append(System.lineSeparator());
			
			
			// 0002,0001 File Meta Information Version OB
			List<String> fileVersions = dds.tryGetDicomElementValues("0002,0001");
			// Writes one line per value, numbering them 1, 2, ... in the first part of the index
			// pair. An empty list writes no line at all for this tag.
			for(int i = 0; i < fileVersions.size(); i++) {
				sb.append("0002,0001|File Meta Information Version^OB|" + (i + 1) + ",1|" + fileVersions.get(i));
				sb.append(System.lineSeparator());
			}
			
			// 0002,0002 Media Storage SOP Class UID UI
			sb.append("0002,0002|Media Storage SOP Class UID^UI|1,1|"
					+ dds.tryGetDicomElementValue("0002,0002", null));
			sb.append(System.lineSeparator());
			// 0002,0003 Media Storage SOP Instance UID UI
			sb.append("0002,0003|Media Storage SOP Instance UID^UI|1,1|"
					+ dds.tryGetDicomElementValue("0002,0003", null));
			sb.append(System.lineSeparator());
			// 0002,0010 Transfer Syntax UID UI
			sb.append("0002,0010|Transfer Syntax UID^UI|1,1|"
					+ dds.tryGetDicomElementValue("0002,0010", null));
			sb.append(System.lineSeparator());
			// 0002,0012 Implementation Class UID UI
			sb.append("0002,0012|Implementation Class UID^UI|1,1|"
					+ dds.tryGetDicomElementValue("0002,0012", null));
			sb.append(System.lineSeparator());
			// 0002,0013 Implementation Version Name SH
			sb.append("0002,0013|Implementation Version Name^SH|1,1|"
					+ dds.tryGetDicomElementValue("0002,0013", null));
			sb.append(System.lineSeparator());
			// 0002,0016 Source Application Entity Title AE
			sb.append("0002,0016|Source Application Entity Title^AE|1,1|"
					+ dds.tryGetDicomElementValue("0002,0016", null));
			sb.append(System.lineSeparator());
			
			// 0008,0005 Specific Character Set CS
			sb.append("0008,0005|Specific Character Set^CS|1,1|"
					+ dds.tryGetDicomElementValue("0008,0005", null));
			sb.append(System.lineSeparator());
			// 0008,0008 Image Type CS
			for(int i = 0; i < imageTypes.size(); i++) {
				sb.append("0008,0008|Image Type^CS|" + (i + 1) + ",1|" + imageTypes.get(i));
				sb.append(System.lineSeparator());
			}
				
			// 0008,0016 SOP Class UID UI
			sb.append("0008,0016|SOP Class UID^UI|1,1|" + dds.tryGetDicomElementValue("0008,0016", null));
			sb.append(System.lineSeparator());
			// 0008,0018 SOP Instance UID UI
			sb.append("0008,0018|SOP Instance UID^UI|1,1|" + dds.tryGetDicomElementValue("0008,0018", null));
			sb.append(System.lineSeparator());
			// 0008,0020 Study Date DA
			sb.append("0008,0020|Study Date^DA|1,1|" + dds.tryGetDicomElementValue("0008,0020", null));
			sb.append(System.lineSeparator());
			// 0008,0023 Content Date DA (reuses the Study Date value)
			sb.append("0008,0023|Content Date^DA|1,1|" + dds.tryGetDicomElementValue("0008,0020", null));
			sb.append(System.lineSeparator());
			// 0008,0030 Study Time TM
			sb.append("0008,0030|Study Time^TM|1,1|" + dds.tryGetDicomElementValue("0008,0030", null));
			sb.append(System.lineSeparator());
			// 0008,0033 Content Time TM
			sb.append("0008,0033|Content Time^TM|1,1|" + dds.tryGetDicomElementValue("0008,0033", null));
			sb.append(System.lineSeparator());
			// 0008,0050 Accession Number SH
			sb.append("0008,0050|Accession Number^SH|1,1|" + dds.tryGetDicomElementValue("0008,0050", null));
			sb.append(System.lineSeparator());
			// 0008,0060 Modality CS
			sb.append("0008,0060|Modality^CS|1,1|" + dds.tryGetDicomElementValue("0008,0060", null));
			sb.append(System.lineSeparator());
			// 0008,0068 Presentation Intent Type CS
			sb.append("0008,0068|Presentation Intent Type^CS|1,1|"
					+ dds.tryGetDicomElementValue("0008,0068", null));
			sb.append(System.lineSeparator());
			// 0008,0070 Manufacturer LO
			sb.append("0008,0070|Manufacturer^LO|1,1|" + dds.tryGetDicomElementValue("0008,0070", null));
			sb.append(System.lineSeparator());
			// 0008,0080 Institution Name LO
			sb.append("0008,0080|Institution Name^LO|1,1|" + dds.tryGetDicomElementValue("0008,0080", null));
			sb.append(System.lineSeparator());
			// 0008,0090 Referring Physician's Name PN
			sb.append("0008,0090|Referring Physician's Name^PN|1,1|"
					+ dds.tryGetDicomElementValue("0008,0090", null));
			sb.append(System.lineSeparator());
			// 0008,1010 Station Name SH
			sb.append("0008,1010|Station Name^SH|1,1|" + dds.tryGetDicomElementValue("0008,1010", null));
			sb.append(System.lineSeparator());
			// 0008,1090 Manufacturer's Model Name LO
			sb.append("0008,1090|Manufacturer's Model Name^LO|1,1|"
					+ dds.tryGetDicomElementValue("0008,1090", null));
			sb.append(System.lineSeparator());
			// 0008,2218 Anatomic Region Sequence SQ
			sb.append("0008,2218|Anatomic Region Sequence^SQ||"
					+ dds.tryGetDicomElementValue("0008,2218", null));
			sb.append(System.lineSeparator());
			// 0010,0010 Patient's Name PN
			sb.append("0010,0010|Patient's Name^PN|1,1|" + dds.tryGetDicomElementValue("0010,0010", null));
			sb.append(System.lineSeparator());
			// 0010,0020 Patient ID LO
			sb.append("0010,0020|Patient ID^LO|1,1|" + dds.tryGetDicomElementValue("0010,0020", null));
			sb.append(System.lineSeparator());
			// 0010,0030 Patient's Birth Date DA
			sb.append("0010,0030|Patient's Birth Date^DA|1,1|" + dds.tryGetDicomElementValue("0010,0030", null));
			sb.append(System.lineSeparator());
			// 0010,0040 Patient's Sex CS
			sb.append("0010,0040|Patient's Sex^CS|1,1|" + dds.tryGetDicomElementValue("0010,0040", null));
			sb.append(System.lineSeparator());
			// 0018,1020 Software Version(s) LO
			sb.append("0018,1020|Software Version(s)^LO|1,1|"
					+ dds.tryGetDicomElementValue("0018,1020", null));
			sb.append(System.lineSeparator());
			// 0018,1164 Imager Pixel Spacing DS
			List<String> pixelSpacings = dds.tryGetDicomElementValues("0018,1164");
			sb.append("0018,1164|Imager Pixel Spacing^DS|1,1|"
					+ (pixelSpacings.size() > 0 ? pixelSpacings.get(0) : null));
			sb.append(System.lineSeparator());
			/** Value 2 **/
			sb.append("0018,1164|Imager Pixel Spacing^DS|2,1|"
					+ (pixelSpacings.size() > 1 ? pixelSpacings.get(1) : null));
			sb.append(System.lineSeparator());
			/**
			 * End of Imager Pixel Spacing DS
			 **/
			// 0018,1508 Positioner Type CS
			sb.append(
					"0018,1508|Positioner Type^CS|1,1|" + dds.tryGetDicomElementValue("0018,1508", null));
			sb.append(System.lineSeparator());
			// 0018,7004 Detector Type CS
			sb.append("0018,7004|Detector Type^CS|1,1|" + dds.tryGetDicomElementValue("0018,7004", null));
			sb.append(System.lineSeparator());
			// 0020,000D Study Instance UID UI
			sb.append("0020,000D|Study Instance UID^UI|1,1|"
					+ dds.tryGetDicomElementValue("0020,000D", null));
			sb.append(System.lineSeparator());
			// 0020,000E Series Instance UID UI
			sb.append("0020,000E|Series Instance UID^UI|1,1|"
					+ dds.tryGetDicomElementValue("0020,000E", null));
			sb.append(System.lineSeparator());
			// 0020,0010 Study ID SH
			sb.append("0020,0010|Study ID^SH|1,1|" + dds.tryGetDicomElementValue("0020,0010", null));
			sb.append(System.lineSeparator());
			// 0020,0011 Series Number IS
			sb.append("0020,0011|Series Number^IS|1,1|" + dds.tryGetDicomElementValue("0020,0011", null));
			sb.append(System.lineSeparator());
			// 0020,0013 Instance Number IS
			sb.append("0020,0013|Instance Number^IS|1,1|" + dds.tryGetDicomElementValue("0020,0013", null));
			sb.append(System.lineSeparator());
			// 0020,0020 Patient Orientation CS
			sb.append("0020,0020|Patient Orientation^CS|1,1|"
					+ dds.tryGetDicomElementValue("0020,0020", null));
			sb.append(System.lineSeparator());
			// 0020,0062 IMAGE_LATERALITY CS
			sb.append("0020,0062|Image Laterality^CS|1,1|" + dds.tryGetDicomElementValue("0020,0062", null));
			sb.append(System.lineSeparator());
			// 0028,0002 Samples per Pixel US
			sb.append("0028,0002|Samples per Pixel^US|1,1|"
					+ dds.tryGetDicomElementValue("0028,0002", null));
			sb.append(System.lineSeparator());
			// 0028,0004 Photometric Interpretation CS
			sb.append("0028,0004|Photometric Interpretation^CS|1,1|"
					+ dds.tryGetDicomElementValue("0028,0004", null));
			sb.append(System.lineSeparator());
			// 0028,0010 Rows US
			sb.append("0028,0010|Rows^US|1,1|" + dds.tryGetDicomElementValue("0028,0010", null));
			sb.append(System.lineSeparator());
			// 0028,0011 Columns US
			sb.append("0028,0011|Columns^US|1,1|" + dds.tryGetDicomElementValue("0028,0011", null));
			sb.append(System.lineSeparator());
			// 0028,0100 Bits Allocated US
			sb.append("0028,0100|Bits Allocated^US|1,1|"
					+ dds.tryGetDicomElementValue("0028,0100", null));
			sb.append(System.lineSeparator());
			// 0028,0101 Bits Stored US
			sb.append("0028,0101|Bits Stored^US|1,1|" + dds.tryGetDicomElementValue("0028,0101", null));
			sb.append(System.lineSeparator());
			// 0028,0102 High Bit US
			sb.append("0028,0102|High Bit^US|1,1|" + dds.tryGetDicomElementValue("0028,0102", null));
			sb.append(System.lineSeparator());
			// 0028,0103 Pixel Representation US
			sb.append("0028,0103|Pixel Representation^US|1,1|"
					+ dds.tryGetDicomElementValue("0028,0103", null));
			sb.append(System.lineSeparator());
			// 0028,0301 Burned In Annotation CS
			sb.append("0028,0301|Burned In Annotation^CS|1,1|"
					+ dds.tryGetDicomElementValue("0028,0301", null));
			sb.append(System.lineSeparator());
			// 0028,1040 Pixel Intensity Relationship CS
			sb.append("0028,1040|Pixel Intensity Relationship^CS|1,1|"
					+ dds.tryGetDicomElementValue("0028,1040", null));
			sb.append(System.lineSeparator());
			// 0028,1041 Pixel Intensity Relationship Sign SS
			sb.append("0028,1041|Pixel Intensity Relationship Sign^SS|1,1|"
					+ dds.tryGetDicomElementValue("0028,1041", null));
			sb.append(System.lineSeparator());
			// 0028,1050 Window Center DS
			sb.append("0028,1050|Window Center^DS|1,1|" + dds.tryGetDicomElementValue("0028,1050", null));
			sb.append(System.lineSeparator());
			// 0028,1051 Window Width DS
			sb.append("0028,1051|Window Width^DS|1,1|" + dds.tryGetDicomElementValue("0028,1051", null));
			sb.append(System.lineSeparator());
			// 0028,1052 Rescale Intercept DS
			sb.append(
					"0028,1052|Rescale Intercept^DS|1,1|" + dds.tryGetDicomElementValue("0028,1052", null));
			sb.append(System.lineSeparator());
			// 0028,1053 Rescale Slope DS
			sb.append("0028,1053|Rescale Slope^DS|1,1|" + dds.tryGetDicomElementValue("0028,1053", null));
			sb.append(System.lineSeparator());
			// 0028,1054 Rescale Type LO
			sb.append("0028,1054|Rescale Type^LO|1,1|" + dds.tryGetDicomElementValue("0028,1054", null));
			sb.append(System.lineSeparator());
			// 0028,2110 Lossy Image Compression CS
			sb.append("0028,2110|Lossy Image Compression^CS|1,1|"
					+ dds.tryGetDicomElementValue("0028,2110", null));
			sb.append(System.lineSeparator());
			// 0040,0555 Acquisition Context Sequence SQ
			sb.append("0040,0555|Acquisition Context Sequence^SQ||"
					+ dds.tryGetDicomElementValue("0040,0555", null));
			sb.append(System.lineSeparator());
			// 2050,0020 Presentation LUT Shape CS
			sb.append("2050,0020|Presentation LUT Shape^CS|1,1|"
					+ dds.tryGetDicomElementValue("2050,0020", null));
			sb.append(System.lineSeparator());
			// 7FE0,0010 Pixel Data OB
			sb.append("7FE0,0010|Pixel Data^OB|1,1|<image>");
			sb.append(System.lineSeparator());
			// The length is what available() reports on the stream after parsing, printed in
			// decimal and in upper-case hex. For example, 4096 prints as "length=4096 (0x1000)".
			sb.append("7FE0,0010|Pixel Data^OB|1,2|length=" + inputStream.available() + " (0x"
					+ Integer.toHexString(inputStream.available()).toUpperCase() + ")");
			sb.append(System.lineSeparator());
			sb.append("7FE0,0010|Pixel Data^OB|1,3|offset=" + dds.tryGetDicomElementValue("7FE0,0010", null));
			sb.append(System.lineSeparator());
			// Unlike the lines before it, the end marker gets no trailing line separator.
			sb.append("$$END DICOM DATA");
			// The full header, patient fields included, goes to the debug log.
			logger.debug("Dicom Header = \n" + sb.toString());

			// The returned stream is sized by the number of bytes of the built text in the default
			// charset, the one IOUtils.toInputStream encodes it with.
			int byteCount = sb.toString().getBytes().length;
			InputStream txtStream = IOUtils.toInputStream(sb.toString());
			// Passing the precomputed byte count makes the reported size match the encoded text
			// rather than the character count. The two differ whenever a value holds a character
			// that encodes to more than one byte.
			return new ByteBufferBackedInputStream(txtStream, byteCount);

		} catch (DicomFileException e) {
			// Parser and I/O failures both become a MethodException that carries only the original
			// message text, prefixed to show which kind of failure occurred.
			throw new MethodException("DicomFileException Exception: " + e.getMessage());
		} catch (IOException e) {
			throw new MethodException("DICOM IO Exception: " + e.getMessage());
		}
	}

	@Override
	protected ProxyServices getProxyServices() {
		// Built on first call from the configured site number, this service's proxy name and
		// version, and the metadata service type, then stored in the inherited cernerProxyServices
		// field. Later calls return the cached object without reading the configuration again.
		if (cernerProxyServices == null) {
			logger.debug("sitenumber: " + getCernerConfiguration().getCammConfiguration().getCernerSiteNumber());
			cernerProxyServices = CernerProxyUtilities.getProxyServices(
					getCernerConfiguration().getCammConfiguration(),
					getCernerConfiguration().getCammConfiguration().getCernerSiteNumber(), 
					getProxyName(), getDataSourceVersion(), ProxyServiceType.metadata);
		}
		return cernerProxyServices;
	}

	@Override
	protected ProxyServiceType getProxyServiceType() {
		// The same type that getProxyServices passes when it builds the proxy services.
		return ProxyServiceType.metadata;
	}

	@Override
	protected String getProxyName() {
		// Fixed proxy name passed to the proxy services lookup through getProxyServices.
		return "CAMM";
	}

	@Override
	protected String getDataSourceVersion() {
		return DATASOURCE_VERSION;
	}

	@Override
	public boolean isVersionCompatible() {
		// Reports compatibility unconditionally; no version is compared.
		return true;
	}

	@Override
	protected Object getProxy() throws ConnectionException {
		// Returns null; this service offers no proxy object through this hook.
		return null;
	}

	@Override
	protected CernerMasterConfiguration getCernerConfiguration() {
		// Casts the inherited configuration. A configuration of any other type raises
		// ClassCastException here, which both getProxyServices and the private getImage reach.
		return (CernerMasterConfiguration) getConfiguration();
	}

}
