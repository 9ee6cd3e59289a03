/*
 * Turns the CAMM query records for one patient into a CammResult. The result holds Study objects,
 * each with one series of Image objects, plus a map from identifiers to studies. translate splits
 * the records into group parents and minor documents, drops parents that no minor points to, and
 * builds one study per remaining parent from its matching minors. It then builds one study per
 * minor still left and finally indexes every study. The parent and minor lists are instance state
 * shared by these steps, so order matters: parent studies must claim and remove their children
 * before the remaining minors are converted, or each child would also become a study of its own.
 * Study and image ids are CAMM payloads encoded through CernerURNPayloadFactory.
 */
package gov.va.med.imaging.cm.translator;

import gov.va.med.MediaType;
import gov.va.med.PatientIdentifier;
import gov.va.med.imaging.ImageURN;
import gov.va.med.imaging.StudyURN;
import gov.va.med.imaging.cm.CMQResponseData;
import gov.va.med.imaging.cm.configuration.CMDataSourceConfiguration;
import gov.va.med.imaging.cm.datasource.CMPatientArtifactDataCollectionSupport;
import gov.va.med.imaging.cm.exceptions.URNPayloadBaseDecodingException;
import gov.va.med.imaging.cm.exceptions.URNPayloadBaseEncodingException;
import gov.va.med.imaging.cm.payload.CernerURNPayload;
import gov.va.med.imaging.cm.payload.CernerURNPayloadFactory;
import gov.va.med.imaging.cm.payload.CernerURNPayloadType;
import gov.va.med.imaging.cm.rest.type.CammResult;
import gov.va.med.imaging.cm.util.CMDateUtilities;
import gov.va.med.imaging.core.interfaces.exceptions.MethodException;
import gov.va.med.imaging.exceptions.URNFormatException;
import gov.va.med.imaging.exchange.business.Image;
import gov.va.med.imaging.exchange.business.Series;
import gov.va.med.imaging.exchange.business.Study;
import gov.va.med.imaging.exchange.enums.ObjectStatus;
import gov.va.med.imaging.exchange.enums.StudyDeletedImageState;
import gov.va.med.imaging.exchange.enums.StudyLoadLevel;
import gov.va.med.imaging.exchange.enums.VistaImageType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps per-call state (site values, patient, working lists) in fields that translate fills and
 * its private steps read, so one instance handles one response at a time.
 */
public class CMTranslator  {

    public static Logger logger = LogManager.getLogger(CMTranslator.class);

    /**
     * Each study that makeStudy builds inside createStudy is appended here, as well as to the
     * result's study list.
     */
    private List<Study> studies = new ArrayList<Study>();
    /**
     * Copied from the configuration by translate. The site number becomes the routing token of
     * image and study URNs and is also stored as each image's site abbreviation, while this
     * abbreviation goes only to studies.
     */
    private String cernerSiteAbbr;
    private String cernerSiteNumber;
    private PatientIdentifier patientIdentifier;
    private CMPatientArtifactDataCollectionSupport dataCollectionSupport = new CMPatientArtifactDataCollectionSupport();
    /**
     * Joins child document names into a group study's note title, so names A and B give A^B.
     */
    private String noteTitleSeparator = "^";
    /**
     * Empty string stored as both the image UID and the series UID.
     */
    private String blankUID = "";
    /**
     * Filled by createParentsAndMinors from the getMinor flag; createStudy later removes from
     * minors each document it groups under a parent.
     */
    private List<CMQResponseData> parents = new ArrayList<>();
    private List<CMQResponseData> minors = new ArrayList<>();

