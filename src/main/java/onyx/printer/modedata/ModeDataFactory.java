/*
 * Picks the concrete mode data subclass for a color management type and creates it, and copies
 * mode data into another mode by duplicating its files there. For ICC types the choice between a
 * plain and a revised profile comes from reading the profile through ICCProperties whenever its
 * files exist, so the requested ICC type may be overridden. copyFrom ends by calling build, so
 * copies get the same type-based subclass.
 */
package onyx.printer.modedata;

import onyx.framework.utils.FileUtils;
import onyx.printer.CMSType;
import onyx.printer.ICCProperties;
import onyx.printer.IMode;
import onyx.printer.IModeData;
import onyx.printer.SwatchFile;
import onyx.printer.TableFile;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.provider.UriParser;

public class ModeDataFactory {
    
    /**
     * Suffix appended after the table extension to name the swatch file of a copy.
     */
    private static final String SWATCH_FILE_SPECIFIER = "Swa";
    
    /**
     * Utility method to help build mode data.  As {@link BasicModeData} is specialized, this method should be
     * updated as well to return the proper type.
     * @param type -- {@link CMSType}
     * @param name -- name for mode data
     * @param table -- {@link TableFile}
     * @param swatch -- {@link SwatchFile}
     * @param mode -- {@link IMode}
     * @return built {@link BasicModeData}
     */
    public static IModeData build(CMSType type, String name, TableFile table, SwatchFile swatch, IMode mode) {
        // Both ICC types share one path: a profile found revised becomes ICCRevisedModeData typed
        // ICC2STEP, otherwise ICCModeData typed ICC, whatever was requested.
        if(type == CMSType.ICC || type == CMSType.ICC2STEP) {
            try {
                // A null table or swatch throws here; only when neither file exists is the
                // requested type kept without reading the profile.
                if(table.getFile().exists() || swatch.getFile().exists()) {
                    BasicModeData modeData =  new ICCModeData(CMSType.ICC, name, table, swatch, mode);
                    if(new ICCProperties(modeData).isRevised())
                        return new ICCRevisedModeData(CMSType.ICC2STEP, name, table, swatch, mode);
                    return modeData;
                } else {
                    if(type.equals(CMSType.ICC))
                        return new ICCModeData(CMSType.ICC, name, table, swatch, mode);
                    else
                        return new ICCRevisedModeData(CMSType.ICC2STEP, name, table, swatch, mode);
                }
            } catch (FileSystemException e) {
                // When the existence check itself fails, execution falls through to the code
                // below, which inspects the profile as if it existed.
                e.printStackTrace();
            }
            BasicModeData modeData =  new ICCModeData(CMSType.ICC, name, table, swatch, mode);
            if(new ICCProperties(modeData).isRevised())
                return new ICCRevisedModeData(CMSType.ICC2STEP, name, table, swatch, mode);
            return modeData; 
        } else {
            // Remaining types map one-to-one to subclasses; any other type, or null, falls back to
            // BasicModeData.
            if(type == CMSType.LNCALB)
                return new CalibrationModeData(type, name, table, swatch, mode);
            if(type == CMSType.LNMODEL)
                return new LinearizationMediaModelModeData(type, name, table, swatch, mode);
            if(type == CMSType.LINEAR)
                return new LinearizationModeData(type, name, table, swatch, mode);
            if(type == CMSType.GCR)
                return new BlackGenerationModeData(type, name, table, swatch, mode);
            if(type == CMSType.SCET)
                return new SpotColorExtensionModeData(type, name, table, swatch, mode);
            if(type == CMSType.G7)
                return new G7ModeData(type, name, table, swatch, mode);
            if(type == CMSType.G7_UPDATE)
                return new G7UpdateModeData(type, name, table, swatch, mode);
            if(type == CMSType.CCBASELINE)
                return new BaselineModeData(type, name, table, swatch, mode);
            if(type == CMSType.CCSWATCHDEF)
                return new ColorCheckModeData(type, name, table, swatch, mode);
            return new BasicModeData(type, name, table, swatch, mode);
        }
    }
    
    public static IModeData copyFrom(IModeData source, IMode target, String name) {
        if(source == null)
            return null;
        CMSType type = source.getType();
        FileObject encryptedTable = null;
        FileObject encryptedSwatch = null;
        TableFile table;
        SwatchFile swatch;
        try {
            // Target names use the first extension of the type, URI-encoded: name "Glossy" with
            // extension "x" resolves "Glossy.x" and "Glossy.xSwa" under the target repository
            // root.
            encryptedTable = target.getRepository().getRoot()
                .resolveFile(UriParser.encode(name + "." + type.getExtension()[0]));
            encryptedSwatch = target.getRepository().getRoot()
                .resolveFile(UriParser.encode(name + "." + type.getExtension()[0] + SWATCH_FILE_SPECIFIER));
        } catch (FileSystemException e) {
            // nothing to do
        }
        // If either resolution failed, the copy shares the source's file objects instead of
        // duplicating them.
        if(encryptedTable == null || encryptedSwatch == null) {
            table = source.getTable();
            swatch = source.getSwatch();
        } else {
            // Both source files are passed to FileUtils.write with their resolved targets, then
            // wrapped as new table and swatch files of the same type.
            FileUtils.write(source.getTable().getFile(), encryptedTable);
            FileUtils.write(source.getSwatch().getFile(), encryptedSwatch);
            table = new TableFile(type, encryptedTable);
            swatch = new SwatchFile(type, encryptedSwatch);
        }
        // The copy is built against the target mode, so a non-null target gives owned rather than
        // shared data.
        IModeData copy = build(type, name, table, swatch, target);  
        return copy;
    }

}
