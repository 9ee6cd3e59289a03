// Stand-in for the host framework: a data source stream held in memory.
package gov.va.med.imaging.exchange.storage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Reads the whole given stream into a buffer; every getInputStream() reads the buffer from the
 * start.
 */
public class ByteBufferBackedInputStream implements DataSourceInputStream
{
	private final byte[] buffer;

	/**
	 * @param size the size the caller expects (the buffer holds all bytes read, whatever it is)
	 */
	public ByteBufferBackedInputStream(InputStream inputStream, int size)
	{
		try
		{
			this.buffer = inputStream.readAllBytes();
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(buffer);
	}

	/** @return the number of bytes held */
	public int getSize()
	{
		return buffer.length;
	}
}