    /**
     * Runs the pipeline in a fixed order; image and study construction read the site and patient
     * fields set just below, so they must be assigned first.
     */
    public CammResult translate ( PatientIdentifier patIdentifier, List<CMQResponseData> queryResponse, CMDataSourceConfiguration config ) throws MethodException {

        // A null response gives a null result rather than an empty CammResult; callers must handle
        // both.
        if (queryResponse == null){
            return null;
        }

        // config must be non-null here, since its site values are read before any record is
        // processed.
        cernerSiteAbbr = config.getCernerSiteAbbr();
        cernerSiteNumber = config.getCernerSiteNumber();
        patientIdentifier = patIdentifier;

        CammResult result = new CammResult();

		try {
			// Removing childless parents comes before conversion, and parents are converted before
			// minors so that grouped children are already gone from the minors list.
			createParentsAndMinors ( queryResponse );

			removeParentsWithNoChildren ();

			convertParentsWithChildren ( result );

			convertRemainingMinors ( result );

			createImagesStudiesMap(result);
		} 
		catch (URNPayloadBaseEncodingException urnpbeX) {
			// Payload encoding and decoding failures surface as MethodException; image URN
			// failures never reach here because makeImage catches them and returns null.
			throw new MethodException(urnpbeX);
		}
		catch (URNPayloadBaseDecodingException urnpbdX) {
			throw new MethodException(urnpbdX);
		}

        return result;
    }

    /**
     * Sorts each record into minors or parents by getMinor, keeping input order, then logs both
     * lists.
     */
    private void createParentsAndMinors ( List<CMQResponseData> queryResponse ){
        int k = 0;

        for ( CMQResponseData data : queryResponse ){

            if (data.getMinor()) {
                this.minors.add(data);
            }
            else{
                this.parents.add(data);
            }
            k++;
        }

        logger.debug(k + " CAMM documents received " + " -- " + this.parents.size() + " (Parent) Groups and " +
                this.minors.size() + " (Minor) Images.");

        if ( this.parents.size() > 0) {
            k = 1;
            for (CMQResponseData pData : this.parents) {
                logger.debug("parent/group #" + k + " - Id, groupId = " + pData.getGroupIdentifier() + " contentTypeKey = " + pData.getContentTypeKey());
                k++;
            }
        }

        if (this.minors.size()>0){
            k = 1;
            for (CMQResponseData mData : this.minors) {
                // A group identifier shorter than two characters only changes the log wording to
                // orphan; the grouping in createStudy uses equality, not this length test.
                if (mData.getGroupIdentifier().length() < 2) {
                    logger.debug("image #" + k + " - (orphan) Id = " + mData.getIdentifier() + " contentTypeKey = " + mData.getContentTypeKey());
                }
                else{
                    logger.debug("image #" + k + " - (child)  Id = " + mData.getIdentifier() + " groupId = " + mData.getGroupIdentifier());
                }
                k++;
            }
        }
    }

    /**
     * Drops each parent whose group identifier matches no minor's group identifier; with no
     * parents it only logs.
     */
    private void removeParentsWithNoChildren ( ){

        if ( this.parents.size() > 0 ) {

            List<String> parentIdsWithNoChild = new ArrayList<>();

            for (CMQResponseData pData : this.parents) {
                String parentId = pData.getGroupIdentifier();
//                match with child/minor
                int childCount = 0;
                for (CMQResponseData mData : this.minors) {
                    // Matching ignores case, so group ids AB12 and ab12 count as the same group.
                    if (parentId.equalsIgnoreCase(mData.getGroupIdentifier())) {
                        childCount++;
                    }
                }
                if (childCount == 0) {
                    // Stores the parent's own identifier, not its group identifier, and the
                    // removal loop below searches parents by that identifier.
                    parentIdsWithNoChild.add(pData.getIdentifier());
                }
            }

            if (parentIdsWithNoChild.size() > 0) {
//            now remove parents with no children
                String message = "Removing " + parentIdsWithNoChild.size() + " empty CAMM Group Parents (with no documents)..." + System.lineSeparator();
                int i = 1;
                for (String groupId : parentIdsWithNoChild) {
                    message += "   #" + Integer.toString(i) + " -- " + groupId + System.lineSeparator();
//                    find object in the group to be removed
                    CMQResponseData group = null;
                    // There is no break, so when several parents share the identifier, the last
                    // one found is the one removed.
                    for (CMQResponseData pData : this.parents) {
                        if (pData.getIdentifier().equalsIgnoreCase(groupId)) {
                            group = pData;
                        }
                    }
                    this.parents.remove(group);
                    i++;
                }
                logger.debug( message + "... DONE." );
            }
        } else {
            logger.debug( "RemoveParentsWithNoChildren -- Group list is Empty!" );
        }
    }

