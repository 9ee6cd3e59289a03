// Stand-in for the host framework: HL7 v3 parameter list of the corresponding-identifiers query.
package org.hl7.v3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PRPAMT201307UV02ParameterList
{
	private PRPAMT201307UV02PatientIdentifier patientIdentifier;

	public PRPAMT201307UV02ParameterList()
	{
	}

	public PRPAMT201307UV02ParameterList(PRPAMT201307UV02PatientIdentifier patientIdentifier)
	{
		this.patientIdentifier = patientIdentifier;
	}

	public PRPAMT201307UV02PatientIdentifier getPatientIdentifier()
	{
		return patientIdentifier;
	}
}
