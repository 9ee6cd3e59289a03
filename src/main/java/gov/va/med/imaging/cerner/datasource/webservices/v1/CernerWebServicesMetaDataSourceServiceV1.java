/*
 * Reports the version and health of the CAMM service and of the Cerner imaging web services. Each
 * call reads the Cerner master configuration and sends one basic-auth GET through execute. Health
 * calls return the answer text as it is, while version calls parse it with toVersion. CAMM calls
 * use full URIs and the CAMM credentials; Millennium calls reuse the study attributes proxy's
 * client builder, so their paths are relative to the configured service path.
 */
package gov.va.med.imaging.cerner.datasource.webservices.v1;

import gov.va.med.RoutingToken;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cerner.datasource.AbstractCernerDataSourceService;
import gov.va.med.imaging.cerner.datasource.webservices.proxy.v1.CernerGetStudyAttributesRestProxyV1;
import gov.va.med.imaging.cm.DataSourceProviderVersion;
import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.CMWebServicesDataSourceConfiguration;
import gov.va.med.imaging.cm.configuration.CernerMasterConfiguration;
import gov.va.med.imaging.cm.datasource.CMServicesMetaDataSourceSpi;
import gov.va.med.imaging.cm.rest.proxy.CMBasicAuthRestGetClient;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;

import java.net.MalformedURLException;

import javax.ws.rs.core.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version and health of the remote Cerner services: CAMM (cammVersionUri/cammHealthUri) and
 * Millennium, the Cerner imaging web services ({cernerServicePath}/{cernerVersionPath|cernerHealthPath}).
 */
public class CernerWebServicesMetaDataSourceServiceV1
extends AbstractCernerDataSourceService
implements CMServicesMetaDataSourceSpi
{
	public CernerWebServicesMetaDataSourceServiceV1(ResolvedArtifactSource resolvedArtifactSource, String protocol)
	{
		super(resolvedArtifactSource, protocol);
	}

	@Override
	protected CernerMasterConfiguration getCernerConfiguration()
	{
		// getConfiguration comes from the base data source; a configuration of any other class
		// throws ClassCastException here.
		return (CernerMasterConfiguration)getConfiguration();
	}

	@Override
	public boolean isVersionCompatible()
	{
		// Always true, so this source accepts any provider version.
		return true;
	}

	@Override
	public DataSourceProviderVersion getCernerCAMMVersion(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException
	{
		return toVersion(getCAMM(getCernerConfiguration().getCammConfiguration().getCammVersionUri()));
	}

	@Override
	public String getCernerCAMMHealth(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException
	{
		// The health answer is returned as the raw response body, without parsing.
		return getCAMM(getCernerConfiguration().getCammConfiguration().getCammHealthUri());
	}

	@Override
	public DataSourceProviderVersion getCernerMillenniumVersion(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException
	{
		return toVersion(getMillennium(getCernerConfiguration().getCMWebServicesDataSourceConfiguration().getCernerVersionPath()));
	}

	@Override
	public String getCernerMillenniumHealth(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException
	{
		return getMillennium(getCernerConfiguration().getCMWebServicesDataSourceConfiguration().getCernerHealthPath());
	}

	private String getCAMM(String uri)
	throws MethodException, ConnectionException
	{
		CMDataSourceConfiguration configuration = getCernerConfiguration().getCammConfiguration();
		// The CAMM user is passed as stored, while the password goes through getValue(); the
		// time-out is the CAMM metadata time-out, and debug follows the CAMM flag.
		return execute(new CMBasicAuthRestGetClient(uri, configuration.getCammServiceUser(), configuration.getCammServicePwd().getValue(),
				MediaType.WILDCARD_TYPE, configuration.getCammConnectionTimeoutMs(), configuration.getCammMetadataTimeoutMs(), configuration.isCammDebug()));
	}

	private String getMillennium(String path)
	throws MethodException, ConnectionException
	{
		CMWebServicesDataSourceConfiguration configuration = getCernerConfiguration().getCMWebServicesDataSourceConfiguration();
		// Debug here follows the web services section's own flag.
		return execute(CernerGetStudyAttributesRestProxyV1.createRestClient(configuration, path, configuration.isDebug()));
	}

	private static String execute(CMBasicAuthRestGetClient client)
	throws MethodException, ConnectionException
	{
		try
		{
			// Only a malformed URL is wrapped as MethodException; ConnectionException and
			// unchecked errors from the client propagate.
			return client.executeRequest(String.class);
		}
		catch(MalformedURLException muX)
		{
			throw new MethodException(muX);
		}
	}

	/**
	 * @param json {"artifactName":..,"version":..,"buildDateTime":..}, Millennium has no artifactName
	 */
	private static DataSourceProviderVersion toVersion(String json)
	throws MethodException
	{
		try
		{
			JSONObject version = new JSONObject(json);
			// A missing artifactName gives null, so Millennium versions have none; a missing
			// version or buildDateTime gives "". For example, {"version":"2.1"} gives (null,
			// "2.1", "").
			return new DataSourceProviderVersion(version.optString("artifactName", null), version.optString("version"), version.optString("buildDateTime"));
		}
		catch(JSONException jX)
		{
			// Any body that is not JSON, such as an HTML error page, becomes a MethodException
			// carrying the parser's message.
			throw new MethodException("Version answer is not JSON: " + jX.getMessage());
		}
	}
}
