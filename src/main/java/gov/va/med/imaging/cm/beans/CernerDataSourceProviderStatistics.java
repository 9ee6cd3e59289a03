/*
 * Publishes Cerner CAMM and Millennium version and health values to the platform JMX MBean server
 * under one fixed object name. The synchronized static accessor creates and registers one shared
 * instance on first use. On every call it asks the internal CM router for four values, using a
 * routing token for the local site, and stores them in a static CernerStats holder. The JMX
 * getters only read that holder. Each query fails on its own: the error is logged and the earlier
 * value stays.
 */
package gov.va.med.imaging.cm.beans;

import gov.va.med.RoutingToken;
import gov.va.med.exceptions.RoutingTokenFormatException;
import gov.va.med.imaging.cm.DataSourceProviderVersion;
import gov.va.med.imaging.cm.router.CMContextHolder;
import gov.va.med.imaging.cm.router.internal.InternalCMContext;
import gov.va.med.imaging.cm.router.internal.InternalCMRouter;
import gov.va.med.imaging.core.interfaces.exceptions.ConnectionException;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.exchange.RoutingTokenHelper;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Publishes internal statistics and properties for the Cerner DataSource Provider.
 */
public class CernerDataSourceProviderStatistics
implements CernerDataSourceProviderStatisticsMBean
{

	/**
	 * Null until registration builds it; once it is set, registerMBeanServer does nothing, so
	 * registration is attempted at most once even if registerMBean throws.
	 */
	private static ObjectName cernerDataSourceProviderStatisticsMBeanName;
	
	/**
	 * Set before registration, so a failed registration still leaves it non-null.
	 */
	public static CernerDataSourceProviderStatistics cernerDataSourceProviderStatistics = null;
	
    /**
     * Static and replaced by every constructor call, so the JMX getters read the newest holder; a
     * second construction would reset every value to null.
     */
    private static CernerStats cernerStats;
    
	static 
	{
		cernerDataSourceProviderStatisticsMBeanName = null;
	}
	
	private static Logger logger = LogManager.getLogger(CernerDataSourceProviderStatistics.class);
	
	public CernerDataSourceProviderStatistics()
	{
		super();
        cernerStats = new CernerStats();
	}

    /**
     * Creates a routing token for the local site.
     * @return
     * @throws RoutingTokenFormatException 
     */
    protected static RoutingToken createLocalRoutingToken() throws RoutingTokenFormatException
    {
        // The site number comes from the current CM context's application configuration, and the
        // helper builds the token from that number.
        String siteNumber = CMContextHolder.getCMContext().getAppConfiguration().getLocalSiteNumber();
        return RoutingTokenHelper.createSiteAppropriateRoutingToken(siteNumber);
    }
	
    /*
     ** JMX Accessor Implementations
     */
	@Override
	public boolean isCernerDataSourceProviderEnabled() {
		// Nothing in this class sets the flag, so this reports the holder's default of true.
		return cernerStats.isCernerDataSourceProviderEnabled();
	}
	
	@Override
	public String getCernerCAMMArtifactName() {
		return cernerStats.getCernerCAMMArtifactName();
	}
	
	@Override
	public String getCernerCAMMVersion(){
		return cernerStats.getCernerCAMMVersion();
	}
	
	@Override
	public String getCernerCAMMBuildDate(){
		return cernerStats.getCernerCAMMBuildDate();
	}
	
	@Override
	public String getCernerCAMMHealthStatus(){
		return cernerStats.getCernerCAMMHealthStatus();
	}
	
	@Override
	public String getCernerMillenniumVersion(){
		return cernerStats.getCernerMillenniumVersion();
	}
	
	@Override
	public String getCernerMillenniumBuildDate(){
		return cernerStats.getCernerMillenniumBuildDate();
	}
	
	@Override
	public String getCernerMillenniumHealthStatus(){
		return cernerStats.getCernerMillenniumHealthStatus();
	}
	
	/**
	 * Returns the registered instance, creating and registering it on first use,
	 * after refreshing the Cerner version and health values.
	 */
	public static synchronized CernerDataSourceProviderStatistics getCernerDataSourceProviderStatistics()
    {
        // The field is assigned before registration, so the nested call made during registration
        // finds it set and creates no second instance.
        if(cernerDataSourceProviderStatistics == null)
        {
        	cernerDataSourceProviderStatistics = new CernerDataSourceProviderStatistics();
            try
            {
                // Registration calls this accessor again on the same thread; the class lock is
                // reentrant, so it does not block. The nested call refreshes once, then this call
                // refreshes again.
                registerMBeanServer();
            }
            catch (Exception x)
            {
                logger.error("Failed to register the Cerner version and health MBean.", x);
                // This caller gets null, but the field stays set, so later calls skip registration
                // and return the unregistered instance.
                return null;
            }
        }
        // Runs on every call, not only the first, so each caller triggers four router queries
        // before getting the instance.
        getCernerServerUpdate();
        return cernerDataSourceProviderStatistics;
    }
	
    private static synchronized void registerMBeanServer()
    throws Exception
    {
        if(cernerDataSourceProviderStatisticsMBeanName == null)
        {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            Hashtable<String, String> mBeanProperties = new Hashtable<String, String>();
            mBeanProperties.put("type", "CernerHealthCommands");
            mBeanProperties.put("name", "VersionAndHealth");
            // Domain VistaImaging.ViX with key properties type=CernerHealthCommands and
            // name=VersionAndHealth; assigned before registerMBean, so a failure there still
            // leaves the guard set.
            cernerDataSourceProviderStatisticsMBeanName = 
            	new ObjectName("VistaImaging.ViX", mBeanProperties);
            mBeanServer.registerMBean(
            	getCernerDataSourceProviderStatistics(), 
            		cernerDataSourceProviderStatisticsMBeanName);
        }
    }
    
    private static void getCernerServerUpdate() {
    	InternalCMRouter cmRouter = InternalCMContext.getRouter();
    	
    	RoutingToken routingToken = null;
    	// With no token nothing can be routed, so the method returns early and all stored values
    	// keep their content, which is null on first use.
    	try {
    		routingToken = createLocalRoutingToken();
    	}
    	catch(RoutingTokenFormatException rtfX) {
    		logger.error("Failed to create RoutingToken.  Cannot continue to get Cerner CAMM and Millennium Versions and Health.", rtfX);
    		return;
    	}

    	// Each query has its own try block, so one failing source does not stop the others. The
    	// setters run only after the call returns, so an exception leaves that group's earlier
    	// values in place. The log message omits the exception.
    	try {
    		DataSourceProviderVersion cammVersion = cmRouter.getCernerCAMMVersion(routingToken);
    		cernerStats.setCernerCAMMArtifactName(cammVersion.getArtifactName());
    		cernerStats.setCernerCAMMVersion(cammVersion.getVersion());
        	cernerStats.setCernerCAMMBuildDate(cammVersion.getBuildDateTime());
    	}
    	catch (MethodException e) {
    		logger.error("Failed to get Cerner CAMM Version information.");
    	} catch (ConnectionException e) {
    		logger.error("Failed to get Cerner CAMM Version information.");
		}
    	try {
    		String check = cmRouter.getCernerCAMMHealth(routingToken);
    		cernerStats.setCernerCAMMHealthStatus(check);
    	}
    	catch (MethodException e) {
    		logger.error("Failed to get Cerner CAMM Health information.");
    	} catch (ConnectionException e) {
    		logger.error("Failed to get Cerner CAMM Health information.");
		}
    	// Unlike CAMM, no artifact name is copied here; only the version and build date.
    	try {
    		DataSourceProviderVersion millenniumVersion = cmRouter.getCernerMillenniumVersion(routingToken);
        	cernerStats.setCernerMillenniumVersion(millenniumVersion.getVersion());
        	cernerStats.setCernerMillenniumBuildDate(millenniumVersion.getBuildDateTime());
    	}
    	catch (MethodException e) {
    		logger.error("Failed to get Cerner Millennium Version information.");
    	} catch (ConnectionException e) {
    		logger.error("Failed to get Cerner Millennium Version information.");
		}
    	try {
    		String check = cmRouter.getCernerMillenniumHealth(routingToken);
    		cernerStats.setCernerMillenniumHealthStatus(check);
    	}
    	catch (MethodException e) {
    		logger.error("Failed to get Cerner Millennium Health information.");
    	} catch (ConnectionException e) {
    		logger.error("Failed to get Cerner Millennium Health information.");
		}
    }
}
