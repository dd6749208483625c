package onyx.core.source.colorlevels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.framework.activeobject.IResponse;
import onyx.framework.controls.layout.SpringUtilities;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.ToolPanelUI;

/**
 * A panel for the adjustment of an image's color ranges.
 */
@LanguageResourceKey("core/sourcetool/colorlevels")
public class ColorLevelsPanel extends JPanel
   implements ActionListener, ChangeListener {
   /* The listeners to be notified when the levels change */
   private Collection<IResponse> listeners;

   private JPanel inputDisplay;
   private JPanel outputDisplay;

   private JSlider inLowSlider;
   private IntegerEdit inLowEdit;
   private JSlider inMidSlider;
   private IntegerEdit inMidEdit;
   private JSlider inHighSlider;
   private IntegerEdit inHighEdit;
   private JSlider outLowSlider;
   private IntegerEdit outLowEdit;
   private JSlider outHighSlider;
   private IntegerEdit outHighEdit;

   /**
    * Guards that stop programmatic setValue calls on the input controls from re-entering
    * stateChanged. While set, the input branch of stateChanged is skipped, so each edit/slider
    * pair can be synced without looping or notifying twice.
    */
   private AtomicBoolean updatingInput = new AtomicBoolean(false);
   /**
    * The same re-entry guard for the output controls. It is kept separate so that updating the
    * input group never blocks the output group.
    */
   private AtomicBoolean updatingOutput = new AtomicBoolean(false);

   private JButton auto;

   /**
    * These are the cut points the auto button applies. setInputHistogram resets them to 0 and 255
    * each time and then narrows them from the histogram.
    */
   private int autoLow = 0;
   private int autoHigh = 255;
   /**
    * This is a bin count, not a level. A bin holding this many pixels or fewer is treated as empty
    * when the auto cut points are searched for.
    */
   private static int autoThreshold = 1000;

   // //////////////////////////////////////
   // / Construction
   // //////////////////////////////////////

   /**
    * Constructor that creates all the controls and panels.
    */
   public ColorLevelsPanel() {
      // The collection is synchronized so listeners can be added or removed from other threads.
      // notifyListeners iterates over a copy instead of holding this collection's lock.
      listeners = Collections.synchronizedCollection(new LinkedList<IResponse>());

      setAlignmentX(Component.LEFT_ALIGNMENT);

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setOpaque(false);

      JPanel stack = ToolPanelUI.getStackedBorderPanel();
      stack.add(createInputPanel(), BorderLayout.NORTH);
      stack.add(createOutputPanel(), BorderLayout.NORTH);
      ToolPanelUI.setStackedBorderPanel(this);
      add(stack, BorderLayout.CENTER);
      add(createButtonPanel(), BorderLayout.EAST);
   }

   /**
    * Creates the input panel.
    * 
    * @return The input panel.
    */
   private JPanel createInputPanel() {
      JPanel panel = new JPanel(new SpringLayout());

      JLabel black = ToolPanelUI.getLabel(getString("black"));
      inLowSlider = ToolPanelUI.getSliderHorizontal(0, 255, 0);
      inLowSlider.setValue(0);
      inLowSlider.addChangeListener(this);
      inLowEdit = ToolPanelUI.getIntegerEdit();
      ToolPanelUI.sizeComponent(inLowEdit, 40);
      inLowEdit.setMaximum(255);
      inLowEdit.setValue(0);
      inLowEdit.addChangeListener(this);
      JLabel mid = ToolPanelUI.getLabel(getString("mid"));
      inMidSlider = ToolPanelUI.getSliderHorizontal(0, 255, 0);
      inMidSlider.setValue(128);
      inMidSlider.addChangeListener(this);
      inMidEdit = ToolPanelUI.getIntegerEdit();
      ToolPanelUI.sizeComponent(inMidEdit, 40);
      inMidEdit.setMaximum(255);
      inMidEdit.setValue(128);
      inMidEdit.addChangeListener(this);
      JLabel white = ToolPanelUI.getLabel(getString("white"));
      inHighSlider = ToolPanelUI.getSliderHorizontal(0, 255, 0);
      inHighSlider.setValue(255);
      inHighSlider.addChangeListener(this);
      inHighEdit = ToolPanelUI.getIntegerEdit();
      ToolPanelUI.sizeComponent(inHighEdit, 40);
      inHighEdit.setMaximum(255);
      inHighEdit.setValue(255);
      inHighEdit.addChangeListener(this);

      inputDisplay = ToolPanelUI.getStackedBorderPanel();
      panel.add(new JPanel());
      panel.add(inputDisplay);
      panel.add(new JPanel());
      panel.add(black);
      panel.add(inLowSlider);
      panel.add(inLowEdit);
      panel.add(mid);
      panel.add(inMidSlider);
      panel.add(inMidEdit);
      panel.add(white);
      panel.add(inHighSlider);
      panel.add(inHighEdit);
      SpringUtilities.makeCompactGrid(panel, 4, 3, 0, 0, 5, 5);

      ToolPanelUI.setTitledPanel(panel, getString("input"));
      return panel;
   }

   /**
    * Creates the output panel.
    * 
    * @return The output panel.
    */
   private JPanel createOutputPanel() {
      JPanel panel = new JPanel(new SpringLayout());

      JLabel black = ToolPanelUI.getLabel(getString("black"));
      outLowSlider = ToolPanelUI.getSliderHorizontal(0, 255, 0);
      outLowSlider.setValue(0);
      outLowSlider.addChangeListener(this);
      outLowEdit = ToolPanelUI.getIntegerEdit();
      ToolPanelUI.sizeComponent(outLowEdit, 40);
      outLowEdit.setMaximum(255);
      outLowEdit.setValue(0);
      outLowEdit.addChangeListener(this);
      JLabel white = ToolPanelUI.getLabel(getString("white"));
      outHighSlider = ToolPanelUI.getSliderHorizontal(0, 255, 0);
      outHighSlider.setValue(255);
      outHighSlider.addChangeListener(this);
      outHighEdit = ToolPanelUI.getIntegerEdit();
      ToolPanelUI.sizeComponent(outHighEdit, 40);
      outHighEdit.setMaximum(255);
      outHighEdit.setValue(255);
      outHighEdit.addChangeListener(this);

      outputDisplay = ToolPanelUI.getStackedBorderPanel();
      panel.add(new JPanel());
      panel.add(outputDisplay);
      panel.add(new JPanel());
      panel.add(black);
      panel.add(outLowSlider);
      panel.add(outLowEdit);
      panel.add(white);
      panel.add(outHighSlider);
      panel.add(outHighEdit);
      SpringUtilities.makeCompactGrid(panel, 3, 3, 0, 0, 5, 5);

      ToolPanelUI.setTitledPanel(panel, getString("output"));
      return panel;
   }

   /**
    * Creates the button panel.
    * 
    * @return The button panel.
    */
   private JPanel createButtonPanel() {
      auto = ToolPanelUI.getButton(getString("auto"), null);
      auto.addActionListener(this);

      JPanel panel = ToolPanelUI.getStackedBorderPanel();
      panel.add(auto, BorderLayout.NORTH);

      return panel;
   }

   /**
    * Gets a resource string
    * 
    * @param key
    *            The key of the resource string to get.
    * @return The resource string.
    */
   private static String getString(String key) {
      return ResourceProvider.Factory.getInstance().getString(
         ColorLevelsPanel.class, key);
   }

   // //////////////////////////////////////
   // / Listener Notification
   // //////////////////////////////////////

   /**
    * Adds an IResponse listener to be notified when the levels change.
    */
   public void addListener(IResponse listener) {
      // A listener is stored at most once. Adding it again is ignored, and null is ignored.
      if (listener != null && !listeners.contains(listener)) {
         listeners.add(listener);
      }
   }

   /**
    * Removes an IResponse listener.
    */
   public void removeListener(IResponse listener) {
      if (listener != null) {
         listeners.remove(listener);
      }
   }

   /**
    * Notifies the listeners when the levels change.
    */
   private void notifyListeners() {
      // The snapshot lets a listener add or remove listeners from inside respond() without
      // disturbing this loop.
      Iterator<IResponse> i = new ArrayList<IResponse>(listeners).iterator();
      IResponse listener;
      while (i.hasNext()) {
         listener = i.next();
         listener.respond();
      }
   }

   // //////////////////////////////////////
   // / Get/Set Methods
   // //////////////////////////////////////

   /**
    * Sets the levels of the control's controls. Changes the input levels if
    * they are invalid for the control's logic.
    * 
    * @param levels
    *            The levels to apply to the control.
    * @return The actual levels that were set. These may be different than those
    *         originally provided.
    */
   public LevelsSettings setLevels(LevelsSettings levels) {
      // The returned copy starts equal to the input. Only the values that get adjusted below are
      // overwritten, so the caller can compare it with the input to see what changed.
      LevelsSettings validLevels = new LevelsSettings(levels);
      // Inputs
      updatingInput.set(true);
      int inLow = levels.getInLow();
      int inMid = levels.getInMid();
      int inHigh = levels.getInHigh();
      // The mid is clamped to 1..254 so that there is always room for low = mid - 1 >= 0 and high
      // = mid + 1 <= 255. For example, a mid of 0 becomes 1, and a low of 0 then becomes 0.
      if (inMid < 1)
         inMid = 1;
      if (inMid > 254)
         inMid = 254;
      // Low must stay strictly below mid and high strictly above it. Only the level that violates
      // this is moved, to one step from the mid. For example, mid 100 with low 120 sets low to 99.
      if (inLow >= inMid) {
         inLow = inMid - 1;
         validLevels.setInLow(inLow);
      }
      if (inHigh <= inMid) {
         inHigh = inMid + 1;
         validLevels.setInHigh(inHigh);
      }
      // The edit and the slider are set together because getLevels reads only the sliders.
      inLowEdit.setValue(inLow);
      inLowSlider.setValue(inLow);
      inLowSlider.updateUI();
      inMidEdit.setValue(inMid);
      inMidSlider.setValue(inMid);
      inMidSlider.updateUI();
      inHighEdit.setValue(inHigh);
      inHighSlider.setValue(inHigh);
      inHighSlider.updateUI();
      updatingInput.set(false);

      // Outputs
      updatingOutput.set(true);
      // The output mid is validated but never shown in a control. getLevels recomputes it as the
      // midpoint of low and high.
      int outLow = levels.getOutLow();
      int outMid = levels.getOutMid();
      int outHigh = levels.getOutHigh();
      if (outMid < 1)
         outMid = 1;
      if (outMid > 254)
         outMid = 254;
      if (outLow >= outMid) {
         outLow = outMid - 1;
         validLevels.setOutLow(outLow);
      }
      if (outHigh <= outMid) {
         outHigh = outMid + 1;
         validLevels.setOutHigh(outHigh);
      }
      outLowEdit.setValue(outLow);
      outLowSlider.setValue(outLow);
      outLowSlider.updateUI();
      outHighEdit.setValue(outHigh);
      outHighSlider.setValue(outHigh);
      outHighSlider.updateUI();
      updatingOutput.set(false);

      return validLevels;
   }

   /**
    * Gets the levels that are set.
    * 
    * @return The levels from the controls.
    */
   public LevelsSettings getLevels() {
      // All values are taken from the sliders. The edits are kept in sync with them by
      // stateChanged and setLevels.
      LevelsSettings levels = new LevelsSettings();
      levels.setInLow(inLowSlider.getValue());
      levels.setInMid(inMidSlider.getValue());
      levels.setInHigh(inHighSlider.getValue());
      levels.setOutLow(outLowSlider.getValue());
      levels.setOutHigh(outHighSlider.getValue());
      // The output mid is the rounded midpoint of the output low and high. For example, a low of
      // 10 and a high of 201 give (201 - 10) / 2 + 10 = 105.5, which rounds to 106.
      levels.setOutMid((int)Math.round((outHighSlider.getValue() - (double)outLowSlider
         .getValue()) / 2.0 + outLowSlider.getValue()));
      return levels;
   }

   /**
    * Sets the histogram of the input image.
    * 
    * @param histogram
    *            The histogram to apply to the input image.
    * @param b
    *            The histogram band to display.
    */
   public void setInputHistogram(Histogram histogram, int b) {
      inputDisplay.removeAll();
      // Resetting the cut points here means that a null histogram leaves the auto button
      // stretching to the full 0..255 range.
      autoLow = 0;
      autoHigh = 255;
      if (histogram == null) {
         updateUI();
         return;
      }
      int numBands = histogram.getNumBands();
      int band = b;
      // An out-of-range band is clamped to the nearest existing band instead of failing. If there
      // are no bands at all, the band ends at 0.
      if (band >= numBands)
         band = numBands - 1;
      if (band < 0)
         band = 0;
      HistogramPanel histoPanel = new HistogramPanel(histogram, "", band, false);
      histoPanel.setHeight(160);
      histoPanel.setHistogramColor(histoPanel.getBackground());
      histoPanel.setBinWidth(1);
      inputDisplay.add(histoPanel, BorderLayout.CENTER);
      updateUI();

      // Calculate the auto low and high cut values
      int threshold;
      threshold = 0;
      // This walks up from bin 0 while the bins are nearly empty. autoLow ends on the last such
      // bin before the first busy one. For example, if bins 0..3 hold 1000 pixels or fewer and bin
      // 4 holds more, autoLow is 3. If bin 0 is already busy, autoLow stays 0.
      for (int i = 0; i < histogram.getNumBins(band)
         && histogram.getBinSize(band, i) <= autoThreshold; i++) {
         autoLow = i;
      }
      // This is the mirror scan downward from the top bin. autoHigh ends on the lowest bin of the
      // nearly empty tail.
      for (int i = histogram.getNumBins(band) - 1;
         i >= 0 && histogram.getBinSize(band, i) <= autoThreshold; i--) {
         autoHigh = i;
      }
      // Keep the low value at least 2 below the high one.
      if (autoLow > autoHigh - 2)
         autoLow = autoHigh - 2;
   }

   /**
    * Sets the histogram of the output image.
    * 
    * @param histogram
    *            The histogram to apply to the output image.
    * @param band
    *            The histogram band to display.
    */
   public void setOutputHistogram(Histogram histogram, int band) {
      outputDisplay.removeAll();
      if (histogram == null) {
         updateUI();
         return;
      }
      HistogramPanel histoPanel = new HistogramPanel(histogram, "", band, false);
      histoPanel.setHeight(160);
      histoPanel.setHistogramColor(histoPanel.getBackground());
      histoPanel.setBinWidth(1);
      outputDisplay.add(histoPanel, BorderLayout.CENTER);
      updateUI();
   }

   // //////////////////////////////////////
   // / Event Handlers
   // //////////////////////////////////////

   /**
    * The user has selected an action.
    */
   public void actionPerformed(ActionEvent event) {
      if (event.getSource().equals(auto)) {
         // The guard is held across both slider changes and the mid recentering, so that listeners
         // are notified once, after all three values are consistent.
         updatingInput.set(true);
         boolean changed = false;
         if (inLowSlider.getValue() != autoLow) {
            changed = true;
            inLowEdit.setValue(autoLow);
            inLowSlider.setValue(autoLow);
            inLowSlider.updateUI();
         }
         if (inHighSlider.getValue() != autoHigh) {
            changed = true;
            inHighEdit.setValue(autoHigh);
            inHighSlider.setValue(autoHigh);
            inHighSlider.updateUI();
         }
         // If the values already equal the auto cut points, nothing is recentered and no listener
         // is called.
         if (changed) {
            setInMidToMiddle();
            notifyListeners();
         }
         updatingInput.set(false);
      }
   }

   /**
    * The state of an edit/slider group has changed.
    */
   public void stateChanged(ChangeEvent event) {

      // Every change event runs through both blocks. Only the block whose guard is clear and whose
      // source matches acts on the event.
      if (!updatingInput.get()) {
         updatingInput.set(true);

         // The edits are matched with equals() and the sliders by identity. Each source is
         // mirrored into its partner control, and the partner's echo event is swallowed by the
         // guard.
         if (event.getSource().equals(inLowEdit)) {
            Integer newValue = inLowEdit.getValue();
            // Check if it is less than InHigh
            int compValue = inHighSlider.getValue();
            // Low is kept at least 2 below high. For example, if high is 100, any low above 98 is
            // set to 98, which leaves 99 free for the mid.
            if (newValue.intValue() > compValue - 2) {
               newValue = compValue - 2;
               inLowEdit.setValue(newValue);
            }
            inLowSlider.setValue(newValue.intValue());
            inLowSlider.updateUI();
            // Recenter the mid
            setInMidToMiddle();

            // Listeners are notified only once the edit stops changing, not for every intermediate
            // value.
            if (!inLowEdit.isChanging())
               notifyListeners();
         } else if (event.getSource() == inLowSlider) {
            int newValue = inLowSlider.getValue();
            // Check if it is less than InHigh
            int compValue = inHighSlider.getValue();
            if (newValue > compValue - 2) {
               newValue = compValue - 2;
               inLowSlider.setValue(newValue);
               inLowSlider.updateUI();
            }
            inLowEdit.setValue(newValue);
            // Recenter the mid
            setInMidToMiddle();

            // During a drag, the controls track the slider but listeners wait until it is
            // released.
            if (!inLowSlider.getValueIsAdjusting())
               notifyListeners();
         } else if (event.getSource().equals(inHighEdit)) {
            Integer newValue = inHighEdit.getValue();
            // Check if it is greater than InLow
            int compValue = inLowSlider.getValue();
            // High is kept at least 2 above low. For example, if low is 50, any high below 52 is
            // set to 52.
            if (newValue.intValue() < compValue + 2) {
               newValue = compValue + 2;
               inHighEdit.setValue(newValue);
            }
            inHighSlider.setValue(newValue.intValue());
            inHighSlider.updateUI();
            // Recenter the mid
            setInMidToMiddle();

            if (!inHighEdit.isChanging())
               notifyListeners();
         } else if (event.getSource() == inHighSlider) {
            int newValue = inHighSlider.getValue();
            // Check if it is greater than InLow
            int compValue = inLowSlider.getValue();
            if (newValue < compValue + 2) {
               newValue = compValue + 2;
               inHighSlider.setValue(newValue);
               inHighSlider.updateUI();
            }
            inHighEdit.setValue(newValue);
            // Recenter the mid
            setInMidToMiddle();

            if (!inHighSlider.getValueIsAdjusting())
               notifyListeners();
         } else if (event.getSource().equals(inMidEdit)) {
            Integer newValue = inMidEdit.getValue();
            // Check if it is less than InHigh and greater than InLow
            int compValue1 = inLowSlider.getValue();
            int compValue2 = inHighSlider.getValue();
            // Mid is kept strictly between low and high. With the 2-level gap there is always at
            // least one valid value. For example, with low 10 and high 12 the mid becomes 11.
            if (newValue.intValue() <= compValue1) {
               newValue = compValue1 + 1;
               inMidEdit.setValue(newValue);
            }
            if (newValue.intValue() >= compValue2) {
               newValue = compValue2 - 1;
               inMidEdit.setValue(newValue);
            }
            inMidSlider.setValue(newValue.intValue());
            inMidSlider.updateUI();

            if (!inMidEdit.isChanging())
               notifyListeners();
         } else if (event.getSource() == inMidSlider) {
            int newValue = inMidSlider.getValue();
            // Check if it is less than InHigh and greater than InLow
            int compValue1 = inLowSlider.getValue();
            int compValue2 = inHighSlider.getValue();
            if (newValue <= compValue1) {
               newValue = compValue1 + 1;
               inMidSlider.setValue(newValue);
               inMidSlider.updateUI();
            }
            if (newValue >= compValue2) {
               newValue = compValue2 - 1;
               inMidSlider.setValue(newValue);
               inMidSlider.updateUI();
            }
            inMidEdit.setValue(newValue);

            if (!inMidSlider.getValueIsAdjusting())
               notifyListeners();
         }

         updatingInput.set(false);
      }

      // The output group has no mid control. Its mid is derived in getLevels.
      if (!updatingOutput.get()) {
         updatingOutput.set(true);

         if (event.getSource().equals(outLowEdit)) {
            Integer newValue = outLowEdit.getValue();
            // Check if it is less than OutHigh
            int compValue = outHighSlider.getValue();
            if (newValue.intValue() > compValue - 2) {
               newValue = compValue - 2;
               outLowEdit.setValue(newValue);
            }
            outLowSlider.setValue(newValue.intValue());
            outLowSlider.updateUI();

            if (!outLowEdit.isChanging())
               notifyListeners();
         } else if (event.getSource() == outLowSlider) {
            int newValue = outLowSlider.getValue();
            // Check if it is less than OutHigh
            int compValue = outHighSlider.getValue();
            if (newValue > compValue - 2) {
               newValue = compValue - 2;
               outLowSlider.setValue(newValue);
               outLowSlider.updateUI();
            }
            outLowEdit.setValue(newValue);

            if (!outLowSlider.getValueIsAdjusting())
               notifyListeners();
         } else if (event.getSource().equals(outHighEdit)) {
            Integer newValue = outHighEdit.getValue();
            // Check if it is greater than OutLow
            int compValue = outLowSlider.getValue();
            if (newValue.intValue() < compValue + 2) {
               newValue = compValue + 2;
               outHighEdit.setValue(newValue);
            }
            outHighSlider.setValue(newValue.intValue());
            outHighSlider.updateUI();

            if (!outHighEdit.isChanging())
               notifyListeners();
         } else if (event.getSource() == outHighSlider) {
            int newValue = outHighSlider.getValue();
            // Check if it is greater than OutLow
            int compValue = outLowSlider.getValue();
            if (newValue < compValue + 2) {
               newValue = compValue + 2;
               outHighSlider.setValue(newValue);
               outHighSlider.updateUI();
            }
            outHighEdit.setValue(newValue);

            if (!outHighSlider.getValueIsAdjusting())
               notifyListeners();
         }

         updatingOutput.set(false);
      }
   }

   /**
    * Sets the input mid value to the exact middle between the input low and
    * high.
    */
   private void setInMidToMiddle() {
      // The mid is the rounded midpoint of the input low and high. For example, a low of 0 and a
      // high of 255 give 127.5, which rounds to 128, the same as the initial mid.
      int newMid = (int)Math.round((inHighSlider.getValue() - (double)inLowSlider
         .getValue()) / 2.0 + inLowSlider.getValue());
      inMidSlider.setValue(newMid);
      inMidSlider.updateUI();
      inMidEdit.setValue(newMid);
   }

   // //////////////////////////////////////
   // / Test Method
   // //////////////////////////////////////

   /**
    * Entry point to test the control.
    * 
    * @param argv
    *            Parameters to the program.
    */
   public static void main(String[] argv) {
      final ColorLevelsPanel panel = new ColorLevelsPanel();
      final PlanarImage testImage = getTestImage(true);
      int band = 0;
      final Histogram testHistogram = getHistogramFromImage(testImage);
      panel.setInputHistogram(testHistogram, band);
      panel.setOutputHistogram(testHistogram, band);
      // In the test, each levels change reapplies the levels to band 0 and redraws the output
      // histogram.
      panel.addListener(new IResponse() {
         public void respond() {
            Histogram histogram = getHistogramFromImage(applyLevels(testImage, 0,
               panel.getLevels()));
            panel.setOutputHistogram(histogram, 0);
         }
      });
      displayPanelInFrame(panel, "ColorLevelsPanel Test");
   }

   /**
    * Creates a small frame and set the given panel to be its contents.
    */
   private static void displayPanelInFrame(JPanel panel, String title) {
      JFrame frame = new JFrame();
      frame.setTitle(title);
      frame.setLocation(100, 200);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(panel);
      frame.pack();
      frame.setVisible(true);
   }

   /**
    * Gets an image from disk for testing.
    * 
    * @param small
    *            Ignored; the same test image is always loaded.
    * @return The test image.
    */
   private static PlanarImage getTestImage(boolean small) {
      String path = "";
      return JAI.create("fileload",
         "G:\\My Pictures\\TestPictures\\Onyx Quality Test_Small_RGB.jpg");

   }

   /**
    * Gets a histogram for the given image.
    * 
    * @param image
    *            The image whose histogram is wanted.
    * @return The histogram of the given image.
    */
   static Histogram getHistogramFromImage(PlanarImage image) {
      ParameterBlock pb = new ParameterBlock();
      pb.addSource(image);
      pb.add(null); // The ROI
      pb.add(1); // The horizontal sampling period
      pb.add(1); // The vertical sampling period
      // 256 bins over the range [0, 256) give each bin exactly one integer level, so a bin index
      // equals a level value. This is what the auto cut points rely on.
      pb.add(new int[] { 256 }); // The number of bins
      pb.add(new double[] { 0 }); // The low values
      pb.add(new double[] { 256 }); // The high values

      PlanarImage histogramImage = (PlanarImage)JAI.create("histogram", pb);
      return (Histogram)histogramImage.getProperty("histogram");
   }

   /**
    * Applies the levels to one band of the image with JAI's piecewise
    * operation, for testing purposes.
    * 
    * @param image
    *            The image to apply the levels to.
    * @param band
    *            The band to apply the levels to.
    * @param levels
    *            The levels to apply to the image.
    * @return The image with the levels applied.
    */
   static PlanarImage applyLevels(PlanarImage image, int band,
      LevelsSettings levels) {
      // For each band, bp[band][0] holds the input breakpoints and bp[band][1] holds the output
      // breakpoints for JAI's piecewise operation.
      float[][][] bp = new float[image.getNumBands()][2][];
      for (int i = 0; i < image.getNumBands(); ++i) {
         if (i == band) {
            bp[i][0] = levels.getInLevels();
            bp[i][1] = levels.getOutLevels();
         } else {
            // The bands that are not selected get identical input and output breakpoints, so they
            // pass through unchanged.
            bp[i][0] = new float[] { 0, 128, 255 };
            bp[i][1] = new float[] { 0, 128, 255 };
         }
      }
      return JAI.create("piecewise", image, bp);
   }
}
