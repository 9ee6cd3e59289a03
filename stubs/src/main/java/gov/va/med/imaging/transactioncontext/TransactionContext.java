// Stand-in for the host framework: what the host records about the current request.
package gov.va.med.imaging.transactioncontext;

public interface TransactionContext
{
	String getTransactionId();

	String getDisplayIdentity();

	String getDataSourceMethod();

	void setDataSourceMethod(String dataSourceMethod);

	String getDataSourceVersion();

	void setDataSourceVersion(String dataSourceVersion);

	void setErrorMessage(String errorMessage);

	void addDebugInformation(String debugInformation);

	void setDataSourceImageFormatReceived(String imageFormat);

	void setDataSourceImageQualityReceived(String imageQuality);
}
