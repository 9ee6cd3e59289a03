/*
 * Fetches a document image from the FHIR service: the image URN's imaging identifier is decoded to
 * a Binary id, an OAuth2 access token is obtained, and Binary/{id} is read through a new
 * FHIRRestClient carrying that bearer token. The answer bytes become an ImageStreamResponse whose
 * media type is the answer's Content-Type. Each getImage call asks for its own token and builds
 * its own client, so nothing but the two configurations is kept between calls.
 */
package gov.va.med.imaging.fhir.proxy;

import gov.va.med.GlobalArtifactIdentifier;
import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.cm.configuration.FHIRConfiguration;
import gov.va.med.imaging.cm.configuration.Oauth2Configuration;
import gov.va.med.imaging.cm.exceptions.URNPayloadBaseDecodingException;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.rest.proxy.CMOauth2RestClient;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.exchange.business.ImageStreamResponse;
import gov.va.med.imaging.exchange.enums.ImageQuality;
import gov.va.med.imaging.exchange.storage.ByteBufferBackedImageInputStream;

import java.io.ByteArrayInputStream;

/**
 * Gets the FHIR Binary whose id is the payload of a DocumentReference image URN.
 */
public class FHIRDocRefImageProxy
{
	private final FHIRConfiguration configuration;
	private final Oauth2Configuration oauth2Configuration;

	public FHIRDocRefImageProxy(FHIRConfiguration configuration, Oauth2Configuration oauth2Configuration)
	{
		this.configuration = configuration;
		this.oauth2Configuration = oauth2Configuration;
	}

	/**
	 * @return the Binary's bytes with its content type as media type
	 */
	public ImageStreamResponse getImage(GlobalArtifactIdentifier gai)
	throws MethodException, ConnectionException, URNPayloadBaseDecodingException
	{
		// The cast means any identifier that is not an ImageURN fails with ClassCastException;
		// only the payload data, not its payload type, goes into the Binary path.
		String binaryId = CernerURNPayloadFactory.decodePayload(((ImageURN)gai).getImagingIdentifier()).getPayloadData();
		String accessToken = CMOauth2RestClient.getOauth2AccessToken(oauth2Configuration);
		// A null token is reported as a ConnectionException carrying the OAuth2 client's error
		// message, so no unauthenticated request is sent.
		if(accessToken == null)
			throw new ConnectionException(CMOauth2RestClient.getErrorMessage());
		FHIRRestClient client = new FHIRRestClient(configuration, accessToken);
		byte[] image = client.get("Binary/" + binaryId);
		// The stream length comes from the array, so an empty body gives a zero-length stream.
		ImageStreamResponse imageStreamResponse = new ImageStreamResponse(new ByteBufferBackedImageInputStream(new ByteArrayInputStream(image), image.length));
		// getContentType reports the last answer the client got, so this has to follow the get
		// above.
		imageStreamResponse.setMediaType(client.getContentType());
		// The quality is fixed whatever the caller wanted, because no conversion is done here.
		imageStreamResponse.setImageQuality(ImageQuality.DIAGNOSTICUNCOMPRESSED);
		return imageStreamResponse;
	}
}
