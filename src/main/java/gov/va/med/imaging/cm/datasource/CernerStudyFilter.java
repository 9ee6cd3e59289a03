package gov.va.med.imaging.cm.datasource;

import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.cm.exceptions.URNPayloadBaseDecodingException;
import gov.va.med.imaging.cm.payload.CernerURNPayload;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.exchange.business.StudyFilter;

/**
 * Which sources a study query asks. Without a study id: images and documents, source DEFAULT.
 * With one: the type of the payload in the study URN decides: CAMM and DocumentReference studies
 * are documents, study instance UIDs are images.
 */
public class CernerStudyFilter
{
	private boolean includeImages = true;
	private boolean includeDocuments = true;
	private CernerURNPayloadType studySource = CernerURNPayloadType.DEFAULT;

	public CernerStudyFilter(StudyFilter filter) 
	throws MethodException
	{
		if(filter.getStudyId() == null)
			return;
		
		CernerURNPayload payload;
		try
		{
			// The study id must be a StudyURN. Any other identifier type fails with
			// ClassCastException rather than MethodException.
			payload = CernerURNPayloadFactory.decodePayload(((StudyURN)filter.getStudyId()).getStudyId());
		}
		catch(URNPayloadBaseDecodingException x)
		{
			// Decoding failures reach the caller as MethodException, the only checked type
			// declared.
			throw new MethodException(x);
		}
		// Set before the switch, so it holds the decoded type even where both flags stay true.
		studySource = payload.getPayloadType();
		switch(studySource)
		{
			case CAMM_STUDY:
			case CAMM_DOCUMENT:
			case DOCUMENT_REF_IMAGE:
				includeImages = false;
				break;
			case STUDY_INSTANCE_UID:
				includeDocuments = false;
				break;
			// IMAGE_INSTANCE_UID, DIAGNOSTIC_REPORT_DOCUMENT and DEFAULT land here and keep both
			// images and documents.
			default:
				break;
		}
	}

	public boolean isIncludeImages()
	{
		return includeImages;
	}

	public boolean isIncludeDocuments()
	{
		return includeDocuments;
	}

	public CernerURNPayloadType getStudySource()
	{
		return studySource;
	}
}
