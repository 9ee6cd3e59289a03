/*
 * Streams one radiology object from the Cerner imaging web services for an image URN. getImage
 * decodes the URN's Cerner payload, builds the study attributes proxy's REST client with either
 * the thumbnail path or the DICOM object path, and wraps the response stream. It then tags the
 * stream with a format, a quality and the content type the service returned.
 */
package gov.va.med.imaging.cerner.datasource.webservices.v1;

import gov.va.med.GlobalArtifactIdentifier;
import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cerner.datasource.webservices.proxy.v1.CernerGetStudyAttributesRestProxyV1;
import gov.va.med.imaging.cm.configuration.CMWebServicesDataSourceConfiguration;
import gov.va.med.imaging.cm.exceptions.URNPayloadBaseDecodingException;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.rest.proxy.CMBasicAuthRestGetClient;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;
import gov.va.med.imaging.exchange.business.ImageFormatQualityList;
import gov.va.med.imaging.exchange.business.ImageStreamResponse;
import gov.va.med.imaging.exchange.enums.ImageFormat;
import gov.va.med.imaging.exchange.enums.ImageQuality;
import gov.va.med.imaging.exchange.storage.ByteBufferBackedImageInputStream;

import java.net.MalformedURLException;

/**
 * Gets a radiology image from the Cerner imaging web services: the DICOM object of an
 * IMAGE_INSTANCE_UID ("studyUid|seriesUid|sopInstanceUid|deviceId") or STUDY_INSTANCE_UID
 * ("studyUid|deviceId", the study's first instance) payload, or its JPEG thumbnail when the first
 * requested quality is THUMBNAIL.
 */
public class CernerWebServicesGenericImageDataSourceServiceV1
extends AbstractVersionableDataSource
{
	private final CMWebServicesDataSourceConfiguration configuration;

	public CernerWebServicesGenericImageDataSourceServiceV1(ResolvedArtifactSource resolvedArtifactSource, String protocol,
			CMWebServicesDataSourceConfiguration configuration)
	{
		super(resolvedArtifactSource, protocol);
		this.configuration = configuration;
	}

	/**
	 * @param requestFormatQualityList the requested formats, null for DICOM
	 */
	public ImageStreamResponse getImage(GlobalArtifactIdentifier gai, ImageFormatQualityList requestFormatQualityList)
	throws MethodException, ConnectionException
	{
		try
		{
			// The identifier must be an ImageURN, else a ClassCastException is thrown. The '|' is
			// escaped because split takes a regular expression.
			String[] uids = CernerURNPayloadFactory.decodePayload(((ImageURN)gai).getImagingIdentifier()).getPayloadData().split("\\|");
			// Four parts mean an image and any other count means a study: "s|se|i|d" gives
			// "?studyUid=s&seriesUid=se&instanceUid=i&deviceId=d", and "s|d" gives
			// "?studyUid=s&deviceId=d". The last part is always the device id.
			String query = "?studyUid=" + uids[0] + (uids.length == 4 ? "&seriesUid=" + uids[1] + "&instanceUid=" + uids[2] : "") + 
					"&deviceId=" + uids[uids.length - 1];
			// A null list, or any quality other than THUMBNAIL, fetches the DICOM object at
			// DIAGNOSTICUNCOMPRESSED.
			boolean thumbnail = requestFormatQualityList != null && requestFormatQualityList.getImageQuality() == ImageQuality.THUMBNAIL;
			CMBasicAuthRestGetClient client = CernerGetStudyAttributesRestProxyV1.createRestClient(configuration, 
					(thumbnail ? configuration.getCernerThumbnailPath() : configuration.getCernerDicomObjectPath()) + query, configuration.isDebug());
			ImageStreamResponse imageStreamResponse = new ImageStreamResponse(new ByteBufferBackedImageInputStream(client.getInputStreamResponse(), 0));
			imageStreamResponse.setImageFormat(thumbnail ? ImageFormat.JPEG : ImageFormat.DICOM);
			imageStreamResponse.setImageQuality(thumbnail ? ImageQuality.THUMBNAIL : ImageQuality.DIAGNOSTICUNCOMPRESSED);
			// The media type is the one the service answered with, not one derived from the chosen
			// format.
			imageStreamResponse.setMediaType(client.getResponseContentType());
			return imageStreamResponse;
		}
		catch(URNPayloadBaseDecodingException | MalformedURLException x)
		{
			// Only payload decoding errors and URL errors become MethodException; other failures
			// of the client pass through as thrown.
			throw new MethodException(x);
		}
	}
}
