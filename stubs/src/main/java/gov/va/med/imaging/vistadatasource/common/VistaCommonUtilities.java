// Stand-in for the host framework: helpers shared by the VistA data sources.
package gov.va.med.imaging.vistadatasource.common;

import gov.va.med.imaging.transactioncontext.TransactionContext;
import gov.va.med.imaging.transactioncontext.TransactionContextFactory;

public class VistaCommonUtilities
{
	/** Records the data source method and version on the current transaction context. */
	public static void setDataSourceMethodAndVersion(String method, String version)
	{
		TransactionContext transactionContext = TransactionContextFactory.get();
		transactionContext.setDataSourceMethod(method);
		transactionContext.setDataSourceVersion(version);
	}
}