    /**
     * Builds one study per surviving parent; createStudy removes minors but never touches the
     * parents list, so this for-each is not disturbed.
     */
    private void convertParentsWithChildren( CammResult result ) throws URNPayloadBaseEncodingException, URNPayloadBaseDecodingException {
        if ( this.parents.size() > 0 ) {
            for (CMQResponseData pData : this.parents) {
                createStudy(pData, result);
            }
        }
        else {
            logger.debug( "ConvertParentsWithChildren -- Group list is Empty!" );

        }
    }

    /**
     * Runs after the parents, so this.minors now holds only documents that no parent study
     * claimed. In the minor branch createStudy never removes from this.minors, which keeps this
     * for-each valid.
     */
    private void convertRemainingMinors( CammResult result ) throws URNPayloadBaseEncodingException, URNPayloadBaseDecodingException {

        if ( this.minors.size() > 0 ) {
            for (CMQResponseData mData : this.minors) {
                createStudy(mData, result );
            }
        } else {
            logger.debug( "ConvertMinors -- Child/Orphan list is Empty!" );
        }
    }
    
    /**
     * Fills the result map so a study can be found both by its raw CAMM identifier and by the
     * decoded id of each image it holds.
     */
    private void createImagesStudiesMap( CammResult result ) throws URNPayloadBaseDecodingException {
    	List<Study> studies = result.getStudies();
    	for ( Study study : studies ) {
    		// groupIen is the raw record identifier that makeStudy stores on the study.
    		addImageIdStudiesMap( result.getMap(), study.getGroupIen(), study );
    		for ( Series series : study.getSeries() ) {
    			for ( Image siuidImage : series.getImages() ) {
    				ImageURN urn = siuidImage.getImageUrn();
    				String encodedSiuidImageId = urn.getDocumentUniqueId();
    				// Decodes the encoded image id back into a payload so the map key is the
    				// payload data rather than the encoded text.
    				CernerURNPayload decodedSiuidImageId = CernerURNPayloadFactory.decodePayload(encodedSiuidImageId);
    				addImageIdStudiesMap( result.getMap(), decodedSiuidImageId.getPayloadData(), study );
    			}
    		}
    	}
    }

