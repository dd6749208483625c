/*
 * Lets the user edit per-channel ink restriction levels and transition values for the current mode
 * and print a test swatch with them. For a mode whose dot pattern is an OEMDotPattern, it runs
 * that pattern's configuration dialog instead. Working data lives on the owning
 * AdvancedInkRestrictionsStep: updateGraphData clones restrictions and transitions into its edited
 * collections, then rebuilds an All tab plus one tab per channel. Spinner edits pass through
 * enforceRules, which lifts levels against their neighbours, keeps each channel's total at or
 * above 1% and refreshes every spinner, while bulk buttons rewrite values and rebuild. Printing
 * runs through startPrint, prePrint and finishPrint, with the work done on the step's executor.
 */
package onyx.mediamanager.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.printer.OEMDotPattern;
import onyx.core.printer.OEMDotPattern.DPStat;
import onyx.core.sourceimage.ISourceImage;
import onyx.framework.color.colorspace.OnxColorSpace;
import onyx.framework.color.colorspace.SpotColorSpace;
import onyx.framework.controls.GradientPanel;
import onyx.framework.controls.TransPanel;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.Resolution;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.controls.InkRestrictionGraph;
import onyx.mediamanager.controls.PrintImageDropdownButton;
import onyx.mediamanager.controls.PrintImageDropdownButton.PrintImageUser;
import onyx.mediamanager.controls.SetLightsDialog;
import onyx.mediamanager.controls.StatusDisplayPanel;
import onyx.mediamanager.controls.StatusDisplayPanel.DisplayStatus;
import onyx.mediamanager.controls.StepProgressPanel;
import onyx.mediamanager.controls.StepProgressPanel.State;
import onyx.mediamanager.process.ImageProducer;
import onyx.mediamanager.process.PrintOptions;
import onyx.mediamanager.process.PrintSettings;
import onyx.mediamanager.wizard.BasicStep;
import onyx.mediamanager.wizard.ITopic;
import onyx.mediamanager.wizard.StepState;
import onyx.printer.ColorInfo;
import onyx.printer.IMode;
import onyx.printer.InkRestriction;
import onyx.printer.MLInfo;
import onyx.printer.MLInfo.Channel;
import onyx.printer.PageSize;
import onyx.printer.ResData;
import onyx.printer.Transition;

/**
 * Acts as its own listener for the buttons and the tab pane, and as the print button's
 * PrintImageUser, so every user action and print callback arrives at a method of this class.
 */
class AdvancedInkRestrictionsStep$ChooseRestrictionsStep extends BasicStep implements ActionListener, ChangeListener, PrintImageDropdownButton.PrintImageUser {
   /**
    * Tab 0 is always the All summary tab, and tabs from index 1 hold one ChannelTab per channel in
    * newRestrictions key order. This is why the handlers treat selected index 0 as every channel
    * and cast any other selection to ChannelTab.
    */
   private JTabbedPane tabbedPane;
   /**
    * Progress panel whose completion state mirrors this step's StepState through setState.
    */
   private StepProgressPanel chooseSwatchPanel;
   PrintImageDropdownButton printButton;
   JButton resetButton;
   private JButton darksOnlyButton;
   private JButton setLightsButton;
   private JButton setAllButton;
   private JButton oemDPCFGButton;
   /**
    * Whether the reset button may be enabled. updateGraphData clears it, the bulk buttons
    * recompute it, and enableComponents combines it with the enabled flag.
    */
   boolean hasReset = false;
   /**
    * True only while enforceRules writes corrected values back into the spinners.
    */
   boolean changingSpinners = false;
   /**
    * Owning step. It holds the mode, the original and edited restriction and transition
    * collections, the status area and the print machinery that this class reads and replaces.
    */
   final AdvancedInkRestrictionsStep advancedStep;

