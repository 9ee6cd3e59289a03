// Stand-in for the host framework: the image annotation data source SPI.
package gov.va.med.imaging.datasource;

import gov.va.med.imaging.AbstractImagingURN;
import gov.va.med.imaging.ImageAnnotationURN;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.core.interfaces.exceptions.SecurityException;
import gov.va.med.imaging.exchange.business.annotations.ImageAnnotation;
import gov.va.med.imaging.exchange.business.annotations.ImageAnnotationDetails;
import gov.va.med.imaging.exchange.business.annotations.ImageAnnotationSource;
import java.util.List;

public interface ImageAnnotationDataSourceSpi
{
	/** @return true when the data source can serve this host version */
	boolean isVersionCompatible() throws SecurityException;

	List<ImageAnnotation> getImageAnnotations(AbstractImagingURN imagingUrn)
	throws MethodException, ConnectionException;

	ImageAnnotationDetails getAnnotationDetails(AbstractImagingURN imagingUrn, ImageAnnotationURN imageAnnotationUrn)
	throws MethodException, ConnectionException;

	ImageAnnotation storeImageAnnotationDetails(AbstractImagingURN imagingUrn, String annotationDetails, String annotationVersion,
		ImageAnnotationSource annotationSource)
	throws MethodException, ConnectionException;

	ImageAnnotationDetails getMostRecentAnnotationDetails(AbstractImagingURN imagingUrn)
	throws MethodException, ConnectionException;
}