    // <editor-fold desc="Create Study ...">
    private void createStudy(CMQResponseData docData, CammResult result ) throws URNPayloadBaseEncodingException, URNPayloadBaseDecodingException {

        // Builds at most one study from one record. A minor becomes a single-image study; a parent
        // becomes a study of every minor whose group identifier equals the parent's identifier.
        Image image = null ;
        List<Image> images = new ArrayList<>();
        String noteTitle = "";
        String encodedStudyId = null;
        String realIdentifier = docData.getIdentifier();
        List<String> minorIdsToRemove = new ArrayList<>();

        if (docData.getMinor()) {//create/add-to new image for this single document
            logger.debug("Creating Orphan Image (& Study) for Image Id = " + docData.getIdentifier() );

            // Both payloads come from the same identifier, so an orphan's study id and image id
            // derive from one record.
            CernerURNPayload cernerURNPayloadForStudy = new CernerURNPayload(CernerURNPayloadType.CAMM_STUDY, realIdentifier);
            CernerURNPayload cernerURNPayloadForDocument = new CernerURNPayload(CernerURNPayloadType.CAMM_DOCUMENT, realIdentifier);
            encodedStudyId = CernerURNPayloadFactory.encodePayload(cernerURNPayloadForStudy);
            String encodedImageId = CernerURNPayloadFactory.encodePayload(cernerURNPayloadForDocument);
            
            
            noteTitle = docData.getName() ;
            // The encoded image id is also passed as the URN's study id, so an orphan image points
            // at its own document.
            image = makeImage(cernerSiteNumber, encodedImageId, encodedImageId, docData);
            // If the image URN cannot be made, no study is built; makeImage has already logged the
            // error.
            if (image == null) return;

            images.add(image);

        } else {//create n images for n documents attached child group ID then return on parent document ID key
            String parentId = docData.getIdentifier();
            logger.debug("Creating Group Images (& Study) for parentId = " + parentId);

            int childCount = 0;
            
            // Every child image in the group carries this encoded parent study id in its URN.
            CernerURNPayload cernerURNPayloadForStudy = new CernerURNPayload(CernerURNPayloadType.CAMM_STUDY, realIdentifier);
            encodedStudyId = CernerURNPayloadFactory.encodePayload(cernerURNPayloadForStudy);

            for (CMQResponseData mData : this.minors) {
                // A child belongs to the parent when its group identifier equals the parent
                // identifier, ignoring case.
                if (mData.getGroupIdentifier().equalsIgnoreCase(parentId)) {
                    
                    CernerURNPayload cernerURNPayloadForDocument = new CernerURNPayload(CernerURNPayloadType.CAMM_DOCUMENT, mData.getIdentifier());
                    String encodedImageId = CernerURNPayloadFactory.encodePayload(cernerURNPayloadForDocument);
                    
                    noteTitle += mData.getName() + noteTitleSeparator;

                    image = makeImage(cernerSiteNumber, encodedImageId, encodedStudyId, mData);
                    // One failed child abandons the whole group: earlier images are dropped, no
                    // study is made, and the matched minors stay in this.minors, so
                    // convertRemainingMinors later turns each into a single-image study.
                    if (image ==null){return;}

                    images.add(image);
                    // Removal waits until after the loop because this.minors is being iterated
                    // here.
                    minorIdsToRemove.add(mData.getIdentifier());
                    childCount++;
                }
            }
            // A parent with no matching child yields no study.
            if (childCount == 0) {
                return;
            }
            // Strips the trailing separator: children named A and B build A^B^, which becomes A^B.
            if (noteTitle.endsWith(noteTitleSeparator) && noteTitle.length() > 1) {
                noteTitle = noteTitle.substring(0, noteTitle.length() - noteTitleSeparator.length());
            } else if (noteTitle.endsWith(noteTitleSeparator)) {
                // A title of only the separator, as from one child with an empty name, becomes
                // empty.
                noteTitle = "";
            }
        }


        if( encodedStudyId == null) {
        	CernerURNPayload payload = new CernerURNPayload(CernerURNPayloadType.CAMM_STUDY, docData.getIdentifier());
            encodedStudyId = CernerURNPayloadFactory.encodePayload(payload);
        }
        // The TreeSet orders images by Image's natural ordering, and images that compare equal are
        // kept once, so the set can be smaller than the number of matches.
        SortedSet<Image> sImages = new TreeSet<>(images);

        // realIdentifier is the raw record identifier; makeStudy uses it as both groupIen and
        // study UID.
        Study study = makeStudy(docData, encodedStudyId, realIdentifier, noteTitle, sImages);
        if (study != null ){
            this.studies.add(study);
            logger.debug("Study [ Id = " + docData.getIdentifier() + " ] with " + sImages.size() + " Image(s) CREATED.");
        }


        // Drops the grouped children so convertRemainingMinors does not turn them into separate
        // studies.
        if (minorIdsToRemove.size() > 0) {
            String message = "Removing " + minorIdsToRemove.size() + " grouped CAMM Images from Minors list ..." + System.lineSeparator();
            int i = 1;
            for (String mId : minorIdsToRemove) {
                message += "   #" + Integer.toString(i) + " -- " + mId + System.lineSeparator();

                CMQResponseData child = null;
                for (CMQResponseData mData : this.minors) {
                    // The break removes only the first case-insensitive match for each id.
                    if (mData.getIdentifier().equalsIgnoreCase(mId)) {
                        child = mData;
                        break;
                    }
                }
                this.minors.remove(child);
                i++;
            }
            logger.debug(message + "... DONE.");
        } else if (docData.getMinor()) {
            logger.debug("NO CAMM Minors to remove for Study.");
        }

        // A study that makeStudy could not build is left out; createImagesStudiesMap dereferences each study.
        if (study != null) {
            result.getStudies().add(study);
        }
    }
    // </editor-fold>
    