   /**
    * Builds the fixed layout once; channel tabs are added later by updateGraphData. The four bulk
    * buttons start disabled through createButton until enableComponents runs.
    */
   AdvancedInkRestrictionsStep$ChooseRestrictionsStep(AdvancedInkRestrictionsStep wizardStep) {
      super(wizardStep.wizard, wizardStep);
      this.advancedStep = wizardStep;
      String stepName = this.advancedStep.getString("choose_restrictions_swatch");
      this.chooseSwatchPanel = new StepProgressPanel(2, stepName, stepName, stepName);
      this.tabbedPane = new JTabbedPane();
      this.tabbedPane.addChangeListener(this);
      // The print button calls back into this class as its PrintImageUser, and profile selection
      // is turned off on it.
      this.printButton = new PrintImageDropdownButton(this, wizardStep.getString("print_swatch"));
      this.printButton.setEnableProfiles(false);
      this.printButton.addActionListener(this);
      
      this.resetButton = this.createButton(wizardStep.getString("reset_all_values"));
      this.darksOnlyButton = this.createButton(wizardStep.getString("use_darks_only"));
      this.setLightsButton = this.createButton(wizardStep.getString("set_lights_elipses"));
      this.setAllButton = this.createButton(wizardStep.getString("set_all_to_100_percent"));
      JPanel buttonPanel = new TransPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(this.resetButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(this.darksOnlyButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(this.setLightsButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(this.setAllButton);
      buttonPanel.add(Box.createHorizontalGlue());
      JPanel printPanel = new TransPanel();
      printPanel.setLayout(new BoxLayout(printPanel, BoxLayout.X_AXIS));
      printPanel.add(Box.createHorizontalGlue());
      printPanel.add(this.printButton);
      printPanel.add(Box.createHorizontalGlue());
      
      // The buttons are registered for focus traversal in this order. createTabPanel later inserts
      // spinner fields just ahead of resetButton, so the spinners come before the buttons.
      this.focusableComponents.add(this.resetButton);
      this.focusableComponents.add(this.darksOnlyButton);
      this.focusableComponents.add(this.setLightsButton);
      this.focusableComponents.add(this.setAllButton);
      this.focusableComponents.add(this.printButton);
      
      // Shown only for OEM dot pattern modes; enableComponents toggles its visibility.
      this.oemDPCFGButton = new JButton("Final Configure");
      this.oemDPCFGButton.addActionListener(new AdvancedInkRestrictionsStep$ChooseRestrictionsStep$1(this,wizardStep));
      
      // The step panel stacks the tabs with the bulk-edit row beneath them, then a separator, then
      // the print and configure buttons.
      TransPanel mainPanel = new TransPanel();
      mainPanel.setLayout(new StackedBorderLayout(5, 5));
      mainPanel.add(this.tabbedPane, "Center");
      mainPanel.add(buttonPanel, "South");
      this.chooseSwatchPanel.add(mainPanel, "North");
      this.chooseSwatchPanel.add(new JSeparator(SwingConstants.HORIZONTAL), "North");
      this.chooseSwatchPanel.add(printPanel, "NorthCenter");
      this.chooseSwatchPanel.add(this.oemDPCFGButton, "NorthCenter");
      this.stepUI = this.chooseSwatchPanel;
   }

   /**
    * Creates a transparent button that starts disabled and reports to this class's
    * actionPerformed.
    */
   private JButton createButton(String text) {
      JButton button = new JButton(text);
      button.setOpaque(false);
      button.setEnabled(false);
      button.addActionListener(this);
      return button;
   }
   
   /**
    * The cast assumes the mode's dot pattern is an OEMDotPattern, the case in which
    * enableComponents shows the configure button. Nothing happens without a mode.
    */
   protected void loadOEMDPConfigureDialog() {
      if (this.advancedStep.mode != null ) {
         OEMDotPattern dotPattern = (OEMDotPattern)this.advancedStep.mode.getDotPattern();
         launchCFGDialog(dotPattern);
      }
   }

   /**
    * Pushes job progress into the status panel that prepareImages creates, and does nothing while
    * no panel exists. The message text is applied only for ERROR, so other states keep the message
    * set earlier, such as the generating text.
    */
   final void setPrintStatus(int currentJob, int totalJobs, float percentComplete, StatusDisplayPanel.DisplayStatus status, String statusMessage, int timeRemaining) {
      if (this.advancedStep.statusPanel != null) {
         this.advancedStep.statusPanel.setVisible(true);
         this.advancedStep.statusPanel.setNumberOfJobs(totalJobs);
         this.advancedStep.statusPanel.setCurrentJobNumber(currentJob);
         this.advancedStep.statusPanel.setJobPercentageCompleted(percentComplete);
         this.advancedStep.statusPanel.setTotalTimeRemaining(timeRemaining);
         this.advancedStep.statusPanel.setIndeterminate(false);
         this.advancedStep.statusPanel.setStatus(status);
         if (status.equals(StatusDisplayPanel.DisplayStatus.ERROR)) {
            this.advancedStep.statusPanel.setMessage(statusMessage);
         }

      }
   }

   /**
    * Handles three cases. An OEM dot pattern hides the restriction editors and shows only print
    * and configure. Any other mode shows every control. With no mode, visibility is left as it is
    * and only enabled states change. In each case reset is enabled only when hasReset is also set.
    */
   public void enableComponents(boolean enabled) {
      if (this.advancedStep.mode != null ) {
         if (this.advancedStep.mode.getDotPattern() instanceof OEMDotPattern) {
            this.printButton.setVisible(true);
            this.printButton.setEnabled(enabled);
            this.resetButton.setVisible(false);
            this.darksOnlyButton.setVisible(false);
            this.setLightsButton.setVisible(false);
            this.setAllButton.setVisible(false);
            this.tabbedPane.setVisible(false);
            this.oemDPCFGButton.setVisible(true);
            this.oemDPCFGButton.setEnabled(enabled);
            // The image step is set to COMPLETED every time this branch runs, whatever the enabled
            // flag.
            advancedStep.chooseImageStep.setState(StepState.COMPLETED);
            } else {
               this.printButton.setVisible(true);
               this.resetButton.setVisible(true);
               this.darksOnlyButton.setVisible(true);
               this.setLightsButton.setVisible(true);
               this.setAllButton.setVisible(true);
               this.tabbedPane.setVisible(true);
               this.oemDPCFGButton.setVisible(false);
               this.printButton.setEnabled(enabled);
               this.resetButton.setEnabled(enabled && this.hasReset);
               // Recurses into every tab, so the spinners inside channel tabs follow the same
               // flag.
               this.enableComponents(this.tabbedPane, enabled);
            }
         } else
         {
         this.printButton.setEnabled(enabled);
         this.resetButton.setEnabled(enabled && this.hasReset);
         this.darksOnlyButton.setEnabled(enabled);
         this.setLightsButton.setEnabled(enabled);
         this.setAllButton.setEnabled(enabled);
   
         this.enableComponents(this.tabbedPane, enabled);
         this.oemDPCFGButton.setVisible(false);  
         }
   }

   /**
    * Sets the flag on the component and then, for a JComponent, on every descendant depth-first. A
    * child that is not a JComponent is set itself, but its own children are not visited.
    */
   private void enableComponents(Component component, boolean enabled) {
      component.setEnabled(enabled);
      if (component instanceof JComponent) {
         for(int i = 0; i < ((JComponent)component).getComponentCount(); ++i) {
            this.enableComponents(((JComponent)component).getComponent(i), enabled);
         }

      }
   }

  /**
   * Replaces the edited state with clones of the given restrictions and transitions, or of the
   * originals when an argument is null, then rebuilds every tab from them. Graphs and spinners
   * therefore edit the fresh copies, never the caller's objects. With no mode, the edited
   * collections are emptied and the tabs left untouched.
   */
  public void updateGraphData(LinkedHashMap<MLInfo.Channel, Vector<InkRestriction>> restrictions, Vector<Transition> transitions) {
      // Read before the tabs are removed, because the rebuilt components start enabled and must be
      // brought back to the pane's earlier state at the end.
      boolean enabled = this.tabbedPane.isEnabled();
      if (this.advancedStep.mode == null) {
         this.advancedStep.newRestrictions.clear();
         if (this.advancedStep.newTransitions != null) {
            this.advancedStep.newTransitions.clear();
         }

         return;
      }

      if (restrictions == null) {
         this.advancedStep.newRestrictions = AbstractInkRestrictionsStep.cloneRestrictions(
            this.advancedStep.originalRestrictions);
      } else {
         this.advancedStep.newRestrictions = AbstractInkRestrictionsStep.cloneRestrictions(restrictions);
      }

      if (transitions == null) {
         this.advancedStep.newTransitions = AbstractInkRestrictionsStep.cloneTransitions(this.advancedStep.originalTransitions);
      } else {
         this.advancedStep.newTransitions = AbstractInkRestrictionsStep.cloneTransitions(transitions);
      }

      // A rebuild discards the record of bulk edits, so reset starts disabled until an action
      // enables it again.
      this.hasReset = false;
      this.resetButton.setEnabled(this.hasReset);
      // Remembered so the user stays on the same tab after the rebuild when that index still
      // exists.
      int selectedIndex = this.tabbedPane.getSelectedIndex();
      this.tabbedPane.removeAll();
      JPanel panel = new TransPanel();
      panel.setLayout(new StackedBorderLayout(5, 5));
      // The All tab scrolls only horizontally, since it grows as each channel adds its column.
      JScrollPane scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setBorder(null);
      this.tabbedPane.addTab(this.advancedStep.getString("all"), scrollPane);
      Iterator channelIterator;
      // Built once from the original transitions and kept across rebuilds, so a per-channel reset
      // can restore that channel's original transitions.
      if (this.advancedStep.originalChannelTransitionList == null) {
         this.advancedStep.originalChannelTransitionList = new HashMap<MLInfo.Channel, Vector<Transition>>();
         MLInfo mlInfo = this.advancedStep.mode.getInkConfig().getMLInfo();
         Vector originalTransitions = this.advancedStep.originalTransitions;
         channelIterator = this.advancedStep.newRestrictions.keySet().iterator();

        while (channelIterator.hasNext()) {
            MLInfo.Channel channel = (MLInfo.Channel)channelIterator.next();
            Vector channelTransitionList = new Vector();
            ArrayList channelData = mlInfo.getChannelData(channel);
            if (channelData != null) {
               int size = channelData.size();
               // Level 0 is skipped, and transitions are looked up by the name of each level from
               // index 1 on, so a channel with N levels gets up to N-1 entries. Only the first
               // transition whose channel string matches the level name is taken. A level with no
               // match adds nothing to this original list.
               for (int i = 1; i < size; ++i) {
                  String channelName = mlInfo.getLevelName(channel, i);
                  Iterator transitionIterator = originalTransitions.iterator();

                  while (transitionIterator.hasNext()) {
                     Transition transition = (Transition)transitionIterator.next();
                     if (transition != null && channelName.compareTo(transition.getChannel()) == 0) {
                        channelTransitionList.add(transition);
                        break;
                     }
                  }
               }
            }

            this.advancedStep.originalChannelTransitionList.put(channel, channelTransitionList);
         }
      }

      Iterator componentIterator;
      // Rebuilt on every call from newTransitions. Unlike the original list, a level without a
      // matching transition gets a new Transition at value 0, so each channel gets one transition
      // per level after the first.
      this.advancedStep.newChannelTransitionList = new HashMap<MLInfo.Channel, Vector<Transition>>();
      // The media's color info takes priority, and the ink configuration's color space is the
      // fallback. Its colors tint the graphs and headers, indexed in step with the channel tabs.
      ColorInfo colorInfo = this.advancedStep.mode.getMedia().getColorInfo();
      ColorSpace colorSpace;
      if (colorInfo != null) {
         colorSpace = colorInfo.getCompatibleColorSpace();
      } else {
         colorSpace = this.advancedStep.mode.getInkConfig().getCompatibleColorSpace();
      }

      MLInfo mlInfo = this.advancedStep.mode.getInkConfig().getMLInfo();
      Vector colors = new Vector(OnxColorSpace.getColors(colorSpace));
      Vector lastTransitions = this.advancedStep.newTransitions;
      Set channels = this.advancedStep.newRestrictions.keySet();
      int colorIndex = 0;
      // Every PercentEdit or IntegerEdit in the focus list is collected first and removed in a
      // second loop. Removing while iterating the same ArrayList would make its iterator throw
      // ConcurrentModificationException.
      ArrayList focusable = this.advancedStep.getFocusableComponents();
      ArrayList editsToRemove = new ArrayList();
      componentIterator = focusable.iterator();
      while (componentIterator.hasNext()) {
         Component component = (Component)componentIterator.next();
         if (component instanceof PercentEdit || component instanceof IntegerEdit) {
            editsToRemove.add(component);
         }
      }

      componentIterator = editsToRemove.iterator();
      while (componentIterator.hasNext()) {
         Component component = (Component)componentIterator.next();
         focusable.remove(component);
      }

      // One tab per channel, in key order of newRestrictions. colorIndex advances with each
      // channel so that tab, color and spot name stay aligned.
      channelIterator = channels.iterator();

      while (channelIterator.hasNext()) {
         MLInfo.Channel channel = (MLInfo.Channel)channelIterator.next();
         Vector vector = this.advancedStep.newRestrictions.get(channel);
         Vector<Transition> channelTransitions = new Vector<Transition>();
         ArrayList mlData = mlInfo.getChannelData(channel);
         if (mlData != null) {
            int mlSize = mlData.size();
            for (int i = 1; i < mlSize; ++i) {
               String channelName = mlInfo.getLevelName(channel, i);
               boolean isValid = false;
               Iterator transitionIterator = lastTransitions.iterator();
               while (transitionIterator.hasNext()) {
                  Transition transition = (Transition)transitionIterator.next();
                  if (transition != null && channelName.compareTo(transition.getChannel()) == 0) {
                     channelTransitions.add(transition);
                     isValid = true;
                     break;
                  }
               }

               if (!isValid) {
                  channelTransitions.add(new Transition(channelName, 0));
               }
            }
         }

         String tabName = channel.getLocalizedName();
         if (colorSpace instanceof SpotColorSpace) {
            // Spots are the last getNumSpotColors components. Example: 6 components with 2 spots
            // gives a threshold of 6 - 2 - 1 = 3, so channels at indices 4 and 5 take the color
            // space component name instead of the localized channel name.
            int numSpots = ((SpotColorSpace)colorSpace).getNumSpotColors();
            // Spot color tabs are named after the color space component
            if (colorIndex > colorSpace.getNumComponents() - numSpots - 1) {
               tabName = colorSpace.getName(colorIndex);
            }
         }

         AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab component = this.createTabPanel(channel, (Color)colors.get(colorIndex), tabName, vector, channelTransitions, panel);
         this.tabbedPane.addTab(tabName, component);
         ++colorIndex;
         // Stores the same Vector, holding the same Transition objects, that the tab was built
         // from; a per-channel reset of another channel copies this list back into newTransitions.
         this.advancedStep.newChannelTransitionList.put(channel, channelTransitions);
      }

      // Guards against -1 when nothing was selected, and against an index that no longer exists,
      // for example when there are fewer channels.
      if (selectedIndex >= 0 && selectedIndex < this.tabbedPane.getTabCount()) {
         this.tabbedPane.setSelectedIndex(selectedIndex);
      }

      // The summary scroll pane ends up fixed at 500 by 190 whatever its content, and its
      // horizontal scrollbar covers wider channel columns.
      Dimension scrollPaneSize = scrollPane.getPreferredSize();
      if (scrollPaneSize.height > 190) {
         scrollPaneSize.width += scrollPane.getVerticalScrollBar().getPreferredSize().width;
      }

      scrollPaneSize.height = 190;
      scrollPaneSize.width = 500;
      scrollPane.setPreferredSize(scrollPaneSize);
      scrollPane.setSize(scrollPaneSize);
      // Reapplies the enabled state captured at the start to the new tabs and spinners.
      this.enableComponents(this.tabbedPane, enabled);
   }
  
   /**
    * Runs the dot pattern's own configuration dialog for the active printer and the mode's media
    * and resolution. Any result other than OK is logged and the step marked FAILED; OK marks it
    * COMPLETED, and setState forwards either state to the parent step.
    */
   private void launchCFGDialog (OEMDotPattern dotPattern){
      if (this.advancedStep.mode == null && !this.saveChanges()){
         return;
      }
      if (dotPattern.configureDlg(MediaManagerApp.getActivePrinter(), this.advancedStep.mode.getMedia(), this.advancedStep.mode, new ResData(this.advancedStep.mode.getResolution())) != OEMDotPattern.DPStat.OK) {
         ErrorLog.getInstance().logError("OEM dot pattern, " + dotPattern.getName() + ", error: CUSTOM CONFIG FILE NOT CREATED - " + "CFG.DPCfg");
       setState(StepState.FAILED);
      } else {
         setState(StepState.COMPLETED);
      }
   }
   
   /**
    * Passes the producer through to the print button.
    */
   public void setImageProducer(ImageProducer p) {
      this.printButton.setImageProducer(p);
   }
    
   public String getHeadline() {
      return  this.advancedStep.getString("choose_restrictions");
   }
   
   public String getName() {
      return this.advancedStep.getString("choose_restrictions");
   }
   
   /**
    * Returns a new list, so callers cannot change this step's topic list through it.
    */
   public ArrayList<ITopic> getTopics () {
      return new ArrayList<ITopic>(topics);
   }
    
   /**
    * COMPLETED and FAILED map to the progress panel's COMPLETE and FAILURE, and any other state
    * shows INCOMPLETE. The parent step, when present, is told of every change.
    */
   public void setState(StepState state){
      super.setState(state);
      if(state == StepState.COMPLETED) {
         chooseSwatchPanel.setState(StepProgressPanel.State.COMPLETE);
      } else if(state == StepState.FAILED) {
         chooseSwatchPanel.setState(StepProgressPanel.State.FAILURE);
      } else {
         chooseSwatchPanel.setState(StepProgressPanel.State.INCOMPLETE);
      }

      if (parentStep != null) {
         parentStep.setSubstepState(this, state);
      }
   }

   /**
    * Locks the UI for a print. It marks the step busy, clears swatchPrinted, disables both
    * sub-steps and replaces the status area's content with a new indeterminate status panel that
    * setPrintStatus later fills. The work itself runs on the step's executor, off the calling
    * thread.
    */
   private void prepareImages(PrintSettings printSettings) {
      this.setBusy(true);
      advancedStep.swatchPrinted = false;
      this.advancedStep.chooseImageStep.enableComponents(false);
      this.advancedStep.chooseRestrictionsStep.enableComponents(false);
      this.advancedStep.statusArea.removeAll();
      this.advancedStep.statusPanel = new StatusDisplayPanel(null);
      this.advancedStep.statusArea.add(this.advancedStep.statusPanel, "Center");
      this.advancedStep.statusPanel.setStatus(StatusDisplayPanel.DisplayStatus.PROCESSING);
      this.advancedStep.statusPanel.setNumberOfJobs(1);
      this.advancedStep.statusPanel.setCancelVisible(true);
      this.advancedStep.statusPanel.setMessage(this.advancedStep.getString("generating"));
      this.advancedStep.statusPanel.setIndeterminate(true);
      if (this.advancedStep.imageProducer == null) {
         // The swatch image is rendered at the mode's resolution only when no producer exists yet;
         // later prints reuse it. New print options likewise get disableAllLinearization once.
         this.advancedStep.imageProducer = new ImageProducer(AdvancedInkRestrictionsStep.getImage(this.advancedStep.createSwatch(), this.advancedStep.mode.getResolution()));
      }

      if (this.advancedStep.printOptions == null) {
         this.advancedStep.printOptions = new PrintOptions(this.advancedStep.mode);
         this.advancedStep.printOptions.disableAllLinearization();
      }

      // The settings for this print are attached on every call, even when the producer and options
      // are reused.
      this.advancedStep.imageProducer.setPrintOptions(this.advancedStep.printOptions, printSettings);
      this.advancedStep.advancedInkRestrictionsRunnable = new AdvancedInkRestrictionsStep$AdvancedInkRestrictionsRunnable(this.advancedStep, printSettings);
      this.advancedStep.executor.execute(this.advancedStep.advancedInkRestrictionsRunnable);
   }

   /**
    * Handles the four bulk buttons. Each one works on every channel when the All tab at index 0 is
    * selected and on the selected channel otherwise. It then rebuilds the tabs and pushes
    * newRestrictions to the wrapper.
    */
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == this.resetButton) {
         // Resetting from the All tab pushes the originals and rebuilds from them. The rebuild
         // after this branch then runs once more on the clones that this rebuild produced.
         if (this.tabbedPane.getSelectedIndex() == 0) {
            this.advancedStep.wrapper.updateInkRestrictions(this.advancedStep, this.advancedStep.originalRestrictions);
            this.advancedStep.chooseRestrictionsStep.updateGraphData(this.advancedStep.originalRestrictions, this.advancedStep.originalTransitions);
         } else {
            // A per-channel reset copies each original level value onto the edited level at the
            // index indexOf finds for that original. Other channels' edits are left alone.
            MLInfo.Channel channel = ((AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab)this.tabbedPane.getSelectedComponent()).getChannel();
            Vector restrictions = ((Vector)this.advancedStep.newRestrictions.get(channel));
            Vector originalRestrictions = (Vector)this.advancedStep.originalRestrictions.get(channel);
            Iterator iterator = originalRestrictions.iterator();

            while(iterator.hasNext()) {
               InkRestriction original = (InkRestriction)iterator.next();
               ((InkRestriction)restrictions.get(originalRestrictions.indexOf(original))).setRestriction(original.getRestriction());
            }

            this.advancedStep.wrapper.updateInkRestrictions(this.advancedStep, this.advancedStep.newRestrictions);
            // newTransitions is rebuilt channel by channel: the reset channel contributes its
            // original transitions and every other channel its current list. Example: resetting
            // the second of three channels gives the first's current, the second's original, then
            // the third's current transitions.
            this.advancedStep.newTransitions.clear();
            iterator = this.advancedStep.newRestrictions.keySet().iterator();

            while(iterator.hasNext()) {
               MLInfo.Channel otherChannel = (MLInfo.Channel)iterator.next();
               if (otherChannel.equals(channel)) {
                  this.advancedStep.newTransitions.addAll((Collection)this.advancedStep.originalChannelTransitionList.get(otherChannel));
               } else {
                  this.advancedStep.newTransitions.addAll((Collection)this.advancedStep.newChannelTransitionList.get(otherChannel));
               }
            }
         }

         this.advancedStep.chooseRestrictionsStep.updateGraphData(this.advancedStep.newRestrictions, this.advancedStep.newTransitions);
      } else {
         int index;
         Iterator iterator;
         // Darks only sets every level but the last to 0 and the last to 255. Example: levels 40,
         // 120 and 200 become 0, 0 and 255.
         if (event.getSource() == this.darksOnlyButton) {
            if (this.tabbedPane.getSelectedIndex() == 0) {
               iterator = this.advancedStep.newRestrictions.keySet().iterator();

               while(iterator.hasNext()) {
                  MLInfo.Channel channel = (MLInfo.Channel)iterator.next();
                  Vector restrictions = (Vector)this.advancedStep.newRestrictions.get(channel);

                  for(index = 0; index < restrictions.size(); ++index) {
                     if (index == restrictions.size() - 1) {
                        ((InkRestriction)restrictions.get(index)).setRestriction(255);
                     } else {
                        ((InkRestriction)restrictions.get(index)).setRestriction(0);
                     }
                  }
               }

               this.resetButton.setEnabled(true);
            } else {
               MLInfo.Channel channel = ((AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab)this.tabbedPane.getSelectedComponent()).getChannel();
               Vector restrictions = (Vector)this.advancedStep.newRestrictions.get(channel);

               for(index = 0; index < restrictions.size(); ++index) {
                  if (index == restrictions.size() - 1) {
                     ((InkRestriction)restrictions.get(index)).setRestriction(255);
                  } else {
                     ((InkRestriction)restrictions.get(index)).setRestriction(0);
                  }
               }
            }

            // updateGraphData clears hasReset and disables reset, so the flag is recomputed
            // afterwards. It is true on the All tab, and otherwise only if reset came out enabled
            // after the rebuild.
            this.updateGraphData(this.advancedStep.newRestrictions, this.advancedStep.newTransitions);
            this.hasReset = this.tabbedPane.getSelectedIndex() == 0 || this.resetButton.isEnabled();
            this.resetButton.setEnabled(this.hasReset);
            this.advancedStep.wrapper.updateInkRestrictions(this.advancedStep, this.advancedStep.newRestrictions);
         } else {
            double percent;
            int darkRestriction;
            int i;
            // Set lights scales every lighter level to a fraction of the channel's last level,
            // using the percent from the dialog. Cancelling the dialog changes nothing.
            if (event.getSource() == this.setLightsButton) {
               SetLightsDialog dialog = new SetLightsDialog(this.stepUI);
               dialog.setVisible(true);
               if (dialog.okPressed()) {
                  percent = dialog.getPercent();
                  if (this.tabbedPane.getSelectedIndex() == 0) {
                     iterator = this.advancedStep.newRestrictions.keySet().iterator();

                     while(iterator.hasNext()) {
                        MLInfo.Channel channel = (MLInfo.Channel)iterator.next();
                        Vector restrictions = (Vector)this.advancedStep.newRestrictions.get(channel);
                        darkRestriction = ((InkRestriction)restrictions.lastElement()).getRestriction();
                        // A zero last level is first raised to 3, the smallest value whose share
                        // of 255 reaches 1% (3/255 is about 1.18%). This matches the value
                        // enforceRules arrives at when every other level is 0.
                        if (darkRestriction == 0) {
                           darkRestriction = 3;
                           ((InkRestriction)restrictions.lastElement()).setRestriction(3);
                        }

                        // Each lighter level becomes the last level times the percent, truncated.
                        // Example: a last level of 200 with 0.25 gives 50 for every lighter level.
                        for(i = 0; i < restrictions.size() - 1; ++i) {
                           if (i != restrictions.size() - 1) {
                              ((InkRestriction)restrictions.get(i)).setRestriction((int)((double)darkRestriction * percent));
                           }
                        }
                     }

                     this.resetButton.setEnabled(true);
                  } else {
                     MLInfo.Channel channel = ((AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab)this.tabbedPane.getSelectedComponent()).getChannel();
                     Vector restrictions = (Vector)this.advancedStep.newRestrictions.get(channel);
                     darkRestriction = ((InkRestriction)restrictions.lastElement()).getRestriction();
                     if (darkRestriction == 0) {
                        darkRestriction = 3;
                        ((InkRestriction)restrictions.lastElement()).setRestriction(3);
                     }

                     for(i = 0; i < restrictions.size() - 1; ++i) {
                        if (i != restrictions.size() - 1) {
                           ((InkRestriction)restrictions.get(i)).setRestriction((int)((double)darkRestriction * percent));
                        }
                     }
                  }

                  this.updateGraphData(this.advancedStep.newRestrictions, this.advancedStep.newTransitions);
                  this.hasReset = this.tabbedPane.getSelectedIndex() == 0 || this.resetButton.isEnabled();
                  this.resetButton.setEnabled(this.hasReset);
                  this.advancedStep.wrapper.updateInkRestrictions(this.advancedStep, this.advancedStep.newRestrictions);
               }
            } else if (event.getSource() == this.setAllButton) {
               if (this.tabbedPane.getSelectedIndex() == 0) {
                  iterator = this.advancedStep.newRestrictions.keySet().iterator();

                  while (iterator.hasNext()) {
                     MLInfo.Channel channel = (MLInfo.Channel) iterator.next();
                     Vector restrictions = (Vector) this.advancedStep.newRestrictions.get(channel);

                     for (index = 0; index < restrictions.size(); ++index) {
                        ((InkRestriction) restrictions.get(index)).setRestriction(255);
                     }
                  }

                  this.resetButton.setEnabled(true);
               } else {
                  MLInfo.Channel channel = ((AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab) this.tabbedPane.getSelectedComponent()).getChannel();
                  Vector restrictions = (Vector) this.advancedStep.newRestrictions.get(channel);

                  for (index = 0; index < restrictions.size(); ++index) {
                     ((InkRestriction) restrictions.get(index)).setRestriction(255);
                  }
               }

               this.updateGraphData(this.advancedStep.newRestrictions, this.advancedStep.newTransitions);
               this.hasReset = this.tabbedPane.getSelectedIndex() == 0 || this.resetButton.isEnabled();
               this.resetButton.setEnabled(this.hasReset);
               this.advancedStep.wrapper.updateInkRestrictions(this.advancedStep, this.advancedStep.newRestrictions);
            }
         }
      }

   }

   /**
    * Keeps reset's label and enabled state in step with the selected tab. On the All tab it reads
    * reset all and is enabled if any channel tab reports a change; on a channel tab it reflects
    * only that tab. An index of -1, as when the pane has no tabs, is ignored.
    */
   public void stateChanged(ChangeEvent event) {
      if (event.getSource().equals(this.tabbedPane)) {
         if (this.tabbedPane.getSelectedIndex() == -1) {
            return;
         }

         if (this.tabbedPane.getSelectedIndex() == 0) {
            boolean changed = false;

            // Tabs from index 1 are channel tabs, so the cast holds for each of them.
            for(int i = 1; i < this.tabbedPane.getTabCount(); ++i) {
               changed |= ((AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab)this.tabbedPane.getComponentAt(i)).isChanged();
            }

            this.resetButton.setText(this.advancedStep.getString("reset_all_values"));
            this.resetButton.setEnabled(changed);
         } else {
            AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab selectedTab = (AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab)this.tabbedPane.getSelectedComponent();
            this.resetButton.setText(this.advancedStep.getString("reset"));
            this.resetButton.setEnabled(selectedTab.isChanged());
         }
      }

   }

   /**
    * Print entry point from the print button; all preparation happens in prepareImages.
    */
   public void startPrint(PrintSettings settings) {
      this.prepareImages(settings);
   }

   /**
    * The default swatch is rendered fresh at the requested resolution on every call. Otherwise the
    * preview image is returned, which can be null.
    */
   public ISourceImage getImage(Resolution resolution) {
      if (this.advancedStep.useDefaultSwatch) {
         return AdvancedInkRestrictionsStep.getImage(this.advancedStep.createSwatch(), resolution);
      } else {
         return this.advancedStep.sourcePreviewImage != null ? this.advancedStep.sourcePreviewImage : null;
      }
   }

   /**
    * No file backs the default swatch, so null is returned for it.
    */
   public File getImageFile() {
      return this.advancedStep.useDefaultSwatch ? null : this.advancedStep.file;
   }

   public IMode getMode() {
      return this.advancedStep.mode;
   }

   public PageSize getPageSize() {
      return this.advancedStep.pageSize;
   }

   public String getImageName() {
      return this.advancedStep.getString("restrictions_image_name");
   }

   /**
    * Saves the edited restrictions ahead of the print, when any exist. finishPrint saves the
    * originals back, so the edits are the saved values only between the two calls.
    */
   public void prePrint() {
      if (this.advancedStep.newRestrictions != null) {
         this.advancedStep.saveInkRestrictions(this.advancedStep.newRestrictions);
      }

   }

   /**
    * Restores the original restrictions and releases the busy state set by prepareImages.
    */
   public void finishPrint() {
      this.advancedStep.saveInkRestrictions(this.advancedStep.originalRestrictions);
      this.setBusy(false);
   }

   // Maps a 0-255 transition value to the 0-10 display scale
   private int getDisplayValue(int value) {
      // Truncates rather than rounds. Example: 128 gives 128 / 255 * 10 = 5.02, shown as 5, and 25
      // gives 0.98, shown as 0.
      return (int)((double)value / 255.0 * 10.0);
   }

   // Maps a 0-10 display value back to the 0-255 transition scale
   final int getTransitionValue(int value) {
      // Rounds to the nearest value, so display steps come back as 0, 26, 51 and so on up to 255.
      // Example: 5 gives 127.5 + 0.5 = 128, and 128 maps back to 5, so values on this grid survive
      // a round trip.
      return (int)((double)value / 10.0 * 255.0 + 0.5D);
   }

   /**
    * Builds one channel's tab and its summary column. The tab holds the graph in the centre and a
    * scrolling column of spinners on the east. A matching column with a tinted name header goes
    * into the All tab's panel. Every level and transition gets two spinners, one in each column,
    * so either tab can edit it.
    */
   private AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab createTabPanel(MLInfo.Channel channel, Color color, String name, Vector<InkRestriction> restrictions, Vector<Transition> transitions, JPanel summaryPanel) {
      AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab contentPanel = new AdvancedInkRestrictionsStep$ChooseRestrictionsStep$ChannelTab(this, channel);
      contentPanel.setLayout(new StackedBorderLayout(5, 5));
      contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      InkRestrictionGraph graph = new InkRestrictionGraph(restrictions, transitions, color);
      Border graphBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);
      
      graph.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), graphBorder));
      JLabel leftHeaderLabel = new JLabel(this.advancedStep.getString("ink_restrictions"));
      Font headerFont = leftHeaderLabel.getFont();
      headerFont = headerFont.deriveFont(headerFont.getStyle() | Font.BOLD, headerFont.getSize());
      leftHeaderLabel.setFont(headerFont);
      
      JLabel rightHeaderLabel = new JLabel(this.advancedStep.getString("ink_restrictions"));
      rightHeaderLabel.setFont(headerFont);
      
      // The header gradient runs from the channel color fully transparent (alpha 0) to half opaque
      // (alpha 128).
      Color color2 = new Color(color.getRed(), color.getGreen(), color.getBlue(), 0);
      Color color3 = new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
      GradientPanel nameHeader = new GradientPanel(GradientPanel.VERTICAL, color2, color3, false);
      nameHeader.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      nameHeader.setLayout(new StackedBorderLayout());
      
      JLabel nameLabel = new JLabel(name, SwingConstants.CENTER);
      nameLabel.setFont(headerFont);
      
      nameHeader.add(nameLabel);

      JPanel leftColumnPanel = new JPanel(new StackedBorderLayout(5, 5));
      JPanel rightColumnPanel = new JPanel(new StackedBorderLayout(5, 5));
      
      ArrayList focusable = this.advancedStep.getFocusableComponents();
      // Ties each restriction to both of its spinners so enforceRules can refresh both after any
      // edit.
      HashMap editMap = new HashMap();
      Iterator restrictionIterator = restrictions.iterator();

      while(restrictionIterator.hasNext()) {
         InkRestriction restriction = (InkRestriction)restrictionIterator.next();
         PercentEdit percentEditLeft = new PercentEdit();
         // Each spinner field is inserted just before resetButton in the focus list, so traversal
         // visits the spinners in creation order before the buttons.
         focusable.add(focusable.indexOf(this.resetButton), percentEditLeft.getTextField());
         percentEditLeft.setPrecision(2);
         percentEditLeft.setMaximum(1.0D);
         // Restriction values run from 0 to 255, and the spinners show them as a fraction with a
         // maximum of 1.0. Example: 153 shows as 0.60.
         percentEditLeft.setValue((double)restriction.getRestriction() / 255.0D);
         percentEditLeft.addChangeListener(new AdvancedInkRestrictionsStep$ChooseRestrictionsStep$2(this, restrictions, editMap, restriction, percentEditLeft, graph, transitions));
         PercentEdit percentEditRight = new PercentEdit();
         
         focusable.add(focusable.indexOf(this.resetButton), percentEditRight.getTextField());
         percentEditRight.setPrecision(2);
         percentEditRight.setMaximum(1.0D);
         percentEditRight.setValue((double)restriction.getRestriction() / 255.0D);
         percentEditRight.addChangeListener(new AdvancedInkRestrictionsStep$ChooseRestrictionsStep$3(this, restrictions, editMap, restriction, percentEditRight, graph, transitions));
         Collection collection = new ArrayList<PercentEdit>();
         collection.add(percentEditLeft);
         collection.add(percentEditRight);
         editMap.put(restriction, collection);
         JPanel leftInkRestrictionPanel = new JPanel();
         leftInkRestrictionPanel.setLayout(new BoxLayout(leftInkRestrictionPanel, BoxLayout.X_AXIS));
         leftInkRestrictionPanel.add(new JLabel(restriction.getChannel()));
         leftInkRestrictionPanel.add(Box.createHorizontalGlue());
         leftInkRestrictionPanel.add(percentEditLeft);
         JPanel rightInkRestrictionPanel = new JPanel();
         rightInkRestrictionPanel.setLayout(new BoxLayout(rightInkRestrictionPanel, BoxLayout.X_AXIS));
         rightInkRestrictionPanel.add(new JLabel(restriction.getChannel()));
         rightInkRestrictionPanel.add(Box.createHorizontalGlue());
         rightInkRestrictionPanel.add(percentEditRight);
         leftColumnPanel.add(leftInkRestrictionPanel, "North");
         rightColumnPanel.add(rightInkRestrictionPanel, "North");
      }

      JLabel leftChangeHeader = new JLabel(this.advancedStep.getString("transitions"));
      leftChangeHeader.setFont(headerFont);
      JLabel rightChangeHeader = new JLabel(this.advancedStep.getString("transitions"));
      rightChangeHeader.setFont(headerFont);
      
      JPanel leftChannelChangePanel = new JPanel(new StackedBorderLayout(5, 5));
      JPanel rightChannelChangePanel = new JPanel(new StackedBorderLayout(5, 5));
      
      Iterator transitionIterator = transitions.iterator();

      while(transitionIterator.hasNext()) {
         Transition transition = (Transition)transitionIterator.next();
         // Transition spinners work on the 0 to 10 display scale in steps of 1, converted with
         // getDisplayValue.
         IntegerEdit dialIntegerLeft = new IntegerEdit(this.getDisplayValue(transition.getTransition()), 0, 10, 1);
         focusable.add(focusable.indexOf(this.resetButton), dialIntegerLeft.getTextField());
         dialIntegerLeft.addChangeListener(new AdvancedInkRestrictionsStep$ChooseRestrictionsStep$4(this, transition, dialIntegerLeft, graph, restrictions, transitions));
         IntegerEdit dialIntegerRight = new IntegerEdit(this.getDisplayValue(transition.getTransition()), 0, 10, 1);
         focusable.add(focusable.indexOf(this.resetButton), dialIntegerRight.getTextField());
         // The summary spinner takes the tab spinner's model, so both always show the same
         // transition value without extra syncing.
         dialIntegerRight.setModel(dialIntegerLeft.getModel());
         dialIntegerRight.addChangeListener(new AdvancedInkRestrictionsStep$ChooseRestrictionsStep$5(this, transition, dialIntegerRight, graph, restrictions, transitions));
         JPanel leftChangeItem = new JPanel();
         leftChangeItem.setLayout(new BoxLayout(leftChangeItem, BoxLayout.X_AXIS));
         leftChangeItem.add(new JLabel(transition.getChannel()));
         leftChangeItem.add(Box.createHorizontalGlue());
         leftChangeItem.add(dialIntegerLeft);
         JPanel rightChangeItem = new JPanel();
         rightChangeItem.setLayout(new BoxLayout(rightChangeItem, BoxLayout.X_AXIS));
         rightChangeItem.add(new JLabel(transition.getChannel()));
         rightChangeItem.add(Box.createHorizontalGlue());
         rightChangeItem.add(dialIntegerRight);
         leftChannelChangePanel.add(leftChangeItem, "North");
        rightChannelChangePanel .add(rightChangeItem, "North");
      }

      // Give all integer spinners the same size
      Vector integerEdits = new Vector();
      // Holds the largest preferred width and height found. Only the direct children of each row
      // panel are scanned, since each row holds a label, glue and one edit.
      Dimension editSize = new Dimension(0, 0);
      int panelIndex;
      Component component;
      for(panelIndex = 0; panelIndex < leftColumnPanel.getComponentCount(); ++panelIndex) {
         if (leftColumnPanel.getComponent(panelIndex) instanceof JPanel) {
            JPanel panel = (JPanel)leftColumnPanel.getComponent(panelIndex);

            for(int i = 0; i < panel.getComponentCount(); ++i) {
               component = panel.getComponent(i);
               if (component instanceof IntegerEdit) {
                  integerEdits.add((IntegerEdit)component);
                  Dimension preferredSize = component.getPreferredSize();
                  editSize.width = Math.max(editSize.width, preferredSize.width);
                  editSize.height = Math.max(editSize.height, preferredSize.height);
               }
            }
         }
      }
      
      for(panelIndex = 0; panelIndex < rightColumnPanel.getComponentCount(); ++panelIndex) {
         if (rightColumnPanel.getComponent(panelIndex) instanceof JPanel) {
            JPanel panel = (JPanel) rightColumnPanel.getComponent(panelIndex);

            for (int i = 0; i < panel.getComponentCount(); ++i) {
               component = panel.getComponent(i);
               if (component instanceof IntegerEdit) {
                  integerEdits.add((IntegerEdit) component);
                  Dimension dim = component.getPreferredSize();
                  editSize.width = Math.max(editSize.width, dim.width);
                  editSize.height = Math.max(editSize.height, dim.height);
               }
            }
         }
      }
      
      for(panelIndex = 0; panelIndex < leftChannelChangePanel.getComponentCount(); ++panelIndex) {
         if (leftChannelChangePanel.getComponent(panelIndex) instanceof JPanel) {
            JPanel panel = (JPanel)leftChannelChangePanel.getComponent(panelIndex);

            for(int i = 0; i < panel.getComponentCount(); ++i) {
               component = panel.getComponent(i);
               if (component instanceof IntegerEdit) {
                  integerEdits.add((IntegerEdit)component);
                  Dimension preferredSize = component.getPreferredSize();
                  editSize.width = Math.max(editSize.width, preferredSize.width);
                  editSize.height = Math.max(editSize.height, preferredSize.height);
               }
            }
         }
      }
      
      for(panelIndex = 0; panelIndex < rightChannelChangePanel.getComponentCount(); ++panelIndex) {
       if (rightChannelChangePanel.getComponent(panelIndex) instanceof JPanel) {
          JPanel panel = (JPanel)rightChannelChangePanel.getComponent(panelIndex);

          for(int i = 0; i < panel.getComponentCount(); ++i) {
             component = panel.getComponent(i);
             if (component instanceof IntegerEdit) {
                integerEdits.add((IntegerEdit)component);
                Dimension preferredSize = component.getPreferredSize();
                editSize.width = Math.max(editSize.width, preferredSize.width);
                editSize.height = Math.max(editSize.height, preferredSize.height);
             }  
          }
       }
      }

      // Fixing the preferred, minimum and maximum sizes stops BoxLayout from stretching or
      // shrinking the spinners, so they line up across rows.
      Iterator editIterator = integerEdits.iterator();

      while(editIterator.hasNext()) {
         IntegerEdit edit = (IntegerEdit)editIterator.next();
         edit.setPreferredSize(editSize);
         edit.setSize(editSize);
         edit.setMaximumSize(editSize);
         edit.setMinimumSize(editSize);
      }

      JPanel leftGraphPanel = new JPanel(new StackedBorderLayout(5, 5));
      leftGraphPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      JPanel rightGraphPanel = new TransPanel(new StackedBorderLayout(5, 5));
      rightGraphPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      
      rightGraphPanel.add(nameHeader, "North");
      leftGraphPanel.add(leftHeaderLabel, "North");
      rightGraphPanel.add(rightHeaderLabel, "North");
      leftGraphPanel.add(leftColumnPanel, "North");
      rightGraphPanel.add(rightColumnPanel, "North");
      // The transitions section is added only when the channel has transitions; it has none when
      // its level data is missing or holds a single level.
      if (transitions.size() > 0) {
         leftGraphPanel.add(Box.createVerticalStrut(1), "North");
         leftGraphPanel.add(leftChangeHeader, "North");
         leftGraphPanel.add(leftChannelChangePanel, "North");
         rightGraphPanel.add(Box.createVerticalStrut(1), "North");
         rightGraphPanel.add(rightChangeHeader, "North");
         rightGraphPanel.add(rightChannelChangePanel, "North");
      }

      JScrollPane leftScrollPane = new JScrollPane(leftGraphPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      JViewport leftViewport = leftScrollPane.getViewport();
      leftViewport.setBorder(null);
      leftScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      leftViewport.setBackground(leftGraphPanel.getBackground());
      JScrollPane rightScrollPane = new JScrollPane(rightGraphPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      JViewport rightViewport = rightScrollPane.getViewport();
      rightViewport.setBorder(null);
      rightScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      
      // Heights are fixed at 190 for the tab column and 210 for the summary column. When the
      // content is taller, a vertical scrollbar appears, so its width is added to keep the content
      // from being covered.
      Dimension leftScrollSize = leftScrollPane.getPreferredSize();
      if (leftScrollSize.height > 190){
         leftScrollSize.width += leftScrollPane.getVerticalScrollBar().getPreferredSize().width;
      }

      leftScrollSize.height = 190;
      leftScrollPane.setPreferredSize(leftScrollSize);
      leftScrollPane.setSize(leftScrollSize);
      
      Dimension rightScrollSize = rightScrollPane.getPreferredSize();
      if (rightScrollSize.height > 210){
         rightScrollSize.width += rightScrollPane.getVerticalScrollBar().getPreferredSize().width;
      }

      rightScrollSize.height = 210;
      rightScrollPane.setPreferredSize(rightScrollSize);
      rightScrollPane.setSize(rightScrollSize);
     
      contentPanel.add(graph, "Center");
      contentPanel.add(leftScrollPane,"East");
      // The summary column goes into the shared All-tab panel, once per channel in tab order.
      summaryPanel.add(rightScrollPane, "West");
      
      return contentPanel;
   }

   /**
    * Corrects the level whose spinner just changed and the levels around it, then writes every
    * value back to all spinners. The spinner's fraction is scaled to 0 to 255 and rounded, so 0.5
    * gives 128.
    */
   final void enforceRules(Vector<InkRestriction> restrictions, HashMap<InkRestriction, Collection<PercentEdit>> editMap, InkRestriction restriction, PercentEdit edit) {
      int value = (int)(edit.getPercentValue() * 255.0D + 0.5D);
      int index;
      int total;
      
      // When the last level is edited, the value is tried and raised by one until the channel's
      // sum reaches 1% of 255. Example: with every other level at 0 and a value of 0, totals of 0,
      // 1 and 2 fall short, and 3 (3/255 = 1.18%) passes, so the last level becomes 3.
      if (restrictions.indexOf(restriction) == restrictions.size() - 1) {
         // Raise the darkest level until the channel has some ink
         int done = 0;

         while(done == 0) {
            restriction.setRestriction(value);
            total = 0;

            InkRestriction current;
            for(Iterator iterator = restrictions.iterator(); iterator.hasNext(); total += current.getRestriction()) {
               current = (InkRestriction)iterator.next();
            }

            if ((double)total / 255.0D >= 0.01D) {
               done = 1;
            }

            // Incremented after the check, so the restriction keeps the value that passed and the
            // leftover increment is discarded.
            ++value;
         }

      } else {
         // For any other level, a nonzero value below the nearest earlier nonzero level is lifted
         // to that level, unless that level is 255. Example: an earlier level of 100 and a new
         // value of 60 give 100. A new value of 0 is always kept.
         if (restrictions.indexOf(restriction) > 0) {
            int previousIndex = -1;

            for(index = restrictions.indexOf(restriction) - 1; index >= 0; --index) {
               if (restrictions.get(index).getRestriction() != 0) {
                  previousIndex = index;
                  break;
               }
            }

            if (previousIndex != -1 && value != 0 && value < restrictions.get(previousIndex).getRestriction() && restrictions.get(previousIndex).getRestriction() != 255) {
               value = restrictions.get(previousIndex).getRestriction();
            }
         }

         restriction.setRestriction(value);

         // Later levels, except the last, are lifted to the new value when they are nonzero and
         // lower than it, and the level just before them is not 255. Zero levels stay zero.
         for(index = restrictions.indexOf(restriction) + 1; index < restrictions.size() - 1; ++index) {
            InkRestriction next = restrictions.get(index);
            if (next.getRestriction() < value && restrictions.get(index - 1).getRestriction() != 255 && next.getRestriction() != 0) {
               next.setRestriction(value);
            }
         }

         // If the edit left the channel's sum under 1% of 255, the last level is overwritten with
         // 1, 2, 3 and so on until the sum passes. If the sum already passes, the last level is
         // untouched.
         InkRestriction last = restrictions.get(restrictions.size() - 1);
         int lastValue = 0;

         boolean done = false;

         InkRestriction current;
         while(!done) {
            total = 0;

            for(Iterator iterator = restrictions.iterator(); iterator.hasNext(); total += current.getRestriction()) {
               current = (InkRestriction)iterator.next();
            }

            if ((double)total / 255.0D >= 0.01D) {
               done = true;
            } else {
               ++lastValue;
               last.setRestriction(lastValue);
            }
         }

      }
      // The flag stays true while the spinners are rewritten, so code that reads changingSpinners
      // during these setValue calls can tell them from user edits. Every spinner in editMap is
      // refreshed, including those whose restriction did not change.
      this.changingSpinners = true;
      Iterator entryIterator = editMap.entrySet().iterator();

      while(entryIterator.hasNext()) {
         Map.Entry entry = (Map.Entry)entryIterator.next();
         InkRestriction key = (InkRestriction)entry.getKey();
         Iterator spinnerIterator = ((Collection)entry.getValue()).iterator();

         while(spinnerIterator.hasNext()) {
            PercentEdit spinner = (PercentEdit)spinnerIterator.next();
            spinner.setValue((double)key.getRestriction() / 255.0D);
         }
      }
      this.changingSpinners = false;
   }
}
