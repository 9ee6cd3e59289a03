package gov.va.med.imaging.cm.datasource;

import gov.va.med.GlobalArtifactIdentifier;
import gov.va.med.imaging.AbstractImagingURN;
import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cerner.datasource.webservices.v1.CernerWebServicesGenericImageDataSourceServiceV1;
import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.cm.exceptions.URNPayloadBaseDecodingException;
import gov.va.med.imaging.cm.payload.CernerURNPayload;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.cm.proxy.CMDocImageProxy;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.ImageNearLineException;
import gov.va.med.imaging.core.interfaces.exceptions.ImageNotFoundException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;
import gov.va.med.imaging.datasource.ImageDataSourceSpi;
import gov.va.med.imaging.datasource.ProtocolRegistration;
import gov.va.med.imaging.datasource.exceptions.RegisterProtocolException;
import gov.va.med.imaging.exceptions.URNPayloadException;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.ImageFormatQualityList;
import gov.va.med.imaging.exchange.business.ImageStreamResponse;
import gov.va.med.imaging.exchange.enums.VistaImageType;
import gov.va.med.imaging.exchange.storage.DataSourceInputStream;
import gov.va.med.imaging.fhir.proxy.FHIRDiagRptImageProxy;
import gov.va.med.imaging.fhir.proxy.FHIRDocRefImageProxy;
import gov.va.med.imaging.url.cm.CMConnection;
import gov.va.med.imaging.url.cms.CMSConnection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Cerner imaging provider internal DataSourceSpi implementation.
 */
