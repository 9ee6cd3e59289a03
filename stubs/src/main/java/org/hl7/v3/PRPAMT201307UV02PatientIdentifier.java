// Stand-in for the host framework: HL7 v3 patient identifier parameter (value root/extension = the ICN).
package org.hl7.v3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PRPAMT201307UV02PatientIdentifier
{
	private II value;

	public PRPAMT201307UV02PatientIdentifier()
	{
	}

	public PRPAMT201307UV02PatientIdentifier(II value)
	{
		this.value = value;
	}

	public II getValue()
	{
		return value;
	}
}
