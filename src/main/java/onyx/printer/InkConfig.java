/*
 * Holds an ink configuration's settings as plain mutable fields; getters hand out the stored lists
 * and arrays themselves, and setters keep the references they are given. Whether the configuration
 * is contone or variable-dot is not stored but read from outputBits. copyVarDot moves only the
 * variable-dot part from another configuration, and clone gives a copy with its own lists.
 * toXMLString and fromXMLString convert the whole configuration to and from XML text through
 * InkConfigParser and a StAXXMLStrategy, both using UTF-8.
 */
package onyx.printer;

import java.awt.color.ColorSpace;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.repository.NamedNode;
import onyx.framework.utils.NameValuePair;
import onyx.repository.BasicNamedNode;
import onyx.repository.InkConfigParser;
import onyx.repository.strategies.StAXXMLStrategy;

/**
 * An ink configuration of a printer: its colours and their order, the ink units, bit depths and
 * processing options, the multi-level (MLInfo) and variable-dot settings. Read and written by
 * onyx.repository.InkConfigParser.
 */
public class InkConfig implements Cloneable
{
    /**
     * Also what toString returns, so the configuration shows as its name wherever it is turned
     * into text.
     */
    private String name;
    private int blackAbility;
    private ArrayList<NameValuePair> colorOrder = new ArrayList<NameValuePair>();
    private int inkType;
    private int labelValue;
    private ArrayList<Level> levelLUT = new ArrayList<Level>();
    private int numColors;
    private int numSpotColors;
    private int hiFiMode;
    private int photometric;
    private MLInfo mLInfo;
    private int outputBits;
    private int processBits;
    private int processOptions;
    /**
     * Starts at -1 instead of 0 until a setter or copyVarDot sets it.
     */
    private int varDotOpts = -1;
    private boolean autoInkResContone;
    private String varDotSource;
    private int[] varDotLevels;
    private VarDotCurves varDotCurves;
    private ArrayList<InkUnit> inkUnits = new ArrayList<InkUnit>();
    private ArrayList<VarDotChannel> varDotChannels = new ArrayList<VarDotChannel>();
    private ArrayList<VarDotResCurve> varDotResCurves = new ArrayList<VarDotResCurve>();
    private ArrayList<ArrayList<String>> sameInkGroups = new ArrayList<ArrayList<String>>();

