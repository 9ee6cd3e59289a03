/*
 * Turns a CAMM document query reply, a JSON array of document objects, into a list of
 * CMQResponseData items, each with its cross references. The array is wrapped in an object so
 * org.json can parse it, and each element is then read field by field through three helpers that
 * give "" or 0 for absent fields. Each item is marked minor when its identifier differs from its
 * group identifier. Null or empty input and any JSON error give null, while input starting with
 * "[]" gives an empty list.
 */
package gov.va.med.imaging.cm.translator;

import gov.va.med.imaging.cm.CMCrossReference;
import gov.va.med.imaging.cm.CMQResponseData;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMJsonConverter {

	private static Logger logger = LogManager.getLogger(CMJsonConverter.class);
	
	/*
	 * Convert JSON response into DICOM CAMM document query response items
	 */
    public static List<CMQResponseData> ConvertCammQueryJsonResponse(String jsonResponse)
    {
        try
        {
        	logger.debug("Convert CAMM Query JSON response to Document Items list ...");
        	List<CMQResponseData> cammResponse = new ArrayList<CMQResponseData>();
        	if (jsonResponse == null)
        	{
        		logger.debug("... Null json response passed!");
        		return null;
        	}
        	if (jsonResponse.isEmpty())
        	{
        		logger.debug("... Empty json response passed!");
        		return null;
        	}
        	// Only a leading "[]" takes this shortcut; "[ ]" with a space goes on to parsing and
        	// still returns an empty list, because the loop runs zero times.
        	if (jsonResponse.startsWith("[]"))
        	{
        		logger.debug("... 0 items in json response");
        		return cammResponse;
        	}
        	// The reply is a bare array, so it is wrapped as the value of key DSs, and the
        	// org.json parser accepts the unquoted key; input that is not an array makes
        	// getJSONArray throw, and the method returns null.
        	jsonResponse = "{DSs:" + jsonResponse + "}";
        	JSONObject obj = new JSONObject(jsonResponse);
        	JSONArray objDocuments = obj.getJSONArray("DSs");
        	logger.debug("... number of Parent-Group / Document items in list: " + objDocuments.length());
            for (int i = 0; i < objDocuments.length(); i++) 
            { 
                JSONObject objDoc = objDocuments.getJSONObject(i);
                String identifier = getJsonString(objDoc, "identifier");                
                Integer version = getJsonInt(objDoc, "version");                
                String contentTypeKey = getJsonString(objDoc, "contentTypeKey");                
                String contentTypeDisplay = getJsonString(objDoc, "contentTypeDisplay");                                
                String mimeType = getJsonString(objDoc, "mimeType");
                // The default name uses the 1-based position, so a third element with no name
                // becomes "Document# 3"; the has check is needed because getJsonString alone would
                // give "".
                String name = "Document# " + (i+1);
                if (objDoc.has("name"))
                	name = getJsonString(objDoc, "name");                
                // An absent active field counts as active (1), whereas the other int fields
                // default to 0.
                Integer active = 1;
                if (objDoc.has("active"))
                	active = getJsonInt(objDoc, "active");                
                Integer serviceStartDate = getJsonInt(objDoc, "serviceStartDate");                
                Integer serviceStopDate = getJsonInt(objDoc, "serviceStopDate");                
                Integer size = getJsonInt(objDoc, "size");                 
                String groupIdentifier = getJsonString(objDoc, "groupIdentifier");
                // identify minor objects
                Boolean minor = !identifier.equalsIgnoreCase(groupIdentifier);
                String msg = "CAMM Document #" + (i+1) + (minor ? " minor " : " parent") + "  id=" + 
                		identifier + " GId=" + groupIdentifier; 
                logger.debug(msg);
                Long personId = getJsonLong(objDoc, "personId");
                Long encounterId = getJsonLong(objDoc, "encounterId");
                String serviceStartDateTime = getJsonString(objDoc, "serviceStartDateTime");
                
                List<CMCrossReference> xRefs = new ArrayList<CMCrossReference>();
                // crossReference is read with getJSONArray directly, so an element without it
                // throws, and the whole call returns null instead of dropping just that item.
                JSONArray crossReferences = objDoc.getJSONArray("crossReference");
                for (int j = 0; j < crossReferences.length(); j++) 
                {
                	JSONObject crossRef = crossReferences.getJSONObject(j);
                	CMCrossReference xRef = new CMCrossReference();
                	xRef.setParentEntityId(getJsonString(crossRef, "parentEntityId"));
                	xRef.setParentEntityName(getJsonString(crossRef, "parentEntityName"));
                	xRef.setParentEntityIdString(getJsonString(crossRef, "parentEntityIdString"));
                	xRefs.add(xRef);
                }                               
                
                String metaData = getJsonString(objDoc, "metaData");
                                
                CMQResponseData data = new CMQResponseData();
                data.setIdentifier(identifier);
                data.setVersion(version);
                data.setContentTypeKey(contentTypeKey);
                data.setContentTypeDisplay(contentTypeDisplay);
                data.setMimeType(mimeType);
                data.setName(name);
                data.setActiveStatus(active);
                data.setServiceStartDate(serviceStartDate);
                data.setServiceStopDate(serviceStopDate);
                data.setSize(size);
                data.setGroupIdentifier(groupIdentifier);
                data.setMinor(minor);
                data.setPersonId(personId);
                data.setEncounterId(encounterId);
                data.setServiceStartDateTime(serviceStartDateTime);
                data.setCrossReference(xRefs);
                data.setMetaData(metaData);
                cammResponse.add(data);
            }
            return cammResponse;
        }
        catch (JSONException je)
        {
            logger.info("CMJsonConverter.ConvertCammQueryJsonResponse JSON data object error: " + je.getMessage());
            // The error is logged at info level and null is returned, the same value callers get
            // for null or empty input.
            return null;
        }
    }
    
	////////////////////////////
	// helper functions
    private static String getJsonString(JSONObject jObj, String strName) throws JSONException
    {
    	// Returns "" when the key is absent; when the key is present, any JSONException from
    	// getString goes to the caller.
    	String strValue = "";
    	// returns empty value if no such field
    	if (jObj.has(strName))    		
    		strValue = jObj.getString(strName);
    	return strValue;
    }
    
    private static long getJsonLong(JSONObject jObj, String strName) throws JSONException
    {
    	// A present value that getLong cannot read as a number throws to the caller, unlike
    	// CCLJsonConverter.getLong, which swallows the error and returns 0.
    	long value = 0;
    	// returns 0 if no such field
    	if (jObj.has(strName))    		
    		value = jObj.getLong(strName);
    	return value;
    }
    
    private static Integer getJsonInt(JSONObject jObj, String strName) throws JSONException
    {
    	// The boxed result starts at 0, so callers never get null for an absent key; a present
    	// non-numeric value throws JSONException.
    	Integer value = 0;
    	// returns 0 if no such field
    	if (jObj.has(strName))    		
    		value = jObj.getInt(strName);
    	return value;
    }

}
