// Stand-in for the host framework: HL7 v3 query-by-parameter of the corresponding-identifiers query.
package org.hl7.v3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PRPAMT201307UV02QueryByParameter
{
	private PRPAMT201307UV02ParameterList parameterList;

	public PRPAMT201307UV02QueryByParameter()
	{
	}

	public PRPAMT201307UV02QueryByParameter(PRPAMT201307UV02ParameterList parameterList)
	{
		this.parameterList = parameterList;
	}

	public PRPAMT201307UV02ParameterList getParameterList()
	{
		return parameterList;
	}
}
