package gov.va.med.imaging.cm.rest.proxy;

/**
 * Answer of the Cerner person id lookup: the person id, or an error message (null on success).
 */
public class CMCernerPersonId
{
	/**
	 * CMCommonUtilities.getCernerPersonId sets either this id or errorMessage, never both.
	 */
	private String cernerPersonId;
	private String errorMessage;

	public CMCernerPersonId()
	{
		super();
	}

	public String getCernerPersonId()
	{
		return cernerPersonId;
	}

	public void setCernerPersonId(String cernerPersonId)
	{
		this.cernerPersonId = cernerPersonId;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
}
