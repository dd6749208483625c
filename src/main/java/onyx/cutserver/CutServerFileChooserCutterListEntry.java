/*
 * Pairs a cutter with its type and owning chooser so each combo item carries both; the combo shows
 * the cutter's description as its text.
 */
package onyx.cutserver;

import onyx.core.cutter.ICutter;
import onyx.core.cutter.ICutterType;

class CutServerFileChooserCutterListEntry
{
   final CutServerFileChooser chooser;

   public ICutter cutter;
   public ICutterType cutterType;
   
   public CutServerFileChooserCutterListEntry(CutServerFileChooser fileChooser, ICutter a_cutter, ICutterType a_cutterType)
   {
      chooser = fileChooser;
      cutter = a_cutter;
      cutterType = a_cutterType;
   }
   
   @Override
   public String toString()
   {
      return cutter.getDescription();
   }

}
