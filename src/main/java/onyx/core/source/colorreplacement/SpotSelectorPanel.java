/*
 * Lets the user pick a named spot colour from a searchable list and keeps a small grid of saved
 * spots keyed by position. The constructor loads the spots, builds a search field above a
 * scrolling list, and selects the given spot or else the first one. Clicks, setColor and
 * setSelectedLocation all route through setSelected. setSelected records the choice in the grid
 * slot at selectedLoc, resyncs the list, and fires repaint and colour-changed listeners. Typing
 * refilters the list, while saveColors and loadColors persist the grid under the panel title.
 */
package onyx.core.source.colorreplacement;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import onyx.core.source.colormanagement.ColorReplacement;
import onyx.framework.activeobject.IResponse;
import onyx.framework.color.colorchooser.ColorHelper;
import onyx.framework.color.colorchooser.ColorHelper.ColorWithName;
import onyx.framework.color.colorchooser.OnxColorChooser.IOnxColorChooserPanel;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.spotcolor.SpotColor;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("core/sourcetool/colorreplacement")
public class SpotSelectorPanel extends JPanel implements IOnxColorChooserPanel {
  /**
   * A static one-shot flag shared by every instance: a constructor that finds no spots sets it,
   * and the next isSpotsCancelled call clears it.
   */
  private static boolean isSpotsCancelled = false;
  /**
   * Row and time of the last single click that did not fire a double-click; the mouse listener
   * uses them to treat two quick single clicks as one double-click.
   */
  int lastIndex = -1;
  long lastTime = 0;
  private static final long DOUBLE_CLICK_TIME = 500;
  JTextField searchField;
  JList spotList;
  private SpotColor selectedSpot;
  /**
   * Grid of saved spots keyed by Point, with x as column and y as row; setSelected writes the slot
   * at selectedLoc and getPaintColor reads slots.
   */
  private HashMap<Point, SpotColor> savedSpots;
  private Point selectedLoc;
  /**
   * filteredSpots stays null until the first filterSpots call; after that it is the vector the
   * list shows and the renderer indexes.
   */
  Vector<SpotColor> allSpots, filteredSpots;
  private Collection<IResponse> repaintListeners;
  private Collection<IResponse> colorChangedListeners;
  private Collection<IResponse> dblClkListeners;

