/*
 * Turns a patient's DICOM CCL rows into full radiology studies by calling the Cerner study
 * attributes web service once per row. CMAsyncThread runs getPatientStudies on a worker thread,
 * and the caller then reads isEventCompleted, getErrorMessage and getResult, which hold the state
 * of the last run. getStudy builds each Study with its series and images, whose URNs carry encoded
 * Cerner payloads that the image data source decodes later. createRestClient is shared with the
 * image and metadata data sources, so all three reach the same service with the same user and
 * time-outs.
 */
package gov.va.med.imaging.cerner.datasource.webservices.proxy.v1;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.cm.async.CMEventListenerInterface;
import gov.va.med.imaging.cm.configuration.CMWebServicesDataSourceConfiguration;
import gov.va.med.imaging.cm.payload.CernerURNPayload;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.cm.rest.proxy.CMBasicAuthRestGetClient;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.Series;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.business.StudySetResult;
import gov.va.med.imaging.exchange.enums.StudyDeletedImageState;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;
import gov.va.med.imaging.exchange.enums.VistaImageType;
import gov.va.med.imaging.proxy.services.ProxyServices;
import gov.va.med.imaging.transactioncontext.TransactionContext;
import gov.va.med.imaging.transactioncontext.TransactionContextFactory;

import java.text.SimpleDateFormat;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.ws.rs.core.MediaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets the attributes (series and instances) of each DICOM CCL study from the Cerner imaging web
 * services and gives them as a StudySetResult of radiology studies.
 */
