/*
 * Forwards the cut dialog's buttons: accepting hands the current cut file to the dialog,
 * cancelling stops the generator's running worker, and help does nothing.
 */
package onyx.core.source.cutting;

import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

class CutPathGenerator$CutPathGeneratorDisplayCutDialog$1
      implements BasicDialog.DialogListener
{
   
   CutPathGenerator$CutPathGeneratorDisplayCutDialog$1( CutPathGenerator$CutPathGeneratorDisplayCutDialog jdialog, CutPathGenerator cutpathgenerator )
   {
      super();
      dialog = jdialog;
      generator = cutpathgenerator;
   }

   public void accept()
   {
      dialog.acceptCutFile();
   }

   public void cancel()
   {
      // cancelWorker also sets the generator's cancelled flag, so any stage still waiting in the
      // queue returns without doing work.
      dialog.generator.cancelWorker();
   }
   
   public void help()
   {}
   final CutPathGenerator$CutPathGeneratorDisplayCutDialog dialog;
   final CutPathGenerator generator;
}
