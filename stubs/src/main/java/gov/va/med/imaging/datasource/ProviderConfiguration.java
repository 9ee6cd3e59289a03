// Stand-in for the host framework: a provider's configuration bean kept as one XML file per name and version.
package gov.va.med.imaging.datasource;

import gov.va.med.imaging.configuration.EncryptedConfigurationPropertyAttributeString;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Statement;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The file is {dir}/{name}-{version}.xml, where dir is the system property "cm.configuration.dir"
 * (default: "configuration" in the working directory), written with java.beans.XMLEncoder.
 */
public class ProviderConfiguration
{
	/** Writes an encrypted string as its encrypted value only, never the clear text. */
	private static final DefaultPersistenceDelegate ENCRYPTED_STRING_DELEGATE = new DefaultPersistenceDelegate()
	{
		@Override
		protected void initialize(Class<?> type, Object oldInstance, Object newInstance, Encoder out)
		{
			out.writeStatement(new Statement(oldInstance, "setEncryptedValue",
					new Object[] {((EncryptedConfigurationPropertyAttributeString)oldInstance).getEncryptedValue()}));
		}
	};

	private final File file;

	public ProviderConfiguration(String providerName, double version)
	{
		File dir = new File(System.getProperty("cm.configuration.dir", System.getProperty("user.dir") + File.separator + "configuration"));
		this.file = new File(dir, providerName + "-" + version + ".xml");
	}

	/** Writes the bean to the file, creating the directory. */
	public void store(Object configuration)
	throws IOException
	{
		Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
		Exception[] failure = new Exception[1];
		try(XMLEncoder encoder = new XMLEncoder(new FileOutputStream(file)))
		{
			encoder.setExceptionListener(e -> failure[0] = e);
			encoder.setPersistenceDelegate(EncryptedConfigurationPropertyAttributeString.class, ENCRYPTED_STRING_DELEGATE);
			encoder.writeObject(configuration);
		}
		if(failure[0] != null)
		{
			throw new IOException("Cannot store " + file, failure[0]);
		}
	}

	/** @return the bean read from the file, or null when there is no file */
	public Object loadConfiguration()
	throws IOException
	{
		if(!file.exists())
		{
			return null;
		}
		try(XMLDecoder decoder = new XMLDecoder(new FileInputStream(file)))
		{
			return decoder.readObject();
		}
	}

	public String getConfigurationFileName()
	{
		return file.getAbsolutePath();
	}
}
