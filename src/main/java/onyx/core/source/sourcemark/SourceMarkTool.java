/*
 * Swing panel that shows and edits the registration, crop, outline and custom crop marks of the
 * currently selected sources. setSources moves this panel's change listener from the old sources
 * to the new ones, then updateProxy reads every source's marks. Each tristate box is set to none,
 * mixed or all, and the combo shows the shared custom mark or a blank. actionPerformed rewrites
 * each source's mark list for the control that fired, tagging the change with a MarkCommandType.
 * Custom crop mark update and delete messages rebuild the combo's items. Every refresh detaches
 * this listener while setting control state, so programmatic changes are not applied back to the
 * sources as user edits.
 */
package onyx.core.source.sourcemark;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.UIManager;

import onyx.core.marks.CropSourceMarkFactory;
import onyx.core.marks.CustomCropMarkFactory;
import onyx.core.marks.CustomMarkProvider;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.marks.OutlineSourceMarkFactory;
import onyx.core.marks.RegistrationSourceMarkFactory;
import onyx.core.marks.messages.CustomCropMarkDeletedMessage;
import onyx.core.marks.messages.CustomCropMarkUpdatedMessage;
import onyx.core.source.ISource;
import onyx.core.source.ISourceAccepter;
import onyx.core.source.SourceChangeListener;
import onyx.core.util.ITool;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/sourcemark")
public class SourceMarkTool extends JPanel implements ActionListener, ISourceAccepter, SourceChangeListener, ITool, ISubscriber
{
	/**
	 * First combo item, meaning no custom mark; actionPerformed compares the selection against it
	 * with equals.
	 */
	private final String					NONE_STRING			= getString("none");

	/**
	 * Current selection; starts empty and is never null, because setSources either copies the
	 * given collection or clears this list.
	 */
	private ArrayList<ISource>				sources;

	private JPanel							markPanel;
	private JComboBox						customMarkCombo;
	private JLabel							customMarkLabel;
	private TristateCheckBox				registrationCB;
	private TristateCheckBox				cropCB;
	private TristateCheckBox				outlineCB;

	private Color							fg					= UIManager.getDefaults().getColor("Label.foreground");
	private Color							fgd					= UIManager.getDefaults().getColor("Label.disabledForeground");

	private AtomicBoolean					updating			= new AtomicBoolean(false);