	/**
	 * Adds a Study to a List of Studies in a Map for the given String image ID.
	 * 
	 * @param map The Map within which the Study exists.
	 * @param imageId The String image ID.
	 * @param study The Study to add.
	 */
	private void addImageIdStudiesMap( Map<String, List<Study>> map, String imageId, Study study ) {
		// A null study is ignored, so no empty list is created for that id.
		if( study != null ) {
			List<Study> lst = map.get(imageId) ;
			// Get-or-create: the first study for an id starts a new list, and later ones append,
			// duplicates included.
			if( lst == null ){
				lst = new ArrayList<Study>();
			}
			lst.add(study);
			logger.debug("addImageIdStudiesMap: imageID:" + imageId + " -> study: " + study.getGroupIen() + " study cnt/image:" + lst.size() );
			// The put is what stores a new list; for an existing list it re-stores the same list
			// object.
			map.put(imageId, lst);
		}
	}

    // <editor-fold desc="Make Image ...">
    private Image makeImage ( String originatingSiteId, String encodedImageId, String encodedStudyId, CMQResponseData docData) {
        // Builds an Image whose URN joins site, image id, study id and patient, then fills fixed
        // defaults and values from the record. It returns null when the URN cannot be made.
        try {
            ImageURN urn = createCernerImageURN(originatingSiteId, encodedImageId, encodedStudyId, this.patientIdentifier );
            Image image = Image.create( urn );
            logger.debug("> New CAMM Image URN is " + (image.getImageUrn() == null ? "null!" : image.getImageUrn()));
            // getMediaType returns a constant for every input, falling back to
            // APPLICATION_OCTETSTREAM for unlisted MIME types.
            MediaType mt = getMediaType(docData.getMimeType());
            VistaImageType vistaImageType = VistaImageType.UNKNOWN_IMAGING_TYPE;
            // The image type is chosen from the lowercased text of the media type; anything
            // unmatched stays UNKNOWN_IMAGING_TYPE.
            if (mt != null && mt.name() !="") {
                String dMT = mt.toString().toLowerCase();
                vistaImageType = MediaTypeToImageType(dMT);
            }
            image.setImgType(vistaImageType.getImageType());
            image.setSensitive(false);
            image.setAssociatedNoteResulted("0");
            image.setImageHasAnnotations(false);
            image.setImageAnnotationStatus(0);
            image.setImageUid(this.blankUID);
            // The image number is the encoded image id, not a sequence number.
            image.setImageNumber(encodedImageId);
            image.setDescription(docData.getName());
            image.setPatientName("");
            Date creationDate = null;
            image.setProcedure(docData.getContentTypeDisplay());
            // Procedure date is set only when a start time is present; a text that cannot be
            // parsed also leaves it null.
            if (docData.getServiceStartDateTime() != null && !docData.getServiceStartDateTime().isEmpty()) {
                creationDate = getCreationDate(docData.getServiceStartDateTime());
            }
            image.setProcedureDate(creationDate);
            image.setSiteAbbr(originatingSiteId);
            
            image.setImageStatus( ObjectStatus.ACTIVE );
            image.setImageViewStatus( ObjectStatus.VIEWABLE );


            logger.debug("   CAMM name     : " + docData.getName());
            logger.debug("   CAMM MediaType: " + mt.toString().toLowerCase());
            logger.debug("   content size  : " + docData.getSize());
            logger.debug("   Procedure     : " + image.getProcedure());
            logger.debug("   ProcedureDate : " + image.getProcedureDate());
            return image;
        } 
        catch (MethodException mX ){
        	logger.error("Error making URN for CAMM image ID '" + encodedImageId + "'", mX);
        	return null;
        }
    }
    // </editor-fold>
    
    // <editor-fold desc="Make Study ...">
    private ImageURN createCernerImageURN( String routingTokenString, String imageObjectId, String studyId, PatientIdentifier patientIdentifier ) 
    throws MethodException {
		// Uses the site number as the routing token and the patient value as the URN's patient
		// part, converting format errors into MethodException.
		try {
			ImageURN imageUrn = ImageURN.create(
					routingTokenString,
					imageObjectId, 
					studyId, 
					patientIdentifier.getValue());
			// Records the patient identifier's type on the URN when the URN needs it.
			imageUrn.setPatientIdentifierTypeIfNecessary(patientIdentifier.getPatientIdentifierType());
			return imageUrn;
		} 
		catch (URNFormatException urnfX) {
			throw new MethodException(urnfX);
		}
    } 