public class CMImageDataSourceService
extends AbstractVersionableDataSource
implements ImageDataSourceSpi
{
	public static final String SUPPORTED_PROTOCOL = "cm";
	
	private static final Logger logger = LogManager.getLogger(CMImageDataSourceService.class);
	/**
	 * Reported through getDataSourceVersion; isVersionCompatible ignores it and always accepts.
	 */
	private static final String DATASOURCE_VERSION = "1";
	/**
	 * Identifiers with this prefix are treated as image instance UIDs and are never decoded as a
	 * Cerner payload.
	 */
	private static final String IMAGE_INSTANCE_UID_PREFIX = "CM-3";
	
	// Virtual protocol
	private final String CM_VIRTUAL_PROTOCOL = "cm";
	private final String SECURE_CM_VIRTUAL_PROTOCOL = "cms";
    private ProtocolRegistration protocolReg;
    /**
     * Static, so it is shared by all instances; the most recent registerProtocolHandler call
     * replaces the previous connection.
     */
    private static URLConnection cmConnection;

    private ResolvedArtifactSource resolvedArtifactSource = null;
	private String protocol;

	/**
     *
     * @param resolvedArtifactSource
     * @param protocol
     * @throws RegisterProtocolException
     */
    public CMImageDataSourceService(ResolvedArtifactSource resolvedArtifactSource, String protocol)
    	throws RegisterProtocolException
	{
        super(resolvedArtifactSource, protocol);
		this.resolvedArtifactSource = resolvedArtifactSource;
		this.protocol = protocol;
		this.protocolReg = new ProtocolRegistration(protocol);
	}

    @Override
    protected String getDataSourceVersion() {
    	return DATASOURCE_VERSION;
    }

    @Override
    public boolean isVersionCompatible() {
    	return true;
    }

    /**
     * With text files disabled, both getImageTXTFile methods return null.
     */
    @Override
    protected boolean canGetTextFile() {
    	return false;
    }

    /**
     * Assumes the configuration is a CernerMasterConfiguration; any other type throws
     * ClassCastException here.
     */
    @Override
    protected CernerMasterConfiguration getConfiguration() {
    	return (CernerMasterConfiguration)super.getConfiguration();
    }

	/**
	 * Get the byte stream of the image conforming to the caller's specified formats
	 *
	 * A convenience method for when the request does not specify the VistaImageType.
	 * This function delegates the call to the getImage() with VistaImageType.UNKNOWN_IMAGING_TYPE.
	 *
	 * @param gai
	 * @param requestFormatQualityList - the requested format/quality pairs in order of most desired to least
	 * @return
	 * @throws MethodException
	 * @throws ConnectionException
	 */
	public ImageStreamResponse getImage(GlobalArtifactIdentifier gai, ImageFormatQualityList requestFormatQualityList)
	throws MethodException, ConnectionException 
	{
		try{
			return getImage(gai, requestFormatQualityList, VistaImageType.UNKNOWN_IMAGING_TYPE);
		}
		catch(URNPayloadException | URNPayloadBaseDecodingException x){
			throw new MethodException(x);
		}
	}
	
	/**
	 * Get the byte stream of the image conforming to the caller's specified formats
	 * The imaging identifier is either a CM-3 prefixed image instance UID or an
	 * encoded Cerner payload from which the image source is determined.
	 *
	 * @param gai
	 * @param requestFormatQualityList - the requested format/quality pairs in order of most desired to least
	 * @param imgType - the VistaImageType of the image (may be THUMBNAIL)
	 * @return
	 * @throws MethodException
	 * @throws ConnectionException
	 * @throws URNPayloadException 
	 * @throws URNPayloadBaseDecodingException 
	 */
	public ImageStreamResponse getImage(GlobalArtifactIdentifier gai, ImageFormatQualityList requestFormatQualityList, VistaImageType imgType)
	throws MethodException, ConnectionException, URNPayloadException, URNPayloadBaseDecodingException 
	{
		// gai must be an ImageURN; any other identifier type throws ClassCastException before
		// dispatch.
		ImageURN imageUrn = (ImageURN)gai;
		String encodedImageId = imageUrn.getImagingIdentifier();
		CernerURNPayloadType imageSource;
		
		// First look for a Cerner Image Instance UID (an identifier starting with "CM-3").
		if(encodedImageId.startsWith(IMAGE_INSTANCE_UID_PREFIX))
			imageSource = CernerURNPayloadType.IMAGE_INSTANCE_UID;
		else { // Otherwise, process as an Encoded Artifact Source Payload Type
			// Since the Image Source may contain components requiring Base64 decoding,
			// build a CernerURNPayload Object from the encoded image identifier and
			// then access Getters for Image Source and associated members.
			CernerURNPayload cernerURNPayload = new CernerURNPayload(encodedImageId);
			
			imageSource = cernerURNPayload.getPayloadType();
		}

		ImageStreamResponse streamResponse = null;
				
		// Each case builds a new proxy or service from the current configuration on every request.
		// A payload type with no case here falls to MethodException.
		switch(imageSource)
		{
			case IMAGE_INSTANCE_UID:
			case STUDY_INSTANCE_UID:
				// Instance UIDs and study UIDs both go through the web-service source. imgType is
				// not forwarded, so a thumbnail request gets the format negotiated from
				// requestFormatQualityList only.
				streamResponse = new CernerWebServicesGenericImageDataSourceServiceV1(
						resolvedArtifactSource, 
						protocol, 
						getConfiguration().getCMWebServicesDataSourceConfiguration())
							.getImage(gai, requestFormatQualityList);
				break;
		
			case DOCUMENT_REF_IMAGE:
				FHIRDocRefImageProxy docrefproxy = new FHIRDocRefImageProxy(
						getConfiguration().getFHIRConfiguration(),
						getConfiguration().getOauth2Configuration());
				// The FHIR proxies receive only the identifier; the requested formats and image
				// type are not passed on.
				streamResponse = docrefproxy.getImage(gai);
				break;
				
			case DIAGNOSTIC_REPORT_DOCUMENT:
				FHIRDiagRptImageProxy diagrptproxy = new FHIRDiagRptImageProxy(
						getConfiguration().getFHIRConfiguration(),
						getConfiguration().getOauth2Configuration());
				streamResponse = diagrptproxy.getImage(gai);
				break;
	
			case CAMM_STUDY:
			case CAMM_DOCUMENT:
				// Only the CAMM path receives imgType, so only CAMM sources can return a
				// thumbnail-specific image.
				streamResponse = new CMDocImageProxy(getConfiguration().getCammConfiguration())
				.getImage(gai, requestFormatQualityList, imgType);
				break;

			default:
				throw new MethodException("Unknown Cerner Image Source");
		}

		return streamResponse;
	}
	
	/**
	 * For Cerner images, gets the byte stream of the image that conforms to
	 * the caller's specified formats, using the image's URN and image type.
	 *
	 * @param image
	 * @param requestFormatQualityList - the requested format/quality pairs in order of most desired to least
	 * @return
	 * @throws MethodException
	 * @throws ConnectionException
	 */
	@Override
	public ImageStreamResponse getImage(Image image, ImageFormatQualityList requestFormatQualityList)
		throws MethodException, ConnectionException 
	{
		ImageURN imageUrn = image.getImageUrn();

		try{
			// The image type comes from the Image itself rather than defaulting to
			// UNKNOWN_IMAGING_TYPE, unlike the two-argument identifier overload.
			return getImage(imageUrn, requestFormatQualityList, VistaImageType.valueOfImageType(image.getImgType()));
		}
		catch(URNPayloadException | URNPayloadBaseDecodingException x){
			throw new MethodException(x);
		}
	}
	
	public void registerProtocolHandler(String protocol)
	throws RegisterProtocolException 
	{
		logger.debug("registering protocol: " + protocol);
		CMDataSourceConfiguration configuration = getConfiguration().getCammConfiguration();
		// The connection URL is built from the CAMM configuration before the protocol is checked,
		// so an unknown protocol still reads that configuration.
		URL cmConnectionUrl = protocolReg.createConnectionUrl(
				configuration.getCammUrlProtocol(),
				configuration.getCammServiceHost(),
				configuration.getCammServicePort());
		
		// The protocol match ignores case, so "CM" and "cm" select the same plain connection.
		if (CM_VIRTUAL_PROTOCOL.equalsIgnoreCase(protocol)) {
			cmConnection = new CMConnection(cmConnectionUrl);
			
			try
			{
				// The connection must open before the protocol is registered; a failure throws
				// RegisterProtocolException and nothing is registered.
				cmConnection.connect();
			}
			catch (IOException ioX)
			{
				logger.error("Failed to connect to CM protocol", ioX);
				throw new RegisterProtocolException(ioX);
			}
			
			protocolReg.registerVirtualProtocol( getConfiguration().getCammConfiguration().getCammServicePort() );
			
		} else if (SECURE_CM_VIRTUAL_PROTOCOL.equalsIgnoreCase(protocol)) {
			cmConnection = new CMSConnection(cmConnectionUrl);
			
			try
			{
				cmConnection.connect();
			}
			catch (IOException ioX)
			{
				logger.error("Failed to connect to CMS protocol", ioX);
				throw new RegisterProtocolException(ioX);
			}
			
			// The secure variant also needs keystore and truststore locations, their passwords and
			// the connect timeout from the CAMM configuration.
			protocolReg.registerSecureVirtualProtocol( 
					configuration.getCammServiceHost(),
					configuration.getCammServicePort(),
					configuration.getKeystoreUrl(),
					configuration.getKeystorePwd().getValue(),
					configuration.getTruststoreUrl(),
					configuration.getTruststorePwd().getValue(),
					configuration.getCammConnectionTimeoutMs() );
			
		} else {
			// An unknown protocol is only logged and no exception is thrown, so the caller cannot
			// tell it apart from success except through the log.
			logger.error( "Protocol '" + protocol + "' is not registered with a socket factory.");
		}
	
		// This check reports the registration state held by protocolReg, which may not reflect the
		// protocol handled in this call.
		if( protocolReg.isProtocolHandlerRegistered() ){
			logger.info( "Protocol '" + protocol + "' registered successfully.");
		} else {
			logger.info( "Protocol '" + protocol + "' failed to register.");
		}
	}
	
	/* (non-Javadoc)
	 * @see gov.va.med.imaging.datasource.ImageDataSourceSpi#getImageTXTFile(gov.va.med.imaging.exchange.business.Image)
	 */
	@Override
	public DataSourceInputStream getImageTXTFile(Image image)
			throws MethodException, ConnectionException, ImageNotFoundException,
			ImageNearLineException 
		{
			return null;
		}
	
	/* (non-Javadoc)
	 * @see gov.va.med.imaging.datasource.ImageDataSourceSpi#getImageTXTFile(gov.va.med.imaging.ImageURN)
	 */
	@Override
	public DataSourceInputStream getImageTXTFile(ImageURN imageURN)
			throws MethodException, ConnectionException, ImageNotFoundException,
			ImageNearLineException {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see gov.va.med.imaging.datasource.ImageDataSourceSpi#getImageInformation(gov.va.med.imaging.AbstractImagingURN, boolean)
	 */
	@Override
	public String getImageInformation(AbstractImagingURN imagingUrn,
			boolean includeDeletedImages) throws MethodException,
			ConnectionException, ImageNotFoundException {
		// Returns the literal "No Content" rather than null; the two VistA-only methods below do
		// the same.
		return "No Content";
	}
	
	/**
	 * This capability is only valid for VistA image artifact sources
	 */
	@Override
	public String getImageSystemGlobalNode(AbstractImagingURN imagingUrn)
	throws MethodException, ConnectionException, ImageNotFoundException 
	{
		return "No Content";
	}

	/**
	 * This capability is only valid for VistA image artifact sources
	 */
	@Override
	public String getImageDevFields(AbstractImagingURN imagingUrn, String flags)
	throws MethodException, ConnectionException, ImageNotFoundException 
	{
		return "No Content";
	}
}
