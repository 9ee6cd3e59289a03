// Stand-in for the host framework: HL7 v3 instance identifier (root OID + extension).
package org.hl7.v3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class II
{
	@XmlAttribute
	private String root;
	@XmlAttribute
	private String extension;

	public II()
	{
	}

	public II(String root, String extension)
	{
		this.root = root;
		this.extension = extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}
}
