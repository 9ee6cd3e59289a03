// Stand-in for the host framework: the elements of a DICOM data set.
package gov.va.med.imaging.dicom.common.interfaces;

import gov.va.med.imaging.dicom.common.SOPInstance;

import java.util.List;

/**
 * Tags are "gggg,eeee" in hex. A value is text: strings without padding, numbers in decimal,
 * other binary values as two-digit hex per byte; several values are joined by '\'.
 */
public interface IDicomDataSet
{
	/** @return the element's value, or the default when the data set has no such element */
	String tryGetDicomElementValue(String tag, String defaultValue);

	/** @return the element's values, empty when the data set has no such element */
	List<String> tryGetDicomElementValues(String tag);

	/** @return the manufacturer (0008,0070), or null */
	String getManufacturer();

	/** @return the manufacturer's model name (0008,1090), or null */
	String getModelName();

	SOPInstance getSOPInstance();
}
