// Stand-in for the host framework: a stream together with its size in bytes.
package gov.va.med.imaging;

import java.io.InputStream;

public class SizedInputStream
{
	private final InputStream inputStream;
	private final int size;

	public SizedInputStream(InputStream inputStream, int size)
	{
		this.inputStream = inputStream;
		this.size = size;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public int getSize()
	{
		return size;
	}
}
