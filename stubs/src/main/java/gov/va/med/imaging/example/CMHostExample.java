// Stand-in for the host framework: the host's part in one short program - it loads the provider, creates a service and prints what it returns.
package gov.va.med.imaging.example;

import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.cm.beans.CernerDataSourceProviderStatistics;
import gov.va.med.imaging.cm.datasource.CMDataSourceProvider;
import gov.va.med.imaging.datasource.ImageDataSourceSpi;
import gov.va.med.imaging.datasource.PatientArtifactDataSourceSpi;
import gov.va.med.imaging.datasource.PatientDataSourceSpi;
import gov.va.med.imaging.datasource.ProviderService;
import gov.va.med.imaging.datasource.StudyGraphDataSourceSpi;
import gov.va.med.imaging.datasource.VistaRadImageDataSourceSpi;
import gov.va.med.imaging.exchange.business.ArtifactResults;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.ImageStreamResponse;
import gov.va.med.imaging.exchange.business.Patient;
import gov.va.med.imaging.exchange.business.ResolvedSite;
import gov.va.med.imaging.exchange.business.Series;
import gov.va.med.imaging.exchange.business.Site;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.business.StudyFilter;
import gov.va.med.imaging.exchange.business.StudySetResult;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class CMHostExample
{
	private static final String PROTOCOL = "cm";

	public static void main(String[] args) throws Exception
	{
		if(System.getProperty("cm.configuration.dir") == null)
			System.setProperty("cm.configuration.dir", "configuration");
		CMDataSourceProvider provider = new CMDataSourceProvider();
		if(System.getProperty("localSiteNumber") == null)
			System.setProperty("localSiteNumber", CMDataSourceProvider.getCernerConfiguration().getCernerSiteNumber());
		String command = args.length > 0 ? args[0] : "services";
		switch(command)
		{
			case "services":
				for(ProviderService service : provider.getServices())
					System.out.println(service.getSpiClass().getName() + " -> " + service.getImplementingClass().getName());
				break;
			case "patient":
				Patient patient = create(PatientDataSourceSpi.class).getPatientInformation(null, patient(args[1]));
				System.out.println(patient.getPatientName() + " (ICN " + patient.getPatientIcn() + ")");
				break;
			case "sites":
				System.out.println(create(PatientDataSourceSpi.class).getTreatingSites(null, patient(args[1]), false));
				break;
			case "artifacts":
				StudyFilter filter = new StudyFilter();
				SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
				if(args.length > 4)
				{
					filter.setFromDate(day.parse(args[3]));
					filter.setToDate(day.parse(args[4]));
				}
				ArtifactResults results = create(PatientArtifactDataSourceSpi.class).getPatientArtifacts(null, patient(args[1]), filter,
					StudyLoadLevel.FULL, !"documents".equals(args[2]), !"images".equals(args[2]));
				print(results.getStudySetResult());
				break;
			case "study":
				Study study = create(StudyGraphDataSourceSpi.class).getStudy(patient(args[1]), StudyURN.parse(args[2]));
				System.out.println(study == null ? "no study" : describe(study));
				break;
			case "report":
				System.out.println(create(StudyGraphDataSourceSpi.class).getStudyReport(patient(args[1]), StudyURN.parse(args[2])));
				break;
			case "image":
				ImageStreamResponse response = create(ImageDataSourceSpi.class).getImage(Image.create(ImageURN.parse(args[1])), null);
				byte[] bytes = response.getImageStream().getInputStream().readAllBytes();
				Files.write(Paths.get(args[2]), bytes);
				System.out.println(bytes.length + " bytes, " + response.getMediaType() + " -> " + args[2]);
				break;
			case "txt":
				InputStream txt = create(VistaRadImageDataSourceSpi.class).getImageTXTFile(ImageURN.parse(args[1])).getInputStream();
				System.out.print(new String(txt.readAllBytes()));
				break;
			case "stats":
				CernerDataSourceProviderStatistics.getCernerDataSourceProviderStatistics();
				MBeanServer server = ManagementFactory.getPlatformMBeanServer();
				ObjectName name = new ObjectName("VistaImaging.ViX:type=CernerHealthCommands,name=VersionAndHealth");
				for(String attribute : new String[]{"CernerCAMMArtifactName", "CernerCAMMVersion", "CernerCAMMBuildDate", "CernerCAMMHealthStatus",
						"CernerMillenniumVersion", "CernerMillenniumBuildDate", "CernerMillenniumHealthStatus", "CernerDataSourceProviderEnabled"})
					System.out.println(attribute + " = " + server.getAttribute(name, attribute));
				break;
			default:
				System.out.println("commands: services | patient ICN | sites ICN | artifacts ICN images|documents|all [from to] | "
					+ "study ICN STUDY-URN | report ICN STUDY-URN | image IMAGE-URN OUT-FILE | txt IMAGE-URN | stats");
		}
	}

	/** Creates the registered implementor of the SPI for the configured Cerner site, as the host does. */
	@SuppressWarnings("unchecked")
	public static <T> T create(Class<T> spi) throws Exception
	{
		String siteNumber = CMDataSourceProvider.getCernerConfiguration().getCernerSiteNumber();
		return (T)ProviderService.find(spi, PROTOCOL).createImplementation(new ResolvedSite(new Site(siteNumber, siteNumber)), PROTOCOL);
	}

	private static PatientIdentifier patient(String icn)
	{
		return new PatientIdentifier(icn);
	}

	private static void print(StudySetResult result)
	{
		if(result.getArtifacts() == null || result.getArtifactResultErrors() != null && !result.getArtifactResultErrors().isEmpty())
			System.out.println("errors: " + result.getArtifactResultErrors());
		if(result.getArtifacts() != null)
			System.out.println(result.getArtifactSize() + " studies");
		if(result.getArtifacts() != null)
			for(Study study : result.getArtifacts())
				System.out.println(describe(study));
	}

	private static String describe(Study study)
	{
		StringBuilder text = new StringBuilder(study.getStudyUrn() + "\n  " + study.getDescription() + " | " + study.getProcedureDate()
			+ " | site: " + study.getSiteName() + " | patient: " + study.getPatientName() + " | note: " + study.getNoteTitle());
		for(Series series : study.getSeries())
			for(Image image : series.getImages())
				text.append("\n  image ").append(image.getImageUrn()).append(" ").append(image.getDescription());
		return text.toString();
	}
}
