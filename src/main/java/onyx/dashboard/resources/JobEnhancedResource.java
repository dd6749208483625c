/*
 * Adds a permission gate and an edit path to the job resource. GET and POST first check
 * DashBoardServiceApp.getIsSwitchConnect(), and when it is off they answer 402 with a logged
 * message. GET finds a job of the decoded printer by case-insensitive name and returns its short
 * XML. POST parses the "jobparams" XML into a new Job and compares each field marked as sent with
 * the existing job. Only the differing fields are copied into a fresh Job, whose modify request is
 * written to disk through RQXUtils. For an unknown job the whole posted Job builds the request.
 */
package onyx.dashboard.resources;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Job;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class JobEnhancedResource extends JobResource {
	/* (non-Javadoc)
	 * @see onyx.dashboard.resources.JobResource#failedConnectPermissionTest()
	 */
	@Override
	protected Representation failedConnectPermissionTest() {
		String output = "";
		this.setStatus(Status.CLIENT_ERROR_PAYMENT_REQUIRED);
		// add CORS headers
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		String keyid;
		// Key ids of the form "SRM-" followed by a decimal number are shown in hex, so "SRM-255"
		// appears as "ff"; any other id appears as stored.
		if (DashBoardServiceApp.keyid.startsWith("SRM-")) {
			keyid = Integer.toHexString(new Integer(DashBoardServiceApp.keyid.substring(4)));
		} else {
			keyid = DashBoardServiceApp.keyid;
		}
		output = "<result>Missing ONYX Connect permission(s) on key " + keyid + "</result>";
		// The message goes to the error log and also back to the caller, with status 402 Payment
		// Required.
		ErrorLog.getInstance().logError(output);
		StringRepresentation rep = new StringRepresentation(output, 
				MediaType.TEXT_PLAIN);
		return rep;        	
	}
	
	/**
	 * Returns a single job of a printer as XML.
	 */ 
	@Override
	protected Representation get(Variant variant) {
		if (!DashBoardServiceApp.getIsSwitchConnect())
			return this.failedConnectPermissionTest();

		assert variant.getMediaType().equals(MediaType.TEXT_XML);
		String printerName = EncodingUtils.decode((String) this.getRequest().getAttributes().get("printerid"));
		String jobName = EncodingUtils.decode((String) this.getRequest().getAttributes().get("jobid"));

		Job theJob = null;
		Printer printer = AutoServ.getPrinter(printerName);
		if (printer != null) {
			ArrayList<Job> jobs = printer.getJobs();
			// The loop does not stop at a match, so if several names differ only in case, the last
			// of them is returned.
			for (Job job : jobs) {
				if (job.name.compareToIgnoreCase(jobName) == 0) {
					theJob = job;
				}
			}
		}
		
		// Covers both an unknown printer and an unknown job name, each answered as a plain-text
		// 404.
		if (theJob == null) {
			this.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			// add CORS headers
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			String output = "Job " + jobName + " was not found.";
			StringRepresentation rep = new StringRepresentation(output, MediaType.TEXT_PLAIN);
			return rep;        	
		}
		
		// TODO: use format string (xml, json, etc.)
		
		String baseRef = this.getReference().getBaseRef().toString();
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append(theJob.writeShortJobXML(baseRef, true));

		// add CORS headers
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		StringRepresentation rep = new StringRepresentation(sb.toString(), 
				MediaType.TEXT_XML);
		rep.setExpirationDate(new Date());
		return rep;        	
	}
		
	/* (non-Javadoc)
	 * @see org.restlet.resource.ServerResource#post(org.restlet.representation.Representation, org.restlet.representation.Variant)
	 */
	@Override
	protected Representation post(Representation entity, Variant variant) {
		if (!DashBoardServiceApp.getIsSwitchConnect())
			return this.failedConnectPermissionTest();

		Document doc = null;
		try {
			Form form = new Form(entity);

			String jobParams = null;
			// The last "jobparams" field is used; a form without one leaves doc null and ends as a
			// 400.
			for (Iterator<Parameter> iter = form.iterator(); iter.hasNext();) {
				Parameter param = iter.next();
				if (param.getName().equals("jobparams"))
				{
					jobParams = param.getValue();
				}
			}
			if (jobParams != null) {			
				// parse xml
				doc = XMLUtil.loadXML(jobParams);
			}	    
		} catch (XMLParsingException e) {
			e.printStackTrace();
		}
	    // Both missing and unparsable job XML end here as 400 Bad Request, with CORS headers.
	    if (doc == null) {
	    	// Bad XML
	    	this.setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
	    	// add CORS headers
	    	HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
	    	String output = "Bad Request.";
	    	StringRepresentation rep = new StringRepresentation(output, MediaType.TEXT_PLAIN);
	    	return rep;        	
	    }
	   
	    // modify job
	    NodeList nodeList = XMLUtil.getNodes(doc, "job");
    	// XML without a job element skips every change, yet the caller still gets the success
    	// reply below.
    	if (nodeList != null && nodeList.getLength() > 0) {
	    	String printerName = EncodingUtils.decode((String) this.getRequest().getAttributes().get("printerid"));
			String jobName = EncodingUtils.decode((String) this.getRequest().getAttributes().get("jobid"));

			// Only the first job element is turned into the new Job.
			Job newJob = Job.fromNode(printerName, nodeList.item(0));

			Job oldJob = null;
			Printer aPrinter = AutoServ.getPrinter(printerName);
			if (aPrinter != null) {
				ArrayList<Job> jobs = aPrinter.getJobs();
				for (Job j : jobs) {
					// Unlike GET, the first case-insensitive match is taken here.
					if (jobName.equalsIgnoreCase(j.name)) {
						oldJob = j;
						break;
					}
				}
			}

			String content = "";
			if (oldJob != null)	{
				boolean oldIsPS = false;
				// compareJob starts blank and collects only the fields that differ, so the modify
				// request carries just the changes. Its PS flag is copied from the old job because
				// the size test below reads it.
				Job compareJob = new Job();
				if (oldJob.isPS == 1) {
					compareJob.isPS = 1;
					oldIsPS = true;	    			
				}
				// Each block below follows one rule: a field must be flagged as sent and must
				// differ from the old job before it is copied. For example, copies sent as 3
				// against an old 3 adds nothing, and 4 adds copies 4.
				if (newJob.mediaSet) {
					if (newJob.media != null && (newJob.media.compareToIgnoreCase(oldJob.media) != 0))
						compareJob.setMedia(newJob.media);
				}
				if (newJob.modeSet) {
					if (newJob.mode != null && (newJob.mode.compareToIgnoreCase(oldJob.mode) != 0))
						compareJob.setMode(newJob.mode);
				}
				if (newJob.customJobNameSet) {
					if (newJob.customJobName.compareTo(oldJob.customJobName) != 0)
						compareJob.setCustomJobName(newJob.customJobName);
				}
				if (newJob.copiesSet) {
					if (newJob.copies != oldJob.copies)
						compareJob.setCopies(newJob.copies);
				}
				if (newJob.sizeSet) {
					if ((newJob.width != oldJob.width) || (newJob.height != oldJob.height))
					{
						// change the size of the job
						compareJob.setSize(newJob.width, newJob.height);
						// determine if the aspect of the job changed 
						// if this job is raster we don't want to resize images
						double oldSlope = oldJob.width / oldJob.height;
						double newSlope = newJob.width / newJob.height;
						boolean diff = (((oldSlope - newSlope) > 0.0001) || ((oldSlope - newSlope) < -0.0001));
						if (compareJob.isPS != 1 && diff) {
							compareJob.raster_img_aspect_changed = true;
						}
					}
				}
				if (newJob.holdForOperatorSet) {
					if (newJob.holdForOperator != oldJob.holdForOperator) {
						compareJob.setHoldForOperator(newJob.holdForOperator);
					}
				}
				if (newJob.deleteAfterProcessingSet) {
					if (newJob.deleteAfterProcessing != oldJob.deleteAfterProcessing) {
						compareJob.setDeleteAfterProcessing(newJob.deleteAfterProcessing);
					}
				}
				if (newJob.printReflectionSet) {
					if (newJob.printReflection != oldJob.printReflection) {
						compareJob.setPrintReflection(newJob.printReflection);
					}
				}
				if (newJob.archiveSettingSet) {
					if (newJob.archiveSetting != oldJob.archiveSetting) {
						compareJob.setArchiveSetting(newJob.archiveSetting);
					}
				}
				if (newJob.cropMarksSet || newJob.regMarksSet) {
					// only set marks if one of the values is set
					if (!newJob.cropMarksSet && (oldJob.marks == 2 || oldJob.marks == 1)) {
						newJob.cropMarks = true;
					}
					if (!newJob.regMarksSet && (oldJob.marks == 3 || oldJob.marks == 1)) {
						newJob.regMarks = true;
					}
					if (newJob.regMarks && newJob.cropMarks) {
						newJob.setMarks(1);
					} else if (!newJob.regMarks && !newJob.cropMarks) {
						newJob.setMarks(0);
					} else if (newJob.regMarks) {
						newJob.setMarks(3);
					} else if (newJob.cropMarks) {
						newJob.setMarks(2);
					}
				}
				if (newJob.marksSet) {
					if (newJob.marks != oldJob.marks) {
						compareJob.setMarks(newJob.marks);
					}
				}
				if (newJob.tileDottedOverlapSet) {
					if (newJob.tileDottedOverlap != oldJob.tileDottedOverlap) {
						compareJob.setTileDottedOverlap(newJob.tileDottedOverlap);
					}
				}
				if (newJob.overlapMaskSet) {
					if (newJob.overlapMask != oldJob.overlapMask) {
						compareJob.setOverlapMask(newJob.overlapMask);
					}
				}
				if (newJob.cropOutlineSet) {
					if (newJob.cropOutline != oldJob.cropOutline) {
						compareJob.setCropOutline(newJob.cropOutline);
					}
				}
				if (newJob.printLabelSet) {
					if (newJob.printLabel != oldJob.printLabel) {
						compareJob.setPrintLabel(newJob.printLabel);
					}
				}
				if (newJob.largeTextSet) {
					if (newJob.largeText != oldJob.largeText) {
						compareJob.setLargeText(newJob.largeText);
					}
				}
				if (newJob.cutteridSet) {
					if (newJob.cutterid != oldJob.cutterid) {
						compareJob.setCutterId(newJob.cutterid);
					}
				}
				if (newJob.sendToReadySet) {
					if (newJob.sendToReady != oldJob.sendToReady) {
						compareJob.setSendToReady(newJob.sendToReady);
					}
				}
				if (newJob.rotationSet) {
					if (newJob.rotation != oldJob.rotation) {
						// The sent rotation is absolute, and the request gets the turn relative to
						// the old one in quarter steps: old 1 and new 3 give (3+4-1)%4 = 2. A new
						// value of 4 or more keeps an extra 4, so new 5 against old 1 gives 0+4 =
						// 4.
						int rotval = (newJob.rotation + 4 - oldJob.rotation) % 4;
						if (newJob.rotation >= 4) {
							rotval += 4;
						}
						compareJob.setRotation(rotval);
					}
				}
				if (newJob.magnificationFromDashboardSet) {
					// Applies only to jobs that were already PS; the inner isPS test checks the
					// same condition again.
					if (oldIsPS) {
						// only set the size when the magnification is sent from the Dashboard
						double oldScaleX = oldJob.magnification;
						double oldScaleY = oldJob.magAspectRatio;
						if (oldJob.isPS == 1) { //only do this for PS jobs
							double newSX;
							double newSY;
							// An even rotation keeps the X and Y axes, and an odd one swaps them.
							// Each scale becomes an offset from 1, with Y taken relative to X:
							// magX 2 and magY 4 at rotation 0 give newSX 1 and newSY 1.
							if (oldJob.rotation % 2 == 0) {
								newSX = newJob.magX - 1;
								newSY = (newJob.magY / newJob.magX) - 1;
							} else {
								newSX = newJob.magY - 1;
								newSY = (newJob.magX / newJob.magY) - 1;
							}
							// limit to eight decimal places
							BigDecimal bd = new BigDecimal(newSX);
							// Rounded half up to eight decimal places before the value goes into
							// the request.
							bd = bd.setScale(8, RoundingMode.HALF_UP);
							newSX = bd.doubleValue();
							bd = new BigDecimal(newSY);
							bd = bd.setScale(8, RoundingMode.HALF_UP);
							newSY = bd.doubleValue();
							compareJob.setPSMagnification(oldScaleX, newSX, oldScaleY, newSY);
						}
					}
				}
				if (newJob.swatchTypeSet) {
					if (newJob.swatchType != oldJob.swatchType) {
						compareJob.setSwatchType(newJob.swatchType);
					}
				}
				if (newJob.metadataSet) {
					if (newJob.metadataJobNumberSet) {
						// Metadata text is compared case-sensitively, unlike media and mode, so
						// "Acme" replacing "acme" counts as a change.
						if (newJob.metadataJobNumber.compareTo(oldJob.metadataJobNumber) != 0) {
							compareJob.setMetadataJobNum(newJob.metadataJobNumber);
						}
					}
					if (newJob.metadataCompanySet) {
						if (newJob.metadataCompany.compareTo(oldJob.metadataCompany) != 0) {
							compareJob.setMetadataCompany(newJob.metadataCompany);						
						}
					}
					if (newJob.metadataCustomerSet) {
						if (newJob.metadataCustomer.compareTo(oldJob.metadataCustomer) != 0) {
							compareJob.setMetadataCustomer(newJob.metadataCustomer);
						}
					}
					if (newJob.metadataCustom01Set) {
						if (newJob.metadataCustom01.compareTo(oldJob.metadataCustom01) != 0) {
							compareJob.setMetadataCustom01(newJob.metadataCustom01);
						}
					}
					if (newJob.metadataCustom02Set) {
						if (newJob.metadataCustom02.compareTo(oldJob.metadataCustom02) != 0) {
							compareJob.setMetadataCustom02(newJob.metadataCustom02);
						}
					}
					if (newJob.metadataNotesSet) {
						if (newJob.metadataNotes.compareTo(oldJob.metadataNotes) != 0) {
							compareJob.setMetadataNotes(newJob.metadataNotes);
						}
					}
					if (newJob.metadataDateSet) {
						if (newJob.metadataDate != oldJob.metadataDate) {
							compareJob.setMetadataDate(newJob.metadataDate);
						}
					}
					if (newJob.metadataTimeSet) {
						if (newJob.metadataTime != oldJob.metadataTime) {
							compareJob.setMetadataTime(newJob.metadataTime);
						}
					}
					if (newJob.metadataPrintsDueSet) {
						if (newJob.metadataPrintsDue != oldJob.metadataPrintsDue) {
							compareJob.setMetadataPrintsDue(newJob.metadataPrintsDue);
						}
					}	    			
				}
				content = compareJob.createJobModifyRequest(jobName);		    			
			} else {
				// TODO: Should the job be created if it does not exist? (This would only work for Hot Folder submissions, never when coming from the Dashboard)
				content = newJob.createJobModifyRequest(jobName);
			}

	
	    	// Nothing is written for an empty request or an unknown printer, yet the reply below
	    	// still reports success.
	    	if (!content.isEmpty() && (aPrinter != null)) {
	    		RQXUtils.WriteRequestToDisk(aPrinter, content);
	    	}
    	}
		
    	// add CORS headers
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		
		// Success is returned for any parsed job XML, whether or not a request was written.
		StringRepresentation rep = new StringRepresentation("<result>Success!</result>", 
				MediaType.TEXT_XML);
		rep.setExpirationDate(new Date());
		return rep;
	}
}
