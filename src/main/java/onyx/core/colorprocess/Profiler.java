package onyx.core.colorprocess;

import onyx.core.colorprocess.exceptions.ColorProcessException;
import onyx.framework.utils.ErrorLog;
import onyx.printer.CMSType;

/**
 * @purpose This class handles some part of the workflow in controlling the
 * swatches, tables, and prints specified in the Profile class.
 <p>
 */
public class Profiler
{
	/**
     * @purpose Called from another class. Prints the swatches and tables specified in the  Profile class.
     * @param profile This is the profile that contains all the swatches and tables for the profile.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void printSwatch(Profile profile)    throws ColorProcessException
	{
		
		// LNMODEL and LINEAR are rejected before any settings are applied or any swatch is loaded,
		// so an unsupported type leaves the profile untouched.
		CMSType type = profile.getType();
		if (type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR))
		{
			throw new ColorProcessException("Print swatch for type is unsupported");
		}

		// Settings are always applied before the swatch and table loads. Passing two nulls means
		// no reference and no media model.
		profile.setSwatchSettings(null,null);
		// INKLIMIT skips loading the swatch, and INKRESTRICTION skips loading the table. Every
		// other supported type loads both before the job is made.
		if(type.equals(CMSType.INKLIMIT) == false)
		{
			profile.loadSwatch();
		}
		
		if (type.equals(CMSType.INKRESTRICTION) == false)
		{
			profile.loadTable();
		}
		
		// The job is built from whatever the loads above put in place. The swatch is then saved
		// and updated afterwards.
		profile.makeSwatchJob();
		
		profile.saveSwatch();
		profile.updateSwatch();
	}
	
	/**
     * @purpose Called from another class. Prints the swatches and tables specified in the  Profile class.
     * @param profile This is the profile that contains all the swatches and tables for the profile.
	 * @param whiteInkOnly Value passed to the swatch options as the PrintWhiteInk setting.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void printIRSwatch(Profile profile, boolean whiteInkOnly)   throws ColorProcessException
	{
		CMSType type = profile.getType();
		if (type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR))
		{
			throw new ColorProcessException("Print swatch for type is unsupported");
		}

		profile.setSwatchSettings(null,null);
		if(type.equals(CMSType.INKLIMIT) == false)
		{
			profile.loadSwatch();
		}
		
		if (type.equals(CMSType.INKRESTRICTION) == false)
		{
			profile.loadTable();
		}
		
		// This builds a minimal options document whose only setting is PrintWhiteInk, written as 1
		// when whiteInkOnly is true and 0 otherwise. The same document is sent whatever the
		// profile type is.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<Swatch>\n");
		sb.append(" <Data>\n");
		sb.append("  <PrintWhiteInk value=\"" + (whiteInkOnly == true ? 1 : 0) + "\"/>\n");
		sb.append(" </Data>\n");
		sb.append("</Swatch>");
		// A failure to apply these options is only logged, and the swatch job is still made and
		// saved without them.
		try
		{
			profile.setSwatchOptions(sb.toString());
		}
		catch(ColorProcessException exception)
		{
			ErrorLog.getInstance().logError("Could not load the Ink Restriction options (" + exception.getMessage() + ")");
		}
		
		profile.makeSwatchJob();
		
		profile.saveSwatch();
		profile.updateSwatch();
	}
	
	/**
     * @purpose Called from another class. This method is called to recalculate the swatches and tables if the swatches specified in the  Profile class have not been printed yet
     * @param profile This is the profile that contain all the swatches and tables for the profile.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void createSwatch(Profile profile)   throws ColorProcessException
	{
		CMSType type = profile.getType();
		if (type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR))
		{
			throw new ColorProcessException("Print swatch for type is unsupported");
		}

		// No type-based skips apply here: the swatch is always loaded, and no table is loaded or
		// job made.
		profile.setSwatchSettings(null,null);
		profile.loadSwatch();
		profile.saveSwatch();
		profile.updateSwatch();
	}

	/**
     * @purpose Called from another class.  This method is called to create the table
     * @param profile This is the profile that contain all the swatches and tables for the profile.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void createTable(Profile profile)   throws ColorProcessException
	{
		// Only INKRESTRICTION is accepted here, unlike the other workflows, which reject LNMODEL
		// and LINEAR.
		if (profile.getType().equals(CMSType.INKRESTRICTION) == false)
		{
			throw new ColorProcessException("Build table for type is unsupported");
		}
		
		profile.setSwatchSettings(null,null);
		profile.loadSwatch();
		
		// The table is created, constructed and saved only after a measurement that returns OK.
		// Any other status leaves the swatch and table unsaved, and no exception is thrown.
		if (profile.doMeasure() == CMSStatus.OK)
		{
			profile.createTable();
			profile.constructTable();
			
			profile.saveSwatch();
			
			profile.saveTable();
		}
	}
	
	/**
     * @purpose Called from another class to view the measurements
     * @param profile This is the profile that contain all the swatches and tables for the profile being measured.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void viewMeasurements(Profile profile) throws ColorProcessException
	{
		// No type check is made here, so this runs for every type, including LNMODEL and LINEAR.
		profile.setSwatchSettings(null,null);
		profile.loadSwatch();
		profile.loadTable();
		
		// Changes are saved only when viewing returns OK. In that case constructTable runs after
		// saveSwatch, and the table is not saved afterwards.
		if(profile.viewMeasure() == CMSStatus.OK)
		{
			profile.saveSwatch();
			profile.constructTable();
		}
	}
	
	/**
     * @purpose Called from another class.  This method is called to build the table
     * @param profile This is the profile that contain all the swatches and tables for the profile being processed.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void processTable(Profile profile)  throws ColorProcessException
	{
		CMSType type = profile.getType();
		if (type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR))
		{
			throw new ColorProcessException("Build table for type is unsupported");
		}
		
		profile.setSwatchSettings(null,null);
		profile.loadSwatch();
		profile.loadTable();      

		// Its status is kept for the reprint check below. The swatch and table are saved whatever
		// status is returned.
		CMSStatus status = profile.buildTable();
		profile.saveSwatch();
		profile.saveTable();
		
		// LNCALB saves its table but never has it updated.
		if (type.equals(CMSType.LNCALB) == false)
		{
			profile.updateTable();
		}
		
		// An INKLIMIT build that returns OKPRINT immediately runs the full print workflow, which
		// reapplies the settings and reloads the table.
		if (type.equals(CMSType.INKLIMIT) && status == CMSStatus.OKPRINT)
		{
			printSwatch(profile);
		}

	}
	
	/**
     * @purpose Called from another class to do a cms measurement on various profiles.
     * @param profile This is the profile that contain all the swatches and tables for the profile being processed.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void doMeasure(Profile profile) throws ColorProcessException
	{
		CMSType type = profile.getType();
		if (type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR))
		{
			throw new ColorProcessException("Build table for type is unsupported");
		}
		
		profile.setSwatchSettings(null, null);
		profile.loadSwatch();
		
		// The measure status is ignored, and the swatch is saved either way.
		profile.doMeasure();
		
		profile.saveSwatch();
	}
	
	/**
     * @purpose Called from another class to import measurements from a file into the profile.
     * 
     * @param profile This is the profile that the measurements are imported into.
     * @param fileName The file containing the measurements.
     * 
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void importMeasure(Profile profile, String fileName) throws ColorProcessException
	{
		CMSType type = profile.getType();
		if (type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR))
		{
			throw new ColorProcessException("Import for type is unsupported");
		}
		
		profile.setSwatchSettings(null,null);
		profile.loadSwatch();
		
		// Only INKRESTRICTION builds and saves a table from the imported data. Other types just
		// save the swatch. In both cases nothing is saved unless the import returns OK.
		if (type.equals(CMSType.INKRESTRICTION))
		{
			if (profile.importMeasure(fileName) == CMSStatus.OK)
			{
				profile.createTable();
				profile.constructTable();
				profile.saveSwatch();
				profile.saveTable();
			}
		}
		else
		{
			if (profile.importMeasure(fileName) == CMSStatus.OK)
			{
				profile.saveSwatch();
			}
		}
	}
	
	/**
     * @purpose Called from another class. Constructs the table specified in the  Profile class.
     * @param profile This is the profile that contain all the swatches and tables for the profile being processed.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void constructTable(Profile profile) throws ColorProcessException
	{
		CMSType type = profile.getType();
		// Only ICC, ICC2STEP and INKRESTRICTION are accepted. This workflow does not call
		// setSwatchSettings before loading, so it uses whatever settings the profile already has.
		if (type.equals(CMSType.ICC) == false && type.equals(CMSType.ICC2STEP) == false && type.equals(CMSType.INKRESTRICTION) == false)
		{
			throw new ColorProcessException("Build table for type is unsupported");
		}
		
		profile.loadSwatch();
		profile.createTable();
		profile.constructTable();
		profile.saveTable();
	}
	
	/**
     * @purpose Called from another class. Adjust the tables and prints the swatches and tables specified in the Profile class.
     * @param profile This is the profile that contains all the swatches and tables for the profile being processed.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void adjustTable(Profile profile)  throws ColorProcessException
	{
		CMSType type = profile.getType();
		
		if(type.equals(CMSType.LNMODEL) || type.equals(CMSType.LINEAR))
			throw new ColorProcessException("Build table for type is unsupported");
		
		profile.setSwatchSettings(null,null);
		profile.loadSwatch();
		profile.loadTable();      

		// Its status is kept so that an INKLIMIT result of OKPRINT leads to a reprint, the same as
		// processTable.
		CMSStatus status = profile.adjustTable();
		
		profile.saveSwatch();
		profile.saveTable();
		
		if(type.equals(CMSType.INKLIMIT) && status == CMSStatus.OKPRINT)
		{
			Profiler.printSwatch(profile);
		}
	}
	
	/**
     * @purpose Called from another class. Prints the table to be built into a media and reference model.
     * @param profile This is the print table for the media model being created.
     * @param reference This is the reference model.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void printMediaModel(Profile profile, Profile reference)    throws ColorProcessException
	{
		// The reference is set up and loaded before it is passed to the profile's
		// setSwatchSettings.
		reference.setSwatchSettings(null,null);
		reference.loadSwatch();
		profile.setSwatchSettings(reference, null);
		
		profile.loadSwatch();
		profile.loadTable();
		profile.makeSwatchJob();
		
		profile.saveSwatch();
		profile.updateSwatch();
	}
	
	/**
     * @purpose Called from another class. Process the mediaModel tables for the profile.
     * @param profile This is the media model to be processed.
     * @param reference This is the reference model.
     * @param basicDensity Whether basic density is used.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void processMediaModel(Profile profile, Profile reference,boolean  basicDensity)   throws ColorProcessException
	{
		reference.setSwatchSettings(null,null);
		reference.loadSwatch();
		// Basic density is set before setSwatchSettings is called, so the native settings receive
		// the value chosen here.
		profile.setBasicDensity(basicDensity);
		profile.setSwatchSettings(reference, null);
		
		profile.loadSwatch();
		profile.loadTable();
		
		profile.buildTable();
		profile.saveTable();
		profile.updateTable();
	}
	
	/**
     * @purpose Called from another class. Processes the linearization for the given media model and reference model that are passed in.
     * @param profile This is the linearization that has been calculated for the profile.
     * @param mediaModel This is the media model that will be processed.
     * @param reference This is the reference model.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated. 
     */
	public static void processLinearization(Profile profile, Profile mediaModel, Profile reference)    throws ColorProcessException
	{
		// Order matters here: the reference swatch and the media model table are loaded first, and
		// only then is the profile set up against both of them.
		reference.setSwatchSettings(null,null);
		reference.loadSwatch();
		mediaModel.setSwatchSettings(reference,null);
		mediaModel.loadTable();
		profile.setSwatchSettings(reference,mediaModel);
		// false is passed here. processRelinearization passes true at the same step.
		profile.loadSwatch(reference,false);
		profile.loadTable();
		
		profile.adjustTable();
		profile.saveTable();
		profile.saveSwatch();
		
		profile.updateTable();
		
		reference.saveSwatch();
		reference.updateSwatch();
	}
	
