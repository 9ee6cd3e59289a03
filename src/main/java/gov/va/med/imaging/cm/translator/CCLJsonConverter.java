/*
 * Turns CCL query replies, which are JSON text holding a REPLY_DATA object with a CE_DATA array,
 * into lists of CCLQResponse items, and groups such items by event id. The DICOM converter appends
 * DEVICE_ID to each SIUID, while the non-DICOM converter keeps the SIUID as it is. Both read
 * ENCOUNTER_ID and FHIR_EVENT_ID through getLong, which turns an absent or unreadable number into
 * 0. GetSiuidPairsFromResponse then takes a converted list and builds a map from event id to
 * SIUIDs. JSON parse failures in the converters reach callers as MethodException.
 */
package gov.va.med.imaging.cm.translator;

import gov.va.med.imaging.cm.CCLQResponse;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCLJsonConverter {

	private static Logger logger = LogManager.getLogger(CCLJsonConverter.class);
		
	/*
	 * Convert JSON response into DICOM CAMM 'CCLQuery' query results
	 *  JSON format:
	   {"REPLY_DATA":
	     {"CE_DATA":
	       [{
            "SIUID":"...",
            "DEVICE_ID":...,
            "ENCOUNTER_ID":...,
            "FHIR_EVENT_ID":...
           }]
	     }
	   }
	 */
	public static List<CCLQResponse> ConvertCclQueryJsonResponse(String jsonResponse) throws MethodException {
		try {			
	    	logger.debug("Convert CCL Query JSON response ... ");
	    	List<CCLQResponse> cclOutput = new ArrayList<CCLQResponse>();
	    	// Null and empty input give null, not an empty list, so callers must tell these apart
	    	// from the "[]" case below, which gives an empty list.
	    	if (jsonResponse == null)
	    	{
	    		logger.debug("Null json response passed!");
	    		return null;
	    	}
	    	if (jsonResponse.isEmpty())
	    	{
	    		logger.debug("Empty json response passed!");
	    		return null;
	    	}
	    	// Only a leading "[]" is checked here; any other text that is not a JSON object,
	    	// including a non-empty array, makes the JSONObject constructor throw, which ends up
	    	// as MethodException.
	    	if (jsonResponse.startsWith("[]"))
	    	{
	    		logger.debug("0 items in json response");
	    		return cclOutput;
	    	}
	    	logger.debug("CCL JSON response:" + System.lineSeparator() + jsonResponse);
        	JSONObject objSum = new JSONObject(jsonResponse);
        	JSONObject objCCLData = objSum.getJSONObject("REPLY_DATA");
        	// A missing REPLY_DATA or CE_DATA key, or one of the wrong type, throws JSONException
        	// instead of yielding an empty list.
        	JSONArray objCclArray = objCCLData.getJSONArray("CE_DATA");
        	logger.debug("CCL data array size: " + objCclArray.length());
            for (int i = 0; i < objCclArray.length(); i++) 
            { 
            	JSONObject obj = objCclArray.getJSONObject(i);
            	// ENCOUNTER_ID goes through getLong, so a missing value becomes 0; SIUID and
            	// DEVICE_ID below use the direct getters, so a missing one throws and aborts the
            	// whole conversion.
            	Long encounterId = getLong(obj, "ENCOUNTER_ID");
            	String sIUid = obj.getString("SIUID");
            	Long longDeviceId = obj.getLong("DEVICE_ID");
            	String deviceId = longDeviceId.toString();
            	logger.debug("CCL#" + (i+1) + " SIUID=" + sIUid + " DEVICE_ID=" + deviceId);
            	// join SIUID and DEVICE_ID into a single SIUID.DEVICE_ID
            	String modifiedSiuidWithDevice = String.valueOf(sIUid);
            	if (!deviceId.isEmpty() && ! deviceId.equals("0"))
            		modifiedSiuidWithDevice += "." + deviceId;
            	else {
            		logger.warn("CCL -- empty DICOM DEVICE_ID input for SIUID: " + sIUid);
            		modifiedSiuidWithDevice += ".0";
            	}
            	logger.debug("CCL#" + (i+1) + " SIUID joint = " + modifiedSiuidWithDevice);
            	Long eventId = getLong(obj, "FHIR_EVENT_ID");
                CCLQResponse response = new CCLQResponse();
                response.setSiUID(modifiedSiuidWithDevice);
                // siUID carries the joined value that GetSiuidPairsFromResponse groups, while
                // originalSiuid keeps the SIUID without the device suffix.
                response.setOriginalSiuid(sIUid);
                response.setEventId(eventId);
                response.setEncounterId(encounterId);
                cclOutput.add(response);
            }
			if (cclOutput.size() > 0)
				for (int i = 0; i < cclOutput.size(); i++)
				{
					logger.debug("#" + (i+1) + " -> " + cclOutput.get(i).toString());
				}
	        return cclOutput;
		} catch (JSONException je) {
			logger.warn("ConvertCCLQueryJsonResponse JSON data object error: " + je.getMessage());
            // Only the exception message is carried into MethodException; the JSONException itself
            // is not attached as a cause.
            throw new MethodException(je.getMessage());
		}    	
	}
	
	/*
	 * Get SIUIDs and their associated EVENT_ID out of CCL response
     * 
     * return:
     *   key => eventId (0 for null)
     *   value => list of siuid values
	 */
	public static Map<Long, List<String>> GetSiuidPairsFromResponse(List<CCLQResponse> parsedResponse) throws MethodException {
		
		try {
			logger.debug("GetSiuidPairsFromResponse ... ");
			// A TreeMap orders keys by event id from lowest to highest, and items whose
			// FHIR_EVENT_ID was missing all share key 0.
			Map<Long, List<String>> result = new TreeMap<Long, List<String>>();
			// Unlike the converters, an empty list also gives null here, not an empty map.
			if (parsedResponse == null)
			{
				logger.debug("Null parsedResponse passed!");
	    		return null;
			}
	    	if (parsedResponse.size() == 0)
	    	{
	    		logger.debug("Empty parsedResponse passed!");
	    		return null;
	    	}
	    	logger.debug("CCL parsedResponse:" + System.lineSeparator() + parsedResponse);
			for (int i = 0; i < parsedResponse.size(); i++)
			{
				CCLQResponse responseItem = parsedResponse.get(i);
				String sIUid = responseItem.getSiUID();	      	
				Long eventId = responseItem.getEventId();
				// The first item for an event id creates its list, and later ones append in input
				// order, keeping duplicate SIUIDs; example: items (7, "a.1"), (0, "b.2"), (7,
				// "c.3") give {0=[b.2], 7=[a.1, c.3]}.
				List<String> siuidList = result.get(eventId);
				if (siuidList == null) {
					siuidList = new ArrayList<String>();
					result.put(eventId, siuidList);
				}
				siuidList.add(sIUid);				
				logger.debug("#" + (i+1) + " -> " + eventId + ", " + sIUid);
			}
			return result;
		} catch (Exception ex) {
			logger.info("GetSiuidPairsFromResponse data object error: " + ex.getMessage());
            throw new MethodException(ex.getMessage());
		}    	
	}	
		
	/*
	 * Convert JSON response into Non-DICOM CAMM 'CCLQuery' query results
	 *  JSON format:
	   {"REPLY_DATA":
	     {"CE_DATA":
	       [{
            "SIUID":"...",
            "ENCOUNTER_ID":...,
            "FHIR_EVENT_ID":...
           }]
	     }
	   }
	 */
	public static List<CCLQResponse> ConvertNonDicomCclQueryJsonResponse(String jsonResponse) throws MethodException {
		// Follows the same checks and parsing path as ConvertCclQueryJsonResponse, but DEVICE_ID
		// is never read, so siUID and originalSiuid hold the same SIUID text.
		try {
	        
	    	logger.debug("Convert NDCCL Query JSON response ... ");
	    	List<CCLQResponse> cclOutput = new ArrayList<CCLQResponse>();
	    	if (jsonResponse == null)
	    	{
	    		logger.debug("Null json response passed!");
	    		return null;
	    	}
	    	if (jsonResponse.isEmpty())
	    	{
	    		logger.debug("Empty json response passed!");
	    		return null;
	    	}
	    	if (jsonResponse.startsWith("[]"))
	    	{
	    		logger.debug("0 items in json response");
	    		return cclOutput;
	    	}
	    	logger.debug("CCL JSON response:" + System.lineSeparator() + jsonResponse);
        	JSONObject objSum = new JSONObject(jsonResponse);
        	JSONObject objCCLData = objSum.getJSONObject("REPLY_DATA");
        	JSONArray objCclArray = objCCLData.getJSONArray("CE_DATA");
        	logger.debug("CCL data array size: " + objCclArray.length());

            for (int i = 0; i < objCclArray.length(); i++) 
            { 
            	JSONObject obj = objCclArray.getJSONObject(i);
            	Long encounterId = getLong(obj, "ENCOUNTER_ID");
            	// SIUID is still read with the direct getter, so an element without it fails the
            	// whole call with MethodException.
            	String sIUid = obj.getString("SIUID");
            	Long eventId = getLong(obj, "FHIR_EVENT_ID");
                CCLQResponse response = new CCLQResponse();
                response.setSiUID(sIUid);
                response.setOriginalSiuid(sIUid);
                response.setEventId(eventId);
                response.setEncounterId(encounterId);
                cclOutput.add(response);
            }
			if (cclOutput.size() > 0)
				for (int i = 0; i < cclOutput.size(); i++)
				{
					logger.debug("#" + (i+1) + " -> " + cclOutput.get(i).toString());
				}
	        
	        return cclOutput;
		} catch (JSONException je) {
			logger.warn("ConvertNonDicomCCLQueryJsonResponse JSON data object error: " + je.getMessage());
            throw new MethodException(je.getMessage());
		}    	
	}
	
	/**
	 * Returns the named field as a long, or 0 when getLong throws for a missing key or a value
	 * that is not a number; the exception is only logged at debug level, so callers cannot tell a
	 * real 0 from an absent field.
	 */
	private static long getLong(JSONObject jsonObject, String parameter)
	{
		try
		{
			return jsonObject.getLong(parameter);
		}
		catch(org.json.JSONException e)
		{
			logger.debug("JSONObject.getLong exception: " + e.getMessage());
		}
		
		return 0;
	}
}
