/*
 * Converts an ink configuration between the repository's NamedNode tree and an InkConfig object,
 * in both directions. load fetches each setting from a child node by tag name, mostly from its
 * "value" attribute, and hands nested parts (level LUT, MLInfo, ink units, variable-dot data) to
 * their own parsers. save walks the same settings and builds one "InkCfg" child under the given
 * root. Its flags choose between a single and a multiple ink-unit layout, and among three
 * variable-dot sections. The positions, "0x" prefixes and numbered names that save writes are the
 * forms load reads back.
 */
package onyx.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.framework.utils.NameValuePair;
import onyx.printer.InkConfig;
import onyx.printer.InkUnit;
import onyx.printer.MLInfo;
import onyx.printer.VarDotChannel;
import onyx.printer.VarDotCurves;
import onyx.printer.VarDotResCurve;

public abstract class InkConfigParser
{
   /**
    * Child node names inside an InkCfg node; load and save share these constants, so changing one
    * changes the stored format in both directions.
    */
   public static final String TAG_INKCFG        = "InkCfg";
   public static final String TAG_BLACKABILITY  = "BlackAbility";
   public static final String TAG_COLORORDER    = "ColorOrder";
   public static final String TAG_COLOR         = "Color";
   public static final String TAG_INKTYPE       = "InkType";
   public static final String TAG_LABELVAL      = "LabelVal";
   public static final String TAG_MLINFO        = "MLInfo";
   public static final String TAG_NAME          = "Name";
   public static final String TAG_NUMCOLOR      = "NumColor";
   public static final String TAG_NUMSPOTCOLOR  = "NumSpotColor";
   public static final String TAG_HIFIMODE      = "HiFiMode";
   public static final String TAG_PHOTOMETRIC   = "Photometric";
   public static final String TAG_OUTPUTBITS    = "OutputBits";
   public static final String TAG_PROCBITS      = "ProcBits";
   public static final String TAG_PROCOPTS      = "ProcOpts";
   public static final String TAG_INKUNITS      = "InkUnits";
   public static final String TAG_SAMEINKS      = "SameInks";

   public static final String TAG_VARDOTOPTS   = "VarDotOpts";
   public static final String TAG_VARDOTSource = "VarDotSource";
   public static final String TAG_VARDOTLVLS   = "VarDotLvls";
   public static final String TAG_VARDOTCHANNELS = "VarDotChannels";
   public static final String TAG_VARDOTCURVES  = "VarDotCurves";
   /**
    * Names the single unit node written directly under InkCfg and, with a numeric suffix
    * (InkUnit0, InkUnit1, ...), each unit node inside InkUnits.
    */
   public static final String TAG_INKUNIT       = "InkUnit";

   public static final String TAG_VARDOTRESCURVES = "VarDotResCurves";

   /**
    * Prefixes for numbered names in the SameInks section: each group node is Group0, Group1, ...
    * and holds its inks as attributes ink0, ink1, ...; load ignores the group node names but
    * relies on the ink attribute numbers.
    */
   public static final String TAG_INK           = "ink";
   public static final String TAG_GROUP         = "Group";
   