  public SpotSelectorPanel() {
    this(null, false);
  }
  public SpotSelectorPanel(boolean loadFromFile) {
    this(null, loadFromFile);
  }
  public SpotSelectorPanel(SpotColor selected, boolean loadFromFile) {
    setOpaque(false);
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setPreferredSize(new Dimension(210, 200));
    allSpots = ColorReplacement.getSpots(loadFromFile);
    if (allSpots.size() == 0) {
      isSpotsCancelled = true;
    }

    colorChangedListeners = Collections.synchronizedCollection(new LinkedList<IResponse>());
    dblClkListeners = Collections.synchronizedCollection(new LinkedList<IResponse>());

    JPanel searchPan = new JPanel();
    searchPan.setOpaque(false);
    searchPan.setLayout(new BoxLayout(searchPan, BoxLayout.X_AXIS));
    searchField = new JTextField(80);
    searchField.setMaximumSize(searchField.getPreferredSize());
    searchField.addKeyListener(new KeyAdapter() {
      // The update is deferred because keyTyped fires before the field inserts the character, so
      // reading the text later includes the keystroke.
      public void keyTyped(KeyEvent e) { SwingUtilities.invokeLater(new Runnable() {
        public void run() { spotList.setListData(filterSpots(searchField.getText()));
        } });
      }
    });
    searchPan.add(searchField);
    searchPan.add(Box.createHorizontalStrut(2));
    searchPan.add(new JLabel(getString("search")));

    spotList = new JList(allSpots);
    spotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    spotList.setCellRenderer(new SpotListRenderer(this));

    add(searchPan);
    add(Box.createVerticalStrut(5));
    add(new JScrollPane(spotList));

    selectedSpot = selected;
    if (selectedSpot != null) {
      spotList.setSelectedValue(selectedSpot, true);
    } else if (allSpots.size() > 0) {
      spotList.setSelectedIndex(0);
      selectedSpot = allSpots.get(0);
    }
    savedSpots = new HashMap<Point, SpotColor>();
    selectedLoc = new Point();
    repaintListeners = Collections.synchronizedCollection(new LinkedList<IResponse>());
    // Slot (0,0) starts with the initial selection, which is null when there are no spots and none
    // was passed in.
    savedSpots.put(selectedLoc, selectedSpot);

    spotList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int idx = spotList.getSelectedIndex();
        if (idx != -1) {
          if (filteredSpots == null) {
            setSelected(allSpots.get(idx));
          } else {
            setSelected(filteredSpots.get(idx));
          }
        }
        if (e.getClickCount() == 2) {
          notifyDblClkListeners();
        } else {
          // two quick single clicks on the same row also count as a double-click
          long eventTime = e.getWhen();
          // Example: a click on row 3 at time 1000 is recorded, and another click on row 3 at 1400
          // passes 1000 + 500 >= 1400, so the listeners fire.
          if (idx == lastIndex && idx != -1 && lastTime + DOUBLE_CLICK_TIME >= e.getWhen()) {
            notifyDblClkListeners();
          } else {
            lastIndex = idx;
            lastTime = eventTime; 
          }
        }
      }
    });
  }
  private static String getString(String key) {
    return ResourceProvider.Factory.getInstance().getString(SpotSelectorPanel.class, key);
  }
  private static SpotColor findSpot(Vector<SpotColor> allspots, String name) {
    // Uses an exact, case-sensitive name match and returns the first hit; a null or empty name
    // never matches.
    if (name == null || name.length() < 1 || allspots == null) return null;
    for (SpotColor i : allspots) {
      if (i.getName().equals(name)) {
        return i;
      }
    }
    return null;
  }
  private static boolean foundSpot(Vector<SpotColor> allspots, SpotColor c) {
    if (c == null || allspots == null) return false;
    for (SpotColor i : allspots) {
      // A spot counts as present if either its name or its colour matches an entry.
      if (i.getName().equals(c.getName()) || i.getColor().equals(c.getColor())) {
        return true;
      }
    }
    return false;
  }
  /**
   * Reports and clears the shared flag, so a second call returns false unless another empty load
   * has set it again.
   */
  public boolean isSpotsCancelled() {
    if (isSpotsCancelled) {
      isSpotsCancelled = false;
      return true;
    } else {
      return false;
    }
  }
  public SpotColor getSelected() {
    return selectedSpot;
  }
  public void setSelected(SpotColor spot) {
    if (spot == null) return;
    if (spot.equals(selectedSpot)) return;
    // Spots that match nothing in allSpots by name or colour are ignored.
    if (!foundSpot(allSpots, spot)) return;
    selectedSpot = spot;
    savedSpots.put(selectedLoc, selectedSpot);

    // When filteredSpots is null or hides the spot, the filter is reset to a full copy of allSpots
    // so that setSelectedValue can find the row.
    if (!foundSpot(filteredSpots, spot)) spotList.setListData(filterSpots(null));
    spotList.setSelectedValue(selectedSpot, true);
    // Repaint listeners are notified before colour-changed listeners.
    notifyRepaintListeners();
    notifyColorChangedListeners();
  }
  public void addColorChangedListener(IResponse someResponse) {
    if (someResponse != null && !colorChangedListeners.contains(someResponse)) {
      colorChangedListeners.add(someResponse);
    }
  }
  public void removeColorChangedListener(IResponse someResponse) {
    if (someResponse != null && colorChangedListeners.contains(someResponse)) {
      colorChangedListeners.remove(someResponse);
    }
  }
  private void notifyColorChangedListeners() {
    // Copying to an array lets a listener add or remove listeners during dispatch without
    // disturbing the loop.
    IResponse responders[] = colorChangedListeners.toArray(new IResponse[] {});
    for (IResponse response: responders) {
      response.respond();
    }
  }
  public void addDblClkListener(IResponse someResponse) {
    if (someResponse != null && !dblClkListeners.contains(someResponse)) {
      dblClkListeners.add(someResponse);
    }
  }
  public void removeDblClkListener(IResponse someResponse) {
    if (someResponse != null && dblClkListeners.contains(someResponse)) {
      dblClkListeners.remove(someResponse);
    }
  }
  final void notifyDblClkListeners() {
    IResponse[] responders = dblClkListeners.toArray(new IResponse[] {});
    for (IResponse response: responders) {
      response.respond();
    }
  }
  public void saveColors() {
    Collection<SpotColor> saveColors = new LinkedList<SpotColor>();
    // Walks rows 0 to 2 and, within each, columns 0 to 2, so saved order is row-major and empty
    // slots are skipped.
    for (int l = 0; l < 3; l++) {
      for (int a = 0; a < 3; a++) {
        SpotColor c = savedSpots.get(new Point(a, l));
        if (c != null) {
          saveColors.add(c);
        }
      }
    }
    ColorHelper.setSavedColorsPropertyFromSpots(this.getTitle(), saveColors, true);
  }
  public void loadColors() {
    // The grid is cleared before the property is read, so it stays empty when nothing is stored.
    savedSpots.clear();
    Collection<ColorWithName> loadColors = ColorHelper.getSavedColorsProperty(this.getTitle(), 
      ColorSpace.getInstance(ColorSpace.CS_sRGB), true);
    if (loadColors == null) return;

    int l = 0, a = 0;
    // Fills slots left to right, three per row, by exact name lookup; a name not found in allSpots
    // is skipped without using a slot.
    for (ColorWithName c : loadColors) {
      SpotColor sc = findSpot(allSpots, c.name);
      if (sc == null) continue;
      savedSpots.put(new Point(a++, l), sc);
      if (l >= 3) break;
      if (a >= 3) {
        a = 0;
        l++;
      }
    }
  }
  public String getTitle() {
    return getString("spot_panel_name");
  }
  public String getTitleHint() {
    return getString("spot_panel_hint");
  }
  public Component getPanel() {
    return this;
  }
  public int getTitleMnemonic() {
    return KeyEvent.VK_S;
  }
  public void setColor(OnxColor color, String colorName) {
    setSelected(new SpotColor(colorName, color));
  }
  public OnxColor getColor() {
    Color c = selectedSpot.getColor();
    // Alpha is scaled from 0..255 to 0..1; for example, 255 gives 1.0 and 51 gives 0.2.
    float alpha = c.getAlpha() / 255f;
    return new OnxColor(c.getColorSpace(), c.getColorComponents(null), alpha);
  }
  public String getColorName() {
    return selectedSpot.getName();
  }

  public Color getPaintColor(int x, int y) {
    Point p = new Point(x, y);
    SpotColor sc = savedSpots.get(p);
    if (sc == null) return null;
    // The colour is rebuilt from packed ARGB with hasalpha set to true, so transparency is kept.
    return new Color(sc.getColor().getRGB(), true);
  }
  public void setSelectedLocation(Point p) {
    selectedLoc = p;
    // An empty slot passes null to setSelected, which returns at once, so the previous spot stays
    // selected but is not copied into the new slot.
    setSelected(savedSpots.get(selectedLoc));
  }
  public Point getSelectedLocation() {
    return selectedLoc;
  }
  public void addRepaintListener(IResponse someResponse) { 
    if (someResponse != null && !repaintListeners.contains(someResponse)) {
      repaintListeners.add(someResponse);
    }
  }
  public void removeRepaintListener(IResponse someResponse) {
    if (someResponse != null && repaintListeners.contains(someResponse)) {
      repaintListeners.remove(someResponse);
    }
  }
  private void notifyRepaintListeners() {
    IResponse responders[] = repaintListeners.toArray(new IResponse[] {});
    for (IResponse response: responders) {
      response.respond();
    }
  }
  final Vector<SpotColor> filterSpots(String validStart) {
    // Null or empty text replaces filteredSpots with a fresh full copy of allSpots.
    if (validStart == null || validStart.length() == 0) {
      filteredSpots = new Vector<SpotColor>(allSpots);
      return filteredSpots;
    }
    // Otherwise the existing vector is emptied and refilled in place in allSpots order, using a
    // case-insensitive substring test, so "BLU" matches "Light Blue".
    if (filteredSpots == null) filteredSpots = new Vector<SpotColor>();
    else filteredSpots.removeAllElements();
    String lcVS = validStart.toLowerCase();
    for (SpotColor i : allSpots) {
      if (i.getName().toLowerCase().contains(lcVS)) {
        filteredSpots.add(i);
      }
    }
    return filteredSpots;
  }
}
