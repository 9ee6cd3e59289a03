/*
 * Supplies the "cm" protocol's image annotation interface without doing any work. Every read and
 * the store call return null whatever the arguments, and none throws. Callers must treat null as
 * "no annotation" and must not expect a stored annotation to be readable later.
 */
package gov.va.med.imaging.cm.datasource;

import gov.va.med.imaging.AbstractImagingURN;
import gov.va.med.imaging.ImageAnnotationURN;
import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.datasource.AbstractVersionableDataSource;
import gov.va.med.imaging.datasource.ImageAnnotationDataSourceSpi;
import gov.va.med.imaging.exchange.business.annotations.ImageAnnotation;
import gov.va.med.imaging.exchange.business.annotations.ImageAnnotationDetails;
import gov.va.med.imaging.exchange.business.annotations.ImageAnnotationSource;

import java.util.List;

public class CMImageAnnotationDataSourceService
    extends AbstractVersionableDataSource
    implements ImageAnnotationDataSourceSpi
{
	public static final String SUPPORTED_PROTOCOL = "cm";
	
    public CMImageAnnotationDataSourceService(ResolvedArtifactSource resolvedArtifactSource,
            String protocol)
    {
        super(resolvedArtifactSource, protocol);
    }

    @Override
    public boolean isVersionCompatible()
		throws gov.va.med.imaging.core.interfaces.exceptions.SecurityException
    {
        // Always reports compatible; no remote version is checked.
        return true;
    }


	@Override
	public List<ImageAnnotation> getImageAnnotations(
			AbstractImagingURN imagingUrn) 
		throws MethodException, ConnectionException 
	{
		// Null rather than an empty list, even for a valid URN.
		return null;
	}

	@Override
	public ImageAnnotationDetails getAnnotationDetails(
			AbstractImagingURN imagingUrn,
			ImageAnnotationURN imageAnnotationUrn)
		throws MethodException, ConnectionException 
	{
		return null;
	}

	@Override
	public ImageAnnotation storeImageAnnotationDetails(
			AbstractImagingURN imagingUrn, String annotationDetails,
			String annotationVersion, ImageAnnotationSource annotationSource)
		throws MethodException, ConnectionException 
	{
		// The details are discarded and null is returned in place of the stored annotation.
		return null;
	}

	@Override
	public ImageAnnotationDetails getMostRecentAnnotationDetails(
			AbstractImagingURN imagingUrn)
		throws MethodException, ConnectionException 
	{
		// Null, the same as the details lookup, so callers cannot tell a missing annotation from
		// one that was never kept.
		return null;
	}
	
	
}