    /**
     * Wraps the images in a study with one series and fixed clinical defaults. It returns null for
     * no images or a bad URN, and createStudy then skips the study.
     */
    private Study makeStudy(CMQResponseData docData, String encodedStudyId, String realStudyId, String noteTitle, SortedSet<Image> images) {
        Study study = null;

        // An empty or null set yields no study, which also lets images.first() below run safely.
        if ( images == null || images.size() == 0){
            logger.debug(" NO Images to create for CAMM Study!");
            return study;
        }
        
        // create domain study wrapper
        try {
            // The study URN uses the same site number and patient value as the image URNs.
            StudyURN urn = StudyURN.create(cernerSiteNumber, encodedStudyId, this.patientIdentifier.getValue());
            study = Study.create(urn, StudyLoadLevel.FULL, StudyDeletedImageState.doesNotIncludeDeletedImages);
        } catch (URNFormatException uFX) {
        	logger.error("Error making Study URN for CAMM document ", uFX);
            return null;
        }

        logger.debug("> New CAMM Study URN is " + (study.getStudyUrn() == null ? "null!" : study.getStudyUrn()) + " for " + images.size() + " Image()s");

        // create a single series holding all images
        Series series = new Series();
        // All images go into one series numbered 1.
        series.setSeriesNumber("1");
        series.setSeriesUid(this.blankUID);
        series.addImages(images);


        // populate study level fields
        study.setGroupIen(realStudyId);
        // The context id is the text form of the study URN.
        study.setContextId(study.getStudyUrn().toString());
        study.setConsolidatedSiteNumber (cernerSiteNumber);
        study.setPatientName("");
        study.setDescription(docData.getName());
        study.setSpecialty(docData.getContentTypeDisplay()) ;
        study.setSiteAbbr(cernerSiteAbbr);
        study.setSiteName("");

        Date creationDate = null;
        String captureDate = "";
        // Both dates come from the record's service start time; without one, the procedure date
        // stays null and the capture date stays empty.
        if ( docData.getServiceStartDateTime() != null && !docData.getServiceStartDateTime().isEmpty()){
            creationDate = getCreationDate ( docData.getServiceStartDateTime() );
            captureDate = getCaptureDateFormat( docData.getServiceStartDateTime() ) ;
        }
        study.setProcedureDate(creationDate);
        study.setDocumentDate(null);
        study.setCaptureDate( captureDate);
        study.setNoteTitle(noteTitle);
        // The count is the size of the sorted set, after duplicates collapsed.
        study.setImageCount(images.size()); 
        study.setNumberOfDicomImages(0); 
        study.setStudyUid(realStudyId);

        // The first image is the lowest in Image's ordering, not the first record received.
        study.setFirstImage(images.first());
        study.setSensitive(false);

        // Every CAMM study gets the same fixed package, type, class, origin, status and report
        // values.
        study.setImagePackage("NONE");
        study.setImageType("CLIN");
        study.setStudyClass("CLIN");
        study.setOrigin("Cerner EHR");
        study.setCptCode("");
        study.setEvent("");
        study.setStudyStatus(ObjectStatus.VIEWABLE);
        study.setStudyViewStatus(ObjectStatus.VIEWABLE);
        study.setRadiologyReport("0^No Report for this Image");

        // add series to study
        study.addSeries(series);

        return study;
    }
    
