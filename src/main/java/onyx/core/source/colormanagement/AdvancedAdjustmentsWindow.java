/*
 * Builds and runs a dialog that edits an image's color correction chain through linked sliders and
 * spinners. The sliders are grouped into color balance (separate shadows, midtones and highlights
 * cards), hue/saturation and brightness/contrast views, switched by a combo box and a CardLayout.
 * On construction it snapshots the ICData chain, registers fourteen correctors as proxies, builds
 * the panels, loads slider positions from an optimized copy of the chain and shows itself. Each
 * committed slider change leaves a command on at most one corrector of a positive/negative pair
 * and then refreshes all correctors. Accept hands the ICData to the source page, while cancel or
 * closing the window restores the snapshot; reset and ResetImageMessage zero every slider.
 */
package onyx.core.source.colormanagement;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.ISourcePage;
import onyx.core.source.colormanagement.messages.ModeChangedMessage;
import onyx.core.source.colormanagement.messages.ResetImageMessage;
import onyx.framework.controls.sliders.ColorSlider;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.ui.UIType;
import onyx.framework.utils.Customizer;

@LanguageResourceKey("core/sourcetool/colormanagment")
public class AdvancedAdjustmentsWindow extends BasicDialog implements ActionListener, ItemListener, ChangeListener, ISubscriber, DialogListener
{
   /**
    * Image color data whose colorChain the sliders edit; the correctors and the preview proxies
    * are created through it.
    */
   private final ICData icor;
   /**
    * Receives icor on accept; cleanup sets it to null, so a later cleanup cannot hand the data
    * over a second time.
    */
   private ISourcePage sourcePage;
   /**
    * Selects the branch taken in cleanup; it is true only between accept setting it and cleanup
    * clearing it.
    */
   private boolean saveData = false;
   /**
    * Exact copy of the chain taken each time the dialog is shown; cleanup restores a fresh copy of
    * it when changes are discarded, so the snapshot itself is never edited.
    */
   private ColorCorrectionChain startChain;
   /**
    * Bold variant of the default label font, shared by the combo, the captions and the radio
    * buttons.
    */
   private Font currentFont;

   /**
    * Its item strings double as card names in slidersPanel, so itemStateChanged and
    * ModeChangeListener build card keys from them.
    */
   JComboBox selectionCombo;
   JPanel slidersPanel;
   /**
    * Switches slidersPanel among five cards: the three color balance bands plus the hue/saturation
    * and brightness/contrast views.
    */
   CardLayout cardLayout;
   /**
    * A ButtonGroup keeps exactly one selected; they are visible only while the color balance view
    * is chosen.
    */
   private JRadioButton shadowsRB, midtonesRB, highlightsRB;
   private JLabel modeLabel;

   /**
    * All thirteen ColorSliders, added by createColorSlider; reset and receiveMessage zero them
    * through this list.
    */
   private ArrayList<ColorSlider> sliders = new ArrayList<ColorSlider>();
   /**
    * Filled once per createColorBalancePanel call in the order shadows, midtones, highlights, so
    * each of these three lists holds three sliders; stateChanged uses them for membership tests.
    */
   private ArrayList<ColorSlider> cyanRedSliders = new ArrayList<ColorSlider>();
   private ArrayList<ColorSlider> magentaGreenSliders = new ArrayList<ColorSlider>();
   private ArrayList<ColorSlider> yellowBlueSliders = new ArrayList<ColorSlider>();
   /**
    * Direct references used by readColorChain to place each command's step on the slider for its
    * type and mode.
    */
   private ColorSlider cyanRedShadowsSlider,
                       cyanRedMidtonesSlider,
                       cyanRedHighlightsSlider,
                       magentaGreenShadowsSlider,
                       magentaGreenMidtonesSlider,
                       magentaGreenHighlightsSlider,
                       yellowBlueShadowsSlider,
                       yellowBlueMidtonesSlider,
                       yellowBlueHighlightsSlider,
                       hueSlider,
                       saturationSlider,
                       brightnessSlider,
                       contrastSlider;
   /**
    * Views taken from icor.getProxies; each slider drives one pair, one corrector for positive
    * values and the other for negative values.
    */
   private ColorCorrector cyanCorrector, magentaCorrector, yellowCorrector,
                          redCorrector, greenCorrector, blueCorrector,
                          hueMoreCorrector, hueLessCorrector, saturationMoreCorrector,
                          saturationLessCorrector, brightnessMoreCorrector, brightnessLessCorrector,
                          contrastMoreCorrector, contrastLessCorrector;
   private JButton resetButton;

   /**
    * True while readColorChain moves sliders, so stateChanged ignores those programmatic changes
    * instead of rewriting the chain it is reading.
    */
   private boolean isLoading = false;

