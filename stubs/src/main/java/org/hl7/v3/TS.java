// Stand-in for the host framework: HL7 v3 time stamp (value yyyyMMddHHmmss).
package org.hl7.v3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class TS
{
	@XmlAttribute
	private String value;

	public TS()
	{
	}

	public TS(String value)
	{
		this.value = value;
	}
}
