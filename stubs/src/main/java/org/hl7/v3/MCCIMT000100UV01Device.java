// Stand-in for the host framework: HL7 v3 device of a message receiver or sender.
package org.hl7.v3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class MCCIMT000100UV01Device
{
	private II id;

	public MCCIMT000100UV01Device()
	{
	}

	public MCCIMT000100UV01Device(II id)
	{
		this.id = id;
	}
}
