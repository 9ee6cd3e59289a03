package gov.va.med.imaging.cm.rest.type;

import gov.va.med.imaging.exchange.business.Study;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CAMM documents of a patient as studies, and an index from a group identifier or a document
 * identifier to the studies holding it.
 */
public class CammResult
{
	private final List<Study> studies = new ArrayList<Study>();
	/**
	 * Keys are group or document identifiers. FHIRDocRefDataSourceProxy.processCCL looks up
	 * non-DICOM CCL SIUIDs among these keys.
	 */
	private final Map<String, List<Study>> map = new HashMap<String, List<Study>>();

	public CammResult()
	{
		super();
	}

	public List<Study> getStudies()
	{
		return studies;
	}

	public Map<String, List<Study>> getMap()
	{
		return map;
	}
}