    /**
     * Parses an ISO-style time with milliseconds and offset, such as
     * 2000-03-31T18:52:07.000-05:00, into a Date. It returns null after logging when parsing
     * fails. A new SimpleDateFormat is made on each call.
     */
    private Date getCreationDate(String enteredDate){
        String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

        try {
            SimpleDateFormat df = new SimpleDateFormat( dateTimeFormat );
            return df.parse( enteredDate );
        } catch (ParseException e) {
            logger.error("Date Parse Exception Error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Formats the service start time in its own offset rather than the server's zone, appending
     * the short zone from CMDateUtilities.
     */
    public String getCaptureDateFormat(String enteredDate ) {
//        display date with time and time zone without converting to local time zone
//        return a string like '03/31/2000 18:52:07 CDT'
        String dateString = "";

        // For 2000-03-31T18:52:07.000-05:00, the first 23 characters cover date, time and
        // milliseconds, so substring(23) is -05:00 and the zone is GMT-05:00.
        try {
//            extracting GMT TimeZone From Entered Date
            String fromTimeZone = "GMT" + enteredDate.substring(23);

            // Uses the same pattern as getCreationDate, so both dates accept the same input.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

            Date dt = dateFormat.parse(enteredDate) ;

            DateFormat displayFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

            // Formatting in the source offset keeps the wall-clock time, giving 03/31/2000
            // 18:52:07 for the example above.
            displayFormat.setTimeZone ( TimeZone.getTimeZone(fromTimeZone) );

            dateString = displayFormat.format(dt) + " " + CMDateUtilities.getShortTimeZone(enteredDate);

        } catch (Exception e) {
        	// Any failure lands here, including a text shorter than 23 characters, which throws
        	// from substring; the method then returns an empty string.
        	logger.error("CM serviceStartDateTime (captureDate) " + enteredDate + " is in incorrect format, error: " + e.getMessage() );
        }
        return dateString;
    }
    
    /**
     * Maps a MIME type by exact, case-sensitive comparison, and the first equal string wins.
     * IMAGE/JPEG, for instance, matches nothing and falls through to octet stream.
     */
    private MediaType getMediaType(String contentType) {
        if ( contentType.equals("text/plain") ){
            return MediaType.TEXT_PLAIN;
        }
        if ( contentType.equals("text/html")){
            return MediaType.TEXT_HTML ;
        }
        if ( contentType.equals("text/xml") ){
            return MediaType.TEXT_XML ;
        }
        if ( contentType.equals("text/rtf") ){
            return MediaType.TEXT_RTF ;
        }
        if ( contentType.equals("text/css") ){
            return MediaType.TEXT_CSS ;
        }
        if ( contentType.equals("text/csv") ){
            return MediaType.TEXT_CSV ;
        }
        if ( contentType.equals("text/rtf") ){
            return MediaType.TEXT_RTF ;
        }
        if ( contentType.equals("text/enriched") ){
            return MediaType.TEXT_ENRICHED ;
        }
        if ( contentType.equals("text/tab-separated-values") ){
            return MediaType.TEXT_TSV ;
        }
        if ( contentType.equals("text/uri-list") ){
            return MediaType.TEXT_URI_LIST ;
        }
        if ( contentType.equals("text/xml-external-parsed-entity") ){
            return MediaType.TEXT_XML_EXTERNAL_PARSED_ENTITY ;
        }
        if ( contentType.equals("application/rtf") ){
            return MediaType.APPLICATION_RTF ;
        }
        if ( contentType.equals("application/pdf") ){
            return MediaType.APPLICATION_PDF ;

        }
        if ( contentType.equals("application/msword") ){
            return MediaType.APPLICATION_DOC ;
        }
        if ( contentType.equals("application/dicom") ){
            return MediaType.APPLICATION_DICOM ;
        }
        if ( contentType.equals("application/vnd.ms-excel") ){
            return MediaType.APPLICATION_EXCEL ;
        }
        if ( contentType.equals("application/vnd.ms-powerpoint") ){
            return MediaType.APPLICATION_PPT ;
        }
        if ( contentType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") ){
            return MediaType.APPLICATION_DOCX ;
        }
        if ( contentType.equals("image/tiff") ){
            return MediaType.IMAGE_TIFF ;
        }
        if ( contentType.equals("image/jpeg") ){
            return MediaType.IMAGE_JPEG ;
        }
        if ( contentType.equals("image/png") ){
            return MediaType.IMAGE_PNG ;
        }
        if ( contentType.equals("image/bmp") ){
            return MediaType.IMAGE_BMP ;
        }
        if ( contentType.equals("image/x-bmp") ){
            return MediaType.IMAGE_XBMP ;
        }
        if ( contentType.equals("image/j2k") ){
            return MediaType.IMAGE_J2K ;
        }
        if ( contentType.equals("image/jp2") ){
            return MediaType.IMAGE_JP2 ;
        }
        if ( contentType.equals("image/x-targa") ){
            return MediaType.IMAGE_TGA ;
        }
        if ( contentType.equals("audio/x-wav") ){
            return MediaType.AUDIO_WAV ;
        }
        if ( contentType.equals("audio/mpeg") ){
            return MediaType.AUDIO_MPEG ;
        }
        if ( contentType.equals("audio/mp4") ){
            return MediaType.AUDIO_MP4 ;
        }
        if ( contentType.equals("video/BMPEG") ){
            return MediaType.VIDEO_BMPEG ;
        }
        if ( contentType.equals("video/BMPEG") ){
            return MediaType.VIDEO_BMPEG ;
        }
        if ( contentType.equals("video/jpeg2000") ){
            return MediaType.VIDEO_JPEG2000 ;
        }
        if ( contentType.equals("video/JPEG") ){
            return MediaType.VIDEO_JPEG ;
        }
        if ( contentType.equals("video/mp4") ){
            return MediaType.VIDEO_MP4 ;
        }
        if ( contentType.equals("video/mpeg4-generic") ){
            return MediaType.VIDEO_MPEG4_GENERIC;
        }
        if ( contentType.equals("video/MPEG") ){
            return MediaType.VIDEO_MPEG ;
        }
        if ( contentType.equals("video/ogg") ){
            return MediaType.VIDEO_OGG ;
        }
        if ( contentType.equals("video/quicktime") ){
            return MediaType.VIDEO_QUICKTIME ;
        }
        if ( contentType.equals("video/x-msvideo") ){
            return MediaType.VIDEO_AVI ;
        }
        if ( contentType.equals("multipart/form-data") ){
            return MediaType.MULTIPART_FORM_DATA ;
        }
        if ( contentType.equals("multipart/mixed") ){
            return MediaType.MULTIPART_MIXED ;
        }
        // Fallback for every MIME type not listed above.
        return MediaType.APPLICATION_OCTETSTREAM;
    }

    /**
     * Checks substrings of the lowercased media-type text in a fixed order, and the first match
     * decides; text with no listed substring gives UNKNOWN_IMAGING_TYPE.
     */
    private VistaImageType MediaTypeToImageType ( String docMediaType ) {

        VistaImageType vistaImageType = VistaImageType.UNKNOWN_IMAGING_TYPE;

        if ( docMediaType.contains("application/pdf") ) {
            vistaImageType = VistaImageType.PDF;
        }
        else if ( docMediaType.contains("application/dicom") ) {
            vistaImageType = VistaImageType.DICOM;
        }
        else if ( docMediaType.contains("application/doc") ||
                docMediaType.contains("application/rtf")  ||
                docMediaType.contains("application/docx") )
        {
            // Any text containing application/doc also covers application/docx, and both land on
            // WORD_DOCUMENT.
            vistaImageType = VistaImageType.WORD_DOCUMENT;
        }
        else if (docMediaType.contains("image/jpeg")) {
            vistaImageType = VistaImageType.JPEG ;
        }
        else if ( docMediaType.contains("image/tiff") ) {
            vistaImageType = VistaImageType.TIFF ;
        }
        else if ( docMediaType.contains("text/xml") ) {
            vistaImageType = VistaImageType.XML ;
        }
        else if ( docMediaType.contains("text/html") ) {
            vistaImageType = VistaImageType.HTML ;
        }
        else if ( docMediaType.contains("text/plain") ) {
            vistaImageType = VistaImageType.ASCII_TEXT ;
        }
        else if ( docMediaType.contains("image/bmp") ) {
            vistaImageType = VistaImageType.BMP ;
        }
        else if ( docMediaType.contains("image/png") ) {
            vistaImageType = VistaImageType.PNG ;
        }
        else if ( docMediaType.contains("image/gif") ) {
            vistaImageType = VistaImageType.GIF ;
        }
        return vistaImageType;
    }
}
