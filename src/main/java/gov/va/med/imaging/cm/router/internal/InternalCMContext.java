package gov.va.med.imaging.cm.router.internal;

import gov.va.med.imaging.configuration.AppConfiguration;

/**
 * The CM context: the host's application configuration and the router to the Cerner version and
 * health services.
 */
public class InternalCMContext
{
	public AppConfiguration getAppConfiguration()
	{
		// Each call returns a new AppConfiguration, and getRouter a new CMRouterImpl. The context
		// keeps no state.
		return new AppConfiguration();
	}

	public static InternalCMRouter getRouter()
	{
		return new CMRouterImpl();
	}
}
