/*
 * Holds one Roland layer's cutting and perforation parameters, each with a fixed range, plus a
 * setting name and a flag choosing the perforation mode. The outer object owns the values. Each
 * panel from createProxy edits those fields directly from its listeners. updateProxy builds a
 * panel's widgets on its first call and on every call copies the fields back into them. setName
 * goes through the active-object delegate and then asks proxyManager to refresh every panel.
 */
package onyx.cutters.roland;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import onyx.core.cutter.AbstractCutterSetting;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 * The resource key is the bundle that getString reads from; every label, radio-button caption,
 * border title and the default name come from it.
 */
@LanguageResourceKey ( "cutters/roland" )
public class RolandCutLayerSetting extends AbstractCutterSetting {
	// Each parameter has a private min/max pair and a public current value. The pairs are read
	// only when the spinner models are built, so they set the range a user can pick; code that
	// writes the public value directly is not held to that range.
	private int halfForceMin;
	private int halfForceMax;
	public int halfForceValue;

	private int halfLengthMin;
	private int halfLengthMax;
	public int halfLengthValue;

	private int deepLengthMin;
	private int deepLengthMax;
	public int deepLengthValue;

	private int forceMin;
	private int forceMax;
	public int forceValue;

	private int speedMin;
	private int speedMax;
	public int speedValue;

	private double offsetMin;
	private double offsetMax;
	public double offsetValue;

	// When false the layer is a plain cut and the three perforation controls are disabled; when
	// true those controls are enabled. The cutting controls are never disabled in this code.
	public boolean perfLayer;

	// initTransients runs first, before getString or any proxy work, so whatever the base class
	// sets up there exists by the time the fields are filled.
	public RolandCutLayerSetting () {
		initTransients ();
		// The starting name is the localized "default" string, not a fixed literal.
		settingName = getString ( "default" );

		halfForceMin = 1;
		halfForceMax = 80;
		halfForceValue = 1;

		halfLengthMin = 1;
		halfLengthMax = 1200;
		halfLengthValue = 5;

		deepLengthMin = 1;
		deepLengthMax = 1200;
		deepLengthValue = 200;

		forceMin = 1;
		forceMax = 300;
		forceValue = 60;

		speedMin = 1;
		speedMax = 100;
		speedValue = 30;

		offsetMin = 0.0;
		offsetMax = 1.5;
		offsetValue = 0.25;

		perfLayer = false;
	}

	@Override
	public void setName ( final String name ) {
		// The message re-invokes setName with the same name. When queueActiveMethod returns true
		// this call stops here, and the assignment below happens only on a call for which it
		// returns false.
		if ( activeDelegate.queueActiveMethod ( new IActiveMessage () {
			@Override
			public void performAction () {
				setName ( name );
			}
		} ) )
			return;

		// After the name changes, every registered proxy is refreshed so that each open panel's
		// name field shows it.
		settingName = name;
		proxyManager.updateProxies ();
	}

	/*** IVisual methods ***/

	@Override
	public JComponent createProxy ( final UIProperty property,
			final UIType type ) {
		// The property and type arguments are ignored. Each call builds a new, empty panel and
		// registers it with proxyManager, which fills it through updateProxy.
		return proxyManager.addProxy ( new ConfigurationProxy () );
	}

	// Looks up the key in the bundle tied to the runtime class, so a subclass resolves through its
	// own class rather than this one.
	private String getString ( final String key ) {
		return ResourceProvider.Factory.getInstance ().getString (
				getClass (), key );
	}

	/***** Inner Classes *****/

