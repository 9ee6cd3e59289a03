package gov.va.med.imaging.fhir.proxy;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cm.configuration.FHIRConfiguration;
import gov.va.med.imaging.cm.configuration.Oauth2Configuration;
import gov.va.med.imaging.cm.rest.type.EncounterResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Gets the FHIR Encounters of the CCL encounter ids and gives each one's location text by its
 * encounter id.
 */
public class FHIREncounterDataSourceProxy
extends AbstractFHIRDataSourceProxy
{
	public FHIREncounterDataSourceProxy(ResolvedArtifactSource resolvedArtifactSource, FHIRConfiguration configuration,
			Oauth2Configuration oauth2Configuration, String accessToken)
	{
		super("ENCOUNTER", resolvedArtifactSource, configuration, accessToken);
	}

	/**
	 * @param ccl the List of encounter ids (duplicates and "0" are dropped)
	 * @return an EncounterResult
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected Object query(String personId, String cernerSiteNumber, PatientIdentifier patientIdentifier, Object ccl)
	throws Exception
	{
		EncounterResult encounterResult = new EncounterResult();
		List<String> encounterIds = new ArrayList<String>();
		// ccl must be a List of String, or the loop fails on its first element.
		for(String id : (List<String>)ccl)
		{
			// contains() scans the list, which keeps the first-seen order. For example,
			// ["12","0","12","34"] becomes ["12","34"].
			if(!"0".equals(id) && !encounterIds.contains(id))
				encounterIds.add(id);
		}
		// An empty or all-"0" list sends no request and gives an empty EncounterResult.
		if(!encounterIds.isEmpty())
		{
			// All ids go in one search, comma-joined, so the example asks for
			// "Encounter?_id=12,34". An id that is not a number is keyed as 0 by optLong.
			for(JSONObject encounter : client.search("Encounter?_id=" + String.join(",", encounterIds)))
				encounterResult.getLocations().put(encounter.optLong("id"), FHIRRestClient.text(encounter, "/location/0/location/display"));
		}
		return encounterResult;
	}
}
