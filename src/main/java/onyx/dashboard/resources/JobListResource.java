/*
 * Serves one printer's job list, selected by the printerid path attribute, as XML on GET, and
 * accepts multipart job submissions on POST. get writes either a name and URI per job or each
 * job's own short XML, depending on the showData query flag. post parses the form fields and
 * builds a Job from the jobparams XML. It then stores the uploaded image in the quickset's EXTRA
 * folder through writeImgToExtraFolder, getQuicksetFolder and createUniqueFile, and finally writes
 * a .job file named after the stored image into the quickset folder. OPTIONS, GET and the post
 * responses other than the read-only null add the CORS headers from HTTPUtils.
 */
package onyx.dashboard.resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onyx.dashboard.AutoServ;
import onyx.dashboard.DashBoardServiceApp;
import onyx.dashboard.utils.EncodingUtils;
import onyx.dashboard.utils.HTTPUtils;
import onyx.dashboard.utils.Job;
import onyx.dashboard.utils.Printer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.framework.utils.XMLUtil.XMLParsingException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Access to all jobs on printer */
public class JobListResource extends ServerResource {
	/**
	 * Answers CORS preflight requests with an empty body plus the CORS headers; both overloads
	 * behave the same.
	 */
	@Override
	protected Representation options() {
		// Give permission for options (cors)
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}

	@Override
	protected Representation options(Variant variant) {
		// Give permission for options (cors)
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}

