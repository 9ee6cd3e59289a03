package gov.va.med.imaging.mvi.proxy;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.hl7.v3.PRPAIN201309UV02;

/**
 * The shared JAXB context of the MVI (HL7 v3) messages; turns the PRPA_IN201309UV02 request into
 * XML text and back.
 */
public class MVIjaxbContext
{
	/**
	 * Built once when the class loads and shared by all callers. Marshallers and unmarshallers are
	 * created per call.
	 */
	private static final MVIjaxbContext handle = new MVIjaxbContext();

	private final JAXBContext context;

	private MVIjaxbContext()
	{
		try
		{
			context = JAXBContext.newInstance(PRPAIN201309UV02.class);
		}
		catch(JAXBException jX)
		{
			// A failure here surfaces as ExceptionInInitializerError on the first use of the
			// class.
			throw new IllegalStateException("Cannot create the MVI JAXB context", jX);
		}
	}

	public static MVIjaxbContext getHandle()
	{
		return handle;
	}

	/**
	 * @return the request as an XML fragment (no XML declaration), ready to go into a SOAP body
	 */
	public String to1309XmlString(PRPAIN201309UV02 request)
	{
		try
		{
			Marshaller marshaller = context.createMarshaller();
			// Without JAXB_FRAGMENT the XML declaration would be written inside the SOAP body.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			StringWriter xml = new StringWriter();
			marshaller.marshal(request, xml);
			return xml.toString();
		}
		catch(JAXBException jX)
		{
			throw new IllegalStateException("Cannot write the PRPA_IN201309UV02 request", jX);
		}
	}

	public PRPAIN201309UV02 from1309XmlString(String xml)
	throws JAXBException
	{
		// The cast fails if the root element does not map to PRPAIN201309UV02.
		return (PRPAIN201309UV02)context.createUnmarshaller().unmarshal(new StringReader(xml));
	}
}