	/**
     * @purpose Called from another class. Calculates the media linearization for the given media model and reference model that are passed in.
     * @param profile This is the media linearization for a set of media.
     * @param mediaModel This is the media model that will be processed.
     * @param reference This is the reference model.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated. 
     */
	public static void createLinearization(Profile profile, Profile mediaModel, Profile reference)   throws ColorProcessException
	{
		reference.setSwatchSettings(null,null);
		reference.loadSwatch();
		mediaModel.setSwatchSettings(reference,null);
		mediaModel.loadTable();
		profile.setSwatchSettings(reference,mediaModel);
		profile.loadSwatch(reference,false);
		profile.loadTable();
		// The swatch is saved both before and after constructTable.
		profile.saveSwatch();
		
		profile.constructTable();
		
		profile.saveTable();
		
		profile.saveSwatch();
		profile.updateTable();
		
		reference.saveSwatch();
		reference.updateSwatch();
		
		mediaModel.saveTable();
		mediaModel.updateTable();
	}
	
	/**
     * @purpose Called from another class. Recalculates the media linearization for the given media model and reference model that are passed in.
     * @param profile This is the media linearization for a set of media.
     * @param mediaModel This is the media model that will be processed.
     * @param reference This is the reference model.
     * @throws ColorProcessException
     * Throws an error if one of the settings from the Profile has been violated.
     */
	public static void processRelinearization(Profile profile, Profile mediaModel, Profile reference)  throws ColorProcessException
	{
		reference.setSwatchSettings(null,null);
		reference.loadSwatch();
		mediaModel.setSwatchSettings(reference,null);
		mediaModel.loadTable();
		profile.setSwatchSettings(reference, mediaModel);
		// true is passed here, unlike processLinearization and createLinearization, which pass
		// false. Unlike processLinearization, this workflow does not call profile.updateTable.
		profile.loadSwatch(reference,true);
		profile.loadTable();
		profile.adjustTable();
		
		profile.saveTable();
		profile.saveSwatch();
		reference.saveSwatch();
		reference.updateSwatch();
		
		mediaModel.saveTable();
		mediaModel.updateTable();
	}
	
	/**
	 * This body is empty, so calling it has no effect.
	 */
	public static void measurePatch() throws ColorProcessException
	{
	}                                    
}
