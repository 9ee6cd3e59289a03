/*
 * Holds one serializable setting, whether partial success is allowed. It starts as the
 * constructor's value, which may be null, and clear() sets it back to FALSE.
 */
package gov.va.med.imaging.cm.datasource.configuration;

import java.io.Serializable;

public class CMDataSourceProxyConfiguration 
implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public final static Boolean DEFAULT_ALLOWPARTIALSUCCESS = Boolean.FALSE;
	
	private Boolean allowPartialSuccess;
	
	public CMDataSourceProxyConfiguration(Boolean allowPartialSuccess) {
		super();
		this.allowPartialSuccess = allowPartialSuccess;
	}
		
	public Boolean isAllowPartialSuccess() {
		return allowPartialSuccess;
	}

	public void setAllowPartialSuccess(Boolean allowPartialSuccess) {
		this.allowPartialSuccess = allowPartialSuccess;
	}

	public void clear() {
		// Resetting goes through the setter, so the DEFAULT_ALLOWPARTIALSUCCESS constant is the
		// single source of the reset value.
		setAllowPartialSuccess(DEFAULT_ALLOWPARTIALSUCCESS);
	}
}