public class CernerGetStudyAttributesRestProxyV1
implements CMEventListenerInterface
{
	private final static Logger logger = LogManager.getLogger(CernerGetStudyAttributesRestProxyV1.class);

	/**
	 * Gives the service address, credentials, paths, load flags and site abbreviation used for
	 * each study.
	 */
	private final CMWebServicesDataSourceConfiguration configuration;
	private final boolean debug;
	// captured on the request thread, the listener runs on its own thread
	private final TransactionContext transactionContext = TransactionContextFactory.get();

	/**
	 * Reset at the start of each getPatientStudies and set true when the run ends, whether it
	 * succeeded or failed.
	 */
	private Boolean eventCompleted = false;
	/**
	 * "" after a success; after a failure it holds the text "STUDYATTRIB - ExceptionClass:
	 * message".
	 */
	private String errorMessage = "";
	/**
	 * Assigned only when every row of a run succeeded.
	 */
	private StudySetResult studySetResult;

	/**
	 * @param debug true logs each request made
	 */
	public CernerGetStudyAttributesRestProxyV1(ProxyServices proxyServices, CMWebServicesDataSourceConfiguration configuration,
			boolean debug)
	{
		this.configuration = configuration;
		this.debug = debug;
	}

	/**
	 * The client for GET {cernerUrlProtocol}://{host}:{port}/{cernerServicePath}/{pathAndQuery} with the
	 * Cerner service user and time-outs.
	 */
	public static CMBasicAuthRestGetClient createRestClient(CMWebServicesDataSourceConfiguration configuration, String pathAndQuery,
			boolean debug)
	{
		// The user and phrase are read with getValue() for each client built, and
		// MediaType.WILDCARD_TYPE lets the service answer with any content type; the connection
		// time-out is passed before the service time-out.
		return new CMBasicAuthRestGetClient(
				configuration.getCernerUrlProtocol() + "://" + configuration.getCernerServiceHost() + ":" + configuration.getCernerServicePort() + 
						"/" + configuration.getCernerServicePath() + "/" + pathAndQuery,
				configuration.getCernerServiceUser().getValue(),
				configuration.getCernerServicePhrase().getValue(),
				MediaType.WILDCARD_TYPE,
				configuration.getCernerConnectionTimeoutMs(),
				configuration.getCernerTimeoutMs(),
				debug);
	}

	/**
	 * @param ccl the String[] of "SIUID.DEVICEID" of the DICOM CCL rows, or null (no studies)
	 */
	@Override
	public void getPatientStudies(String personId, String cernerSiteNumber, PatientIdentifier patientIdentifier,
			StudyFilter studyFilter, Object ccl)
	{
		eventCompleted = false;
		errorMessage = "";
		try
		{
			// The TreeSet orders the studies by Study's natural ordering and keeps only one of any
			// two that compare as equal.
			SortedSet<Study> studies = new TreeSet<Study>();
			// A null ccl yields an empty full result, not an error.
			if(ccl != null)
			{
				// An exception on any one row aborts the whole run, so the result has either every
				// study or none.
				for(String siuidDevice : (String[])ccl)
					studies.add(getStudy(siuidDevice, cernerSiteNumber, patientIdentifier.getValue()));
			}
			studySetResult = StudySetResult.createFullResult(studies);
			transactionContext.addDebugInformation("STUDYATTRIB Result: count = " + studies.size());
		}
		catch(Exception x)
		{
			logger.error("STUDYATTRIB failed for Transaction [" + transactionContext.getTransactionId() + "]", x);
			// For example, a row whose answer lacks studyDate gives "STUDYATTRIB - JSONException:
			// " followed by the parser's message.
			errorMessage = "STUDYATTRIB - " + x.getClass().getSimpleName() + ": " + x.getMessage();
		}
		// This is set even after a failure, so a waiter sees completion and then checks the error
		// message.
		eventCompleted = true;
	}

	private Study getStudy(String siuidDevice, String cernerSiteNumber, String icn)
	throws Exception
	{
		String studyUid = siuidDevice.substring(0, siuidDevice.lastIndexOf('.'));
		String deviceId = siuidDevice.substring(siuidDevice.lastIndexOf('.') + 1);
		// One GET is made per study; the five load flags come from the configuration and are
		// rendered as true or false.
		JSONObject attributes = new JSONObject(createRestClient(configuration, configuration.getCernerStudyAttributesPath() + 
				"?studyUid=" + studyUid + "&deviceId=" + deviceId + 
				"&loadEquipment=" + configuration.isLoadEquipment() + "&loadInstance=" + configuration.isLoadInstance() + 
				"&loadSeriesBase=" + configuration.isLoadSeriesBase() + "&loadSeriesSummary=" + configuration.isLoadSeriesSummary() + 
				"&loadStudySummary=" + configuration.isLoadStudySummary(), debug).executeRequest(String.class));

		// The study id payload is "studyUid|deviceId", the two-part form that the image data
		// source reads as a study.
		String studyId = CernerURNPayloadFactory.encodePayload(new CernerURNPayload(CernerURNPayloadType.STUDY_INSTANCE_UID, studyUid + "|" + deviceId));
		Study study = Study.create(StudyURN.create(cernerSiteNumber, studyId, icn), StudyLoadLevel.FULL, StudyDeletedImageState.doesNotIncludeDeletedImages);
		study.setGroupIen(studyUid);
		study.setStudyUid(studyUid);
		study.setDescription(attributes.optString("description"));
		study.setProcedure(attributes.optString("procedure"));
		// studyDate is required and must be yyyyMMdd: a missing key throws JSONException and a bad
		// value throws ParseException. The text fields use optString and become "" when absent.
		study.setProcedureDate(new SimpleDateFormat("yyyyMMdd").parse(attributes.getString("studyDate")));
		study.setPatientName(attributes.optString("patientName"));
		study.setSiteAbbr(configuration.getCernerSiteAbbr());
		study.setConsolidatedSiteNumber(cernerSiteNumber);
		study.setStudyClass("RAD");

		int instanceCount = 0;
		// A missing series array, or a missing instances array below, counts as empty rather than
		// as an error.
		JSONArray seriesList = attributes.optJSONArray("series", new JSONArray());
		for(int i = 0; i < seriesList.length(); i++)
		{
			JSONObject seriesAttributes = seriesList.getJSONObject(i);
			Series series = new Series();
			series.setSeriesUid(seriesAttributes.optString("seriesUid"));
			series.setSeriesNumber(seriesAttributes.optString("seriesNumber"));
			series.setModality(seriesAttributes.optString("modality"));
			JSONArray instances = seriesAttributes.optJSONArray("instances", new JSONArray());
			for(int j = 0; j < instances.length(); j++)
			{
				// sopInstanceUid is required; instanceNumber defaults to "".
				String sopInstanceUid = instances.getJSONObject(j).getString("sopInstanceUid");
				// The four-part payload "studyUid|seriesUid|sopInstanceUid|deviceId" is what the
				// image data source turns into series and instance query parameters; an absent
				// seriesUid leaves an empty middle part but still four parts.
				String imageId = CernerURNPayloadFactory.encodePayload(new CernerURNPayload(CernerURNPayloadType.IMAGE_INSTANCE_UID, 
						studyUid + "|" + series.getSeriesUid() + "|" + sopInstanceUid + "|" + deviceId));
				Image image = Image.create(ImageURN.create(cernerSiteNumber, imageId, studyId, icn));
				image.setImageUid(sopInstanceUid);
				image.setImageNumber(instances.getJSONObject(j).optString("instanceNumber"));
				image.setImgType(VistaImageType.DICOM.getImageType());
				series.getImages().add(image);
				// The first image is the first instance of the first series that has any
				// instances.
				if(study.getFirstImage() == null)
					study.setFirstImage(image);
			}
			// For example, series with 3 and 2 instances give 5, which is stored below as both the
			// DICOM image count and the image count.
			instanceCount += series.getImageCount();
			study.addSeries(series);
		}
		study.setNumberOfDicomImages(instanceCount);
		study.setImageCount(instanceCount);
		return study;
	}

	@Override
	public Boolean isEventCompleted()
	{
		return eventCompleted;
	}

	@Override
	public String getErrorMessage()
	{
		return errorMessage;
	}

	@Override
	public Object getResult()
	{
		return studySetResult;
	}

	@Override
	public void processCCL(Object cclResult)
	{
	}

	@Override
	public void addOtherResults(Object studyResults) throws MethodException
	{
	}
}
