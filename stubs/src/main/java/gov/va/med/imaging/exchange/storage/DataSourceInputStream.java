// Stand-in for the host framework: a data source's stream of image or text bytes.
package gov.va.med.imaging.exchange.storage;

import java.io.InputStream;

public interface DataSourceInputStream
{
	InputStream getInputStream();
}
