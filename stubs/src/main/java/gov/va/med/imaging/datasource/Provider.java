// Stand-in for the host framework: a data source provider, which offers services and a configuration.
package gov.va.med.imaging.datasource;

import java.io.Serializable;
import java.util.SortedSet;

public abstract class Provider implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * @param version the provider version (descriptive only)
	 * @param info a description of the provider (descriptive only)
	 */
	protected Provider(String name, double version, String info)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public abstract SortedSet<ProviderService> getServices();

	/** @return the configuration the provider's services get from AbstractVersionableDataSource.getConfiguration() */
	protected abstract Object getInstanceConfiguration();
}