	@Override
	protected Representation get(Variant variant) {
		// getVariants offers only text/xml, so the negotiated variant is expected to be XML; the
		// assert only runs when assertions are enabled.
		assert (variant.getMediaType().equals(MediaType.TEXT_XML));

		// Get the requested printer.
		String printername = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));

		// Show data param
		String showData = getParameter("showData");
		String since = getParameter("updatedSince");

		// Job status and preview params
		String showJobStatus = getParameter("showJobStatus");
		String showPreviewMod = getParameter("showPreviewMod");

		boolean bShowData = false;
		// The resource's base reference, used as the prefix of each job URI in the short listing.
		String base = getReference().getBaseRef().toString();

		// Each flag becomes true only for the value true in any letter case; a missing or
		// different value leaves it false.
		if (showData != null)
			bShowData = showData.equalsIgnoreCase("true");

		boolean bShowJobStatus = false;
		if (showJobStatus != null)
			bShowJobStatus = showJobStatus.equalsIgnoreCase("true");

		boolean bShowPreviewMod = false;
		if (showPreviewMod != null)
			bShowPreviewMod = showPreviewMod.equalsIgnoreCase("true");

		StringBuilder response = new StringBuilder();

		// Which printer to get info for?
		Printer p = AutoServ.getPrinter(printername);
		long updatedSince = -2;
		// When no printer is found, nothing is appended and an empty body is returned with the
		// default status.
		if (p != null) {
			long modified = p.getLastModifiedJobs();
			ArrayList<Job> jobs = p.getJobs();

			// Header information
			response.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			// The timezone attribute holds the server's current UTC offset in the Z pattern, e.g.
			// +0100.
			response.append("<jobs lastmodified=\"" + p.getLastModifiedJobs() + "\" timezone=\"" + new SimpleDateFormat("Z").format(new Date()) + "\">\n");

			// Individual job items
			for (Job j : jobs) {
				// With showData each job writes its own XML, with the status and preview flags
				// passed through. Otherwise only the name, escaped for XML 1.1, and a URI made of
				// the base reference, a slash and the encoded name are written.
				if (bShowData) {
					response.append(j.writeShortJobXML(base, bShowJobStatus, bShowPreviewMod));
				} else {
					response.append("\t<job name=\"").append(StringEscapeUtils.escapeXml11(j.name)).append("\"");
					response.append(" uri=\"").append(base + "/" + EncodingUtils.encode(j.name)).append("\"/>\n");
				}
			}
			response.append("</jobs>\n");
		}

		// Give permission for use with ajax (cors)
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		Representation ret = new StringRepresentation(response.toString(), MediaType.TEXT_XML);
		// Setting the expiration to now makes the list count as stale at once, so each poll
		// fetches fresh data.
		ret.setExpirationDate(new Date());
		return ret;
	}

	public List<Variant> getVariants() {
		List<Variant> variants = new LinkedList<Variant>();
		variants.add(new Variant(MediaType.TEXT_XML));
		return variants;
	}

	/**
	 * Return representation with status for bad request.
	 */
	protected Representation failedConnectPermissionTest() {
		// The base version answers 400 with a generic message; JobListEnhancedResource overrides
		// it to answer 402 for a missing licence.
		setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		Representation ret = new StringRepresentation("Wrong URL or bad data in request", MediaType.TEXT_PLAIN);
		return ret;
	}

	/**
	 * Submit job, returning success. There are no strict checks on whether the job can be properly submitted or not.
	 * 
	 * @return Success response, or null in read-only mode.
	 */
	@Override
	protected Representation post(Representation entity, Variant variant) {
		// In read-only mode nothing is parsed or written and no CORS headers are added.
		if (DashBoardServiceApp.gReadOnly)
			return null;

		// Get the requested printer.
		String printername = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));

		// __Default_Quickset__, in any letter case, selects the printer's input folder itself by
		// leaving the quickset name null.
		String quicksetName = getParameter("quickset");
		if (quicksetName != null) {
			if (quicksetName.equalsIgnoreCase("__Default_Quickset__"))
				quicksetName = null;
		}

		final Printer p = AutoServ.getPrinter(printername);
		// Media type parameters such as the boundary are ignored in this comparison; other types
		// fall to the 415 branch.
		if (MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)) {
			try {
				DiskFileItemFactory factory = new DiskFileItemFactory();
				factory.setSizeThreshold(Integer.MIN_VALUE); // force disk save

				// 1/ Create a new RestletFileUpload instance
				RestletFileUpload upload = new RestletFileUpload(factory);

				// 2/ Request is parsed by the handler which generates a list of FileItems
				@SuppressWarnings("unchecked")
				List<FileItem> items = upload.parseRequest(getRequest());

				// Becomes true when any additional_N field is present, whatever its value.
				boolean bFoundRequiredParams = false;
				InputStream image = null;
				String imageFile = null;
				String jobfilename = null;
				String jobParams = null;
				String additionalParam_1 = null;
				String additionalParam_2 = null;
				String additionalParam_3 = null;

				// The last occurrence of a repeated field wins, and fields with other names are
				// skipped.
				for (FileItem element : items) {
					if (element.getFieldName().equals("jobfilename")) {
						String jobfilenamePath = "";
						if (element.getSize() > 0) {
							// Only the first line counts; if it is empty, jobfilename stays null
							// and the request ends with the missing-element 400.
							BufferedReader reader = new BufferedReader(new InputStreamReader(element.getInputStream(), "UTF-8"));
							jobfilenamePath = reader.readLine();
						}

						if (!jobfilenamePath.isEmpty()) {
							// Strips everything up to the last slash or backslash, e.g.
							// C:\in\a.pdf gives a.pdf; a value ending in a separator is kept
							// whole.
							Pattern fileNamePattern = Pattern.compile(".*?([^\\\\/]+)$");
							Matcher match = fileNamePattern.matcher(jobfilenamePath);
							if (match.find()) {
								jobfilename = match.group(1);
							} else
								jobfilename = jobfilenamePath;
						}
					} else if (element.getFieldName().equals("jobfile")) {
						// Left open here; writeImgToExtraFolder reads it to the end later.
						image = element.getInputStream();
						if (element.getName() != null) {
							imageFile = new String(element.getName().getBytes(), "UTF-8");
							Pattern fileNamePattern = Pattern.compile(".*?([^\\\\/]+)$");
							Matcher match = fileNamePattern.matcher(imageFile);
							if (match.find())
								imageFile = match.group(1);
						}
					} else if (element.getFieldName().equals("jobparams")) {
						jobParams = IOUtils.toString(element.getInputStream(), "UTF-8");
					} else if (element.getFieldName().equals("additional_1")) {
						bFoundRequiredParams = true;
						additionalParam_1 = IOUtils.toString(element.getInputStream(), "UTF-8");
					} else if (element.getFieldName().equals("additional_2")) {
						bFoundRequiredParams = true;
						additionalParam_2 = IOUtils.toString(element.getInputStream(), "UTF-8");
					} else if (element.getFieldName().equals("additional_3")) {
						bFoundRequiredParams = true;
						additionalParam_3 = IOUtils.toString(element.getInputStream(), "UTF-8");
					}
				}

				// A form that carries any additional_N field is rejected here with the 400 from
				// failedConnectPermissionTest, before jobparams is parsed.
				if (bFoundRequiredParams)
					return failedConnectPermissionTest();

				// Parse node into a Job object
				Job job = null;
				if (jobParams != null) {
					// Only the first job element is taken; no jobparams or no job element leaves
					// job null and leads to the 400 below.
					NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(jobParams), "job");
					if (nodes != null) {
						if (nodes.getLength() > 0) {
							Node node = nodes.item(0);
							// After parsing, the marks value is derived: both flags true gives 1,
							// both explicitly set to false gives 0, reg alone gives 3, crop alone
							// gives 2. In the remaining case, neither flag true and not both
							// explicitly set, setMarks is skipped.
							job = Job.fromNode(p.name, node);

							// Marks: 0 = none, 1 = both, 2 = crop, 3 = reg
							if (job.regMarks && job.cropMarks) {
								job.setMarks(1);
							} else if (!job.regMarks && job.regMarksSet && !job.cropMarks && job.cropMarksSet) {
								job.setMarks(0);
							} else if (job.regMarks) {
								job.setMarks(3);
							} else if (job.cropMarks) {
								job.setMarks(2);
							}
						}
					}
				}

				// Nothing has been written yet, so rejecting here leaves no files behind.
				if (jobfilename == null || image == null || job == null) {
					setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
					HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
					Representation ret = new StringRepresentation("Bad Request: Missing element", MediaType.TEXT_PLAIN);
					return ret;
				}

				// The image goes first so the .job file can refer to the image's final name, which
				// createUniqueFile may have suffixed.
				File checkJob = writeImgToExtraFolder(image, jobfilename, p, quicksetName);
				if (checkJob == null) {
					setStatus(Status.SERVER_ERROR_INTERNAL);
					HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
					Representation ret = new StringRepresentation("<result>Could not store job file</result>", MediaType.TEXT_PLAIN);
					return ret;
				}
				if (job != null) {
					// Written to a temporary file and moved into place afterwards under the
					// image-derived name.
					File fileTmp = File.createTempFile("oem", ".job");
					job.setImagePath(checkJob.getName());
					if (additionalParam_1 != null)
						job.setTimestamp(additionalParam_1);
					if (additionalParam_2 != null)
						job.setEncryptedTimestamp(additionalParam_2);
					if (additionalParam_3 != null)
						job.setExtra(additionalParam_3);

					String content = job.createOEMJobSubmission();
					ErrorLog.getInstance().logInfo(content);

					FileUtils.write(fileTmp, content);

					String name = checkJob.getName();
					// For example a stored image a.pdf_2 gives a_pdf_2.job in the quickset folder.
					name = name.replace(".", "_");

					// move to input folder
					File quicksets = getQuicksetFolder(p, quicksetName);
					FileUtils.moveFile(fileTmp, new File(quicksets, name + ".job"));
				}
			} catch (IOException ioerr) {
				// IO, XML parsing and upload parsing failures each give 400 with a distinct
				// message, after printing the stack trace to standard error.
				ioerr.printStackTrace();
				setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
				Representation ret = new StringRepresentation("<result>IO exception: Check input file</result>", MediaType.TEXT_PLAIN);
				return ret;
			} catch (XMLParsingException perr) {
				perr.printStackTrace();
				setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
				Representation ret = new StringRepresentation("<result>Parsing exception</result>", MediaType.TEXT_PLAIN);
				return ret;
			} catch (FileUploadException uerr) {
				uerr.printStackTrace();
				setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
				HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
				Representation ret = new StringRepresentation("<result>Bad request</result>", MediaType.TEXT_PLAIN);
				return ret;
			}

			// Success
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			Representation ret = new StringRepresentation("<result>Success!</result>", MediaType.TEXT_XML);
			// Expiring at once keeps caches from replaying the success response.
			ret.setExpirationDate(new Date());
			return ret;
		} else {
			// Reached for any non-multipart body, before the upload is read.
			setStatus(Status.CLIENT_ERROR_UNSUPPORTED_MEDIA_TYPE);
			HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
			Representation ret = new StringRepresentation("Bad Media Type", MediaType.TEXT_PLAIN);
			return ret;
		}
	}

	/**
	 * Write the uploaded file to the EXTRA folder.
	 * 
	 * @return the written file, or null on failure
	 */
	private File writeImgToExtraFolder(InputStream image, String filename, Printer p, String quicksetName) {
		try {
			File fImg;
			FileOutputStream fosImg;
			// The whole upload is copied to a temporary file before any file is placed in the
			// EXTRA folder.
			File tmpImg = File.createTempFile("extra", null);

			fosImg = new FileOutputStream(tmpImg);
			IOUtils.copy(image, fosImg);
			fosImg.close();

			// A quickset name that escapes the input folder throws IllegalArgumentException here;
			// the generic catch below turns it into null, and post answers that with 500.
			File quicksets = getQuicksetFolder(p, quicksetName);
			File extraFolder = new File(quicksets, "EXTRA");
			extraFolder.mkdirs();
			assert (extraFolder.exists());

			if (filename == null)
				filename = "DashboardJobFile";

			fImg = createUniqueFile(extraFolder, filename);
			if (fImg != null)
				FileUtils.moveFile(tmpImg, fImg);
			return fImg;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private File getQuicksetFolder(Printer p, String quicksetName) {
		// The base keeps a trailing separator and is normalized to an absolute path; the quickset
		// name, appended as raw text, must still resolve under it after normalizing, so a name
		// like ../other throws.
		StringBuilder sb = new StringBuilder(p.inputFolder);
		sb.append(File.separator);
		Path base = Paths.get(sb.toString()).toAbsolutePath().normalize();
		if (quicksetName != null)
			sb.append(quicksetName);
		File folder = new File(sb.toString());
		if (!folder.toPath().toAbsolutePath().normalize().startsWith(base))
			throw new IllegalArgumentException("Quickset folder outside of input folder: " + quicksetName);
		return folder;
	}

	/**
	 * Get parameter from query string.
	 * 
	 * @param name
	 */
	private String getParameter(String name) {
		// Only the query string is consulted; the first value of a repeated name is returned, and
		// an absent name yields null.
		Parameter p = getRequest().getResourceRef().getQueryAsForm().getFirst(name);
		String param = null;
		if (p != null)
			param = p.getValue();
		return param;
	}

	/**
	 * Create a unique, non-existant file.
	 * 
	 * @param dir: output directory
	 * @param name: filename
	 */
	private File createUniqueFile(File dir, String name) {
		// Checks name, then name_1 up to name_10000, with the suffix after any extension; when all
		// of them exist, null is returned.
		int count = 1;
		File fImg = new File(dir, name);
		while (fImg.exists()) {
			if (count > 10000) {
				fImg = null;
				break;
			}
			fImg = new File(dir, name + "_" + count++);
		}
		return fImg;
	}
}
