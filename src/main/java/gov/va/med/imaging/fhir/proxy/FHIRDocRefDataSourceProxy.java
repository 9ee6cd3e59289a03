/*
 * Maps each CCL event id to its row's original SIUID, then goes through the patient's
 * DocumentReference search and builds a study for every resource whose numeric id is in eventIds.
 * The patient name is overwritten by each resource read, so the last one wins, and it stays null
 * if the search finds none. Any exception while building a study ends the whole query, so one
 * malformed resource leaves no result and an error message instead. processCCL runs afterwards
 * with the CAMM result and removes documents that CAMM already lists.
 */
package gov.va.med.imaging.fhir.proxy;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.cm.CCLQResponse;
import gov.va.med.imaging.cm.async.CMAsyncThread;
import gov.va.med.imaging.cm.configuration.FHIRConfiguration;
import gov.va.med.imaging.cm.configuration.Oauth2Configuration;
import gov.va.med.imaging.cm.payload.CernerURNPayload;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.cm.rest.type.CammResult;
import gov.va.med.imaging.cm.rest.type.DocRefResult;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.Series;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.enums.StudyDeletedImageState;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;
import gov.va.med.imaging.exchange.enums.VistaImageType;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the patient's FHIR DocumentReferences whose id is one of the CCL event ids, each as a
 * study with one image per attachment. The study UID is the SIUID of the non-DICOM CCL row of
 * the same event.
 */
