/*
 * Builds a Swing side panel that edits the bleed border of one or more selected sources: border
 * type, fill colour, per-side padding, a lock that forces all four sides equal, and whether marks
 * sit outside the border. setSources registers the panel as a change listener on each source, and
 * every source change calls updateProxy, which reads the borders back into the controls and shows
 * a blank or mixed state where the selected sources disagree. User edits arrive through
 * actionPerformed and stateChanged, which write the new value into each source's existing border
 * and hand it back with a BleedCommandType naming what changed. The shared updating flag, set
 * while updateProxy runs, makes both handlers ignore the events that its own control updates fire.
 */
package onyx.core.source.sourcebleed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.padding.Padding;
import onyx.core.source.ISource;
import onyx.core.source.ISourceAccepter;
import onyx.core.source.SourceBorder;
import onyx.core.source.SourceBorder.BorderType;
import onyx.core.source.SourceChangeListener;
import onyx.core.util.ITool;
import onyx.framework.color.colorchooser.OnxColorChooserConfigureButton;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.InchEdit.DISPLAY_TYPE;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

/**
 * Also subscribes to the messenger in its constructor, so an admin settings change re-applies
 * display units and precision to the four size spinners.
 */
@LanguageResourceKey("core/sourcetool/sourcebleed")
public class SourceBleedTool
extends JPanel 
implements ActionListener, ChangeListener, ISourceAccepter, SourceChangeListener, ITool, ISubscriber {

	/**
	 * Values of LockButton's state: 0 shows the unlocked icon, 1 the locked icon, 2 the mixed icon
	 * used when selected sources disagree. stateChanged tests only for ALLOW_DIS_SCALING, so in
	 * states 1 and 2 an edit to one side is copied to all four.
	 */
	private static final int ALLOW_DIS_SCALING      = 0;
	private static final int DONT_ALLOW_DIS_SCALING = 1;
	private static final int MIXED_DIS_SCALING      = 2;

	private JLabel typeLabel;
	private JComboBox typeCombo;
	private JLabel colorLabel;
	private OnxColorChooserConfigureButton colorButton;
	private JPanel sizePanel;
	private TitledBorder sizeBorder;
	private JLabel sizeTLabel;
	private JLabel sizeLLabel;
	private JLabel sizeRLabel;
	private JLabel sizeBLabel;
	private InchEdit sizeTSpinner;
	private InchEdit sizeLSpinner;
	private InchEdit sizeRSpinner;
	private InchEdit sizeBSpinner;
	private LockPanel lockPanel;
	/**
	 * Assigned by LockPanel's constructor rather than here, so it stays null until createSizePanel
	 * has built the LockPanel.
	 */
	LockButton lockButton;
	private TristateCheckBox placeMarksOutside;

	/**
	 * Label foreground, used for the size border title and the lock bracket lines while enabled;
	 * fgd is their disabled colour.
	 */
	Color fg;
	Color fgd;

	/**
	 * True only while updateProxy is pushing source values into the controls; both listener
	 * methods return early while it is set.
	 */
	private AtomicBoolean updating;

	/**
	 * Never null after construction: setSources either replaces it with a copy or clears it.
	 */
	private ArrayList<ISource> sources;

	public SourceBleedTool() {
		// Get the label foreground color so we can paint all our lines
		// with the same color, falling back to grey.
		fg = UIManager.getDefaults().getColor("Label.foreground");
		if (fg == null) {
			fg = Color.GRAY;
		}

		// Get the disabled version of the foreground
		fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
		if (fgd == null) {
			fgd = fg.brighter();
		}

		updating = new AtomicBoolean(false);

		sources = new ArrayList<ISource>();

		setLayout(new StackedBorderLayout());
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// createSizePanel must run before setDisplayUnits, since it creates the four spinners and,
		// through LockPanel, the lockButton that updateProxy later reads.
		add(createTypePanel(), "North");
		add(Box.createVerticalStrut(5), "North");
		add(createSizePanel(), "North");

		placeMarksOutside = new TristateCheckBox(getString("placement"));
		placeMarksOutside.addActionListener(this);
		add(placeMarksOutside, "NorthLeft");
		
		setDisplayUnits();
		Messenger.subscribe(this,AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
	}

	private JPanel createTypePanel() {
		JPanel tp = new JPanel();
		tp.setLayout(new BoxLayout(tp, BoxLayout.Y_AXIS));
		tp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel typeP1 = new JPanel();
		typeP1.setLayout(new BoxLayout(typeP1, BoxLayout.X_AXIS));

		typeLabel = new JLabel(getString("type"));

		typeCombo = new JComboBox();

		// The combo holds BorderType objects themselves, one per entry of
		// SourceBorder.getAllBorders in that order, so getSelectedItem can be cast straight back
		// to BorderType.
		for (BorderType type : SourceBorder.getAllBorders()) {
			typeCombo.addItem(type);
		}

		typeCombo.addActionListener(this);

		typeP1.add(typeLabel);
		typeP1.add(Box.createHorizontalGlue());
		typeP1.add(typeCombo);

		JPanel typeP2 = new JPanel();
		typeP2.setLayout(new BoxLayout(typeP2, BoxLayout.X_AXIS));

		colorLabel = new JLabel(getString("color"));

		colorButton = new OnxColorChooserConfigureButton(Color.WHITE, true, null, false, false, null);
		colorButton.addActionListener(this);

		typeP2.add(colorLabel);
		typeP2.add(Box.createHorizontalGlue());
		typeP2.add(colorButton);

		// Widen the combobox to the color button's width if it is narrower.
		int prefWidth = Math.max(typeCombo.getPreferredSize().width, colorButton.getPreferredSize().width);
		// Example: a combo wanting 120 pixels beside a colour button wanting 150 is stretched to
		// 150 in preferred, maximum and current size; a wider combo is left alone.
		Dimension wd = typeCombo.getPreferredSize();
		if (wd.width < prefWidth) {
			wd.width = prefWidth;
			typeCombo.setPreferredSize(wd);
			typeCombo.setMaximumSize(wd);
			typeCombo.setSize(wd);
		}

		tp.add(typeP1);
		tp.add(Box.createVerticalStrut(8));
		tp.add(typeP2);

		return tp;
	}

	private JPanel createSizePanel() {
		sizeBorder = BorderFactory.createTitledBorder(getString("size"));

		sizePanel = new JPanel();
		sizePanel.setLayout(new StackedBorderLayout(5,5));
		sizePanel.setOpaque(false);
		Border empty = BorderFactory.createEmptyBorder(0, 5, 5, 5);
		sizePanel.setBorder(BorderFactory.createCompoundBorder(sizeBorder, empty));

		// Every side spinner runs from 0 to 10 in steps of 0.1, in whatever unit InchEdit uses for
		// these bounds.
		double max = 10.0;
		double inc = .1;

		// Panel holding the four size rows
		JPanel ns = new JPanel();
		ns.setLayout(new StackedBorderLayout(5,5));
		ns.setOpaque(false);

		sizeTLabel = ToolPanelUI.getLabel(getString("top"));
		sizeTSpinner = ToolPanelUI.getInchEdit(0.0, max, inc);
		sizeTSpinner.addChangeListener(this);
		JPanel tp = getPanel(sizeTLabel, sizeTSpinner);
		ns.add(tp, "North");

		sizeBLabel = ToolPanelUI.getLabel(getString("bottom"));
		sizeBSpinner = ToolPanelUI.getInchEdit(0.0, max, inc);
		sizeBSpinner.addChangeListener(this);
		JPanel bp = getPanel(sizeBLabel, sizeBSpinner);
		ns.add(bp, "North");

		sizeLLabel = ToolPanelUI.getLabel(getString("left"));
		sizeLSpinner = ToolPanelUI.getInchEdit(0.0, max, inc);
		sizeLSpinner.addChangeListener(this);
		JPanel lp = getPanel(sizeLLabel, sizeLSpinner);
		ns.add(lp, "North");

		sizeRLabel = ToolPanelUI.getLabel(getString("right"));
		sizeRSpinner = ToolPanelUI.getInchEdit(0.0, max, inc);
		sizeRSpinner.addChangeListener(this);
		JPanel rp = getPanel(sizeRLabel, sizeRSpinner);
		ns.add(rp, "North");

		sizePanel.add(ns, "Center");

		// Build out lock panel
		lockPanel = new LockPanel();
		// The lock panel spans all four size rows: with a spinner height of 22 the height is 4 *
		// 22 + 15 = 103, and the width is the lock button's preferred width plus 6 for the bracket
		// lines.
		Dimension size = new Dimension();	
		size.width = lockPanel.getPreferredSize().width + 6;
		size.height = 4 * sizeTSpinner.getPreferredSize().height + 15;
		lockPanel.setSize(size);
		lockPanel.setPreferredSize(size);
		sizePanel.add(lockPanel, "EastTop");

		return sizePanel;
	}

	/**
	 * Places the label at the left and, through horizontal glue, pushes the control to the right
	 * edge of the row.
	 */
	private JPanel getPanel(JComponent comp1, JComponent comp2) {
		JPanel p = new JPanel();

		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		p.add(comp1);
		p.add(Box.createHorizontalGlue());
		p.add(comp2);

		return p;
	}

	public void setSources(Collection<ISource> sources) {
		// Unhook from old sources
		if (this.sources != null) {
			for (ISource s : this.sources) {
				s.removeSourceChangeListener(this);
			}
		}

		// Connect up with new sources
		if (sources != null) {
			// Make a local settings copy
			this.sources = new ArrayList<ISource>(sources);

			// Connect up to listen for changes on the settings
			for (ISource source : this.sources) {
				source.addSourceChangeListener(this);
			}
		} else {
			// A null collection empties the list instead of nulling it, leaving the panel in its
			// no-source state.
			if (this.sources != null) {
				this.sources.clear();
			}
		}

		// Update UI to whatever is current in the sources.
		updateProxy(null);
	}

	/**
	 * Ignores which source changed and how: any change on any selected source re-reads all of
	 * them.
	 */
	public void sourceChanged(ISource source, boolean movingChange, boolean visualChange) {
		updateProxy(null);
	}

	private String getString(String key) {
		return ResourceProvider.Factory.getInstance().getString(getClass(), key);
	}

	// ITool methods

	public String getToolName() {
		return getString("source_tool_name");
	}

	public ImageIcon getToolIcon() {
		return ImageUtil.createImageIcon(getClass(), "images/source_bleed_tool.png");
	}

	public JMenu getToolMenu() {
		// The tool contributes no menu.
		return null;
	}

	public JComponent getComponent() {
		return this;
	}

	public void receiveMessage(Object o, Message msg) {
		if(msg instanceof AdminSettingsChangedMessage){
			setDisplayUnits();
		}
	}

	/**
	 * The updater argument is not used. Three cases: no sources blanks and disables everything,
	 * one source shows its values directly, and several sources show only the values they all
	 * share.
	 */
	public void updateProxy(Object updater) {

		updating.set(true);

		// Find settings to use as our basis for the UI
		SourceBorder settings = null;

		// Lock button, colour and placement check box keep whatever they showed before; only the
		// spinners, type and enabled states are reset.
		if (sources.size() == 0) {
			settings = new SourceBorder(BorderType.BORDER_NONE, null, null);

			sizeTSpinner.setmmValue(0.0);
			sizeLSpinner.setmmValue(0.0);
			sizeRSpinner.setmmValue(0.0);
			sizeBSpinner.setmmValue(0.0);
			enableControls(false);
			enableSizeControls(false);
			enableColorControls(false);

			typeCombo.setSelectedItem(settings.getType());

		} else if (sources.size() == 1) {
			// A source without a border is shown as BORDER_NONE; otherwise a new SourceBorder is
			// built from the source's border before its values are read.
			if (sources.get(0).getSourceBorder() == null) {
				settings = new SourceBorder(BorderType.BORDER_NONE, null, null);
			} else {
				settings = new SourceBorder(sources.get(0).getSourceBorder());
			}

			sizeTSpinner.setNullDisplay(false);
			sizeLSpinner.setNullDisplay(false);
			sizeRSpinner.setNullDisplay(false);
			sizeBSpinner.setNullDisplay(false);
			sizeTSpinner.setmmValue(settings.getPadding().getTopPad());
			sizeLSpinner.setmmValue(settings.getPadding().getLeftPad());
			sizeRSpinner.setmmValue(settings.getPadding().getRightPad());
			sizeBSpinner.setmmValue(settings.getPadding().getBottomPad());

			// Uniform padding maps to state 1 (locked icon), anything else to state 0.
			lockButton.setState(settings.getUniformPadding() ? 1 : 0);

			colorButton.setSelectedColor(settings.getColor(), null);

			// The check box means marks are placed outside, so it is checked exactly when the
			// border does not overlap marks.
			placeMarksOutside.setSelected( !settings.getOverlapMarks() );

			enableControls(true);
			// Size controls work for every type except BORDER_NONE, the colour controls only for
			// BORDER_COLORED.
			enableSizeControls(settings.getType() != BorderType.BORDER_NONE);
			enableColorControls(settings.getType() == BorderType.BORDER_COLORED );

			typeCombo.setSelectedItem(settings.getType());
		} else {
			// Figure out which settings are identical for all sources
			boolean typeSame = true;
			boolean tSame = true;
			boolean bSame = true;
			boolean lSame = true;
			boolean rSame = true;
			boolean colorSame = true;
			boolean overlapSame = true;
			boolean lockState = true;

			// The first source's border is the reference; the loop compares every source against
			// it, the first one included, and a source with no border counts as BORDER_NONE.
			settings = sources.get(0).getSourceBorder();
			if (settings == null) {
				settings = new SourceBorder(BorderType.BORDER_NONE, null, null);
			}

			for (ISource source : sources) {

				SourceBorder tmpSettings = source.getSourceBorder();
				if (tmpSettings == null) {
					tmpSettings = new SourceBorder(BorderType.BORDER_NONE, null, null);
				}

				// If the border types differ, treat the type, sizes, color and lock as mixed.
				if (settings.getType() != tmpSettings.getType()) {
					typeSame = false;
					tSame = false;
					bSame = false;
					lSame = false;
					rSame = false;
					colorSame = false;
					lockState = false;
					// The break ends the scan, so overlap is only compared among sources before
					// the first type mismatch. Example: types A, A, B stop at the third source,
					// and overlapSame reflects only the first two.
					break;
				} else {

					// Check padding amounts
					Padding pad = settings.getPadding();
					Padding tmpPad = tmpSettings.getPadding();
					if (pad.getTopPad() != tmpPad.getTopPad()) {
						tSame = false;
					}
					if (pad.getBottomPad() != tmpPad.getBottomPad()) {
						bSame = false;
					}
					if (pad.getLeftPad() != tmpPad.getLeftPad()) {
						lSame = false;
					}
					if (pad.getRightPad() != tmpPad.getRightPad()) {
						rSame = false;
					}

					// Check colors
					if (settings.getColor() != tmpSettings.getColor()) {
						colorSame = false;
					}

					// Check lock state
					if (settings.getUniformPadding() != tmpSettings.getUniformPadding()) {
						lockState = false;
					}

					// Check overlapping
					if (settings.getOverlapMarks() != tmpSettings.getOverlapMarks()) {
						overlapSame = false;
					}
				}
			}

			// Set all the settings and enable controls to reflect state
			if (colorSame) {
				colorButton.setSelectedColor(settings.getColor(), null);
			} else {
				colorButton.setSelectedColor(Color.WHITE, null);
			}

			// Null display blanks a side that differs among the sources; the numeric value below
			// is written only for sides they agree on.
			sizeTSpinner.setNullDisplay(!tSame);
			sizeLSpinner.setNullDisplay(!lSame);
			sizeRSpinner.setNullDisplay(!rSame);
			sizeBSpinner.setNullDisplay(!bSame);

			if (tSame) {
				sizeTSpinner.setmmValue(settings.getPadding().getTopPad());
			}
			if (bSame) {
				sizeBSpinner.setmmValue(settings.getPadding().getBottomPad());
			}
			if (lSame) {
				sizeLSpinner.setmmValue(settings.getPadding().getLeftPad());
			}
			if (rSame) {
				sizeRSpinner.setmmValue(settings.getPadding().getRightPad());
			}

			if (lockState) {
				lockButton.setState(settings.getUniformPadding() ? 1 : 0);
			} else {
				// State 2 shows the mixed lock icon; a click on it moves to state 0.
				lockButton.setState(2);
			}

			if (overlapSame) {
				// Same inversion as the single-source case, with DONT_CARE when the sources
				// disagree.
				placeMarksOutside.setState(settings.getOverlapMarks() ? TristateCheckBox.NOT_SELECTED : TristateCheckBox.SELECTED);
			} else {
				placeMarksOutside.setState(TristateCheckBox.DONT_CARE);
			}

			enableControls(true);

			if (typeSame) {
				enableSizeControls(settings.getType() != BorderType.BORDER_NONE);
				enableColorControls(settings.getType() == BorderType.BORDER_COLORED);
				typeCombo.setSelectedItem(settings.getType());
			} else {
				// Types differ: disable size and color controls and clear the type selection.
				enableSizeControls(false);
				enableColorControls(false);
				// Index -1 clears the selection; the action event this fires is ignored because
				// updating is still true.
				typeCombo.setSelectedIndex(-1);
			}
		}

		// Cleared only after every control is set, so none of the events fired above reach the
		// sources.
		updating.set(false);
	}

	private void enableControls(boolean b) {
		typeCombo.setEnabled(b);
		typeLabel.setEnabled(b);
		placeMarksOutside.setEnabled(b);
	}

	/**
	 * Greys the size border title with fgd when disabled, and the LockPanel override passes the
	 * state on to the lock button.
	 */
	private void enableSizeControls(boolean b) {
		sizePanel.setEnabled(b);
		sizeBorder.setTitleColor(b ? fg : fgd);

		lockPanel.setEnabled(b);

		sizeTLabel.setEnabled(b);
		sizeLLabel.setEnabled(b);
		sizeRLabel.setEnabled(b);
		sizeBLabel.setEnabled(b);
		sizeTSpinner.setEnabled(b);
		sizeLSpinner.setEnabled(b);
		sizeRSpinner.setEnabled(b);
		sizeBSpinner.setEnabled(b);
	}

	/**
	 * Disabling also sets the button's colour to the disabled foreground; enabling does not change
	 * the colour.
	 */
	private void enableColorControls(boolean b) {
		colorLabel.setEnabled(b);
		colorButton.setEnabled(b);
		if (!b) {
			colorButton.setColor(fgd);
		}
	}

	/**
	 * Dispatches on the event source: type combo, lock button, colour button or placement check
	 * box. Each branch changes one field of every source's existing border and passes it back with
	 * the matching BleedCommandType.
	 */
	public void actionPerformed(ActionEvent e) {

		// If we are updating the UI, don't bother doing anything
		if (updating.get()) {
			return;
		}

		// Check which control is sending notifications
		if (e.getSource() == typeCombo) {

			if (sources.size() > 0) {
				BorderType type = (BorderType)typeCombo.getSelectedItem();
				for (ISource source : sources) {

					SourceBorder settings = source.getSourceBorder();
					// Sources without a border are skipped, so picking a type never creates a
					// border for such a source.
					if (settings == null) {
						continue;
					}

					settings.setType(type);
					source.setSourceBorder(settings, BleedCommandType.TYPE);
				}
			}

			// Refreshes afterwards because the new type decides which size and colour controls are
			// enabled.
			updateProxy(null);
		} else if (e.getSource() == lockButton) {

			if (sources.size() > 0) {
				// LockButton has already advanced its state before calling here, so this is the
				// new state; only 1 turns uniform padding on.
				int scaleMode = lockButton.getState();

				for (ISource source : sources) {

					SourceBorder settings = source.getSourceBorder();
					if (settings == null) {
						continue;
					}

					settings.setUniformPadding(scaleMode == 1);
					source.setSourceBorder(settings, BleedCommandType.SIZE);
				}
			}

			updateProxy(null);
		} else if (e.getSource() == colorButton) {

			if (sources.size() > 0) {
				// No refresh follows here, unlike the type and lock branches.
				OnxColor color = colorButton.getSelectedColor();
				for (ISource source : sources) {

					SourceBorder settings = source.getSourceBorder();
					if (settings == null) {
						continue;
					}

					settings.setColor(color);
					source.setSourceBorder(settings, BleedCommandType.COLOR);
				}
			}
		} else if (e.getSource() == placeMarksOutside) {

			if (sources.size() > 0) {
				boolean overlap = placeMarksOutside.isSelected();
				for (ISource source : sources) {

					SourceBorder settings = source.getSourceBorder();
					if (settings == null) {
						continue;
					}

					// A checked box means marks go outside, so overlap is stored inverted.
					settings.setOverlapMarks( !overlap );
					source.setSourceBorder(settings, BleedCommandType.PLACEMENT);
				}
			}
		}
	}

	/**
	 * One branch per side spinner, with the same shape each time: ignore events while the spinner
	 * reports it is changing, then write the new value into every source's padding.
	 */
	public void stateChanged(ChangeEvent e) {

		// If we are updating the UI, don't bother doing anything
		if (updating.get()) {
			return;
		}

		// Check which spinner is sending notifications
		if (e.getSource().equals(sizeTSpinner)) {

			// Filter out changes when mouse button is down
			if (sizeTSpinner.isChanging()) {
				return;
			}

			if (sources.size() > 0) {
				// The millimetre value is cast to int, which drops the fraction: 3.8 becomes 3.
				int top = (int)sizeTSpinner.getmmValue();
				for (ISource source : sources) {

					SourceBorder settings = source.getSourceBorder();
					if (settings == null) {
						continue;
					}

					// Example with top set to 5: unlocked keeps the other sides, giving top 5 and
					// the rest unchanged; locked or mixed gives padding 5, 5, 5, 5.
					if (lockButton.getState() == ALLOW_DIS_SCALING) {
						// Padding takes its arguments in the order top, bottom, left, right, as
						// every branch here uses it.
						Padding pad = new Padding(top, settings.getPadding().getBottomPad(),
							settings.getPadding().getLeftPad(), settings.getPadding().getRightPad());
						settings.setPadding(pad);
					} else {
						Padding pad = new Padding(top, top, top, top);
						settings.setPadding(pad);
					}

					source.setSourceBorder(settings, BleedCommandType.SIZE);
				}
			}
		} else if (e.getSource().equals(sizeLSpinner)) {

			// Filter out changes when mouse button is down
			if (sizeLSpinner.isChanging()) {
				return;
			}

			if (sources.size() > 0) {
				int left = (int)sizeLSpinner.getmmValue();
				for (ISource source : sources) {

					SourceBorder settings = source.getSourceBorder();
					if (settings == null) {
						continue;
					}

					if (lockButton.getState() == ALLOW_DIS_SCALING) {
						Padding pad = new Padding(settings.getPadding().getTopPad(), settings.getPadding().getBottomPad(),
							left, settings.getPadding().getRightPad());
						settings.setPadding(pad);
					} else {
						Padding pad = new Padding(left, left, left, left);
						settings.setPadding(pad);
					}

					source.setSourceBorder(settings, BleedCommandType.SIZE);
				}
			}
		} else if (e.getSource().equals(sizeRSpinner)) {

			// Filter out changes when mouse button is down
			if (sizeRSpinner.isChanging()) {
				return;
			}

			if (sources.size() > 0) {
				int right = (int)sizeRSpinner.getmmValue();
				for (ISource source : sources) {

					SourceBorder settings = source.getSourceBorder();
					if (settings == null) {
						continue;
					}

					if (lockButton.getState() == ALLOW_DIS_SCALING) {
						Padding pad = new Padding(settings.getPadding().getTopPad(), settings.getPadding().getBottomPad(),
							settings.getPadding().getLeftPad(), right);
						settings.setPadding(pad);
					} else {
						Padding pad = new Padding(right, right, right, right);
						settings.setPadding(pad);
					}

					source.setSourceBorder(settings, BleedCommandType.SIZE);
				}
			}
		} else if (e.getSource().equals(sizeBSpinner)) {

			// Filter out changes when mouse button is down
			if (sizeBSpinner.isChanging()) {
				return;
			}

			if (sources.size() > 0) {
				int bottom = (int)sizeBSpinner.getmmValue();
				for (ISource source : sources) {

					SourceBorder settings = source.getSourceBorder();
					if (settings == null) {
						continue;
					}

					if (lockButton.getState() == ALLOW_DIS_SCALING) {
						// Bottom is the second constructor argument.
						Padding pad = new Padding(settings.getPadding().getTopPad(), bottom,
							settings.getPadding().getLeftPad(), settings.getPadding().getRightPad());
						settings.setPadding(pad);
					} else {
						Padding pad = new Padding(bottom, bottom, bottom, bottom);
						settings.setPadding(pad);
					}

					source.setSourceBorder(settings, BleedCommandType.SIZE);
				}
			}
		}
	}

	/**
	 * Runs at construction and on every admin settings message, applying units first and then
	 * precision to all four spinners.
	 */
	private void setDisplayUnits(){
		// Set Units
		if (Boolean.parseBoolean(OnyxApp.getProperty("metric"))) {
			sizeTSpinner.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			sizeBSpinner.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			sizeLSpinner.setDisplay(DISPLAY_TYPE.CENTIMETERS);
			sizeRSpinner.setDisplay(DISPLAY_TYPE.CENTIMETERS);
		} else {
			sizeTSpinner.setDisplay(DISPLAY_TYPE.INCHES);
			sizeBSpinner.setDisplay(DISPLAY_TYPE.INCHES);
			sizeLSpinner.setDisplay(DISPLAY_TYPE.INCHES);
			sizeRSpinner.setDisplay(DISPLAY_TYPE.INCHES);
		}

		// Precision
		int prec = 1;
		String sprec = OnyxApp.getProperty("precision");
		if (sprec != null) {
			// A value that is not an integer makes parseInt throw NumberFormatException here.
			prec = Integer.parseInt(sprec);
		} else {
			// A missing precision is written back as 1, so later reads find it set.
			OnyxApp.setProperty("precision", "1");
		}

		sizeTSpinner.setPrecision(prec);
		sizeBSpinner.setPrecision(prec);
		sizeLSpinner.setPrecision(prec);
		sizeRSpinner.setPrecision(prec);
	}
	/**
	 * Three-state toggle button whose click handler advances its own state and then calls the
	 * enclosing tool's actionPerformed directly.
	 */
	class LockButton
	extends JButton {

		int state;

		private Icon lockedIcon;
		private Icon unlockedIcon;
		private Icon mixedIcon;

		public LockButton() {

			setFocusPainted(false);
			setMargin( new Insets(0, 0, 0, 0) );

			lockedIcon = ImageUtil.createImageIcon(SourceBleedTool.class, "images/lock.png");
			unlockedIcon = ImageUtil.createImageIcon(SourceBleedTool.class, "images/unlock.png");
			mixedIcon = ImageUtil.createImageIcon(SourceBleedTool.class, "images/mixedlock.png");

			// Starts locked, showing the locked icon until updateProxy sets the state from the
			// sources.
			setState(1);

			setContentAreaFilled(false);
			setRolloverEnabled(true);

			// Registered through super because this class's own addActionListener discards
			// listeners.
			super.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// Click cycle: unlocked goes to locked, locked to unlocked, and mixed to
					// unlocked.
					if (state == 0) {
						state = 1;
					} else if (state == 1) {
						state = 0;
					} else if (state == 2) {
						state = 0;
					}

					setState(state);

					// Send notification from the button to the tool
					ActionEvent ae = new ActionEvent(LockButton.this, 0, "");
					// The event's source is this button, so it lands in the lock branch of
					// actionPerformed and is still dropped while updating is set.
					SourceBleedTool.this.actionPerformed(ae);
				}
			});

			// The content area is filled only while the pointer is over an enabled button, giving
			// a rollover highlight.
			addMouseListener(new MouseAdapter(){
				public void mouseEntered(MouseEvent e) {
					if (isEnabled()) {
						setContentAreaFilled(true);
					}
				}
				public void mouseExited(MouseEvent e) {
					setContentAreaFilled(false);
				}
			});
		}

		/**
		 * A value outside 0 to 2 is stored but leaves the previous icon in place.
		 */
		public void setState(int flag) {
			state = flag;

			switch (flag) {
				case 0:
					setIcon(unlockedIcon);
					break;
				case 1:
					setIcon(lockedIcon);
					break;
				case 2:
					setIcon(mixedIcon);
					break;
			}
		}

		public int getState() {
			return state;
		}

		/**
		 * Keeps outside code from adding listeners; the tool is notified only through the internal
		 * listener above.
		 */
		public void addActionListener(ActionListener l) {
			// Outside listeners are ignored; the tool is notified directly.
		}
	}

	/**
	 * Holds the lock button and draws a bracket that joins the four size rows to it.
	 */
	class LockPanel
	extends JPanel {
		public LockPanel() {
			setOpaque(false);
			setLayout(new StackedBorderLayout());

			lockButton = new LockButton();
			add(lockButton, "CenterNonStretched");
		}

		/**
		 * Keeps the lock button's enabled state in step with the panel, which also sets the
		 * bracket colour in paint.
		 */
		public void setEnabled(boolean flag) {
			super.setEnabled(flag);
			lockButton.setEnabled(flag);
		}

		/**
		 * Draws two half-width ticks at the top and bottom edges with verticals stopping 3 pixels
		 * short of the button. Example: height 103, button at y 40 and 23 high gives an upper
		 * vertical from 0 to 37 and a lower one from 102 to 66.
		 */
		public void paint(Graphics g) {
			super.paint(g);

			Dimension size = getSize();
			Point loc = lockButton.getLocation();

			g.setColor(isEnabled() ? fg : fgd);

			// Top line to half point
			g.drawLine(0, 0, size.width / 2, 0);

			// Vertical line on half going to lock button
			g.drawLine(size.width / 2, 0, size.width / 2, loc.y - 3);

			// Bottom line to half point
			g.drawLine(0, size.height - 1, size.width / 2, size.height - 1);

			// Vertical line on half going to lock button
			g.drawLine(size.width / 2, size.height - 1, size.width / 2, loc.y + lockButton.getHeight() + 3);
		}
	}
}
