// Stand-in for the host framework: HL7 v3 message receiver or sender (typeCode RCV/SND) with its device.
package org.hl7.v3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class MCCIMT000100UV01CommunicationFunction
{
	@XmlAttribute
	private String typeCode;
	private MCCIMT000100UV01Device device;

	public MCCIMT000100UV01CommunicationFunction()
	{
	}

	public MCCIMT000100UV01CommunicationFunction(String typeCode, MCCIMT000100UV01Device device)
	{
		this.typeCode = typeCode;
		this.device = device;
	}
}
