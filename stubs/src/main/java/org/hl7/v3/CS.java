// Stand-in for the host framework: HL7 v3 coded simple value.
package org.hl7.v3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class CS
{
	@XmlAttribute
	private String code;

	public CS()
	{
	}

	public CS(String code)
	{
		this.code = code;
	}
}
