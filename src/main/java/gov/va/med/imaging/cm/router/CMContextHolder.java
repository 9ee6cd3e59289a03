package gov.va.med.imaging.cm.router;

import gov.va.med.imaging.cm.router.internal.InternalCMContext;

/**
 * Gives access to the CM context of this plug-in.
 */
public class CMContextHolder
{
	/**
	 * Created once when the class loads and shared by all callers.
	 */
	private final static InternalCMContext cmContext = new InternalCMContext();

	public static InternalCMContext getCMContext()
	{
		return cmContext;
	}
}
