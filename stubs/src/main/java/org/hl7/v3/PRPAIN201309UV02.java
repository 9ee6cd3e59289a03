// Stand-in for the host framework: HL7 v3 PRPA_IN201309UV02 "find corresponding identifiers" request (only the elements used).
package org.hl7.v3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "PRPA_IN201309UV02")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"id", "creationTime", "interactionId", "processingCode", "processingModeCode", "acceptAckCode",
		"receiver", "sender", "controlActProcess"})
public class PRPAIN201309UV02
{
	private II id;
	private TS creationTime;
	private II interactionId;
	private CS processingCode;
	private CS processingModeCode;
	private CS acceptAckCode;
	// There is one receiver with a setter here; the real JAXB class keeps a list filled through
	// getReceiver().
	private MCCIMT000100UV01CommunicationFunction receiver;
	private MCCIMT000100UV01CommunicationFunction sender;
	private PRPAIN201309UV02QUQIMT021001UV01ControlActProcess controlActProcess;

	public void setId(II id)
	{
		this.id = id;
	}

	public void setCreationTime(TS creationTime)
	{
		this.creationTime = creationTime;
	}

	public void setInteractionId(II interactionId)
	{
		this.interactionId = interactionId;
	}

	public void setProcessingCode(CS processingCode)
	{
		this.processingCode = processingCode;
	}

	public void setProcessingModeCode(CS processingModeCode)
	{
		this.processingModeCode = processingModeCode;
	}

	public void setAcceptAckCode(CS acceptAckCode)
	{
		this.acceptAckCode = acceptAckCode;
	}

	public void setReceiver(MCCIMT000100UV01CommunicationFunction receiver)
	{
		this.receiver = receiver;
	}

	public void setSender(MCCIMT000100UV01CommunicationFunction sender)
	{
		this.sender = sender;
	}

	public PRPAIN201309UV02QUQIMT021001UV01ControlActProcess getControlActProcess()
	{
		return controlActProcess;
	}

	public void setControlActProcess(PRPAIN201309UV02QUQIMT021001UV01ControlActProcess controlActProcess)
	{
		this.controlActProcess = controlActProcess;
	}
}