	private String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(SourceMarkTool.class, key);
	}

	public SourceMarkTool()
	{
		sources = new ArrayList<ISource>();

		this.setLayout(new StackedBorderLayout());
		this.setOpaque(false);
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Add the mark panel.
		this.add(createMarkPanel(), BorderLayout.NORTH);

		// Add subscribers.
		Messenger.subscribe(this,CustomCropMarkUpdatedMessage.CUSTOM_CROP_MARK_UPDATED);
		Messenger.subscribe(this, CustomCropMarkDeletedMessage.CUSTOM_CROP_MARK_DELETED);
	}

	private JPanel createMarkPanel()
	{
		markPanel = new JPanel();
		markPanel.setLayout(new StackedBorderLayout());
		markPanel.setOpaque(false);
		markPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		registrationCB = new TristateCheckBox(getString("registration_source_mark"));
		registrationCB.addActionListener(this);
		cropCB = new TristateCheckBox(getString("crop_source_mark"));
		cropCB.addActionListener(this);
		outlineCB = new TristateCheckBox(getString("outline_source_mark"));
		outlineCB.addActionListener(this);

		customMarkLabel = new JLabel(getString("custom_mark"));

		customMarkCombo = new JComboBox();
		// Added first, so index 0 always means no custom mark.
		customMarkCombo.addItem(NONE_STRING);

		// If the provider returns null, the combo holds only the none entry.
		if (CustomMarkProvider.getInstance().getAllCustomMarks() != null)
		{
			for (ISourceMarkFactory factory : CustomMarkProvider.getAllCustomMarks())
				customMarkCombo.addItem(factory);
		}
		customMarkCombo.addActionListener(this);

		// With no sources yet, customMarks is empty, equal stays true and firstMark null, so none
		// is selected and the width rule is applied.
		updateCombo();

		// Add the check boxes.
		markPanel.add(registrationCB, "NorthLeft");
		markPanel.add(cropCB, "NorthLeft");
		markPanel.add(outlineCB, "NorthLeft");

		// The custom mark row is shown only when the security provider supports custom crop marks;
		// the combo is still built, so updates to it need no feature check.
		if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS))
		{
			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.setOpaque(false);
			p.add(customMarkLabel);
			p.add(Box.createHorizontalGlue());
			p.add(customMarkCombo);
			markPanel.add(p, "North");
		}

		return markPanel;
	}

	/**
	 * Detaches from the old sources before replacing the list, so a deselected source no longer
	 * refreshes this panel.
	 */
	public void setSources(Collection<ISource> sources)
	{
		if (this.sources != null && this.sources.size() > 0)
		{
			for (ISource source : this.sources)
			{
				source.removeSourceChangeListener(this);
			}
		}

		if (sources != null)
		{
			// Copied into a new list, so later changes to the caller's collection do not alter the
			// selection.
			this.sources = new ArrayList<ISource>(sources);
		}	
		else if (this.sources != null)
		{
			// A null argument clears the list, which makes updateProxy disable the controls.
			this.sources.clear();
		}

		if (this.sources != null && this.sources.size() > 0)
		{
			for (ISource source : this.sources)
			{
				source.addSourceChangeListener(this);
			}
		}

		updateProxy(null);
	}

	/**
	 * Any change to any selected source triggers a full refresh; the flags are not consulted.
	 */
	public void sourceChanged(ISource source, boolean invalidatePositioning, boolean retile)
	{
		updateProxy(null);
	}

	@Override
	public String getToolName()
	{
		return getString("source_tool_name");
	}

	@Override
	public ImageIcon getToolIcon()
	{
		return ImageUtil.createImageIcon(this.getClass(), "images/source_mark_tool.png");
	}

	@Override
	public JMenu getToolMenu()
	{
		return null;
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}
	
	/**
	 * count totals registration factories across all sources. Example: three sources, two holding
	 * one each gives count 2 < 3, so DONT_CARE; three gives SELECTED.
	 */
	private void updateRegistrationCB()
	{
		// Detached so that any action event raised by setState is not handled as a user edit that
		// rewrites the marks.
		registrationCB.removeActionListener(this);
		int count = 0;
		for(ISource source: sources)
			for(ISourceMarkFactory mark: source.getSourceMarks())
				if (mark instanceof RegistrationSourceMarkFactory)
					count++;
		
		if (count == 0)
			registrationCB.setState(TristateCheckBox.NOT_SELECTED);
		else if (count < sources.size())
			registrationCB.setState(TristateCheckBox.DONT_CARE);
		else
			registrationCB.setState(TristateCheckBox.SELECTED);
		registrationCB.addActionListener(this);
	}
	
	/**
	 * Same counting rule as the registration box, applied to outline factories.
	 */
	private void updateOutlineCB()
	{
		outlineCB.removeActionListener(this);
		int count = 0;
		for(ISource source: sources)
			for(ISourceMarkFactory mark: source.getSourceMarks())
				if (mark instanceof OutlineSourceMarkFactory)
					count++;
		
		if (count == 0)
			outlineCB.setState(TristateCheckBox.NOT_SELECTED);
		else if (count < sources.size())
			outlineCB.setState(TristateCheckBox.DONT_CARE);
		else
			outlineCB.setState(TristateCheckBox.SELECTED);
		outlineCB.addActionListener(this);
	}
	
	/**
	 * Same counting rule as the registration box, applied to crop factories.
	 */
	private void updateCropCB()
	{
		cropCB.removeActionListener(this);
		int count = 0;
		for(ISource source: sources)
			for(ISourceMarkFactory mark: source.getSourceMarks())
				if (mark instanceof CropSourceMarkFactory)
					count++;
		
		if (count == 0)
			cropCB.setState(TristateCheckBox.NOT_SELECTED);
		else if (count < sources.size())
			cropCB.setState(TristateCheckBox.DONT_CARE);
		else
			cropCB.setState(TristateCheckBox.SELECTED);
		cropCB.addActionListener(this);
	}

	/**
	 * data is ignored. An empty selection disables the controls; otherwise all three boxes and the
	 * combo are recomputed from the sources.
	 */
	public void updateProxy(Object data)
	{
		if (sources.size() == 0)
		{
			// Disable the mark controls.
			enableMarkControls(false);
		}
		else
		{
			// Enable the mark controls.
			enableMarkControls(true);
			updateRegistrationCB();
			updateOutlineCB();
			updateCropCB();
			updateCombo();
		}
	}

	private synchronized void updateCombo()
	{
		customMarkCombo.removeActionListener(this);

		// One slot per source, left null when that source has no custom crop mark.
		ISourceMarkFactory[] customMarks = new ISourceMarkFactory[sources.size()];
		int i = 0;
		for (ISource source : sources)
		{
			for (ISourceMarkFactory mark : source.getSourceMarks())
			{
				// If a source holds several custom crop marks, the last one found fills its slot.
				if (mark instanceof CustomCropMarkFactory)
					customMarks[i] = mark;
			}
			i++;
		}

		boolean equal = true;
		ISourceMarkFactory firstMark = null;
		for (int j = 0; j < customMarks.length; j++)
		{
			if (j == 0)
				firstMark = customMarks[j];

			// Compares by identity: two different factory objects count as different marks, and
			// null versus a mark also breaks equality.
			if (customMarks[j] != firstMark)
				equal = false;
		}

		// Example: two sources holding the same factory instance select it; one with a mark and
		// one without select index -1, which shows a blank.
		if (equal)
		{
			if (firstMark == null)
				customMarkCombo.setSelectedItem(NONE_STRING);
			else
				customMarkCombo.setSelectedItem(firstMark);
		}		
		else
		{
			// actionPerformed ignores index -1, so showing this mixed state does not clear
			// anyone's marks.
			customMarkCombo.setSelectedIndex(-1);
		}		

		// Pins the combo to at least 100 pixels wide, with equal minimum, preferred and maximum
		// sizes, so the box layout neither shrinks nor stretches it. Example: a preferred width of
		// 80 becomes 100.
		Dimension d = customMarkCombo.getPreferredSize();
		if (d.width < 100)
			d.width = 100;
		customMarkCombo.setPreferredSize(d);
		customMarkCombo.setMaximumSize(d);
		customMarkCombo.setMinimumSize(d);

		customMarkCombo.addActionListener(this);
	}

	private void enableMarkControls(boolean enabled)
	{
		registrationCB.setEnabled(enabled);
		cropCB.setEnabled(enabled);
		outlineCB.setEnabled(enabled);
		customMarkCombo.setEnabled(enabled);
		customMarkLabel.setEnabled(enabled);
		markPanel.setEnabled(enabled);

		// Clear the check boxes while no sources are selected.
		if (!enabled)
		{
			registrationCB.setSelected(false);
			cropCB.setSelected(false);
			outlineCB.setSelected(false);
		}
	}
	
	/**
	 * For the control that fired, each source gets a new list holding all its marks except that
	 * kind; a fresh factory of that kind is added when the control is selected.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (updating.get())
			return;
		
		if (e.getSource() == registrationCB)
		{
			for(ISource source: sources)
			{
				ArrayList<ISourceMarkFactory> newMarks = new ArrayList<ISourceMarkFactory>();
				// Iterates a copy rather than the list the source returns.
				ArrayList<ISourceMarkFactory> origMarks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
				for(ISourceMarkFactory mark: origMarks)
					if (!(mark instanceof RegistrationSourceMarkFactory))
						newMarks.add(mark);
				
				if (registrationCB.isSelected())
					newMarks.add(new RegistrationSourceMarkFactory());
				source.setSourceMarks(newMarks, MarkCommandType.REGISTRATION);
			}	
		}
		else if (e.getSource() == cropCB)
		{
			for(ISource source: sources)
			{
				ArrayList<ISourceMarkFactory> newMarks = new ArrayList<ISourceMarkFactory>();
				ArrayList<ISourceMarkFactory> origMarks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
				for(ISourceMarkFactory mark: origMarks)
					if (!(mark instanceof CropSourceMarkFactory))
						newMarks.add(mark);
				
				if (cropCB.isSelected())
					newMarks.add(new CropSourceMarkFactory());		
				source.setSourceMarks(newMarks, MarkCommandType.CROP);
			}							
		}
		else if (e.getSource() == outlineCB)
		{
			for(ISource source: sources)
			{
				ArrayList<ISourceMarkFactory> newMarks = new ArrayList<ISourceMarkFactory>();
				ArrayList<ISourceMarkFactory> origMarks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
				for(ISourceMarkFactory mark: origMarks)
					if (!(mark instanceof OutlineSourceMarkFactory))
						newMarks.add(mark);
				
				if (outlineCB.isSelected())
					newMarks.add(new OutlineSourceMarkFactory());		
				source.setSourceMarks(newMarks, MarkCommandType.OUTLINE);
			}									
		}
		else if (e.getSource() == customMarkCombo)
		{	
			// -1 only reflects a mixed selection; acting on it would strip the custom marks from
			// every source.
			if (customMarkCombo.getSelectedIndex() == -1)
				return;
			
			Object o = customMarkCombo.getSelectedItem();
			boolean mark = false;
			// Only a factory item adds a mark; choosing none removes custom crop marks from all
			// sources.
			if (o != null && !o.equals(NONE_STRING) && o instanceof ISourceMarkFactory)
				mark = true;
			
			for (ISource source : sources)
			{				
				ArrayList<ISourceMarkFactory> newMarks = new ArrayList<ISourceMarkFactory>();
				ArrayList<ISourceMarkFactory> origMarks = new ArrayList<ISourceMarkFactory>(source.getSourceMarks());
				for(ISourceMarkFactory m: origMarks)
					if (!(m instanceof CustomCropMarkFactory))
						newMarks.add(m);
					
				if (mark)
					newMarks.add((ISourceMarkFactory)o);		
				source.setSourceMarks(newMarks,MarkCommandType.CUSTOM);
			}			
		}
	}

	/**
	 * Receives messages from the subscription service.
	 */
	public void receiveMessage(Object sender, Message m)
	{
		// Both message types rebuild the item list from the provider, because marks may have been
		// added, renamed or removed.
		if (m instanceof CustomCropMarkUpdatedMessage || m instanceof CustomCropMarkDeletedMessage)
		{
			// Detached so that the selection changes caused by clearing and refilling the model
			// are not treated as the user picking none.
			customMarkCombo.removeActionListener(this);
			customMarkCombo.removeAllItems();
			customMarkCombo.addItem(NONE_STRING);

			if (CustomMarkProvider.getAllCustomMarks() != null)
			{
				for (ISourceMarkFactory factory : CustomMarkProvider.getAllCustomMarks())
					customMarkCombo.addItem(factory);
			}
			customMarkCombo.addActionListener(this);

			// Restores the selection that matches the sources; with no sources it only disables
			// the controls, and the combo keeps the first item.
			this.updateProxy(null);
		}
	}
}
