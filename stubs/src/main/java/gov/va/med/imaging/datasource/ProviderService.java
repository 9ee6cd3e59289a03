// Stand-in for the host framework: one SPI a provider implements, with a registry of all of them.
package gov.va.med.imaging.datasource;

import gov.va.med.imaging.artifactsource.ResolvedArtifactSource;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every ProviderService records itself on creation, so the host can find the implementor of an
 * SPI and a data source can reach its provider. Ordered by SPI class name, then implementing class
 * name.
 */
public class ProviderService implements Comparable<ProviderService>
{
	private static final List<ProviderService> registry = new ArrayList<ProviderService>();

	private final Provider provider;
	private final Class<?> spiClass;
	private final String dataSourceType;
	private final Class<?> implementingClass;

	/**
	 * @param priority the rank among implementors of the same SPI (not used by the stand-in)
	 */
	public ProviderService(Provider provider, Class<?> spiClass, String dataSourceType, float priority, Class<?> implementingClass)
	{
		this.provider = provider;
		this.spiClass = spiClass;
		this.dataSourceType = dataSourceType;
		this.implementingClass = implementingClass;
		synchronized(registry)
		{
			registry.add(this);
		}
	}

	/** @return the latest service registered for the SPI and data source type, or null */
	public static ProviderService find(Class<?> spiClass, String dataSourceType)
	{
		synchronized(registry)
		{
			for(int i = registry.size() - 1; i >= 0; i--)
			{
				ProviderService service = registry.get(i);
				if(service.spiClass == spiClass && service.dataSourceType.equals(dataSourceType))
				{
					return service;
				}
			}
		}
		return null;
	}

	/** @return the provider of the latest service implemented by the class or one of its superclasses, or null */
	public static Provider getProvider(Class<?> implementingClass)
	{
		synchronized(registry)
		{
			for(Class<?> type = implementingClass; type != null; type = type.getSuperclass())
			{
				for(int i = registry.size() - 1; i >= 0; i--)
				{
					if(registry.get(i).implementingClass == type)
					{
						return registry.get(i).provider;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Creates the implementor through its (ResolvedArtifactSource, String) constructor; an exception
	 * the constructor throws is thrown as is.
	 */
	public Object createImplementation(ResolvedArtifactSource resolvedArtifactSource, String protocol)
	throws Exception
	{
		try
		{
			return implementingClass.getConstructor(ResolvedArtifactSource.class, String.class).newInstance(resolvedArtifactSource, protocol);
		}
		catch(InvocationTargetException e)
		{
			if(e.getCause() instanceof Error)
			{
				throw (Error)e.getCause();
			}
			throw (Exception)e.getCause();
		}
	}

	public Provider getProvider()
	{
		return provider;
	}

	public Class<?> getSpiClass()
	{
		return spiClass;
	}

	public String getDataSourceType()
	{
		return dataSourceType;
	}

	public Class<?> getImplementingClass()
	{
		return implementingClass;
	}

	@Override
	public int compareTo(ProviderService other)
	{
		int result = spiClass.getName().compareTo(other.spiClass.getName());
		return result != 0 ? result : implementingClass.getName().compareTo(other.implementingClass.getName());
	}
}
