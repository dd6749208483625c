/*
 * Accepts a multipart job submission for one printer, stores the uploaded image under the chosen
 * quickset's EXTRA folder and writes a matching .job file into that quickset folder, while keeping
 * the listing and OPTIONS handling inherited from JobListResource. post checks the connect licence
 * and reads the form fields. It builds a Job from the first job element of the jobparams XML, then
 * calls writeImgToExtraFolder, which uses getQuicksetFolder and createUniqueFile to pick a free
 * name. Unlike the base class, at least one additional_N field is required, and its value is
 * copied into the job's timestamp, encrypted timestamp or extra field. The image has to be stored
 * first because the .job file's name and image path come from the name the stored image actually
 * got.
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
import java.util.Date;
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
import org.restlet.data.MediaType;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.fileupload.RestletFileUpload;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Replaces post and the licence failure response of JobListResource; the helper methods below are
 * separate copies because the base class's helpers are private and not visible here.
 */
public class JobListEnhancedResource extends JobListResource {
	/**
	 * Return representation with status for bad permissions.
	 */
	@Override
	protected Representation failedConnectPermissionTest() {
		// A missing licence is reported as 402 Payment Required, which keeps it distinct from the
		// 400 responses used for malformed submissions.
		setStatus(Status.CLIENT_ERROR_PAYMENT_REQUIRED);
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		String response = "";
		// Keys of the form SRM- followed by a decimal number are shown with that number in hex,
		// e.g. SRM-255 becomes ff; any other key is shown unchanged. A non-numeric suffix makes
		// new Integer throw NumberFormatException out of this method.
		String keyid = (DashBoardServiceApp.keyid.startsWith("SRM-")) ? Integer.toHexString(new Integer(DashBoardServiceApp.keyid.substring(4)))
				: DashBoardServiceApp.keyid;
		response = "<result>Missing ONYX Connect permission(s) on key " + keyid + "</result>";
		// Unlike the other failure responses in this class, this message is also written to the
		// error log.
		ErrorLog.getInstance().logError(response);
		Representation ret = new StringRepresentation(response, MediaType.TEXT_PLAIN);
		return ret;
	}

	/**
	 * Fail when none of the additional (.job file) parameters were given.
	 */
	protected Representation failedAdditionalParameters() {
		// Used by post when the form carried none of additional_1, additional_2 or additional_3;
		// that check runs after all fields are read and before jobparams is parsed.
		setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
		HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
		String response = "<result>Missing required parameters</result>";
		Representation ret = new StringRepresentation(response, MediaType.TEXT_PLAIN);
		return ret;
	}

