// Stand-in for the host framework: HL7 v3 control act of the PRPA_IN201309UV02 query.
package org.hl7.v3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PRPAIN201309UV02QUQIMT021001UV01ControlActProcess
{
	private PRPAMT201307UV02QueryByParameter queryByParameter;

	public PRPAIN201309UV02QUQIMT021001UV01ControlActProcess()
	{
	}

	public PRPAIN201309UV02QUQIMT021001UV01ControlActProcess(PRPAMT201307UV02QueryByParameter queryByParameter)
	{
		this.queryByParameter = queryByParameter;
	}

	public PRPAMT201307UV02QueryByParameter getQueryByParameter()
	{
		return queryByParameter;
	}
}
