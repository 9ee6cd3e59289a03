package gov.va.med.imaging.cm.rest.type;

import java.util.HashMap;
import java.util.Map;

/**
 * The location text of each FHIR Encounter, by encounter id.
 */
public class EncounterResult
{
	/**
	 * Keyed by encounter id. A second put for the same id replaces the location.
	 */
	private final Map<Long, String> locations = new HashMap<Long, String>();

	public EncounterResult()
	{
		super();
	}

	public Map<Long, String> getLocations()
	{
		return locations;
	}
}