	private class ConfigurationProxy extends JPanel implements ActionListener,
			FocusListener, ChangeListener, IVisualProxy {
		/**
		 * False until the first updateProxy builds the widgets. Until then the spinner, model and
		 * label fields are null, so the listener methods assume updateProxy has run at least once.
		 */
		boolean constructed = false;

		JSpinner halfLengthSpinner;
		SpinnerNumberModel halfLengthModel;

		JSpinner halfForceSpinner;
		SpinnerNumberModel halfForceModel;

		JSpinner deepLengthSpinner;
		SpinnerNumberModel deepLengthModel;

		JSpinner offsetSpinner;
		SpinnerNumberModel offsetModel;

		JSpinner forceSpinner;
		SpinnerNumberModel forceModel;

		JSpinner speedSpinner;
		SpinnerNumberModel speedModel;

		JLabel halfLengthLabel;
		JLabel halfForceLabel;
		JLabel deepLengthLabel;
		JLabel offsetLabel;
		JLabel forceLabel;
		JLabel speedLabel;

		JTextField nameField;

		/**
		 * Makes only the first focus gain on the name field select its whole text, once per panel.
		 */
		private boolean firstTime = true;
		/**
		 * True while updateProxy pushes field values into the models. stateChanged checks it so
		 * that events caused by those setValue calls are not written back into the fields.
		 */
		private boolean updating;

		private JRadioButton cutLayerRadio;
		private JRadioButton perfLayerRadio;

		@Override
		public JComponent getComponent () {
			return this;
		}

		@Override
		public void updateProxy ( final Object o ) {
			// Set before any widget is touched, because creating and setting the models can fire
			// change events at this panel.
			updating = true;

			// if no panel exists, create the components
			if ( !constructed ) {
				// initialize
				setLayout ( new BorderLayout () );
				// Transparent, so the container the panel is placed in shows through.
				setOpaque ( false );

				// Name field
				final JLabel label = new JLabel ( getString ( "name" ) );
				nameField = new JTextField ();
				// Each edit to the text goes straight into settingName, keystroke by keystroke,
				// without going through setName.
				nameField.getDocument ()
						.addDocumentListener ( new LabelListener () );
				nameField.addFocusListener ( this );

				final JPanel nameRow = new JPanel ();
				nameRow.setLayout ( new BoxLayout ( nameRow, BoxLayout.X_AXIS ) );
				nameRow.add ( label );
				nameRow.add ( Box.createHorizontalStrut ( 5 ) );
				nameRow.add ( nameField );

				// First row of spinners
				halfLengthLabel = new JLabel ( getString ( "halflength" ) );

				// Built from int arguments, so the model holds Integer values; stateChanged relies
				// on this when it casts. The other integer spinners are built the same way.
				halfLengthModel = new SpinnerNumberModel ( halfLengthValue,
						halfLengthMin, halfLengthMax, 1 );
				halfLengthSpinner = new JSpinner ( halfLengthModel );
				halfLengthSpinner.addChangeListener ( this );

				// Second row of spinners
				halfForceLabel = new JLabel ( getString ( "halfforce" ) );

				halfForceModel = new SpinnerNumberModel ( halfForceValue,
						halfForceMin, halfForceMax, 1 );
				halfForceSpinner = new JSpinner ( halfForceModel );
				halfForceSpinner.addChangeListener ( this );

				// Third row of spinners
				deepLengthLabel = new JLabel ( getString ( "deeplength" ) );

				deepLengthModel = new SpinnerNumberModel ( deepLengthValue,
						deepLengthMin, deepLengthMax, 1 );
				deepLengthSpinner = new JSpinner ( deepLengthModel );
				deepLengthSpinner.addChangeListener ( this );

				// 1st Cutting row
				offsetLabel = new JLabel ( getString ( "offset" ) );
				// The double constructor widens the step 1 to 1.0 and the model holds Double
				// values. With the range 0.0 to 1.5 and the default 0.25, one step up gives 1.25;
				// the next step, 2.25, is past the maximum, so the value stays at 1.25.
				offsetModel = new SpinnerNumberModel ( offsetValue,
						offsetMin, offsetMax, 1 );
				offsetSpinner = new JSpinner ( offsetModel );
				offsetSpinner.addChangeListener ( this );

				// 2nd Cutting row
				forceLabel = new JLabel ( getString ( "force" ) );

				forceModel = new SpinnerNumberModel ( forceValue,
						forceMin, forceMax, 1 );
				forceSpinner = new JSpinner ( forceModel );
				forceSpinner.addChangeListener ( this );

				// 3rd Cutting row
				speedLabel = new JLabel ( getString ( "speed" ) );

				speedModel = new SpinnerNumberModel ( speedValue,
						speedMin, speedMax, 1 );
				speedSpinner = new JSpinner ( speedModel );
				speedSpinner.addChangeListener ( this );

				// Align labels in the 2 panels:
				Dimension preferredSize = deepLengthLabel.getPreferredSize ();
				// All six labels and the cut radio button are then given this one size, taken from
				// deepLengthLabel's preferred size, so the labels take the same width and the
				// spinners start at the same x in both columns.
				preferredSize.width = Math.max ( preferredSize.width,
						deepLengthLabel.getPreferredSize ().width );
				halfLengthLabel.setPreferredSize ( preferredSize );
				halfLengthLabel.setMinimumSize ( preferredSize );
				halfLengthLabel.setMaximumSize ( preferredSize );
				halfLengthLabel.setSize ( preferredSize );

				halfForceLabel.setPreferredSize ( preferredSize );
				halfForceLabel.setMinimumSize ( preferredSize );
				halfForceLabel.setMaximumSize ( preferredSize );
				halfForceLabel.setSize ( preferredSize );

				deepLengthLabel.setPreferredSize ( preferredSize );
				deepLengthLabel.setMinimumSize ( preferredSize );
				deepLengthLabel.setMaximumSize ( preferredSize );
				deepLengthLabel.setSize ( preferredSize );

				offsetLabel.setPreferredSize ( preferredSize );
				offsetLabel.setMinimumSize ( preferredSize );
				offsetLabel.setMaximumSize ( preferredSize );
				offsetLabel.setSize ( preferredSize );

				forceLabel.setPreferredSize ( preferredSize );
				forceLabel.setMinimumSize ( preferredSize );
				forceLabel.setMaximumSize ( preferredSize );
				forceLabel.setSize ( preferredSize );

				speedLabel.setPreferredSize ( preferredSize );
				speedLabel.setMinimumSize ( preferredSize );
				speedLabel.setMaximumSize ( preferredSize );
				speedLabel.setSize ( preferredSize );

				// Sized like the labels. The perf radio below only gets left alignment.
				cutLayerRadio = new JRadioButton ( getString ( "cut" ) );
				cutLayerRadio.setSize ( preferredSize );
				cutLayerRadio.setPreferredSize ( preferredSize );
				cutLayerRadio.setMinimumSize ( preferredSize );
				cutLayerRadio.setMaximumSize ( preferredSize );
				// Left alignment is also set on both column panels, so the radio buttons and
				// bordered boxes line up on their left edges inside a vertical BoxLayout.
				cutLayerRadio.setAlignmentX ( LEFT_ALIGNMENT );

				perfLayerRadio = new JRadioButton ( getString ( "perf" ) );
				perfLayerRadio.setAlignmentX ( LEFT_ALIGNMENT );

				// Align spinners in both panels
				preferredSize = deepLengthSpinner.getPreferredSize ();
				// Every spinner is given deepLengthSpinner's preferred size as its preferred,
				// minimum and maximum size. The glue after each spinner then takes any extra
				// width, so the spinners do not stretch.
				preferredSize.width = Math.max ( preferredSize.width,
						deepLengthSpinner.getPreferredSize ().width );
				halfLengthSpinner.setPreferredSize ( preferredSize );
				halfLengthSpinner.setMinimumSize ( preferredSize );
				halfLengthSpinner.setMaximumSize ( preferredSize );
				halfLengthSpinner.setSize ( preferredSize );

				halfForceSpinner.setPreferredSize ( preferredSize );
				halfForceSpinner.setMinimumSize ( preferredSize );
				halfForceSpinner.setMaximumSize ( preferredSize );
				halfForceSpinner.setSize ( preferredSize );

				deepLengthSpinner.setPreferredSize ( preferredSize );
				deepLengthSpinner.setMinimumSize ( preferredSize );
				deepLengthSpinner.setMaximumSize ( preferredSize );
				deepLengthSpinner.setSize ( preferredSize );

				offsetSpinner.setPreferredSize ( preferredSize );
				offsetSpinner.setMinimumSize ( preferredSize );
				offsetSpinner.setMaximumSize ( preferredSize );
				offsetSpinner.setSize ( preferredSize );

				forceSpinner.setPreferredSize ( preferredSize );
				forceSpinner.setMinimumSize ( preferredSize );
				forceSpinner.setMaximumSize ( preferredSize );
				forceSpinner.setSize ( preferredSize );

				speedSpinner.setPreferredSize ( preferredSize );
				speedSpinner.setMinimumSize ( preferredSize );
				speedSpinner.setMaximumSize ( preferredSize );
				speedSpinner.setSize ( preferredSize );

				// Create the individual rows of the box layout
				final JPanel halfLengthRow = new JPanel ();
				halfLengthRow.setLayout ( new BoxLayout ( halfLengthRow,
						BoxLayout.X_AXIS ) );
				halfLengthRow.add ( halfLengthLabel );
				halfLengthRow.add ( Box.createHorizontalStrut ( 5 ) );
				halfLengthRow.add ( halfLengthSpinner );
				halfLengthRow.add ( Box.createHorizontalGlue () );

				final JPanel halfForceRow = new JPanel ();
				halfForceRow.setLayout ( new BoxLayout ( halfForceRow,
						BoxLayout.X_AXIS ) );
				halfForceRow.add ( halfForceLabel );
				halfForceRow.add ( Box.createHorizontalStrut ( 5 ) );
				halfForceRow.add ( halfForceSpinner );
				halfForceRow.add ( Box.createHorizontalGlue () );

				final JPanel deepLengthRow = new JPanel ();
				deepLengthRow.setLayout ( new BoxLayout ( deepLengthRow,
						BoxLayout.X_AXIS ) );
				deepLengthRow.add ( deepLengthLabel );
				deepLengthRow.add ( Box.createHorizontalStrut ( 5 ) );
				deepLengthRow.add ( deepLengthSpinner );
				deepLengthRow.add ( Box.createHorizontalGlue () );

				final JPanel offsetRow = new JPanel ();
				offsetRow.setLayout ( new BoxLayout ( offsetRow,
						BoxLayout.X_AXIS ) );
				offsetRow.add ( offsetLabel );
				offsetRow.add ( Box.createHorizontalStrut ( 5 ) );
				offsetRow.add ( offsetSpinner );
				offsetRow.add ( Box.createHorizontalGlue () );

				final JPanel forceRow = new JPanel ();
				forceRow.setLayout ( new BoxLayout ( forceRow, BoxLayout.X_AXIS ) );
				forceRow.add ( forceLabel );
				forceRow.add ( Box.createHorizontalStrut ( 5 ) );
				forceRow.add ( forceSpinner );
				forceRow.add ( Box.createHorizontalGlue () );

				final JPanel speedRow = new JPanel ();
				speedRow.setLayout ( new BoxLayout ( speedRow, BoxLayout.X_AXIS ) );
				speedRow.add ( speedLabel );
				speedRow.add ( Box.createHorizontalStrut ( 5 ) );
				speedRow.add ( speedSpinner );
				speedRow.add ( Box.createHorizontalGlue () );

				// Grouping makes the two radio buttons exclusive. Their initial selection mirrors
				// perfLayer, so exactly one of them starts selected.
				final ButtonGroup layerSelectGroup = new ButtonGroup ();
				layerSelectGroup.add ( cutLayerRadio );
				layerSelectGroup.add ( perfLayerRadio );
				cutLayerRadio.addActionListener ( this );
				cutLayerRadio.setSelected ( !perfLayer );
				perfLayerRadio.addActionListener ( this );
				perfLayerRadio.setSelected ( perfLayer );

				final JPanel cutPanel = new JPanel ();
				cutPanel.setLayout ( new BoxLayout ( cutPanel, BoxLayout.Y_AXIS ) );
				// The cut box is an untitled titled border with 5-pixel inner padding. Its glue
				// above and below centers the offset, force and speed rows vertically.
				Border cutBorder = BorderFactory.createEmptyBorder ( 5, 5, 5, 5 );
				cutPanel.setBorder ( BorderFactory.createCompoundBorder (
						BorderFactory.createTitledBorder ( "" ),
						cutBorder ) );
				cutPanel.add ( Box.createVerticalGlue () );
				cutPanel.add ( offsetRow );
				cutPanel.add ( Box.createVerticalStrut ( 5 ) );
				cutPanel.add ( forceRow );
				cutPanel.add ( Box.createVerticalStrut ( 5 ) );
				cutPanel.add ( speedRow );
				cutPanel.add ( Box.createVerticalGlue () );

				final JPanel jCutPanel = new JPanel ();
				jCutPanel.setLayout ( new BoxLayout ( jCutPanel,
						BoxLayout.Y_AXIS ) );
				jCutPanel.setAlignmentX ( LEFT_ALIGNMENT );
				jCutPanel.add ( Box.createVerticalGlue () );
				jCutPanel.add ( cutLayerRadio );
				jCutPanel.add ( Box.createVerticalStrut ( 5 ) );
				jCutPanel.add ( cutPanel );
				jCutPanel.add ( Box.createVerticalGlue () );

				final JPanel perfPanel = new JPanel ();
				perfPanel.setLayout ( new BoxLayout ( perfPanel,
						BoxLayout.Y_AXIS ) );
				Border perfBorder = BorderFactory.createEmptyBorder ( 5, 5, 5, 5 );
				perfPanel.setBorder ( BorderFactory.createCompoundBorder (
						BorderFactory.createTitledBorder ( "" ),
						perfBorder ) );
				perfPanel.add ( Box.createVerticalGlue () );
				perfPanel.add ( halfLengthRow );
				perfPanel.add ( Box.createVerticalStrut ( 5 ) );
				perfPanel.add ( halfForceRow );
				perfPanel.add ( Box.createVerticalStrut ( 5 ) );
				perfPanel.add ( deepLengthRow );
				perfPanel.add ( Box.createVerticalGlue () );

				final JPanel jPerfPanel = new JPanel ();
				jPerfPanel.setLayout ( new BoxLayout ( jPerfPanel,
						BoxLayout.Y_AXIS ) );
				jPerfPanel.setAlignmentX ( LEFT_ALIGNMENT );
				jPerfPanel.add ( Box.createVerticalGlue () );
				jPerfPanel.add ( perfLayerRadio );
				jPerfPanel.add ( Box.createVerticalStrut ( 5 ) );
				jPerfPanel.add ( perfPanel );
				jPerfPanel.add ( Box.createVerticalGlue () );

				// The outer box puts the cut column and the perforation column side by side, with
				// glue at both ends to center them. Its border carries the localized "settings"
				// title.
				final JPanel panel = new JPanel ();
				panel.setLayout ( new BoxLayout ( panel, BoxLayout.X_AXIS ) );
				Border border = BorderFactory.createEmptyBorder ( 5, 5, 5, 5 );
				panel.setBorder ( BorderFactory.createCompoundBorder (
						BorderFactory.createTitledBorder ( getString ( "settings" ) ),
						border ) );
				panel.add ( Box.createHorizontalGlue () );
				panel.add ( jCutPanel );
				panel.add ( Box.createHorizontalStrut ( 5 ) );
				panel.add ( jPerfPanel );
				panel.add ( Box.createHorizontalGlue () );

				// add the components
				add ( nameRow, BorderLayout.NORTH );
				// The name row goes at the top and the two-column settings take the rest of the
				// panel.
				add ( panel, BorderLayout.CENTER );

				// Set last, so later calls skip the building and only refresh values.
				constructed = true;
			}

			// setText replaces the document's content, so LabelListener also fires here and writes
			// the text back into settingName.
			nameField.setText ( settingName );

			// Each setValue can fire stateChanged, which returns at once because updating is still
			// true.
			halfForceModel.setValue ( halfForceValue );
			deepLengthModel.setValue ( deepLengthValue );
			halfLengthModel.setValue ( halfLengthValue );

			forceModel.setValue ( forceValue );
			speedModel.setValue ( speedValue );
			offsetModel.setValue ( offsetValue );

			// Only the perforation spinners and their labels follow perfLayer. Widgets are
			// refreshed from the field on each update, since actionPerformed changes the field and
			// these widgets only in this panel.
			halfLengthSpinner.setEnabled ( perfLayer );
			halfForceSpinner.setEnabled ( perfLayer );
			deepLengthSpinner.setEnabled ( perfLayer );
			halfLengthLabel.setEnabled ( perfLayer );
			halfForceLabel.setEnabled ( perfLayer );
			deepLengthLabel.setEnabled ( perfLayer );

			// Cleared only at the end. Because there is no finally block, an exception above would
			// leave updating true, and later spinner edits in this panel would be ignored.
			updating = false;
		}

		/*** Listener methods ***/

		@Override
		public void focusGained ( final FocusEvent event ) {
			// Selecting everything on first entry lets typing replace the default name; later
			// focus gains keep the caret and selection as they are.
			if ( firstTime ) {
				nameField.selectAll ();
				firstTime = false;
			}
		}

		@Override
		public void focusLost ( final FocusEvent event ) {
			// nothing
		}

		@Override
		public void actionPerformed ( final ActionEvent event ) {
			// Both radio buttons report here. perfLayer is read from perfLayerRadio alone, which
			// works because the group keeps exactly one button selected.
			if ( event.getSource () == cutLayerRadio
					|| event.getSource () == perfLayerRadio ) {
				// The new mode goes straight into the shared field and only this panel's widgets
				// are updated; proxyManager is not asked to refresh other panels.
				perfLayer = perfLayerRadio.isSelected ();

				halfLengthSpinner.setEnabled ( perfLayer );
				halfForceSpinner.setEnabled ( perfLayer );
				deepLengthSpinner.setEnabled ( perfLayer );
				halfLengthLabel.setEnabled ( perfLayer );
				halfForceLabel.setEnabled ( perfLayer );
				deepLengthLabel.setEnabled ( perfLayer );
			}
		}

		/*** ChangeListener Interface methods ***/

		@Override
		public void stateChanged ( final ChangeEvent event ) {
			// Skips the echo events caused by updateProxy's own setValue calls.
			if ( updating )
				return;

			// JSpinner forwards its model's change events with the spinner as the source, so each
			// branch matches a spinner and reads that spinner's model. An event from any other
			// source changes nothing.
			if ( event.getSource () == halfForceSpinner )
				halfForceValue = ( ( Integer ) halfForceModel.getValue () )
						.intValue ();
			else
				if ( event.getSource () == deepLengthSpinner )
					deepLengthValue = ( ( Integer ) deepLengthModel.getValue () )
							.intValue ();
				else
					if ( event.getSource () == halfLengthSpinner )
						halfLengthValue = ( ( Integer ) halfLengthModel.getValue () )
								.intValue ();
					else
						if ( event.getSource () == forceSpinner )
							forceValue = ( ( Integer ) forceModel.getValue () )
									.intValue ();
						else
							if ( event.getSource () == speedSpinner )
								speedValue = ( ( Integer ) speedModel.getValue () )
										.intValue ();
							else
								if ( event.getSource () == offsetSpinner )
									offsetValue = ( ( Double ) offsetModel.getValue () )
											.doubleValue ();
		}

		/**
		 * Puts the given text as the title on a lowered etched border, with 5 pixels of padding
		 * inside it.
		 */
		private Border getTitledBorder ( final String property ) {
			return BorderFactory.createCompoundBorder (
					new TitledBorder (
							BorderFactory.createEtchedBorder ( EtchedBorder.LOWERED ),
							property ),
					BorderFactory.createEmptyBorder ( 5, 5, 5, 5 ) );
		}

		/**
		 * Each of the three document callbacks copies the whole current text into settingName, so
		 * insert, remove and attribute changes all leave the name equal to the field. While
		 * setText runs, the remove step briefly sets the name to the empty string before the
		 * insert restores it.
		 */
		private class LabelListener implements DocumentListener {
			@Override
			public void insertUpdate ( final DocumentEvent event ) {
				settingName = nameField.getText ();
			}

			@Override
			public void removeUpdate ( final DocumentEvent event ) {
				settingName = nameField.getText ();
			}

			@Override
			public void changedUpdate ( final DocumentEvent event ) {
				settingName = nameField.getText ();
			}
		}
	}
}
