// Stand-in for the host framework: gives the transaction context of the current thread.
package gov.va.med.imaging.transactioncontext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TransactionContextFactory
{
	private static final ThreadLocal<TransactionContext> contexts = ThreadLocal.withInitial(PlainTransactionContext::new);

	/** @return the current thread's context, made on first use */
	public static TransactionContext get()
	{
		return contexts.get();
	}

	/** A plain bean; its transaction id is a UUID made with it. */
	private static class PlainTransactionContext implements TransactionContext
	{
		private final String transactionId = UUID.randomUUID().toString();
		private final List<String> debugInformation = new ArrayList<String>();
		private String dataSourceMethod;
		private String dataSourceVersion;
		private String errorMessage;
		private String dataSourceImageFormatReceived;
		private String dataSourceImageQualityReceived;

		@Override
		public String getTransactionId()
		{
			return transactionId;
		}

		@Override
		public String getDisplayIdentity()
		{
			return transactionId;
		}

		@Override
		public String getDataSourceMethod()
		{
			return dataSourceMethod;
		}

		@Override
		public void setDataSourceMethod(String dataSourceMethod)
		{
			this.dataSourceMethod = dataSourceMethod;
		}

		@Override
		public String getDataSourceVersion()
		{
			return dataSourceVersion;
		}

		@Override
		public void setDataSourceVersion(String dataSourceVersion)
		{
			this.dataSourceVersion = dataSourceVersion;
		}

		@Override
		public void setErrorMessage(String errorMessage)
		{
			this.errorMessage = errorMessage;
		}

		@Override
		public void addDebugInformation(String debugInformation)
		{
			this.debugInformation.add(debugInformation);
		}

		@Override
		public void setDataSourceImageFormatReceived(String imageFormat)
		{
			this.dataSourceImageFormatReceived = imageFormat;
		}

		@Override
		public void setDataSourceImageQualityReceived(String imageQuality)
		{
			this.dataSourceImageQualityReceived = imageQuality;
		}
	}
}
