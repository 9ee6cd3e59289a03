package gov.va.med.imaging.fhir.proxy;

import gov.va.med.imaging.cm.configuration.FHIRConfiguration;
import gov.va.med.imaging.cm.configuration.Oauth2Configuration;

/**
 * Gets the FHIR Binary whose id is the payload of a diagnostic report document image URN; the
 * same retrieval as for DocumentReference images.
 */
public class FHIRDiagRptImageProxy
extends FHIRDocRefImageProxy
{
	/**
	 * Both arguments go to FHIRDocRefImageProxy unchanged. Nothing is added or overridden.
	 */
	public FHIRDiagRptImageProxy(FHIRConfiguration configuration, Oauth2Configuration oauth2Configuration)
	{
		super(configuration, oauth2Configuration);
	}
}
