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
import gov.va.med.imaging.cm.rest.type.DocRefResult;
import gov.va.med.imaging.cm.translator.CCLJsonConverter;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.business.StudySetResult;
import gov.va.med.imaging.exchange.enums.VistaImageType;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Gets the patient's FHIR DiagnosticReports whose id is a DICOM CCL event id, and puts each one
 * into its radiology study (report text and a report document image).
 */
public class FHIRDiagRptDataSourceProxy
extends AbstractFHIRDataSourceProxy
{
	/**
	 * Event ids of the DICOM CCL rows. Only reports with one of these ids are kept.
	 */
	private final Set<Long> dicomIds;
	private CMAsyncThread cclThread;
	private DocRefResult docRefResult;

	public FHIRDiagRptDataSourceProxy(ResolvedArtifactSource resolvedArtifactSource, FHIRConfiguration configuration,
			Oauth2Configuration oauth2Configuration, String accessToken, Set<Long> dicomIds)
	{
		super("DIAGRPT", resolvedArtifactSource, configuration, accessToken);
		this.dicomIds = dicomIds;
	}

	/**
	 * @param ccl the DICOM CCL CMAsyncThread, null for documents-only requests
	 * @return the report resources by event id
	 */
	@Override
	protected Object query(String personId, String cernerSiteNumber, PatientIdentifier patientIdentifier, Object ccl)
	throws Exception
	{
		// Kept so processCCL can read the CCL listener's result after this query.
		cclThread = (CMAsyncThread)ccl;
		Map<Long, JSONObject> reports = new HashMap<Long, JSONObject>();
		// With no DICOM event ids, no FHIR search is made and an empty map is returned.
		if(!dicomIds.isEmpty())
		{
			for(JSONObject report : client.search(configuration.getFhirServiceDiagReportPath() + "?patient=" + personId + 
					"&_count=" + configuration.getDiagRptPageItemsCount()))
			{
				// optLong gives 0 for a missing or non-numeric id. For a duplicate id, the later
				// report replaces the earlier one.
				if(dicomIds.contains(report.optLong("id")))
					reports.put(report.optLong("id"), report);
			}
		}
		return reports;
	}

	/**
	 * Keeps the DocRef result (may be null), from which processCCL removes the report documents.
	 */
	@Override
	public void addOtherResults(Object docRefResult) throws MethodException
	{
		this.docRefResult = (DocRefResult)docRefResult;
	}

	/**
	 * Puts each report into the study of its event id, found through the DICOM CCL SIUID pairs,
	 * and removes the study of that report document from the DocRef result so it is listed once.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void processCCL(Object studyAttributes)
	{
		try
		{
			// Holds the map from query, which processCCL expects to have run first.
			Map<Long, JSONObject> reports = (Map<Long, JSONObject>)getResult();
			Map<Long, List<String>> siuidPairs = CCLJsonConverter.GetSiuidPairsFromResponse(
					(cclThread == null) ? null : (List<CCLQResponse>)cclThread.getListener().getResult());
			// With no SIUID pairs, the studies are left as they are.
			if(siuidPairs == null)
				return;
			// studyAttributes must be a StudySetResult. The group IEN of each study is compared as
			// a SIUID.
			for(Study study : ((StudySetResult)studyAttributes).getArtifacts())
			{
				Long eventId = getEventId(siuidPairs, study.getGroupIen());
				// Unmatched studies get a null event id. The reports map never holds null, so they
				// are skipped.
				if(reports.containsKey(eventId))
				{
					addReport(study, reports.get(eventId));
					if(docRefResult != null)
					{
						for(Iterator<Study> documents = docRefResult.getStudies().iterator(); documents.hasNext(); )
						{
							// The group IEN of a document study is its DocumentReference id, which
							// is the event id as text.
							if(eventId.toString().equals(documents.next().getGroupIen()))
								documents.remove();
						}
					}
				}
			}
		}
		catch(Exception x)
		{
			// Recorded through fail; eventCompleted keeps the value set when query finished.
			fail(x);
		}
	}

	/**
	 * @return the event id whose "SIUID.DEVICE" list holds the SIUID (with or without the device suffix), or null
	 */
	private static Long getEventId(Map<Long, List<String>> siuidPairs, String siuid)
	{
		for(Map.Entry<Long, List<String>> pair : siuidPairs.entrySet())
		{
			for(String siuidDevice : pair.getValue())
			{
				if(siuidDevice.equals(siuid) || siuidDevice.substring(0, siuidDevice.lastIndexOf('.')).equals(siuid))
					return pair.getKey();
			}
		}
		return null;
	}

	/**
	 * Sets the report text (the presented form, else the conclusion) and adds the presented form
	 * as a text image to the study's first series.
	 */
	private void addReport(Study study, JSONObject report)
	throws Exception
	{
		String data = FHIRRestClient.text(report, "/presentedForm/0/data");
		// The presented form is Base64 text decoded as UTF-8. The conclusion is used when that
		// data is empty.
		study.setRadiologyReport(data.isEmpty() ? report.optString("conclusion") : 
				new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
		String url = FHIRRestClient.text(report, "/presentedForm/0/url");
		// An image is added only when the presented form has a url. The last path segment of the
		// url becomes the Binary id in the URN payload.
		if(!url.isEmpty())
		{
			StudyURN studyUrn = study.getStudyUrn();
			String imageId = CernerURNPayloadFactory.encodePayload(new CernerURNPayload(CernerURNPayloadType.DIAGNOSTIC_REPORT_DOCUMENT, 
					getReferencedId(url)));
			Image image = Image.create(ImageURN.create(studyUrn.getSiteNumber(), imageId, studyUrn.getStudyId(), studyUrn.getPatientId()));
			image.setDescription("Radiology Report");
			image.setImgType(VistaImageType.ASCII_TEXT.getImageType());
			study.getSeries().first().getImages().add(image);
		}
	}
}
