// Stand-in for the host framework: the image attributes of a DICOM SOP instance.
package gov.va.med.imaging.dicom.common;

import gov.va.med.imaging.dicom.common.interfaces.IDicomDataSet;

/**
 * Reads its attributes from the data set; each is null when the element is absent.
 */
public class SOPInstance
{
	private final IDicomDataSet dataSet;

	public SOPInstance(IDicomDataSet dataSet)
	{
		this.dataSet = dataSet;
	}

	/** @return Acquisition DateTime (0008,002A), else Acquisition Date (0008,0022) followed by Acquisition Time (0008,0032) */
	public String getAcqDateTime()
	{
		String dateTime = dataSet.tryGetDicomElementValue("0008,002A", null);
		String date = dataSet.tryGetDicomElementValue("0008,0022", null);
		if(dateTime != null || date == null)
		{
			return dateTime;
		}
		return date + dataSet.tryGetDicomElementValue("0008,0032", "");
	}

	public String getPhotometricInterptation()
	{
		return dataSet.tryGetDicomElementValue("0028,0004", null);
	}

	public String getRows()
	{
		return dataSet.tryGetDicomElementValue("0028,0010", null);
	}

	public String getColumns()
	{
		return dataSet.tryGetDicomElementValue("0028,0011", null);
	}

	public String getBitsStored()
	{
		return dataSet.tryGetDicomElementValue("0028,0101", null);
	}

	public String getHighBit()
	{
		return dataSet.tryGetDicomElementValue("0028,0102", null);
	}

	public String getPixelRepresentation()
	{
		return dataSet.tryGetDicomElementValue("0028,0103", null);
	}

	public String getRescaleIntercept()
	{
		return dataSet.tryGetDicomElementValue("0028,1052", null);
	}

	public String getRescaleSlope()
	{
		return dataSet.tryGetDicomElementValue("0028,1053", null);
	}
}
