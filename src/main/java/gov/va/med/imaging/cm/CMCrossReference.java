package gov.va.med.imaging.cm;

/**
 * One entry of a CAMM media item's crossReference list: the parent entity it belongs to.
 */
public class CMCrossReference
{
	private String parentEntityId;
	private String parentEntityName;
	private String parentEntityIdString;

	/**
	 * The no-argument constructor and the setters let an instance be filled field by field.
	 */
	public CMCrossReference()
	{
		super();
	}

	public void setParentEntityId(String parentEntityId)
	{
		this.parentEntityId = parentEntityId;
	}

	public void setParentEntityName(String parentEntityName)
	{
		this.parentEntityName = parentEntityName;
	}

	public void setParentEntityIdString(String parentEntityIdString)
	{
		this.parentEntityIdString = parentEntityIdString;
	}
}
