/*
 * Writes each cut job as an XML file into a fixed folder when open is called. open is the only
 * method that does work. The settings loaders, the three cut methods, close, rotation and the
 * roll-server calls do nothing, or return false or null. Curves are the only feature reported as
 * supported.
 */
package onyx.cutters.gerbermseries;

import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.core.cutfile.RollJobInfo;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.ICutterSetting;
import onyx.core.cutter.exceptions.CutterException;
import onyx.core.cutter.exceptions.CutterSettingException;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.FileNameCreator;

/**
 * Driver that represents an XML output driver. 
 * Takes the cut data and outputs it in an XML CutFile format.
 */
public class XMLCutterDriver implements ICutterDriver
{
	private final File folder;
	
	public XMLCutterDriver( File outputFolder )
	{
		folder = outputFolder;
	}

	@Override
	public void loadCutterSettings( ICutterSetting cutSettings  ) throws CutterSettingException
	{
		
	}

	@Override
	public void loadJobSettings( ICutterSetting jobSettings ) throws CutterSettingException
	{

	}

	@Override
	public void loadLayerSettings( ICutterSetting layerSettings ) throws CutterSettingException
	{

	}

	@Override
	public void open( CutFile cutData ) throws IOException, CutterException, InterruptedException
	{
		// Creates the folder and any missing parents before the first write.
		if( !folder.exists() )
			folder.mkdirs();
		
		String barcode = cutData.getBarcode();
		// A job without a barcode is given an ID from FileNameCreator, based on the job name. It
		// is stored on the CutFile, so the caller sees it too.
		if( barcode == null || barcode.isEmpty() )
		{
			File job = new File(cutData.jobName);
			cutData.setBarcode( FileNameCreator.getUniqueID(job) );
		}
		
		// Names the file "<barcode> - <job name>.xml". For example, barcode 1000005 and job Banner
		// give "1000005 - Banner.xml".
		File file = new File( folder, cutData.getBarcode() + " - " + cutData.getJobName()+".xml" );
		CutFileXMLUtils.writeXML(cutData, file, false);
	}

	/**
	 * The whole job is already written in open, so this cut and the two overloads below do
	 * nothing.
	 */
	@Override
	public void cut( CutFile cutData ) throws IOException, CutterException, InterruptedException
	{

	}

	@Override
	public void cut( CutLayer layer ) throws IOException, CutterException,
			InterruptedException
	{

	}

	@Override
	public void cut( CutPath path ) throws IOException, CutterException, InterruptedException
	{

	}

	@Override
	public void close() throws IOException, CutterException, InterruptedException
	{

	}

	@Override
	public boolean enableRollServer()
	{
		return false;
	}

	@Override
	public RollJobInfo readRollServer()
	{
		return null;
	}

	@Override
	public boolean disableRollServer()
	{
		return false;
	}

	@Override
	public boolean hasUI()
	{
		return false;
	}

	@Override
	public JComponent createProxy( UIProperty prop, UIType type )
	{
		return new JPanel();
	}
	
	@Override
	public boolean driverSupports( SupportedFeature feature )
	{
		// Every feature other than CURVES returns false.
		if( feature.equals(SupportedFeature.CURVES) ) return true;
		
		return false;
	}

	@Override
	public void setRotation(Rotate degrees) {
	}
}