   /**
    * Order matters here: the snapshot is taken before the proxies are cleared and rebuilt, the
    * correctors are created before the preview proxies so they hold indices 0 to 13, and the
    * sliders are loaded only after every panel exists.
    */
   public AdvancedAdjustmentsWindow(ICData icor, ISourcePage sourcePage)
   {
      super(true);
      // Stays subscribed for the dialog's lifetime; receiveMessage zeroes the sliders when an
      // image reset is announced.
      Messenger.subscribe(this, ResetImageMessage.MESSAGE_RESET_IMAGE);
      this.sourcePage = sourcePage;
      this.icor = icor;
      startChain = this.icor.colorChain.getExactCopy();
      // Emptying the proxy list first lets createColorCorrectors read the new correctors from
      // fixed indices 0 to 13.
      this.icor.clearProxies();

      Font f = new JLabel().getFont();
      // OR-ing in BOLD keeps any existing style bit, such as italic, while forcing bold.
      currentFont = f.deriveFont(f.getStyle() | Font.BOLD, f.getSize());
      createColorCorrectors();

      setWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent wev)
         {
            // Runs cleanup with whatever saveData holds; outside accept that is false, so closing
            // the window reverts the chain to startChain.
            cleanup();
         }
      });

      setTitle(getString("image_cc"));
      setAcceptVisible(true);
      setCancelVisible(true);
      setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
      setDefaultButton(0);
      // Routes the accept, cancel and help actions of the DialogListener interface to the methods
      // of this class.
      setListener(this);

      JPanel tempPanel;
      JPanel contentPanel;
      JPanel leftPanel = new JPanel();
      leftPanel.setOpaque(false);
      leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.PAGE_AXIS));
      leftPanel.add(createSelectionComboPanel());
      leftPanel.add(createCorrectionPanel());
      // Shows the midtones band first, matching midtonesRB being selected in createControlPanel;
      // cardLayout exists only once createCorrectionPanel has run, so this cannot move earlier.
      cardLayout.show(slidersPanel, getString("adv_color_balance") + getString("midtones"));

      // Built after createColorCorrectors, so the original and current preview proxies are
      // appended after the fourteen correctors and do not shift their indices.
      tempPanel = createPreviewPanel();

      contentPanel = new JPanel();
      contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
      contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
      contentPanel.setBackground(Customizer.getInstance().getColor("desktop_color"));
      contentPanel.add(leftPanel);
      contentPanel.add(tempPanel);

      setView(contentPanel);

      // Sliders start at 0; readColorChain then moves only those that have a matching command,
      // with change handling suppressed.
      isLoading = true;
      readColorChain();
      isLoading = false;

      setResizable(false);
      // Calls the override below, which retakes the startChain snapshot before showing.
      setVisible(true);
   }

   /**
    * Only resetButton is handled here; every other source goes to BasicDialog's own handler.
    */
   public void actionPerformed(ActionEvent aev)
   {
      if(aev.getSource() == resetButton)
         reset();
      else super.actionPerformed(aev);
   }

   /**
    * The combo fires this for the deselected item and then for the newly selected one, and each
    * call shows the card of its item, so the last call leaves the selection's card visible.
    * Choosing color balance shows the band card of the selected radio button and reveals the mode
    * controls; the other two views hide them.
    */
   public void itemStateChanged(ItemEvent iev)
   {
      // Items are compared with their localized strings, the same strings used as card names.
      if(((String)iev.getItem()).equals(getString("adv_color_balance")))
      {
         enableModeControls(true);
         if(shadowsRB.isSelected())
            cardLayout.show(slidersPanel, (String)iev.getItem() + getString("shadows"));
         else if(midtonesRB.isSelected())
            cardLayout.show(slidersPanel, (String)iev.getItem() + getString("midtones"));
         else if(highlightsRB.isSelected())
            cardLayout.show(slidersPanel, (String)iev.getItem() + getString("highlights"));
      }
      else if(((String)iev.getItem()).equals(getString("adv_hue_saturation")))
      {
         enableModeControls(false);
         cardLayout.show(slidersPanel, (String)iev.getItem());
      }
      else if(((String)iev.getItem()).equals(getString("adv_brightness_contrast")))
      {
         enableModeControls(false);
         cardLayout.show(slidersPanel, (String)iev.getItem());
      }
   }

   /**
    * Turns a committed slider value into corrector commands. For each pair, a positive value gives
    * the positive corrector a command of that size, a negative value gives the negative corrector
    * a command of its magnitude, and zero removes both. Example: cyan/red at -40 removes cyan's
    * command, adjusts cyan by 40, then removes red's command.
    */
   public void stateChanged(ChangeEvent cev)
   {
      // Skips the programmatic slider moves made by readColorChain.
      if(isLoading) return;

      if(cev.getSource() instanceof ColorSlider)
      {
         ColorSlider source = (ColorSlider)cev.getSource();
         int value = source.getValue();
         // Ignores intermediate drag values; the change event sent when dragging ends carries the
         // final value.
         if(source.getValueIsAdjusting()) return;
         // A linked ColorSpinner that reports it is mid-change suppresses the update;
         // ColorSpinner.mouseReleased calls this method again once its button is released.
         for(ChangeListener cl : source.getChangeListeners())
         {
            if(cl instanceof ColorSpinner && ((ColorSpinner)cl).isChanging())
               return;
         }
         // All three band sliders of a color pair are in one list and drive the same two
         // correctors; no band is passed from here.
         if(cyanRedSliders.contains(source))
         {
            if(value > 0)
            {
               // The matching corrector's command is removed before the new adjustment and the
               // opposite corrector's command is removed after it, so only the corrector matching
               // the sign is left holding a command.
               redCorrector.removeCommand(true);
               redCorrector.adjustAdvanced(true, value);
               cyanCorrector.removeCommand(true);
            }
            else if(value < 0)
            {
               cyanCorrector.removeCommand(true);
               cyanCorrector.adjustAdvanced(true, -value);
               redCorrector.removeCommand(true);
            }
            else
            {
               redCorrector.removeCommand(true);
               cyanCorrector.removeCommand(true);
            }
         }
         else if(magentaGreenSliders.contains(source))
         {
            if(value > 0)
            {
               greenCorrector.removeCommand(true);
               greenCorrector.adjustAdvanced(true, value);
               magentaCorrector.removeCommand(true);
            }
            else if(value < 0)
            {
               magentaCorrector.removeCommand(true);
               magentaCorrector.adjustAdvanced(true, -value);
               greenCorrector.removeCommand(true);
            }
            else
            {
               greenCorrector.removeCommand(true);
               magentaCorrector.removeCommand(true);
            }
         }
         else if(yellowBlueSliders.contains(source))
         {
            if(value > 0)
            {
               blueCorrector.removeCommand(true);
               blueCorrector.adjustAdvanced(true, value);
               yellowCorrector.removeCommand(true);
            }
            else if(value < 0)
            {
               yellowCorrector.removeCommand(true);
               yellowCorrector.adjustAdvanced(true, -value);
               blueCorrector.removeCommand(true);
            }
            else
            {
               blueCorrector.removeCommand(true);
               yellowCorrector.removeCommand(true);
            }
         }
         else if(source == hueSlider)
         {
            if(value > 0)
            {
               hueMoreCorrector.removeCommand(true);
               hueMoreCorrector.adjustAdvanced(true, value);
               hueLessCorrector.removeCommand(true);
            }
            else if(value < 0)
            {
               hueLessCorrector.removeCommand(true);
               hueLessCorrector.adjustAdvanced(true, -value);
               hueMoreCorrector.removeCommand(true);
            }
            else
            {
               hueMoreCorrector.removeCommand(true);
               hueLessCorrector.removeCommand(true);
            }
         }
         else if(source == saturationSlider)
         {
            if(value > 0)
            {
               saturationMoreCorrector.removeCommand(true);
               saturationMoreCorrector.adjustAdvanced(true, value);
               saturationLessCorrector.removeCommand(true);
            }
            else if(value < 0)
            {
               saturationLessCorrector.removeCommand(true);
               saturationLessCorrector.adjustAdvanced(true, -value);
               saturationMoreCorrector.removeCommand(true);
            }
            else
            {
               saturationMoreCorrector.removeCommand(true);
               saturationLessCorrector.removeCommand(true);
            }
         }
         else if(source == brightnessSlider)
         {
            if(value > 0)
            {
               brightnessMoreCorrector.removeCommand(true);
               brightnessMoreCorrector.adjustAdvanced(true, value);
               brightnessLessCorrector.removeCommand(true);
            }
            else if(value < 0)
            {
               brightnessLessCorrector.removeCommand(true);
               brightnessLessCorrector.adjustAdvanced(true, -value);
               brightnessMoreCorrector.removeCommand(true);
            }
            else
            {
               brightnessMoreCorrector.removeCommand(true);
               brightnessLessCorrector.removeCommand(true);
            }
         }
         else if(source == contrastSlider)
         {
            if(value > 0)
            {
               contrastMoreCorrector.removeCommand(true);
               contrastMoreCorrector.adjustAdvanced(true, value);
               contrastLessCorrector.removeCommand(true);
            }
            else if(value < 0)
            {
               contrastLessCorrector.removeCommand(true);
               contrastLessCorrector.adjustAdvanced(true, -value);
               contrastMoreCorrector.removeCommand(true);
            }
            else
            {
               contrastMoreCorrector.removeCommand(true);
               contrastLessCorrector.removeCommand(true);
            }
         }
         // Refreshes every corrector, not only the pair just changed.
         icor.refreshAllCorrectors();
      }
   }

   /**
    * Zeroing goes through setValue, so each slider not already at 0 fires stateChanged and its
    * pair's commands are removed; sliders already at 0 fire no event.
    */
   public void receiveMessage(Object originator, Message message)
   {
      if(message instanceof ResetImageMessage)
      {
         for(ColorSlider cs : sliders)
            cs.setValue(0);
      }
   }

   // Command modes: 1 = shadows, 2 = midtones, anything else = highlights
   private void readColorChain()
   {
      // Works on an optimized copy, so the live chain is left unchanged. Types 0, 2 and 4 set
      // cyan/red, magenta/green and yellow/blue to +step, and types 3, 5 and 1 set them to -step.
      // Example: type 3 with mode 2 and step 40 puts cyanRedMidtonesSlider at -40. A later command
      // for the same slider overwrites an earlier one, and unknown types are skipped.
      ColorCorrectionChain chain = icor.colorChain.getOptimizedCopy();
      for(ColorCorrectionCommand cmd : chain.getCommandList())
      {
         switch(cmd.getType())
         {
            case 0:
               if(cmd.getMode() == 1)
                  cyanRedShadowsSlider.setValue(cmd.getStep());
               else if(cmd.getMode() == 2)
                  cyanRedMidtonesSlider.setValue(cmd.getStep());
               else cyanRedHighlightsSlider.setValue(cmd.getStep());
               break;
            case 1:
               if(cmd.getMode() == 1)
                  yellowBlueShadowsSlider.setValue(-cmd.getStep());
               else if(cmd.getMode() == 2)
                  yellowBlueMidtonesSlider.setValue(-cmd.getStep());
               else yellowBlueHighlightsSlider.setValue(-cmd.getStep());
               break;
            case 2:
               if(cmd.getMode() == 1)
                  magentaGreenShadowsSlider.setValue(cmd.getStep());
               else if(cmd.getMode() == 2)
                  magentaGreenMidtonesSlider.setValue(cmd.getStep());
               else magentaGreenHighlightsSlider.setValue(cmd.getStep());
               break;
            case 3:
               if(cmd.getMode() == 1)
                  cyanRedShadowsSlider.setValue(-cmd.getStep());
               else if(cmd.getMode() == 2)
                  cyanRedMidtonesSlider.setValue(-cmd.getStep());
               else cyanRedHighlightsSlider.setValue(-cmd.getStep());
               break;
            case 4:
               if(cmd.getMode() == 1)
                  yellowBlueShadowsSlider.setValue(cmd.getStep());
               else if(cmd.getMode() == 2)
                  yellowBlueMidtonesSlider.setValue(cmd.getStep());
               else yellowBlueHighlightsSlider.setValue(cmd.getStep());
               break;
            case 5:
               if(cmd.getMode() == 1)
                  magentaGreenShadowsSlider.setValue(-cmd.getStep());
               else if(cmd.getMode() == 2)
                  magentaGreenMidtonesSlider.setValue(-cmd.getStep());
               else magentaGreenHighlightsSlider.setValue(-cmd.getStep());
               break;

            // For brightness, contrast and saturation the lower type of each pair is the negative
            // direction; for hue it is the positive one.
            case 6:
               brightnessSlider.setValue(-cmd.getStep());
               break;
            case 7:
               brightnessSlider.setValue(cmd.getStep());
               break;
            case 8:
               contrastSlider.setValue(-cmd.getStep());
               break;
            case 9:
               contrastSlider.setValue(cmd.getStep());
               break;

            case 10:
               saturationSlider.setValue(-cmd.getStep());
               break;
            case 11:
               saturationSlider.setValue(cmd.getStep());
               break;

            case 12:
               hueSlider.setValue(cmd.getStep());
               break;
            case 13:
               hueSlider.setValue(-cmd.getStep());
               break;
         }
      }
   }

   /**
    * Called from accept, cancel and the window-closing handler. With saveData set, it passes icor,
    * edits included, to the source page if there is one. Otherwise it replaces the chain with a
    * fresh copy of startChain and refreshes the correctors to show the restored state.
    */
   final void cleanup()
   {
      if(saveData)
      {
         if(sourcePage != null)
            sourcePage.setColorCorrectData(icor);
      }
      else
      {
         icor.colorChain = startChain.getExactCopy();
         icor.refreshAllCorrectors();
      }
      sourcePage = null;
      // Resetting the flag makes discarding the default for the next cleanup.
      saveData = false;
   }

   /**
    * Retakes the snapshot on every show, so cancel reverts only the edits made since the dialog
    * was last shown.
    */
   public void setVisible(boolean visible)
   {
      if(visible) startChain = icor.colorChain.getExactCopy();
      super.setVisible(visible);
   }

   /**
    * Hides rather than disables the mode label and radio buttons, so they can be clicked only in
    * the color balance view, where the combo's item forms a valid band card name.
    */
   private void enableModeControls(boolean doEnable)
   {
      modeLabel.setVisible(doEnable);
      shadowsRB.setVisible(doEnable);
      midtonesRB.setVisible(doEnable);
      highlightsRB.setVisible(doEnable);
   }

   /**
    * Clears the correctors first, then zeroes each slider; those slider changes pass through
    * stateChanged, which removes their pair commands again.
    */
   private void reset()
   {
      icor.resetAllCorrectors();
      for(ColorSlider cs : sliders)
         cs.setValue(0);
   }

   /**
    * Looks up a localized string for this class; the results serve as captions, combo items and
    * card names, so two keys that yield the same string would produce the same card name.
    */
   final String getString(String key)
   {
      return (Factory.getInstance().getString(getClass(), key));
   }

   /**
    * Setting saveData before cleanup makes cleanup hand icor to the source page; setVisible(false)
    * then hides the dialog without retaking the snapshot.
    */
   public void accept()
   {
      saveData = true;
      cleanup();
      setVisible(false);

   }

   /**
    * Clears saveData explicitly so cleanup restores the snapshot taken when the dialog was shown.
    */
   public void cancel()
   {
      saveData = false;
      cleanup();
      setVisible(false);
   }

   public void help() {}

   ///////////////////////////////////////////////////////////////////////////
   // Create color correctors
   ///////////////////////////////////////////////////////////////////////////

   private void createColorCorrectors()
   {
      // Creation order fixes each proxy's index in getProxies, which the casts below rely on:
      // cyan, magenta, yellow, red, green, blue, then the contrast, brightness, hue and saturation
      // pairs.
      icor.createProxy(ICData.UI_CYAN, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_MAGENTA, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_YELLOW, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_RED, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_GREEN, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_BLUE, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_MORE_CONTRAST, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_LESS_CONTRAST, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_LIGHTER, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_DARKER, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_MORE_HUE, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_LESS_HUE, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_SATURATE, UIType.UI_NORMAL);
      icor.createProxy(ICData.UI_DESATURATE, UIType.UI_NORMAL);
      // Indices 0 to 13 match the calls above only because the constructor cleared the proxy list
      // first.
      IVisualProxy[] temp = icor.getProxies();
      cyanCorrector = (ColorCorrector)temp[0];
      magentaCorrector = (ColorCorrector)temp[1];
      yellowCorrector = (ColorCorrector)temp[2];
      redCorrector = (ColorCorrector)temp[3];
      greenCorrector = (ColorCorrector)temp[4];
      blueCorrector = (ColorCorrector)temp[5];
      contrastMoreCorrector = (ColorCorrector)temp[6];
      contrastLessCorrector = (ColorCorrector)temp[7];
      // UI_LIGHTER becomes the positive brightness corrector and UI_DARKER the negative one;
      // UI_SATURATE and UI_DESATURATE play the same roles for saturation.
      brightnessMoreCorrector = (ColorCorrector)temp[8];
      brightnessLessCorrector = (ColorCorrector)temp[9];
      hueMoreCorrector = (ColorCorrector)temp[10];
      hueLessCorrector = (ColorCorrector)temp[11];
      saturationMoreCorrector = (ColorCorrector)temp[12];
      saturationLessCorrector = (ColorCorrector)temp[13];
   }

   ///////////////////////////////////////////////////////////////////////////
   // Preview panel
   ///////////////////////////////////////////////////////////////////////////

   private JPanel createPreviewPanel()
   {
      // Stacks the original and current preview proxies with captions, centred between vertical
      // glue, and places the reset button at the bottom with a 5 pixel gap below it.
      JPanel temp, container;
      container = new JPanel();
      container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));
      container.setBorder(BorderFactory.createLineBorder(Color.BLACK));
      container.setAlignmentX(CENTER_ALIGNMENT);
      container.setAlignmentY(CENTER_ALIGNMENT);

      container.add(Box.createVerticalGlue());

      // These proxies are created after the correctors, so they follow indices 0 to 13 and are not
      // read back through getProxies here.
      temp = wrapAndLabelComponent(icor.createProxy(ICData.UI_ORIGINAL, UIType.UI_NORMAL), getString("original_adv"));
      container.add(temp);

      container.add(Box.createVerticalStrut(10));
      temp = wrapAndLabelComponent(icor.createProxy(ICData.UI_CURRENT, UIType.UI_NORMAL), getString("current"));
      container.add(temp);

      resetButton = new JButton(getString("reset"));
      resetButton.setAlignmentX(CENTER_ALIGNMENT);
      resetButton.addActionListener(this);
      resetButton.setFocusable(false);

      container.add(Box.createVerticalGlue());
      container.add(resetButton);
      container.add(Box.createVerticalStrut(5));
      return(container);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Menu combo box container
   ///////////////////////////////////////////////////////////////////////////

   private JPanel createSelectionComboPanel()
   {
      // The three localized items name the two single-card views, and the color balance item is
      // also the prefix of the three band cards. The panel gets a preferred width of 425 and a
      // height 10 pixels above the combo's, for example 34 for a 24 pixel combo.
      JPanel container;
      container = new JPanel();
      container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));
      container.setBorder(BorderFactory.createLineBorder(Color.BLACK));

      selectionCombo = ToolPanelUI.getComboBox();
      selectionCombo.addItem(getString("adv_color_balance"));
      selectionCombo.addItem(getString("adv_hue_saturation"));
      selectionCombo.addItem(getString("adv_brightness_contrast"));
      // Added only after the items: the first addItem selects its item and fires an item event,
      // which would otherwise reach itemStateChanged before the radio buttons and the card layout
      // exist.
      selectionCombo.addItemListener(this);
      selectionCombo.setAlignmentY(CENTER_ALIGNMENT);
      selectionCombo.setFont(currentFont);
      ToolPanelUI.sizeComboBox(selectionCombo);

      container.add(Box.createHorizontalGlue());
      container.add(selectionCombo);
      container.add(Box.createHorizontalGlue());
      container.setPreferredSize(new Dimension(425, selectionCombo.getPreferredSize().height + 10));
      return(container);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Correction panel container
   ///////////////////////////////////////////////////////////////////////////

   private JPanel createCorrectionPanel()
   {
      // Creates cardLayout and the five cards. A card key is the localized view name, with the
      // localized band name appended for the color balance bands, for example the color balance
      // string followed by the midtones string.
      JPanel correctionPanel, controlPanel;
      cardLayout = new CardLayout();
      correctionPanel = new JPanel();
      correctionPanel.setLayout(new BoxLayout(correctionPanel, BoxLayout.Y_AXIS));
      correctionPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

      controlPanel = createControlPanel();
      slidersPanel = new JPanel();
      slidersPanel.setLayout(cardLayout);
      // These three calls run in this order, so each color list ends up with shadows at index 0,
      // midtones at 1 and highlights at 2.
      slidersPanel.add(createColorBalancePanel("shadows"), getString("adv_color_balance") + getString("shadows"));
      slidersPanel.add(createColorBalancePanel("midtones"), getString("adv_color_balance") + getString("midtones"));
      slidersPanel.add(createColorBalancePanel("highlights"), getString("adv_color_balance") + getString("highlights"));
      slidersPanel.add(createHueSaturationPanel(), getString("adv_hue_saturation"));
      slidersPanel.add(createBrightnessContrastPanel(), getString("adv_brightness_contrast"));

      correctionPanel.add(controlPanel);
      correctionPanel.add(slidersPanel);
      return(correctionPanel);
   }

   /**
    * Builds one band's card with three color pair sliders, each ranging from -255 to 255 with the
    * first color at the negative end. The mode argument is an unlocalized literal; any other value
    * still builds and registers the sliders but binds no band field.
    */
   private JPanel createColorBalancePanel(String mode)
   {
      JPanel temp, container;
      container = new JPanel();
      container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

      temp = new JPanel();
      temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
      JLabel label = new JLabel(getString("modify"));
      label.setFont(currentFont);
      label.setAlignmentX(CENTER_ALIGNMENT);
      container.add(label);
      container.add(Box.createVerticalStrut(5));

      label = new JLabel(getString("cyan_red"));
      label.setAlignmentX(CENTER_ALIGNMENT);
      label.setFont(currentFont);
      temp.add(label);
      // Pads the caption row by the spinner width minus 10 pixels, for example 40 for a 50 pixel
      // spinner, so the centred caption sits roughly over the slider rather than over the slider
      // and spinner together.
      temp.add(Box.createRigidArea(new Dimension(new ColorSpinner(3).getPreferredSize().width - 10, 0)));
      container.add(temp);

      temp = createSliderPanel(new Color(0, 255, 255), new Color(255, 0, 0), -255, 255);
      container.add(temp);
      // Component 0 is the slider, because createSliderPanel adds it before the spinner.
      cyanRedSliders.add((ColorSlider)temp.getComponent(0));

      container.add(Box.createVerticalStrut(10));

      temp = new JPanel();
      temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
      label = new JLabel(getString("magenta_green"));
      label.setAlignmentX(CENTER_ALIGNMENT);
      label.setFont(currentFont);
      temp.add(label);
      temp.add(Box.createRigidArea(new Dimension(new ColorSpinner(3).getPreferredSize().width - 10, 0)));
      container.add(temp);

      temp = createSliderPanel(new Color(255, 0, 255), new Color(0, 255, 0), -255, 255);
      container.add(temp);
      magentaGreenSliders.add((ColorSlider)temp.getComponent(0));

      container.add(Box.createVerticalStrut(10));

      temp = new JPanel();
      temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
      label = new JLabel(getString("yellow_blue"));
      label.setAlignmentX(CENTER_ALIGNMENT);
      label.setFont(currentFont);
      temp.add(label);
      temp.add(Box.createRigidArea(new Dimension(new ColorSpinner(3).getPreferredSize().width - 10, 0)));
      container.add(temp);

      temp = createSliderPanel(new Color(255, 255, 0), new Color(0, 0, 255), -255, 255);
      container.add(temp);
      yellowBlueSliders.add((ColorSlider)temp.getComponent(0));

      container.add(Box.createVerticalGlue());

      // The sliders just created are the last entries of each list
      if(mode.equals("shadows"))
      {
         cyanRedShadowsSlider = cyanRedSliders.get(cyanRedSliders.size() - 1);
         magentaGreenShadowsSlider = magentaGreenSliders.get(magentaGreenSliders.size() - 1);
         yellowBlueShadowsSlider = yellowBlueSliders.get(yellowBlueSliders.size() - 1);
      }
      else if(mode.equals("midtones"))
      {
         cyanRedMidtonesSlider = cyanRedSliders.get(cyanRedSliders.size() - 1);
         magentaGreenMidtonesSlider = magentaGreenSliders.get(magentaGreenSliders.size() - 1);
         yellowBlueMidtonesSlider = yellowBlueSliders.get(yellowBlueSliders.size() - 1);
      }
      else if(mode.equals("highlights"))
      {
         cyanRedHighlightsSlider = cyanRedSliders.get(cyanRedSliders.size() - 1);
         magentaGreenHighlightsSlider = magentaGreenSliders.get(magentaGreenSliders.size() - 1);
         yellowBlueHighlightsSlider = yellowBlueSliders.get(yellowBlueSliders.size() - 1);
      }
      return(container);
   }

   /**
    * Hue runs from -180 to 180 on a spectrum gradient given red as its middle color; saturation
    * runs from -255 to 255, going from gray to red.
    */
   private JPanel createHueSaturationPanel()
   {
      JPanel temp, container;
      container = new JPanel();
      container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

      temp = new JPanel();
      temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
      JLabel label = new JLabel(getString("modify"));
      label.setFont(currentFont);
      label.setAlignmentX(CENTER_ALIGNMENT);
      container.add(label);
      container.add(Box.createVerticalStrut(5));

      label = new JLabel(getString("hue"));
      label.setAlignmentX(CENTER_ALIGNMENT);
      label.setFont(currentFont);
      temp.add(label);
      temp.add(Box.createRigidArea(new Dimension(new ColorSpinner(3).getPreferredSize().width - 10, 0)));
      container.add(temp);

      temp = createSpectrumSliderPanel(new Color(255, 0, 255), new Color(255, 255, 0), Color.RED, -180, 180);
      container.add(temp);
      hueSlider = (ColorSlider)temp.getComponent(0);

      container.add(Box.createVerticalStrut(10));

      temp = new JPanel();
      temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
      label = new JLabel(getString("saturation"));
      label.setAlignmentX(CENTER_ALIGNMENT);
      label.setFont(currentFont);
      temp.add(label);
      temp.add(Box.createRigidArea(new Dimension(new ColorSpinner(3).getPreferredSize().width - 10, 0)));
      container.add(temp);

      temp = createSliderPanel(Color.GRAY, Color.RED, -255, 255);
      container.add(temp);
      saturationSlider = (ColorSlider)temp.getComponent(0);

      container.add(Box.createVerticalGlue());

      return(container);
   }

   /**
    * Brightness runs from -255 to 255, going from black to white; contrast runs only from -100 to
    * 100, going from dark gray to white.
    */
   private JPanel createBrightnessContrastPanel()
   {
      JPanel temp, container;
      container = new JPanel();
      container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

      temp = new JPanel();
      temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
      JLabel label = new JLabel(getString("modify"));
      label.setFont(currentFont);
      label.setAlignmentX(CENTER_ALIGNMENT);
      container.add(label);
      container.add(Box.createVerticalStrut(5));

      label = new JLabel(getString("brightness"));
      label.setAlignmentX(CENTER_ALIGNMENT);
      label.setFont(currentFont);
      temp.add(label);
      temp.add(Box.createRigidArea(new Dimension(new ColorSpinner(3).getPreferredSize().width - 10, 0)));
      container.add(temp);

      temp = createSliderPanel(Color.BLACK, Color.WHITE, -255, 255);
      container.add(temp);
      brightnessSlider = (ColorSlider)temp.getComponent(0);

      container.add(Box.createVerticalStrut(10));

      temp = new JPanel();
      temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
      label = new JLabel(getString("contrast"));
      label.setAlignmentX(CENTER_ALIGNMENT);
      label.setFont(currentFont);
      temp.add(label);
      temp.add(Box.createRigidArea(new Dimension(new ColorSpinner(3).getPreferredSize().width - 10, 0)));
      container.add(temp);

      temp = createSliderPanel(Color.DARK_GRAY, Color.WHITE, -100, 100);
      container.add(temp);
      contrastSlider = (ColorSlider)temp.getComponent(0);

      container.add(Box.createVerticalGlue());

      return(container);
   }

   /**
    * Pairs a slider with a three-column spinner, both limited to min..max, and links them both
    * ways by registering each as a change listener of the other. The slider is component 0 and the
    * spinner component 1, which the panel builders rely on.
    */
   private JPanel createSliderPanel(Color startColor, Color endColor, int min, int max)
   {
      JPanel container = new JPanel();
      container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));

      ColorSpinner spinner = new ColorSpinner(3);
      spinner.setMinimum(min);
      spinner.setMaximum(max);

      ColorSlider slider = createColorSlider(startColor, endColor, min, max);
      spinner.addChangeListener(slider);
      slider.addChangeListener(spinner);
      // Capping the spinner at its preferred size stops BoxLayout from stretching it, so the
      // slider takes the extra width.
      spinner.setMaximumSize(spinner.getPreferredSize());

      container.add(slider);
      container.add(spinner);

      return(container);
   }

   /**
    * Same as createSliderPanel, except the slider switches to a spectrum gradient built around
    * midColor; the primary gradient set in createColorSlider is still created first.
    */
   private JPanel createSpectrumSliderPanel(Color startColor, Color endColor, Color midColor, int min, int max)
   {
      JPanel container = new JPanel();
      container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));

      ColorSpinner spinner = new ColorSpinner(3);
      spinner.setMinimum(min);
      spinner.setMaximum(max);

      ColorSlider slider = createColorSlider(startColor, endColor, min, max);
      slider.useSpectrumGradient(true);
      slider.createSpectrumGradient(midColor);
      spinner.addChangeListener(slider);
      slider.addChangeListener(spinner);
      spinner.setMaximumSize(spinner.getPreferredSize());

      container.add(slider);
      container.add(spinner);

      return(container);
   }

   /**
    * Every slider starts at 0, reports to this window's stateChanged and is added to sliders, so
    * reset and receiveMessage reach it.
    */
   private ColorSlider createColorSlider(Color startColor, Color endColor, int min, int max)
   {
      ColorSlider slider = new ColorSlider(ColorSlider.HORIZONTAL, min, max, 0);
      slider.setOpaque(false);
      slider.useRectangleTrack();
      slider.createPrimaryGradient(startColor, endColor);
      slider.setFocusable(false);
      slider.addChangeListener(this);
      sliders.add(slider);

      return(slider);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Control panel for range settings
   ///////////////////////////////////////////////////////////////////////////

   private JPanel createControlPanel()
   {
      // Builds the mode label and the three band radio buttons, grouped so that only one is
      // selected, with midtones selected at the start to match the card the constructor shows.
      JPanel container = new JPanel();
      container.setLayout(new BoxLayout(container, BoxLayout.X_AXIS));

      JPanel labelPanel = new JPanel();
      labelPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
      labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
      JPanel radioPanel = new JPanel();
      radioPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
      radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
      JPanel blank = new JPanel();
      blank.setLayout(new BoxLayout(blank, BoxLayout.Y_AXIS));
      JPanel inside = new JPanel();
      inside.setLayout(new BoxLayout(inside, BoxLayout.Y_AXIS));

      modeLabel = new JLabel(getString("mode"));
      modeLabel.setFont(currentFont);
      shadowsRB = new JRadioButton(getString("shadows"));
      shadowsRB.setFocusable(false);
      shadowsRB.setFont(currentFont);
      midtonesRB = new JRadioButton(getString("midtones"));
      midtonesRB.setFocusable(false);
      midtonesRB.setFont(currentFont);
      highlightsRB = new JRadioButton(getString("highlights"));
      highlightsRB.setFocusable(false);
      highlightsRB.setFont(currentFont);

      ButtonGroup bg = new ButtonGroup();
      bg.add(shadowsRB);
      bg.add(midtonesRB);
      bg.add(highlightsRB);

      ModeChangeListener modeChange = new ModeChangeListener();
      shadowsRB.addActionListener(modeChange);
      midtonesRB.addActionListener(modeChange);
      highlightsRB.addActionListener(modeChange);

      labelPanel.add(modeLabel);
      radioPanel.add(shadowsRB);
      radioPanel.add(midtonesRB);
      radioPanel.add(highlightsRB);

      inside.add(labelPanel);
      inside.add(radioPanel);

      // The blank column has zero preferred width but the same height as the label and radio rows
      // together.
      blank.setPreferredSize(new Dimension(0, inside.getPreferredSize().height));
      container.add(blank);
      container.add(inside);

      // setSelected fires no action event, so ModeChangeListener publishes no ModeChangedMessage
      // for this initial choice.
      midtonesRB.setSelected(true);

      return(container);
   }

   /**
    * Places the component above a bold caption in a transparent column padded by 10 pixels; the
    * caption copies the component's horizontal alignment so the two line up.
    */
   private JPanel wrapAndLabelComponent(final Component component, String text)
   {
      JPanel container = new JPanel();
      container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
      container.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      container.setAlignmentX(CENTER_ALIGNMENT);
      container.setAlignmentY(CENTER_ALIGNMENT);
      container.setOpaque(false);
      container.add(component);

      JLabel label = new JLabel(text);
      label.setFont(currentFont);
      label.setAlignmentX(component.getAlignmentX());
      label.setOpaque(true);
      label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      // Clicking the label forwards a click to the wrapped component
      label.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent mev)
         {
            // The synthetic event has timestamp 0, no modifiers, position 0,0 and a click count of
            // 0, and a handler on the component sees exactly those values.
            component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0L, 0, 0, 0, 0, false));
         }
      });
      container.add(label);
      container.setSize(container.getPreferredSize());

      return(container);
   }

   ///////////////////////////////////////////////////////////////////////////
   // Custom inner classes
   ///////////////////////////////////////////////////////////////////////////

   class ColorSpinner extends IntegerEdit implements ChangeListener
   {
      /**
       * An IntegerEdit that mirrors its linked slider and, after a button release, asks the window
       * to apply that slider's value.
       */
      public ColorSpinner()
      {
         super();
      }

      /**
       * The column count sets the preferred width that the caption padding and the spinner's
       * maximum size are based on.
       */
      public ColorSpinner(int size)
      {
         super();
         this.setColumns(size);
      }

      public void stateChanged(ChangeEvent cev)
      {
         // Only slider events are mirrored; this is how the number follows a dragged slider.
         if(cev.getSource() instanceof ColorSlider)
            this.setValue(((ColorSlider)cev.getSource()).getValue());
      }

      public void mouseReleased(MouseEvent mev)
      {
         super.mouseReleased(mev);
         // For a release whose source is a JButton, calls the window's stateChanged once for each
         // linked slider, with the slider as the event source, because stateChanged skipped
         // updates while this spinner was changing.
         if(mev.getSource() instanceof JButton)
         {
            for(ChangeListener cl : this.getChangeListeners())
            {
               if(cl instanceof ColorSlider)
                  AdvancedAdjustmentsWindow.this.stateChanged(new ChangeEvent(cl));
            }
         }
      }
   }

   /**
    * Shows the band card for the clicked radio button and publishes a ModeChangedMessage with 1
    * for shadows, 2 for midtones and 3 for highlights, the same codes readColorChain reads from
    * commands.
    */
   class ModeChangeListener implements ActionListener
   {
      ModeChangeListener() {}

      public void actionPerformed(ActionEvent aev)
      {
         JRadioButton temp = (JRadioButton)aev.getSource();
         int i = 0;
         // Matches on the localized button text; if nothing matches, i stays 0, no card changes
         // and 0 is still published.
         if(temp.getText().equals(getString("shadows")))
         {
            i = 1;
            // The combo's selected item is the color balance string here, because the radio
            // buttons are hidden in the other views.
            cardLayout.show(slidersPanel, (String)selectionCombo.getSelectedItem() + getString("shadows"));
         }
         else if(temp.getText().equals(getString("midtones")))
         {
            i = 2;
            cardLayout.show(slidersPanel, (String)selectionCombo.getSelectedItem() + getString("midtones"));
         }
         else if(temp.getText().equals(getString("highlights")))
         {
            i = 3;
            cardLayout.show(slidersPanel, (String)selectionCombo.getSelectedItem() + getString("highlights"));
         }
         // Published on every click, including a click on the button that is already selected.
         Messenger.publish(this, new ModeChangedMessage(i));
      }
   }
}

// End of file.