	@Override
	protected Representation post(Representation entity, Variant variant) {
		// The licence is checked before anything is read from the request, so an unlicensed call
		// never parses the upload or touches the printer's folders.
		if (!DashBoardServiceApp.getIsSwitchConnect())
			return failedConnectPermissionTest();

		// Get the requested printer.
		String printername = EncodingUtils.decode((String) getRequest().getAttributes().get("printerid"));

		String quicksetName = getParameter("quickset");
		if (quicksetName != null) {
			// The reserved name, in any letter case, becomes null, which makes getQuicksetFolder
			// use the printer's input folder itself instead of a subfolder.
			if (quicksetName.equalsIgnoreCase("__Default_Quickset__"))
				quicksetName = null;
		}

		final Printer p = AutoServ.getPrinter(printername);
		// The true argument ignores media type parameters such as the boundary, so any
		// multipart/form-data body is accepted; every other type gets 415 from the else branch.
		if (MediaType.MULTIPART_FORM_DATA.equals(entity.getMediaType(), true)) {
			try {
				DiskFileItemFactory factory = new DiskFileItemFactory();
				factory.setSizeThreshold(Integer.MIN_VALUE); // force disk save

				// 1/ Create a new RestletFileUpload instance
				RestletFileUpload upload = new RestletFileUpload(factory);

				// 2/ Request is parsed by the handler which generates a list of FileItems
				@SuppressWarnings("unchecked")
				List<FileItem> items = upload.parseRequest(getRequest());

				// Set as soon as any additional_N field appears, even one with an empty value.
				boolean bFoundRequiredParams = false;
				InputStream image = null;
				String imageFile = null;
				String jobfilename = null;
				String jobParams = null;
				String additionalParam_1 = null;
				String additionalParam_2 = null;
				String additionalParam_3 = null;

				// Fields may come in any order; a repeated field name overwrites the earlier
				// value, so the last one wins, and unknown field names are ignored.
				for (FileItem element : items) {
					if (element.getFieldName().equals("jobfilename")) {
						String jobfilenamePath = "";
						if (element.getSize() > 0) {
							// Only the first line of the field is used; an empty first line leaves
							// jobfilename null, which later produces the missing-element 400.
							BufferedReader reader = new BufferedReader(new InputStreamReader(element.getInputStream(), "UTF-8"));
							jobfilenamePath = reader.readLine();
						}

						if (!jobfilenamePath.isEmpty()) {
							// Keeps the trailing run of characters that holds neither slash nor
							// backslash, so C:\in\a.pdf and dir/a.pdf both give a.pdf; a value
							// ending in a separator does not match and is kept whole.
							Pattern fileNamePattern = Pattern.compile(".*?([^\\\\/]+)$");
							Matcher match = fileNamePattern.matcher(jobfilenamePath);
							if (match.find()) {
								jobfilename = match.group(1);
							} else
								jobfilename = jobfilenamePath;
						}
					} else if (element.getFieldName().equals("jobfile")) {
						// The stream stays open here and is only consumed later by
						// writeImgToExtraFolder.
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

				if (!bFoundRequiredParams)
					return failedAdditionalParameters();

				// Parse node into a Job object
				Job job = null;
				if (jobParams != null) {
					// Only the first job element is used; with no jobparams field or no job
					// element, job stays null and the request is rejected below.
					NodeList nodes = XMLUtil.getNodes(XMLUtil.loadXML(jobParams), "job");
					if (nodes != null) {
						if (nodes.getLength() > 0) {
							Node node = nodes.item(0);
							// The chain below derives marks from the parsed flags: both true gives
							// 1, both false and both explicitly set gives 0, only reg gives 3,
							// only crop gives 2. If neither is true and at least one was not
							// explicitly set, setMarks is not called and the job keeps the value
							// fromNode left.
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

				// The file name, the image content and the job description are each needed;
				// missing any of them answers 400 before anything is written to disk.
				if (jobfilename == null || image == null || job == null) {
					setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
					HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
					Representation ret = new StringRepresentation("Bad Request: Missing element", MediaType.TEXT_PLAIN);
					return ret;
				}

				// Storing the image first lets the image path and the .job name follow the name
				// actually used, which may carry a _N suffix added by createUniqueFile.
				File checkJob = writeImgToExtraFolder(image, jobfilename, p, quicksetName);
				// If the image could not be stored no .job file is written and an error is returned.
				if (checkJob == null) {
					setStatus(Status.SERVER_ERROR_INTERNAL);
					HTTPUtils.addCORSResponseHeaders(getRequest(), getResponse());
					Representation ret = new StringRepresentation("<result>Could not store image</result>", MediaType.TEXT_PLAIN);
					return ret;
				}
				if (job != null) {
					// The .job content goes to a temporary file first and is then moved into the
					// quickset folder under its final name.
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
					// Dots are replaced so the stored image name can serve as the .job base name,
					// e.g. a.pdf_1 gives a_pdf_1.job.
					name = name.replace(".", "_");

					// move to input folder
					FileUtils.moveFile(fileTmp, new File(getQuicksetFolder(p, quicksetName), name + ".job"));
				}
			} catch (IOException ioerr) {
				// Each of the three failure types answers 400 with its own message, and the stack
				// trace is printed to standard error.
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
			// An expiration date of now marks the response as already stale, so caches do not
			// reuse it.
			ret.setExpirationDate(new Date());
			return ret;
		} else {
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
			// The upload is copied to a temporary file in full before anything is placed in the
			// EXTRA folder.
			File tmpImg = File.createTempFile("extra", null);

			fosImg = new FileOutputStream(tmpImg);
			IOUtils.copy(image, fosImg);
			fosImg.close();

			// getQuicksetFolder throws IllegalArgumentException for a quickset name that resolves
			// outside the input folder; the catch below turns that into null, which post answers
			// with 500. As a result, post's later call to getQuicksetFolder only sees names that
			// already passed here.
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
		// The base is the input folder plus a trailing separator, made absolute and normalized.
		// The quickset name is appended as plain text, so it can contain separators and ..
		// segments, but after normalizing, the result must still lie under the base; for example
		// ../other ends up beside the input folder and throws.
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
		// Reads only the URL query string, not the multipart body; a repeated name gives its first
		// value and a missing name gives null.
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
		// Tries name, then name_1, name_2 and so on up to name_10000, with the suffix placed after
		// any extension, e.g. a.pdf_1; if all 10001 candidates exist it returns null.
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