public class FHIRDocRefDataSourceProxy
extends AbstractFHIRDataSourceProxy
{
	/**
	 * The capture date keeps the document's own offset: "2000-03-31T18:52:07.000-05:00" gives
	 * "03/31/2000 18:52:07", with the offset dropped.
	 */
	private final static DateTimeFormatter CAPTURE_DATE_FORMAT = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

	private final Set<Long> eventIds;

	public FHIRDocRefDataSourceProxy(ResolvedArtifactSource resolvedArtifactSource, FHIRConfiguration configuration,
			Oauth2Configuration oauth2Configuration, String accessToken, Set<Long> eventIds)
	{
		super("DOCREF", resolvedArtifactSource, configuration, accessToken);
		this.eventIds = eventIds;
	}

	/**
	 * @param ccl the non-DICOM CCL CMAsyncThread, or null
	 * @return a DocRefResult
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected Object query(String personId, String cernerSiteNumber, PatientIdentifier patientIdentifier, Object ccl)
	throws Exception
	{
		Map<Long, String> siuids = new HashMap<Long, String>();
		// A null thread or a null listener result leaves the map empty, so every study then gets
		// "" as its study UID.
		List<CCLQResponse> cclRows = (ccl == null) ? null : (List<CCLQResponse>)((CMAsyncThread)ccl).getListener().getResult();
		if(cclRows != null)
		{
			// If two rows share an event id, the later row's SIUID wins.
			for(CCLQResponse row : cclRows)
				siuids.put(row.getEventId(), row.getOriginalSiuid());
		}

		DocRefResult docRefResult = new DocRefResult();
		for(JSONObject resource : client.search("DocumentReference?patient=" + personId + "&_count=" + configuration.getDocRefPageItemsCount()))
		{
			// Set from every resource, kept or not.
			docRefResult.setPatientName(FHIRRestClient.text(resource, "/subject/display"));
			// optLong gives 0 for a missing or non-numeric id, so such a resource is kept only if
			// 0 is in eventIds.
			long eventId = resource.optLong("id");
			if(eventIds.contains(eventId))
				docRefResult.getStudies().add(makeStudy(resource, cernerSiteNumber, patientIdentifier.getValue(), siuids.getOrDefault(eventId, "")));
		}
		return docRefResult;
	}

	private Study makeStudy(JSONObject resource, String cernerSiteNumber, String icn, String studyUid)
	throws Exception
	{
		// The study id is the resource id wrapped as a DOCUMENT_REF_IMAGE payload, the same
		// payload type the images use for their attachment ids.
		String studyId = CernerURNPayloadFactory.encodePayload(new CernerURNPayload(CernerURNPayloadType.DOCUMENT_REF_IMAGE, resource.getString("id")));
		Study study = Study.create(StudyURN.create(cernerSiteNumber, studyId, icn), StudyLoadLevel.FULL, StudyDeletedImageState.doesNotIncludeDeletedImages);
		// A missing date throws a JSONException, and a date without an offset throws a
		// DateTimeParseException.
		OffsetDateTime date = OffsetDateTime.parse(resource.getString("date"));
		Date procedureDate = Date.from(date.toInstant());
		// The event id as text; FHIRDiagRptDataSourceProxy compares it with its report event ids
		// to drop report documents.
		study.setGroupIen(resource.getString("id"));
		// The key that processCCL looks up in the CAMM map.
		study.setStudyUid(studyUid);
		study.setDescription(FHIRRestClient.text(resource, "/description"));
		// The type text serves as both specialty and note title.
		study.setSpecialty(FHIRRestClient.text(resource, "/type/text"));
		study.setNoteTitle(FHIRRestClient.text(resource, "/type/text"));
		study.setProcedureDate(procedureDate);
		study.setCaptureDate(date.format(CAPTURE_DATE_FORMAT));
		study.setPatientName(FHIRRestClient.text(resource, "/subject/display"));
		study.setSiteAbbr(cernerSiteNumber);
		study.setConsolidatedSiteNumber(cernerSiteNumber);
		study.setNumberOfDicomImages(0);

		Series series = new Series();
		series.setSeriesNumber("1");
		JSONArray content = resource.getJSONArray("content");
		for(int i = 0; i < content.length(); i++)
		{
			JSONObject attachment = content.getJSONObject(i).getJSONObject("attachment");
			// The image id is the last segment of the attachment URL, for example "Binary/XYZ"
			// gives "XYZ".
			String imageId = CernerURNPayloadFactory.encodePayload(new CernerURNPayload(CernerURNPayloadType.DOCUMENT_REF_IMAGE, 
					getReferencedId(attachment.getString("url"))));
			Image image = Image.create(ImageURN.create(cernerSiteNumber, imageId, studyId, icn));
			image.setDescription(attachment.optString("title"));
			// optString gives "" for a missing content type, which falls to the default case.
			image.setImgType(getImageType(attachment.optString("contentType")).getImageType());
			image.setProcedureDate(procedureDate);
			series.getImages().add(image);
		}
		study.addSeries(series);
		study.setImageCount(series.getImageCount());
		study.setFirstImage(series.getImages().first());
		return study;
	}

	private static VistaImageType getImageType(String contentType)
	{
		// Matching is exact, so "image/jpeg;charset=x" or "application/PDF" becomes
		// UNKNOWN_IMAGING_TYPE.
		switch(contentType)
		{
			case "application/pdf": return VistaImageType.PDF;
			case "image/jpeg": return VistaImageType.JPEG;
			case "text/plain": return VistaImageType.ASCII_TEXT;
			default: return VistaImageType.UNKNOWN_IMAGING_TYPE;
		}
	}

	/**
	 * Lists each document once: drops the studies whose non-DICOM CCL SIUID is a key of the CAMM
	 * result's map, since CAMM already lists that document with its images.
	 */
	@Override
	public void processCCL(Object cammResult)
	{
		// Expects a run whose query succeeded, because getResult is cast to DocRefResult and used
		// directly.
		Map<String, List<Study>> cammStudies = ((CammResult)cammResult).getMap();
		for(Iterator<Study> studies = ((DocRefResult)getResult()).getStudies().iterator(); studies.hasNext(); )
		{
			// A study with an empty UID is dropped only when the CAMM map has an "" key.
			if(cammStudies.containsKey(studies.next().getStudyUid()))
				studies.remove();
		}
	}
}