   /**
    *  Loads an InkConfig object from a given "InkCfg" node.
    * 
    *  @param node The "InkCfg" node
    *  @return the InkConfig object
    */
	public static InkConfig load(NamedNode node)
	{
      // A null node yields null rather than an empty config, so callers must check the result.
      if (node == null)
      {
         return null;
      }

		// Most settings below are optional: an absent child, or one whose value is empty, leaves
		// this object's current value untouched, including the name given here. Each child is
		// fetched by tag name, so the order of the children in the node does not matter.
		InkConfig cfg = new InkConfig("");

      //InkName
      NamedNode node2 = node.getChild(TAG_NAME);
      if (node2 != null)
      {
         String name = node2.getAttribute("value");
         if (name != null &&
             name.length() > 0)
         {
            cfg.setName(name);
         }
      }

      //BlackAbility
      node2 = node.getChild(TAG_BLACKABILITY);
      if (node2 != null)
      {
         String blackability = node2.getAttribute("value");
         if (blackability != null &&
             blackability.length() > 0)
         {
            // Accepts a boolean spelling as well as a number: "TRUE" or "true" becomes 1, "False"
            // becomes 0, and any other text such as "2" goes through parseInt; save always writes
            // the numeric form.
            if (blackability.equalsIgnoreCase("true"))
            {
               cfg.setBlackAbility(1);
            }
            else if (blackability.equalsIgnoreCase("false"))
            {
               cfg.setBlackAbility(0);
            }
            else
            {
               cfg.setBlackAbility(DefaultParser.parseInt(blackability));
            }
         }
      }

      //Color order
		NamedNode colorOrderNode = node.getChild(TAG_COLORORDER);
		if (colorOrderNode != null)
		{
			Collection children = colorOrderNode.getChildren();
			Iterator iter = children.iterator();
         ArrayList colorOrder = new ArrayList();

			while (iter.hasNext())
			{
				NamedNode colorNode = (NamedNode)(iter.next());
				String colorName = colorNode.getName();
				String colorSelected = colorNode.getAttribute("value");
            String colorPos = colorNode.getAttribute("position");

            // Entries lacking a tag name or a non-empty value are dropped without taking a slot,
            // so the positions of later entries count only the kept ones.
            if (colorName == null ||
                colorSelected == null ||
                colorName.length() <= 0 ||
                colorSelected.length() <= 0)
            {
				   continue;
            }

            NameValuePair nvp = new NameValuePair(colorName, colorSelected);
            // ArrayList.add(index, element) inserts and shifts later entries rather than
            // overwriting, and throws IndexOutOfBoundsException when the index exceeds the number
            // of entries added so far. For example, children at positions 0, 1, 2 in that order
            // give the same order back, while a first child at position 2 fails. Entries without a
            // position are appended.
            if (colorPos != null &&
                colorPos.length() > 0)
            {
               colorOrder.add(DefaultParser.parseInt(colorPos), nvp);
            }
            else
            {
               colorOrder.add(nvp);
            }
			}	

			// The config gets a new list only when a ColorOrder node exists; otherwise its color
			// order is left as it was.
			cfg.setColorOrder(colorOrder);
		}

      //Ink type
      node2 = node.getChild(TAG_INKTYPE);
      if (node2 != null)
      {
         String inkType = node2.getAttribute("value");
         if (inkType != null && inkType.length() > 0)
         {
            cfg.setInkType(DefaultParser.parseInt(inkType));
         }
      }

      //Label Val
      node2 = node.getChild(TAG_LABELVAL);
      if (node2 != null)
      {
         String labelVal = node2.getAttribute("value");
         if (labelVal != null && labelVal.length() > 0)
         {
            cfg.setLabelValue(DefaultParser.parseInt(labelVal));
         }
      }

      //LUT
      NamedNode lutNode = node.getChild("LevelLut");
      if (lutNode != null)
      {
         cfg.setLevelLUT(LevelLUTParser.load(lutNode));
      }

      //NumColors
      node2 = node.getChild(TAG_NUMCOLOR);
      if (node2 != null)
      {
         String numColor = node2.getAttribute("value");
         if (numColor != null && numColor.length() > 0)
         {
            cfg.setNumColors(DefaultParser.parseInt(numColor));
         }
      }

      //NumSpotColors
      node2 = node.getChild(TAG_NUMSPOTCOLOR);
      if (node2 != null)
      {
         String numColor = node2.getAttribute("value");
         if (numColor != null && numColor.length() > 0)
         {
            cfg.setNumSpotColors(DefaultParser.parseInt(numColor));
         }
      }

      //HiFiMode
      node2 = node.getChild(TAG_HIFIMODE);
      if (node2 != null)
      {
         String hiFiMode = node2.getAttribute("value");
         if (hiFiMode != null && hiFiMode.length() > 0)
         {
            cfg.setHiFiMode(DefaultParser.parseInt(hiFiMode));
         }
      }

      //Photometric
      node2 = node.getChild(TAG_PHOTOMETRIC);
      if (node2 != null)
      {
          String photo = node2.getAttribute("value");
         if (photo != null && photo.length() > 0)
         {
            cfg.setPhotometric(DefaultParser.parseInt(photo));
         }
      }

      //MLInfo
      node2 = node.getChild(TAG_MLINFO);
      if (node2 != null)
      {
         // The partly built config is passed in, so MLInfoParser sees only the settings read above
         // (name through photometric); moving this block changes which fields are already set when
         // it runs. A null result keeps any MLInfo the config already had.
         MLInfo mlI = MLInfoParser.load(node2, cfg);
         if (mlI != null)
         {
            cfg.setMLInfo(mlI);
         }
      }

      //Output Bits
      node2 = node.getChild(TAG_OUTPUTBITS);
      if (node2 != null)
      {
         String outBits = node2.getAttribute("value");
         if (outBits != null && outBits.length() > 0)
         {
            cfg.setOutputBits(DefaultParser.parseInt(outBits));
         }
      }

      //Process Bits
      node2 = node.getChild(TAG_PROCBITS);
      if (node2 != null)
      {
         String procBits = node2.getAttribute("value");
         if (procBits != null && procBits.length() > 0)
         {
            cfg.setProcessBits(DefaultParser.parseInt(procBits));
         }
      }

      //Process Options
      node2 = node.getChild(TAG_PROCOPTS);
      if (node2 != null)
      {
         String procOpts = node2.getAttribute("value");
         if (procOpts != null && procOpts.length() > 0)
         {
            // Every "0x" in the text is removed and the rest is read as base 16, so "0x1F" and
            // "1F" both give 31; save writes the "0x" form.
            int opts = DefaultParser.parseInt(procOpts.replace("0x", ""), 16);
            cfg.setProcessOptions(opts);
         }
      }

      //Multiple ink units support
      node2 = node.getChild(TAG_INKUNITS);
      // Each child of InkUnits is loaded whatever its node name; a child missing any required part
      // comes back null from InkUnitParser and is skipped.
      if (node2 != null) {
         Collection children = node2.getChildren();
         Iterator iter = children.iterator();
         while (iter.hasNext()) {
            NamedNode inkUnitNode = (NamedNode)iter.next();
            InkUnit iu = InkUnitParser.load(inkUnitNode);
            if (iu != null) {
               cfg.addInkUnit(iu);
            }
         }
      }

      //Ink units
      node2 = node.getChild(TAG_INKUNIT);
      // A lone InkUnit child is added too, after any units from InkUnits, so a node holding both
      // layouts yields the units from both.
      if (node2 != null) {
         InkUnit iu = InkUnitParser.load(node2);
         if (iu != null) {
            cfg.addInkUnit(iu);
         }
      }

      //Var dot options
      node2 = node.getChild(TAG_VARDOTOPTS);
      if (node2 != null) {
         String vdOpts = node2.getAttribute("value");
         // Parsed as hex the same way as ProcOpts; save leaves this node out when the value is -1.
         if (vdOpts != null) {
            vdOpts = vdOpts.replace("0x", "");
            int n = DefaultParser.parseInt(vdOpts, 16);
            cfg.setVarDotOpts(n);
         }
      }

      //VarDotSource
      node2 = node.getChild(TAG_VARDOTSource);
      if (node2 != null) {
         String vdSourceStr = node2.getAttribute("value");
         // Stored as given, including an empty value.
         if (vdSourceStr != null) {
            cfg.setVarDotSource(vdSourceStr);
         }
      }

      //VarDotLevels
      node2 = node.getChild(TAG_VARDOTLVLS);
      if (node2 != null) {
         // The parser's result is stored as returned, without a null check, replacing any levels
         // the config held.
         int[] vdLvls = VarDotLevelsParser.load(node2);
         cfg.setVarDotLevels(vdLvls);
      }

      //VarDotChannels
      node2 = node.getChild(TAG_VARDOTCHANNELS);
      // Channels are added in child order; a child the parser rejects with null is skipped.
      if (node2 != null) {
         Collection children = node2.getChildren();
         Iterator iter = children.iterator();
         while (iter.hasNext()) {
            NamedNode vdcNode = (NamedNode)iter.next();
            VarDotChannel vdc = VarDotChannelParser.load(vdcNode);
            if (vdc != null) {
               cfg.addVarDotChannel(vdc);
            }
         }
      }

      // Var Dot Curves.
      node2 = node.getChild(TAG_VARDOTCURVES);
      if (node2 != null)
      {
    	  VarDotCurves vdc = VarDotCurvesParser.load(node2);
    	  if(vdc != null)
    	  {
    		  cfg.setVarDotCurves(vdc);
    	  }
      }

      // Var Dot Res Curves
      node2 = node.getChild(TAG_VARDOTRESCURVES);
      // Resolution curves are loaded from every child of VarDotResCurves. load reads this section
      // and VarDotCurves independently, while save writes at most one of the channel,
      // resolution-curve and curve sections.
      if (node2 != null) {
    	  Collection vdres = node2.getChildren();
    	  for(Iterator it = vdres.iterator(); it.hasNext();)
    	  {
    		  NamedNode iNode = (NamedNode)it.next();
    		  VarDotResCurve vc = VarDotResCurveParser.load(iNode);
    		  if(vc != null)
    		  {
    			  cfg.addVarDotResCurve(vc);
    		  }
    	  }
      }


      //Same ink groupings
      node2 = node.getChild(TAG_SAMEINKS);
      if (node2 != null) {
         Collection groups = node2.getChildren();
         Iterator iter = groups.iterator();
         while (iter.hasNext()) {
            NamedNode groupNode = (NamedNode)iter.next();
            // Group size is the attribute count, and attributes ink0 to ink(size-1) are read in
            // turn, skipping empty ones. With ink0="C" and ink1="M" the group is [C, M], but with
            // ink0 and ink2 only ink0 is read, so the numbers must run from 0 without gaps.
            Map attrs = groupNode.getAttributes();
            int grpSize = attrs.size();
            ArrayList inkGroup = new ArrayList();
            for (int i = 0; i < grpSize; i++) {
               String ink = groupNode.getAttribute(TAG_INK + i);
               if(ink != null && ink.length() > 0) {
                  inkGroup.add(ink);
               }
            }
            // A group is added even when none of its inks were usable, giving an empty list.
            cfg.addSameInkGroup(inkGroup); 
         }
      }

      return cfg;
   }

