// Stand-in for the host framework: an image stream held in memory.
package gov.va.med.imaging.exchange.storage;

import java.io.InputStream;

public class ByteBufferBackedImageInputStream extends ByteBufferBackedInputStream
{
	public ByteBufferBackedImageInputStream(InputStream inputStream, int size)
	{
		super(inputStream, size);
	}
}
