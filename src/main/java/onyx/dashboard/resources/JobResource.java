/*
 * Reads and changes one job on one printer, both named by URL-decoded path attributes. GET finds
 * the printer through AutoServ, scans its job list for the job name ignoring case, and returns the
 * job's short XML or a 404 text. POST parses the "jobparams" form field as XML and builds a Job
 * from its first "job" element. If the printer already has that job, only the fields that are
 * flagged as set and differ from the existing job go into a fresh Job; otherwise the whole parsed
 * Job is used. The resulting modify request is written to disk for the printer. Every reply
 * carries CORS headers, except the read-only POST case.
 */
package onyx.dashboard.resources;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Job;
import onyx.dashboard.utils.Printer;
import onyx.dashboard.utils.RQXUtils;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class JobResource extends ServerResource {
	//CORS-related methods
	@Override
	protected Representation options() {
		// Preflight replies carry only the CORS headers and an empty text body.
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	protected Representation options(Variant variant) {
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
	//End of CORS-related methods
	
	@Override
	protected Representation get(Variant variant) {
		// Runs only when assertions are enabled; getVariants offers text/xml and nothing else.
		assert variant.getMediaType().equals(MediaType.TEXT_XML);
		
		String printerName = EncodingUtils.decode((String)getRequest().getAttributes().get("printerid"));
		String jobName = EncodingUtils.decode((String)getRequest().getAttributes().get("jobid"));
		
		Job requestedJob = null;
		Printer p = AutoServ.getPrinter(printerName);
		if (p != null) {
			List<Job> jobs = p.getJobs();
			for (Job j : jobs) {
				// The loop does not stop at a match, so if several job names match ignoring case,
				// the last one is used.
				if (j.name.compareToIgnoreCase(jobName) == 0) {
					requestedJob = j;
				}
			}
		}

		//if job isn't found
		if (requestedJob == null) {
			//we can't find the specified job
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			//Add CORS headers to the response
            HTTPUtils.addCORSResponseHeaders(this.getRequest(), this.getResponse());
            // An unknown printer also ends up here, because requestedJob then stays null.
            return new StringRepresentation("Job " + jobName +  " was not found.", MediaType.TEXT_PLAIN);
		}
		
		//otherwise, write the short version
		String fullUrl = getReference().getBaseRef().toString();
		StringBuilder respText = new StringBuilder();
		respText.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");  
	    // The base reference of the request is passed so the job XML can hold absolute links.
	    respText.append(requestedJob.writeShortJobXML(fullUrl,true));
		
	    //Add CORS headers to the response
        HTTPUtils.addCORSResponseHeaders(this.getRequest(), this.getResponse());
	    
	    Representation rep = new StringRepresentation(respText.toString(), MediaType.TEXT_XML);
	    // An expiration date of now makes clients treat the reply as already stale, so polling
	    // always refetches.
	    rep.setExpirationDate(new Date());
	    
        return rep;
	}

	@Override
	public List<Variant> getVariants() {
		List<Variant> variants = new LinkedList<Variant>();
		variants.add(new Variant(MediaType.TEXT_XML));
		return variants;
	}
	
	@Override
	protected Representation post(Representation entity, Variant variant) {
		// In read-only mode nothing is parsed or written, and null is returned without CORS
		// headers.
		if (DashBoardServiceApp.gReadOnly) {
			return null;
		}
		
		Document doc = null;
		try {
			Form form = new Form(entity);
			String jobParams = null;
			Iterator<Parameter> iter = form.iterator();
			while (iter.hasNext()) {
				Parameter param = iter.next();
				// Every form parameter is scanned without a break, so a repeated "jobparams" field
				// resolves to its last value.
				if (param.getName().equals("jobparams")) {
					jobParams = param.getValue();
				}
			}
			
			if (jobParams != null) {
				doc = XMLUtil.loadXML(jobParams);
			}
		} catch (XMLParsingException e) {
			// A parse failure leaves doc null, and that is answered with 400 below.
			e.printStackTrace();
		}
		
		if (doc == null) {
			//failed to parse the doc
			setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			//Add CORS headers to the response
            HTTPUtils.addCORSResponseHeaders(this.getRequest(), this.getResponse());
            return new StringRepresentation("Bad Request.", MediaType.TEXT_PLAIN);
		} else {
			// Only the first "job" element is used. With none, nothing is written, yet the reply
			// is still "Success!".
			NodeList nodes = XMLUtil.getNodes(doc, "job");
			if (nodes != null && nodes.getLength() > 0) {
				String printerName = EncodingUtils.decode((String)getRequest().getAttributes().get("printerid"));
				String jobName = EncodingUtils.decode((String)getRequest().getAttributes().get("jobid"));
				// The job name comes from the URL, not from the XML, and is used both for the
				// lookup and for the modify request.
				Job job = Job.fromNode(printerName, nodes.item(0));
				
				String jobCreateString = null;
		
				//find the job in the printers jobs
				Job jobExisting = null;
				Printer printer = AutoServ.getPrinter(printerName);
				if (printer != null) {
					List<Job> jobs = printer.getJobs();
					for (Job j : jobs) {
						//if the job is found
						if (jobName.equalsIgnoreCase(j.name)) {
							jobExisting = j;
							break;
						}
					}
				}
				
				//if the job param is found
				if (jobExisting != null) {
					// A blank Job collects only the fields that change, so the request describes
					// differences from the existing job rather than a full restatement.
					Job jobModify = new Job();
					
					// The PostScript flag is copied first, because the aspect-ratio and
					// magnification logic below depends on it.
					if (jobExisting.isPS == 1) {
						jobModify.isPS = 1;
					}
					
					//update the modify information with any new information
					if (job.mediaSet && job.media != null && job.media.compareToIgnoreCase(jobExisting.media) != 0) {
						jobModify.setMedia(job.media);
					}
					if (job.modeSet && job.mode != null && job.mode.compareToIgnoreCase(jobExisting.mode) != 0) {
						jobModify.setMode(job.mode);
					}
					// Unlike media and mode, the custom name is compared with case, so a case-only
					// rename counts as a change.
					if (job.customJobNameSet && (job.customJobName.compareTo(jobExisting.customJobName) != 0)) {
						jobModify.setCustomJobName(job.customJobName);
					}
					if (job.copiesSet && (job.copies != jobExisting.copies)) {
						jobModify.setCopies(job.copies);
					}
					// Example: 100x50 changed to 200x100 keeps an aspect of 2.0, so nothing is
					// flagged; 100x50 changed to 100x100 goes from 2.0 to 1.0, so
					// raster_img_aspect_changed is set.
					if (job.sizeSet && ((job.width != jobExisting.width) || (job.height != jobExisting.height))) {
						jobModify.setSize(job.width, job.height);
						
						//determine if the aspect ratio was changed
						double oldAspect = jobExisting.width / jobExisting.height;
						double newAspect = job.width / job.height;
						
						if (jobModify.isPS != 1) {
							// A tolerance of 0.0001 keeps rounding noise from counting as an
							// aspect change.
							if ((oldAspect - newAspect > 0.0001 || oldAspect - newAspect < -0.0001)) {
								jobModify.raster_img_aspect_changed = true;
							}
						}
					}
					if (job.holdForOperatorSet && (job.holdForOperator != jobExisting.holdForOperator)) {
						jobModify.setHoldForOperator(job.holdForOperator);
					}
					if (job.deleteAfterProcessingSet && (job.deleteAfterProcessing != jobExisting.deleteAfterProcessing)) {
						jobModify.setDeleteAfterProcessing(job.deleteAfterProcessing);
					}
					if (job.printReflectionSet && (job.printReflection != jobExisting.printReflection)) {
						jobModify.setPrintReflection(job.printReflection);
					}
					if (job.archiveSettingSet && (job.archiveSetting != jobExisting.archiveSetting)) {
						jobModify.setArchiveSetting(job.archiveSetting);
					}
					// Crop and registration marks travel as two flags but are stored as one code:
					// 0 for none, 1 for both, 2 for crop only, 3 for registration only.
					if (job.cropMarksSet || job.regMarksSet) {
						//keep the existing crop marks if only reg marks were sent
						if (!job.cropMarksSet) {
							// When only the registration flag was sent, the crop half is taken
							// from the existing code (1 or 2), so it is not lost.
							if (jobExisting.marks == 2 || jobExisting.marks == 1)
								job.cropMarks = true;
						}
						
						if (!job.regMarksSet) {
							if (jobExisting.marks == 3 || jobExisting.marks == 1)
								job.regMarks = true;
						}
						
						// The combined code is stored on the parsed job before the marks
						// comparison below.
						if (job.regMarks && job.cropMarks) {
							job.setMarks(1);
						} else if (!job.regMarks && !job.cropMarks) {
							job.setMarks(0);
						} else if (job.regMarks) {
							job.setMarks(3);
						} else if (job.cropMarks) {
							job.setMarks(2);
						}
					}
					
					if (job.marksSet && (job.marks != jobExisting.marks)){
						jobModify.setMarks(job.marks);
					}
					if (job.tileDottedOverlapSet && (job.tileDottedOverlap != jobExisting.tileDottedOverlap)) {
						jobModify.setTileDottedOverlap(job.tileDottedOverlap);
					}
					if (job.overlapMaskSet && (job.overlapMask != jobExisting.overlapMask)) {
						jobModify.setOverlapMask(job.overlapMask);
					}
					if (job.cropOutlineSet && (job.cropOutline != jobExisting.cropOutline)) {
						jobModify.setCropOutline(job.cropOutline);
					}
					if (job.printLabelSet && (job.printLabel != jobExisting.printLabel)) {
						jobModify.setPrintLabel(job.printLabel);
					}
					if (job.largeTextSet && (job.largeText != jobExisting.largeText)) {
						jobModify.setLargeText(job.largeText);
					}
					if (job.cutteridSet && (job.cutterid != jobExisting.cutterid)) {
						jobModify.setCutterId(job.cutterid);
					}
					if (job.sendToReadySet && (job.sendToReady != jobExisting.sendToReady)) {
						jobModify.setSendToReady(job.sendToReady);
					}
					if (job.rotationSet && (job.rotation != jobExisting.rotation)) {
						// The rotation sent is relative to the current one. Example: requested 1,
						// existing 3 gives (1+4-3)%4 = 2. A requested value of 4 or more keeps an
						// extra 4 after the modulo; requested 5 with existing 1 gives 0+4 = 4.
						int rotation = (job.rotation + 4 - jobExisting.rotation) % 4;
						if (job.rotation >= 4) {
							rotation = rotation + 4;
						}
						jobModify.setRotation(rotation);
					}
					if (job.magnificationFromDashboardSet) {
						// The magnification from the dashboard is applied only to PostScript jobs
						// and is ignored for all others.
						if (jobExisting.isPS == 1) {
							double x = jobExisting.magnification;
							double x_aspect = jobExisting.magAspectRatio;
							double xAdjusted = 0.0;
							double xAspectAdjusted = 0.0;
							if (jobExisting.isPS == 1) {
								// For even rotations X is the base axis and Y/X is the aspect; for
								// odd (quarter-turn) rotations the axes swap. Example: magX 1.5
								// and magY 3.0 at rotation 0 give xAdjusted 0.5 and
								// xAspectAdjusted 1.0. Both values are sent as offsets from 1.0.
								if ((jobExisting.rotation % 2) == 0) {
									xAdjusted = job.magX - 1.0;
									xAspectAdjusted = (job.magY / job.magX) - 1.0;
								} else {
									xAdjusted = job.magY - 1.0;
									xAspectAdjusted = (job.magX / job.magY) - 1.0;
								}

								//round to 8 decimal places so long user input
								//does not end up in the request
								xAdjusted = new BigDecimal(xAdjusted).setScale(8, RoundingMode.HALF_UP).doubleValue();
								xAspectAdjusted = new BigDecimal(xAspectAdjusted).setScale(8, RoundingMode.HALF_UP).doubleValue();
								
								// The existing magnification and aspect are passed along with the
								// new offsets.
								jobModify.setPSMagnification(jobExisting.magnification, xAdjusted, jobExisting.magAspectRatio, xAspectAdjusted);
							}
						}
					}
					if (job.swatchTypeSet && (job.swatchType != jobExisting.swatchType)) {
						jobModify.setSwatchType(job.swatchType);
					}					
					
					//change metadata of modify job
					if (job.metadataSet) {
						// Metadata strings are compared with case, so differences in case alone
						// are sent as changes.
						if (job.metadataJobNumberSet && (job.metadataJobNumber.compareTo(jobExisting.metadataJobNumber) != 0)) {
							jobModify.setMetadataJobNum(job.metadataJobNumber);
						}
						if (job.metadataCompanySet && (job.metadataCompany.compareTo(jobExisting.metadataCompany) != 0)) {
							jobModify.setMetadataCompany(job.metadataCompany);
						}
						if (job.metadataCustomerSet && (job.metadataCustomer.compareTo(jobExisting.metadataCustomer) != 0)) {
							jobModify.setMetadataCustomer(job.metadataCustomer);
						}
						if (job.metadataCustom01Set && (job.metadataCustom01.compareTo(jobExisting.metadataCustom01) != 0)) {
							jobModify.setMetadataCustom01(job.metadataCustom01);
						}
						if (job.metadataCustom02Set && (job.metadataCustom02.compareTo(jobExisting.metadataCustom02) != 0)) {
							jobModify.setMetadataCustom02(job.metadataCustom02);
						}
						if (job.metadataNotesSet && (job.metadataNotes.compareTo(jobExisting.metadataNotes) != 0)) {
							jobModify.setMetadataNotes(job.metadataNotes);
						}
						if (job.metadataDateSet && (job.metadataDate != jobExisting.metadataDate)) {
							jobModify.setMetadataDate(job.metadataDate);
						}
						if (job.metadataTimeSet && (job.metadataTime != jobExisting.metadataTime)) {
							jobModify.setMetadataTime(job.metadataTime);
						}
						if (job.metadataPrintsDueSet && (job.metadataPrintsDue != jobExisting.metadataPrintsDue)) {
							jobModify.setMetadataPrintsDue(job.metadataPrintsDue);
						}						
					}
					
					//generates an XML for us
					jobCreateString = jobModify.createJobModifyRequest(jobName);
				} else {
					// For a job the printer does not list, the whole parsed job becomes the
					// request.
					jobCreateString = job.createJobModifyRequest(jobName);
				}

				//if we have a valid printer and the request was created
				if (!jobCreateString.isEmpty() && printer != null) {
					//kick off the modification of the job information
					RQXUtils.WriteRequestToDisk(printer, jobCreateString);
				}
			}
			
		}

		//Add CORS headers to the response
        HTTPUtils.addCORSResponseHeaders(this.getRequest(), this.getResponse());
        
		// The reply does not reflect whether a request was written. An unknown printer or an empty
		// request string still yields "Success!".
		StringRepresentation sr = new StringRepresentation("<result>Success!</result>", MediaType.TEXT_XML);
	    sr.setExpirationDate(new Date());
        return sr;
	}
	
	/**
	 * Replies 400 with CORS headers and a fixed plain-text message.
	 */
	protected Representation failedConnectPermissionTest() {
		setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        HTTPUtils.addCORSResponseHeaders(this.getRequest(), this.getResponse());
        return new StringRepresentation("Wrong URL or bad data in request", MediaType.TEXT_PLAIN);
	}
}