   /**
    *  Saves an InkConfig object as an "InkCfg" node under the given node
    *
    *  @param cfg The InkConfig object to be saved
    *  @param inkCfgRoot The node to which the "InkCfg" node is added
    *  @param multipleInkUnits Whether to save multiple InkUnits
    *  @param saveVarDotResCurves Whether to save VarDotResCurves.
    *  @return "InkCfg" node
    */
   public static NamedNode save(InkConfig cfg, NamedNode inkCfgRoot,
		                          boolean multipleInkUnits, boolean saveVarDotResCurves)
   {
      // With a null config or root nothing is written and null is returned.
      if (cfg != null && inkCfgRoot != null) {
         // cfgNode is filled first and attached to inkCfgRoot only at the end, after all its
         // children are in place.
         NamedNode cfgNode = inkCfgRoot.createNamedNode(TAG_INKCFG);
  
         //BlackAbility
         NamedNode blackAbilityNode = cfgNode.createNamedNode(TAG_BLACKABILITY);
         // Black ability is always written as a number, so load takes its parseInt path rather
         // than the true/false spelling.
         blackAbilityNode.setAttribute("value", String.valueOf(cfg.getBlackAbility()));
         blackAbilityNode.addTo(cfgNode);
  
         //ColorOrder
         ArrayList colorOrder = cfg.getColorOrder();
         NamedNode orderNode = cfgNode.createNamedNode(TAG_COLORORDER);
  
         NamedNode colorNode;
         NameValuePair colorNVP;
         // getColorOrder() must return a non-null list. Positions are written as consecutive
         // indices 0, 1, 2, ..., which load's insert-at-position rebuilds in the same order.
         int size = colorOrder.size();
         for (int i = 0; i < size; i++) {
            colorNVP = (NameValuePair)colorOrder.get(i);
            colorNode = orderNode.createNamedNode(colorNVP.getName());
            colorNode.setAttribute("value", (String)colorNVP.getValue());
            colorNode.setAttribute("position", String.valueOf(i));
            colorNode.addTo(orderNode);
         }
         orderNode.addTo(cfgNode);
  
         //InkType
         NamedNode inkTypeNode = cfgNode.createNamedNode(TAG_INKTYPE);
         inkTypeNode.setAttribute("value", String.valueOf(cfg.getInkType()));
         inkTypeNode.addTo(cfgNode);
  
         //LabelVal
         NamedNode labelValNode = cfgNode.createNamedNode(TAG_LABELVAL);
         labelValNode.setAttribute("value", String.valueOf(cfg.getLabelValue()));
         labelValNode.addTo(cfgNode);
  
         //LevelLUT
         LevelLUTParser.save(cfg.getLevelLUT(), cfgNode);
  
         //MLInfo
         MLInfo mlI = cfg.getMLInfo();
         if (mlI != null) {
            NamedNode mlInfoNode = cfgNode.createNamedNode(TAG_MLINFO);
            MLInfoParser.save(mlI, mlInfoNode);
            mlInfoNode.addTo(cfgNode);
         }
  
         //Name
         NamedNode nameNode = cfgNode.createNamedNode(TAG_NAME);
         // The name is written even when it is empty.
         nameNode.setAttribute("value", cfg.getName());
         nameNode.addTo(cfgNode);
  
         //NumColor
         NamedNode numColorNode = cfgNode.createNamedNode(TAG_NUMCOLOR);
         numColorNode.setAttribute("value", String.valueOf(cfg.getNumColors()));
         numColorNode.addTo(cfgNode);
  
         //NumSpotColor
         NamedNode numSpotColorNode = cfgNode.createNamedNode(TAG_NUMSPOTCOLOR);
         numSpotColorNode.setAttribute("value", String.valueOf(cfg.getNumSpotColors()));
         numSpotColorNode.addTo(cfgNode);
  
         //HiFiMode
         NamedNode hiFiMode = cfgNode.createNamedNode(TAG_HIFIMODE);
         hiFiMode.setAttribute("value", String.valueOf(cfg.getHiFiMode()));
         hiFiMode.addTo(cfgNode);
  
         //Photometric
         NamedNode photo = cfgNode.createNamedNode(TAG_PHOTOMETRIC);
         photo.setAttribute("value", String.valueOf(cfg.getPhotometric()));
         photo.addTo(cfgNode);
  
         //OutputBits
         NamedNode outBits = cfgNode.createNamedNode(TAG_OUTPUTBITS);
         outBits.setAttribute("value", String.valueOf(cfg.getOutputBits()));
         outBits.addTo(cfgNode);
  
         //ProcBits
         NamedNode procBits = cfgNode.createNamedNode(TAG_PROCBITS);
         procBits.setAttribute("value", String.valueOf(cfg.getProcessBits()));
         procBits.addTo(cfgNode);
  
         //ProcOpts
         NamedNode procOpts = cfgNode.createNamedNode(TAG_PROCOPTS);
         // Written with a "0x" prefix and lowercase hex digits, e.g. 31 becomes "0x1f"; load
         // strips the prefix before parsing base 16.
         procOpts.setAttribute("value", "0x" + Integer.toHexString(cfg.getProcessOptions()));
         procOpts.addTo(cfgNode);
  
         //InkUnit(s)
         Collection units = cfg.getInkUnits();
         // In multiple mode each unit is renamed InkUnit0, InkUnit1, ... in iteration order before
         // saving. setName changes the InkUnit objects the config holds, and these names become
         // the unit names on the next load.
         if (multipleInkUnits) {
            NamedNode unitsNode = cfgNode.createNamedNode(TAG_INKUNITS);
            int i = 0;
            for (Iterator iter = units.iterator(); iter.hasNext();) {
               InkUnit iUnit = (InkUnit)iter.next();
               iUnit.setName(TAG_INKUNIT + i);
               InkUnitParser.save(iUnit, unitsNode);
               i++;
            }
            unitsNode.addTo(cfgNode);
         }
         else {
            // In single mode only the first unit from toArray() is saved, renamed InkUnit and
            // placed directly under InkCfg, where load's getChild(TAG_INKUNIT) finds it; other
            // units are not written.
            InkUnit iunit = null;
            if (units != null && units.size() >= 1) {
               iunit = (InkUnit) units.toArray()[0];
            }
            if (iunit != null) {
               iunit.setName(TAG_INKUNIT);
               InkUnitParser.save(iunit, cfgNode);
            }
         }
         //Var dot options
         int vdOpt = cfg.getVarDotOpts();
         // -1 marks the options as unset, and the node is then left out.
         if (vdOpt != -1) {
            NamedNode vdOptsNode = cfgNode.createNamedNode(TAG_VARDOTOPTS);
            vdOptsNode.setAttribute("value", "0x" + Integer.toHexString(vdOpt));
            vdOptsNode.addTo(cfgNode);
         }
         
         //VarDotSource
         String vdSourceStr = cfg.getVarDotSource();
         if (vdSourceStr != null) {
            NamedNode vdSourceNode = cfgNode.createNamedNode(TAG_VARDOTSource);
            vdSourceNode.setAttribute("value", vdSourceStr);
            vdSourceNode.addTo(cfgNode);
         }

         //VarDotLevels
         int[] vdLvls = cfg.getVarDotLevels();
         if (vdLvls != null) {
            VarDotLevelsParser.save(vdLvls, cfgNode);
         }
         
         //VarDotChannels
         Collection vars = cfg.getVarDotChannels();
         // One branch is chosen: channels when there are any; otherwise resolution curves if
         // saveVarDotResCurves is set (nothing is written when that list is empty); otherwise
         // VarDotCurves. So with the flag set and no channels, VarDotCurves is never saved.
         if (vars != null && !vars.isEmpty()) {
            NamedNode varsNode = cfgNode.createNamedNode(TAG_VARDOTCHANNELS);
            int i = 0;
            for (Iterator iter = vars.iterator(); iter.hasNext();) {
               VarDotChannel vdc = (VarDotChannel)iter.next();
               // Each channel is passed its index in iteration order, starting at 0.
               VarDotChannelParser.save(vdc, i++, varsNode);
            }
            varsNode.addTo(cfgNode);
            // Try VarDotResCurve if VarDotChannels are not available
         } else if(saveVarDotResCurves) {
        	 Collection resCurves = cfg.getVarDotResCurves();
        	 if(resCurves != null && !resCurves.isEmpty()) {
        		 NamedNode varResNodes = cfgNode.createNamedNode(TAG_VARDOTRESCURVES);
        		 int i = 0;
        		 for(Iterator it = resCurves.iterator(); it.hasNext();) {
        			 VarDotResCurve vdc = (VarDotResCurve)it.next();
        			 VarDotResCurveParser.save(vdc, i++, varResNodes);
        		 }
        		 varResNodes.addTo(cfgNode);
        	 }
          } else {
        	  VarDotCurves vdc = cfg.getVarDotCurves();
      		  if(vdc != null)
      		  {
      		     NamedNode vdcNode = cfgNode.createNamedNode(TAG_VARDOTCURVES);
      		     VarDotCurvesParser.save(vdc, vdcNode);
      		     vdcNode.addTo(cfgNode);
      		  }
          }

     

         //Same ink groupings
         NamedNode sameInksNode = cfgNode.createNamedNode(TAG_SAMEINKS);
         // The SameInks node is always written, even with no groups; getSameInkGroups() must
         // return a non-null list whose items are lists of ink name strings.
         ArrayList groups = cfg.getSameInkGroups();
         Iterator iter = groups.iterator();
         int groupCount = 0;
         while (iter.hasNext()) {
            ArrayList group = (ArrayList)iter.next();
            NamedNode groupNode = sameInksNode.createNamedNode(TAG_GROUP + groupCount);
            Iterator groupIter = group.iterator();
            int inkCount = 0;
            while (groupIter.hasNext()) {
               // Inks are numbered from 0 without gaps, matching load, which reads ink0 through
               // ink(attribute count minus one).
               groupNode.setAttribute(TAG_INK + inkCount, (String)groupIter.next());
               inkCount++;
            }
            groupNode.addTo(sameInksNode);
            groupCount++;
         }
         sameInksNode.addTo(cfgNode);      
         cfgNode.addTo(inkCfgRoot);
         return cfgNode;
      }
      return null;
   }
}