    public InkConfig(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getBlackAbility()
    {
        return blackAbility;
    }

    public void setBlackAbility(int blackAbility)
    {
        this.blackAbility = blackAbility;
    }

    /**
     * Returns the live list: adding or removing entries through it changes this configuration. The
     * other list getters behave the same way.
     */
    public ArrayList<NameValuePair> getColorOrder()
    {
        return colorOrder;
    }

    /**
     * The passed list is kept, not copied. clone copies this list, so it must not be null when
     * clone is called.
     */
    public void setColorOrder(ArrayList<NameValuePair> colorOrder)
    {
        this.colorOrder = colorOrder;
    }

    public int getInkType()
    {
        return inkType;
    }

    public void setInkType(int inkType)
    {
        this.inkType = inkType;
    }

    public int getLabelValue()
    {
        return labelValue;
    }

    public void setLabelValue(int labelValue)
    {
        this.labelValue = labelValue;
    }

    public ArrayList<Level> getLevelLUT()
    {
        return levelLUT;
    }

    /** Callers clearing the table pass an empty list of any element type. */
    @SuppressWarnings("unchecked")
    public void setLevelLUT(ArrayList<?> levelLUT)
    {
        this.levelLUT = (ArrayList<Level>) levelLUT;
    }

    public int getNumColors()
    {
        return numColors;
    }

    public void setNumColors(int numColors)
    {
        this.numColors = numColors;
    }

    public int getNumSpotColors()
    {
        return numSpotColors;
    }

    public void setNumSpotColors(int numSpotColors)
    {
        this.numSpotColors = numSpotColors;
    }

    public int getHiFiMode()
    {
        return hiFiMode;
    }

    public void setHiFiMode(int hiFiMode)
    {
        this.hiFiMode = hiFiMode;
    }

    public int getPhotometric()
    {
        return photometric;
    }

    public void setPhotometric(int photometric)
    {
        this.photometric = photometric;
    }

    public MLInfo getMLInfo()
    {
        return mLInfo;
    }

    public void setMLInfo(MLInfo mLInfo)
    {
        this.mLInfo = mLInfo;
    }

    public int getOutputBits()
    {
        return outputBits;
    }

    public void setOutputBits(int outputBits)
    {
        this.outputBits = outputBits;
    }

    public int getProcessBits()
    {
        return processBits;
    }

    public void setProcessBits(int processBits)
    {
        this.processBits = processBits;
    }

    public int getProcessOptions()
    {
        return processOptions;
    }

    public void setProcessOptions(int processOptions)
    {
        this.processOptions = processOptions;
    }

    /** @return true when a contone configuration gets its ink restrictions automatically */
    public boolean isAutoInkResContone()
    {
        return autoInkResContone;
    }

    public void setAutoInkResContone(boolean autoInkResContone)
    {
        this.autoInkResContone = autoInkResContone;
    }

    public int getVarDotOpts()
    {
        return varDotOpts;
    }

    public void setVarDotOpts(int varDotOpts)
    {
        this.varDotOpts = varDotOpts;
    }

    public String getVarDotSource()
    {
        return varDotSource;
    }

    public void setVarDotSource(String varDotSource)
    {
        this.varDotSource = varDotSource;
    }

    public int[] getVarDotLevels()
    {
        return varDotLevels;
    }

    public void setVarDotLevels(int[] varDotLevels)
    {
        this.varDotLevels = varDotLevels;
    }

    public VarDotCurves getVarDotCurves()
    {
        return varDotCurves;
    }

    public void setVarDotCurves(VarDotCurves varDotCurves)
    {
        this.varDotCurves = varDotCurves;
    }

    public ArrayList<InkUnit> getInkUnits()
    {
        return inkUnits;
    }

    public void addInkUnit(InkUnit item)
    {
        inkUnits.add(item);
    }

    public ArrayList<VarDotChannel> getVarDotChannels()
    {
        return varDotChannels;
    }

    public void addVarDotChannel(VarDotChannel item)
    {
        varDotChannels.add(item);
    }

    public ArrayList<VarDotResCurve> getVarDotResCurves()
    {
        return varDotResCurves;
    }

    public void addVarDotResCurve(VarDotResCurve item)
    {
        varDotResCurves.add(item);
    }

    public ArrayList<ArrayList<String>> getSameInkGroups()
    {
        return sameInkGroups;
    }

    public void addSameInkGroup(ArrayList<String> item)
    {
        sameInkGroups.add(item);
    }

    /** @return true for a continuous-tone configuration (8 output bits or more) */
    public boolean isContone()
    {
        // Example: 8 or 16 output bits give true; 1 or 4 give false.
        return outputBits >= 8;
    }

    /** @return true for a variable-dot configuration (dots of several sizes: 2 to 7 output bits) */
    public boolean isVarDot()
    {
        // Example: 2 output bits give true, 8 give false (contone), and 1 gives false. A
        // configuration with 1 output bit or fewer is therefore neither variable-dot nor contone.
        return outputBits > 1 && outputBits < 8;
    }

    /** Takes over the variable-dot settings, channels and curves of another configuration. */
    public void copyVarDot(InkConfig other)
    {
        // A null source leaves this configuration's variable-dot settings unchanged.
        if (other == null)
            return;
        varDotOpts = other.varDotOpts;
        varDotSource = other.varDotSource;
        // The levels array is cloned, so editing it in one configuration does not change the
        // other.
        varDotLevels = other.varDotLevels == null ? null : other.varDotLevels.clone();
        // The curves object itself is shared, not copied.
        varDotCurves = other.varDotCurves;
        // New lists, so later add or clear calls on one configuration leave the other's lists
        // alone; the channel and curve items in them are shared.
        varDotChannels = new ArrayList<VarDotChannel>(other.varDotChannels);
        varDotResCurves = new ArrayList<VarDotResCurve>(other.varDotResCurves);
    }

    /**
     * @return the configuration as the XML of its "InkCfg" node (as kept in the repository, with
     *         all ink units and resolution curves), or null when it cannot be written
     */
    public static String toXMLString(InkConfig config)
    {
        if (config == null)
            return null;
        // save builds the InkCfg node under this temporary parent and returns it; only the
        // returned node is written out, not the holder.
        NamedNode holder = new BasicNamedNode("InkCfgs");
        NamedNode cfgNode = InkConfigParser.save(config, holder, true, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Null is returned both when no node was built and when the XML writer reports failure.
        if (cfgNode == null || !new StAXXMLStrategy().save(out, cfgNode))
            return null;
        try
        {
            // Every Java platform must support UTF-8, so the catch below is not expected to run.
            return out.toString("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }

    /** @return the configuration read from the XML of an "InkCfg" node, or null */
    public static InkConfig fromXMLString(String xml)
    {
        if (xml == null)
            return null;
        try
        {
            // The text is turned back into bytes as UTF-8, the same encoding toXMLString writes,
            // so a string from toXMLString can be read back here.
            NamedNode root = new StAXXMLStrategy().load(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            return InkConfigParser.load(root);
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }

    /** Removes all variable-dot channels. */
    public void clearAllVarDotChannels()
    {
        varDotChannels.clear();
    }

    /** @return the colour space of this configuration's colours, spots, photometric and hi-fi mode */
    public ColorSpace getCompatibleColorSpace()
    {
        // The result depends only on these four fields; ink units, bit depths and the colour order
        // play no part.
        return OnxColorSpace.getCompatibleColorSpace(numColors, numSpotColors, photometric, hiFiMode);
    }

    /** The copy has its own lists; the items in them are shared. */
    @Override
    public InkConfig clone()
    {
        try
        {
            // super.clone copies every field shallowly, so arrays such as varDotLevels and objects
            // such as mLInfo and varDotCurves are shared until the lists are replaced below.
            InkConfig copy = (InkConfig) super.clone();
            copy.colorOrder = new ArrayList<NameValuePair>(colorOrder);
            // levelLUT can be null after setLevelLUT(null), and the copy then keeps null.
            copy.levelLUT = levelLUT == null ? null : new ArrayList<Level>(levelLUT);
            copy.inkUnits = new ArrayList<InkUnit>(inkUnits);
            copy.varDotChannels = new ArrayList<VarDotChannel>(varDotChannels);
            copy.varDotResCurves = new ArrayList<VarDotResCurve>(varDotResCurves);
            // Only the outer list is new; each inner group list is shared, so changing a group's
            // members shows in both configurations.
            copy.sameInkGroups = new ArrayList<ArrayList<String>>(sameInkGroups);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // Not reached in practice, because the class implements Cloneable.
            throw new InternalError();
        }
    }

    @Override
    public String toString()
    {
        return name;
    }
}
