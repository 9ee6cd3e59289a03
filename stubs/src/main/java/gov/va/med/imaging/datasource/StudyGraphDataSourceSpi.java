// Stand-in for the host framework: the study graph data source SPI.
package gov.va.med.imaging.datasource;

import gov.va.med.GlobalArtifactIdentifier;
import gov.va.med.PatientIdentifier;
import gov.va.med.RoutingToken;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.core.interfaces.exceptions.SecurityException;
import gov.va.med.imaging.exchange.business.StoredStudyFilter;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.business.StudySetResult;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;
import java.util.List;

public interface StudyGraphDataSourceSpi
{
	/** @return true when the data source can serve this host version */
	boolean isVersionCompatible() throws SecurityException;

	StudySetResult getPatientStudies(RoutingToken globalRoutingToken, PatientIdentifier patientIdentifier, StudyFilter filter,
		StudyLoadLevel studyLoadLevel)
	throws MethodException, ConnectionException;

	Study getStudy(PatientIdentifier patientIdentifier, GlobalArtifactIdentifier studyId)
	throws MethodException, ConnectionException;

	String getStudyReport(PatientIdentifier patientIdentifier, GlobalArtifactIdentifier studyId)
	throws MethodException, ConnectionException;

	List<StoredStudyFilter> getStoredFilters(RoutingToken globalRoutingToken)
	throws MethodException, ConnectionException;
}
