// Stand-in for the host framework: the patient artifact data source SPI.
package gov.va.med.imaging.datasource;

import gov.va.med.PatientIdentifier;
import gov.va.med.RoutingToken;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.core.interfaces.exceptions.SecurityException;
import gov.va.med.imaging.exchange.business.ArtifactResults;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;

public interface PatientArtifactDataSourceSpi
{
	/** @return true when the data source can serve this host version */
	boolean isVersionCompatible() throws SecurityException;

	ArtifactResults getPatientArtifacts(RoutingToken globalRoutingToken, PatientIdentifier patientIdentifier, StudyFilter filter,
		StudyLoadLevel studyLoadLevel, boolean includeImages, boolean includeDocuments)
	throws MethodException, ConnectionException;
}
