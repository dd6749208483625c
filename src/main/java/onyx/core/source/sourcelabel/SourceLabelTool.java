/*
 * Builds a side panel that edits the text labels of the selected sources, showing shared values
 * and a mixed state where they differ. setSources and setSourcePages feed it. updateProxy reads
 * each source's TextSourceLabel and fills the controls, while actionPerformed and stateChanged
 * write control changes back through ISource.setSourceLabel with a LabelCommandType naming the
 * changed property. Source change callbacks and SourcePageDataChangedMessage both trigger
 * updateProxy. The updating flag makes the handlers ignore the events that this refill itself
 * fires, and the handlers detach from the sources while editing and refresh once at the end.
 */
package onyx.core.source.sourcelabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.controls.dialogs.FontDialog;
import onyx.core.labels.ISourceLabel;
import onyx.core.labels.TextSourceLabel;
import onyx.core.source.ISource;
import onyx.core.source.ISourceAccepter;
import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.ISourceToolUtilities;
import onyx.core.source.SourceChangeListener;
import onyx.core.source.messages.SourcePageDataChangedMessage;
import onyx.core.source.variabledata.TextAnnotationProperties;
import onyx.core.util.ITool;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.jai.annotations.ParagraphAnnotation;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/sourcelabel")
public class SourceLabelTool extends JPanel implements ActionListener,ChangeListener,
	ISourceAccepter,ISourcePageAccepter,SourceChangeListener,ITool,ISubscriber
{
	private TristateCheckBox enableTextLabelsCB;

	private JPanel layoutPanel;
	private TitledBorder layoutBorder;

	private JButton fontConfigureButton;

	private JLabel locationLabel;
	private JComboBox locationCombo;

	private JLabel distanceLabel;
	private InchEdit distanceEdit;

	private JPanel infoPanel;
	private TitledBorder infoBorder;

	private JLabel commentLabel;
	private JScrollPane commentScrollPane;
	private JButton editLabelButton;
	/**
	 * Package-private because EditCommentDialog uses it as its parent component; it is read-only
	 * here, so comments change only through that dialog.
	 */
	JTextArea commentEdit;

	private TristateCheckBox dateTimeCB;
	private TristateCheckBox imageNameCB;
	private TristateCheckBox profilesCB;
	private TristateCheckBox widthHeightCB;
	private TristateCheckBox rowColCB;
	private TristateCheckBox copyCountCB;
	private TristateCheckBox printModeCB;

	/**
	 * True while updateProxy rewrites control states; the location handler then updates the label
	 * object but does not push it to the source.
	 */
	private boolean updatingUI=false;

	/**
	 * Indexes into locationCombo, matching the order its items are added: bottom at 0, top at 1.
	 * Only two items are added, so SL_LEFT and SL_RIGHT are never selected from the combo.
	 */
	private static final int SL_BOTTOM=0;
	private static final int SL_TOP=1;
	private static final int SL_LEFT=2;
	private static final int SL_RIGHT=3;

	/**
	 * Title colours for the two bordered panels when they are enabled and when they are disabled.
	 */
	private Color fg=UIManager.getDefaults().getColor("Label.foreground");
	private Color fgd=UIManager.getDefaults().getColor("Label.disabledForeground");

	/**
	 * Set for the whole of updateProxy; actionPerformed and stateChanged return at once while it
	 * is set, so control changes made during a refresh are not written back to the labels.
	 */
	private AtomicBoolean updating=new AtomicBoolean(false);
	/**
	 * Never null: setSources either replaces it with a new list or clears it.
	 */
	private Collection<ISource> sources=new ArrayList<ISource>();

	private ISourceToolUtilities toolUtilities;

	public SourceLabelTool(ISourceToolUtilities toolUtilities)
	{
		this.toolUtilities=toolUtilities;

		ToolPanelUI.setStackedBorderPanel((JPanel)this);

		add(createEnablePanel(),BorderLayout.NORTH);
		add(createLayoutPanel(),BorderLayout.CENTER);
		add(createInfoPanel(),BorderLayout.SOUTH);

		// Must follow createLayoutPanel, which creates distanceEdit; message subscriptions are
		// handled in receiveMessage.
		setDisplayUnits();

		Messenger.subscribe(this,AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
		Messenger.subscribe(this,SourcePageDataChangedMessage.MESSAGE_SOURCE_PAGE_DATA_CHANGED);
	}

	private JPanel createEnablePanel()
	{
		enableTextLabelsCB=getCheckbox(getString("enable_text_labels"));

		return ToolPanelUI.getGluePanel(enableTextLabelsCB,null);
	}

	private JPanel createLayoutPanel()
	{
		layoutBorder=ToolPanelUI.getTitledBorder(getString("label_layout"));
		layoutPanel=ToolPanelUI.getStackedBorderTitledPanel(layoutBorder);

		fontConfigureButton=ToolPanelUI.getButton(getString("font_configure"),null);
		fontConfigureButton.addActionListener(this);

		locationLabel=ToolPanelUI.getLabel(getString("location"));
		locationCombo=ToolPanelUI.getComboBox();
		locationCombo.addItem(getString("bottom"));
		locationCombo.addItem(getString("top"));
		locationCombo.addActionListener(this);
		ToolPanelUI.sizeComboBox(locationCombo);

		distanceLabel=ToolPanelUI.getLabel(getString("label_distance"));
		distanceEdit=ToolPanelUI.getInchEdit(0D,1.0,0.1);
		// Change events go to stateChanged, which writes the distance to the labels in whole
		// millimetres.
		distanceEdit.addChangeListener(this);

		layoutPanel.add(ToolPanelUI.getGlueCenterPanel(fontConfigureButton),BorderLayout.NORTH);
		layoutPanel.add(ToolPanelUI.getGluePanel(locationLabel,locationCombo),BorderLayout.CENTER);
		layoutPanel.add(ToolPanelUI.getGluePanel(distanceLabel,distanceEdit),BorderLayout.SOUTH);

		return layoutPanel;
	}

	private JPanel createInfoPanel()
	{
		infoBorder=ToolPanelUI.getTitledBorder(getString("label_info"));
		infoPanel=ToolPanelUI.getStackedBorderTitledPanel(infoBorder);

		commentLabel=ToolPanelUI.getLabel(getString("comment"));
		// Read-only and given the plain panel background so it reads as a display; edits go
		// through editLabelButton and EditCommentDialog.
		commentEdit=ToolPanelUI.getTextArea(3,0,100);
		commentEdit.setEditable(false);
		commentEdit.setBackground(new JPanel().getBackground());
		commentEdit.setOpaque(true);

		commentScrollPane=new JScrollPane(commentEdit,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		commentScrollPane.setAlignmentX(LEFT_ALIGNMENT);
		commentScrollPane.getViewport().getView().setBackground(new JPanel().getBackground());

		editLabelButton=new JButton(getString("edit_comment"));
		editLabelButton.setFocusable(false);
		editLabelButton.addActionListener(this);

		JPanel p=new JPanel();
		p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));

		p.add(Box.createHorizontalGlue());
		p.add(editLabelButton);
		p.add(Box.createHorizontalGlue());

		dateTimeCB=getCheckbox(getString("date_time"));
		imageNameCB=getCheckbox(getString("image_name"));
		profilesCB=getCheckbox(getString("applied_profiles"));
		widthHeightCB=getCheckbox(getString("width_height"));
		rowColCB=getCheckbox(getString("row_col"));
		copyCountCB=getCheckbox(getString("copy_count"));
		printModeCB=getCheckbox(getString("printmode"));

		infoPanel.add(commentLabel,"NorthLeft");
		infoPanel.add(commentScrollPane,BorderLayout.NORTH);
		infoPanel.add(p,BorderLayout.NORTH);
		infoPanel.add(imageNameCB,"NorthLeft");
		infoPanel.add(dateTimeCB,"NorthLeft");
		infoPanel.add(widthHeightCB,"NorthLeft");
		infoPanel.add(rowColCB,"NorthLeft");
		infoPanel.add(copyCountCB,"NorthLeft");
		infoPanel.add(profilesCB,"NorthLeft");
		infoPanel.add(printModeCB,"NorthLeft");

		return infoPanel;
	}

	/**
	 * Every checkbox, including the enable box, reports clicks to actionPerformed.
	 */
	private TristateCheckBox getCheckbox(String text)
	{
		TristateCheckBox cb=new TristateCheckBox(text);
		cb.setOpaque(false);
		cb.addActionListener(this);

		return cb;
	}

	final String getString(String key)
	{
		return ResourceProvider.Factory.getInstance().getString(getClass(),key);
	}

	/**
	 * Moves this panel's listener from the old sources to the new ones and refreshes. A null
	 * argument empties the list rather than setting it to null; a non-null one is copied into a
	 * new list, so later changes to the caller's collection are not seen here.
	 */
	public void setSources(Collection<ISource> newSources)
	{
		if(sources!=null && sources.size()>0)
		{
			for(ISource s:sources)
				s.removeSourceChangeListener(this);
		}

		if(newSources!=null)
			sources=new ArrayList<ISource>(newSources);
		else
		{
			if(sources!=null)
				sources.clear();
		}

		if(sources!=null && sources.size()>0)
		{
			for(ISource s:sources)
				s.addSourceChangeListener(this);
		}

		updateProxy(null);
	}

	/**
	 * The pages themselves are not used; a page change only triggers a refresh from the current
	 * sources.
	 */
	public void setSourcePages(Collection<ISourcePage> sourcePages)
	{
		updateProxy(null);
	}

	public String getToolName()
	{
		return getString("source_tool_name");
	}

	public ImageIcon getToolIcon()
	{
		return ImageUtil.createImageIcon(getClass(),"images/source_label_tool.png");
	}

	public JMenu getToolMenu()
	{
		return null;
	}

	public JComponent getComponent()
	{
		return (JComponent)this;
	}

	/**
	 * Refills every control from the labels of the current sources, gathering only labels that
	 * exist and have labels enabled. The enable box shows SELECTED when all sources qualify,
	 * NOT_SELECTED when none do, and DONT_CARE otherwise; the rest of the panel is enabled only in
	 * the SELECTED case. For example, with three sources of which two are enabled, the box shows
	 * DONT_CARE and every other control is disabled and reset.
	 */
	public void updateProxy(Object sender)
	{
		// Set before any control changes and cleared in finally, so the listeners skip events
		// fired by this refill even if it throws.
		updating.set(true);
		try
		{

		boolean enabled=false;

		ArrayList<TextSourceLabel> textSourceLabels=new ArrayList<TextSourceLabel>();

		if(sources==null || sources.size()==0)
		{
			// With no sources the enable box is both disabled and unchecked.
			enableTextLabelsCB.setEnabled(false);
			enableTextLabelsCB.setSelected(false);
		}
		else
		{
			if(sources.size()>0)
			{
				int selectedCount=0;

				for(ISource s:sources)
				{
					TextSourceLabel sl=getTextSourceLabel(s);

					if(sl!=null && sl.isEnableLabels())
					{
						textSourceLabels.add(sl);

						enabled=true;
						++selectedCount;
					}
				}

				enableTextLabelsCB.setEnabled(true);

				if(selectedCount==0)
					enableTextLabelsCB.setState(TristateCheckBox.NOT_SELECTED);
				else if(selectedCount!=sources.size())
				{
					// A mixed selection disables the label controls even though some labels are
					// on.
					enabled=false;
					enableTextLabelsCB.setState(TristateCheckBox.DONT_CARE);
				}
				else
					enableTextLabelsCB.setState(TristateCheckBox.SELECTED);
			}
		}

		updatingUI=true;

		layoutPanel.setEnabled(enabled);

		if(enabled)
		{
			layoutBorder.setTitleColor(fg);
			infoBorder.setTitleColor(fg);
		}
		else
		{
			layoutBorder.setTitleColor(fgd);
			infoBorder.setTitleColor(fgd);
		}

		fontConfigureButton.setEnabled(enabled);

		locationLabel.setEnabled(enabled);
		locationCombo.setEnabled(enabled);

		distanceLabel.setEnabled(enabled);
		distanceEdit.setEnabled(enabled);

		infoPanel.setEnabled(enabled);

		commentLabel.setEnabled(enabled);
		commentEdit.setEnabled(enabled);
		commentScrollPane.setEnabled(enabled);
		editLabelButton.setEnabled(enabled);

		dateTimeCB.setEnabled(enabled);
		imageNameCB.setEnabled(enabled);
		profilesCB.setEnabled(enabled);
		widthHeightCB.setEnabled(enabled);
		rowColCB.setEnabled(enabled);
		copyCountCB.setEnabled(enabled);
		printModeCB.setEnabled(enabled);

		// Values start from the first gathered label; any later label that differs turns a field
		// into its mixed form: empty comment, null location, distance -1, or DONT_CARE. For
		// example, distances of 5 and 7 give dist -1, and the edit then shows no value.
		if(enabled && textSourceLabels.size()!=0)
		{
			if(textSourceLabels.size()>0)
			{
				TextSourceLabel temp=textSourceLabels.get(0);

				String comment=temp.getComment();
				ISourceLabel.Location location=temp.getLabelLocation();
				int dist=temp.getLabelDistance();

				boolean isDateTime=temp.displayDateTime();
				TristateCheckBox.State dateTime=(isDateTime ? TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED);

				boolean isImageName=temp.displayImageName();
				TristateCheckBox.State imageName=(isImageName ? TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED);

				boolean isProfiles=temp.displayProfiles();
				TristateCheckBox.State profiles=(isProfiles ? TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED);

				boolean isWidthHeight=temp.displayWidthHeight();
				TristateCheckBox.State widthHeight=(isWidthHeight ? TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED);

				boolean isRowCol=temp.displayRowCol();
				TristateCheckBox.State rowCol=(isRowCol ? TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED);

				boolean isCopyCount=temp.displayCopyCount();
				TristateCheckBox.State copyCount=(isCopyCount ? TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED);

				boolean isPrintMode=temp.displayPrintMode();
				TristateCheckBox.State printMode=(isPrintMode ?  TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED);

				for(TextSourceLabel sl:textSourceLabels)
				{
					if(sl.getComment().compareTo(comment)!=0)
						comment="";

					if(sl.getLabelLocation()!=location)
						location=null;

					if(sl.getLabelDistance()!=dist)
						dist=-1;

					if(sl.displayDateTime()!=isDateTime)
						dateTime=TristateCheckBox.DONT_CARE;

					if(sl.displayImageName()!=isImageName)
						imageName=TristateCheckBox.DONT_CARE;

					if(sl.displayProfiles()!=isProfiles)
						profiles=TristateCheckBox.DONT_CARE;

					if(sl.displayWidthHeight()!=isWidthHeight)
						widthHeight=TristateCheckBox.DONT_CARE;

					if(sl.displayRowCol()!=isRowCol)
						rowCol=TristateCheckBox.DONT_CARE;

					if(sl.displayCopyCount()!=isCopyCount)
						copyCount=TristateCheckBox.DONT_CARE;

					if(sl.displayPrintMode()!=isPrintMode)
						printMode=TristateCheckBox.DONT_CARE;
				}

				commentEdit.setText(comment);

				// Index 1 is top and 0 is bottom, matching the combo's item order; a mixed
				// location shows no selection.
				if(location==null)
					locationCombo.setSelectedIndex(-1);
				else
				{
					switch(location)
					{
						case TOP:
							locationCombo.setSelectedIndex(1);
						break;

						case BOTTOM:
							locationCombo.setSelectedIndex(0);
						break;

						// LEFT and RIGHT have no entry in the combo, so it is left blank.
						case LEFT:
						case RIGHT:
							locationCombo.setSelectedIndex(-1);
						break;
					}
				}

				if(dist==-1)
					distanceEdit.setNullDisplay(true);
				else
				{
					distanceEdit.setNullDisplay(false);
					// Label distances are held as whole millimetres.
					distanceEdit.setmmValue(dist);
				}

				dateTimeCB.setState(dateTime);
				imageNameCB.setState(imageName);
				profilesCB.setState(profiles);
				widthHeightCB.setState(widthHeight);
				rowColCB.setState(rowCol);
				copyCountCB.setState(copyCount);
				printModeCB.setState(printMode);
			}
		}
		else
		{
			// Controls disabled or no enabled labels: everything is reset to blank defaults.
			locationCombo.setSelectedIndex(-1);
			distanceEdit.setValue(0D);
			commentEdit.setText("");

			dateTimeCB.setSelected(false);
			imageNameCB.setSelected(false);
			profilesCB.setSelected(false);
			widthHeightCB.setSelected(false);
			rowColCB.setSelected(false);
			copyCountCB.setSelected(false);
			printModeCB.setSelected(false);
		}

		}
		finally
		{
		updatingUI=false;

		updating.set(false);
		}
	}

	/**
	 * Casts the source's label; a source holding another ISourceLabel type raises
	 * ClassCastException, and a source with no label gives null.
	 */
	private TextSourceLabel getTextSourceLabel(ISource s)
	{
		return (TextSourceLabel)s.getSourceLabel();
	}

	/**
	 * Single point where edited labels are written back to a source, with the command type naming
	 * the changed property; the enable handler passes null.
	 */
	private void updateTextLabel(ISource s,TextSourceLabel label,LabelCommandType type)
	{
		s.setSourceLabel(label,type);
	}

	/**
	 * Applies one control's value to the label of every source, then refreshes the panel; it does
	 * nothing while updateProxy runs.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(updating.get())
			return;

		// Detached first so sourceChanged, which runs updateProxy, is not called for each label
		// written; listeners are re-added and one refresh runs at the end.
		for(ISource s:sources)
			s.removeSourceChangeListener(this);

		if(e.getSource()==fontConfigureButton)
		{
			if(sources!=null && sources.size()>0)
			{
				TextAnnotationProperties newProps;
				TextAnnotationProperties props=getTextSourceLabel(sources.iterator().next()).getProperties();

				// The first source's properties are the reference; when every label matches them
				// the font dialog starts from them, and if any differ it starts from default
				// properties.
				boolean allSame=true;

				for(ISource s:sources)
				{
					TextSourceLabel temp=getTextSourceLabel(s);

					if(!temp.getProperties().equals(props))
					{
						allSame=false;
						break;
					}
				}

				if(allSame)
					newProps=new TextAnnotationProperties(props);
				else
					newProps=new TextAnnotationProperties();

				FontDialog d=new FontDialog(this,newProps);
				d.setOnlyEnableItem(ParagraphAnnotation.Fit.WrapX);
				d.setColorToMonitorConvert(toolUtilities.getColorToMonitorConvert());
				d.setVisible(true);

				if(d.okPressed())
				{
					for(ISource s:sources)
					{
						TextSourceLabel l=getTextSourceLabel(s);
						// Each source's label receives its own TextAnnotationProperties built from
						// the dialog's result.
						l.setProperties(new TextAnnotationProperties(d.getProperties()));

						updateTextLabel(s,l,LabelCommandType.FONT);
					}
				}
			}
		}
		else if(e.getSource()==locationCombo)
		{
			for(ISource s:sources)
			{
				TextSourceLabel l=getTextSourceLabel(s);

				if(l!=null)
				{
					// Maps the combo index back to a location; -1, the blank selection, matches no
					// case and leaves the label's location as it was.
					switch(locationCombo.getSelectedIndex())
					{
						case SL_BOTTOM:
							l.setLabelLocation(ISourceLabel.Location.BOTTOM);
						break;

						case SL_TOP:
							l.setLabelLocation(ISourceLabel.Location.TOP);
						break;

						case SL_LEFT:
							l.setLabelLocation(ISourceLabel.Location.LEFT);
						break;

						case SL_RIGHT:
							l.setLabelLocation(ISourceLabel.Location.RIGHT);
						break;
					}

					if(!updatingUI)
						updateTextLabel(s,l,LabelCommandType.LOCATION);
				}
			}
		}
		else if(e.getSource()==editLabelButton)
		{
			// The dialog gets the shared comment, or null when any two labels differ; sources
			// without a label are skipped. For example, comments A and A open the dialog with A,
			// while A and B open it empty.
			String comment=null;
			boolean allSame=true;

			for(ISource s:sources)
			{
				TextSourceLabel l=getTextSourceLabel(s);

				if(l==null)
					continue;

				if(comment==null)
					comment=l.getComment();
				else if(comment.compareTo(l.getComment())!=0)
				{
					allSame=false;
					break;
				}
			}

			if(!allSame)
				comment=null;

			EditCommentDialog d=new EditCommentDialog(this,comment);
			d.setVisible(true);

			if(d.okPressed())
			{
				for(ISource s:sources)
				{
					TextSourceLabel l=getTextSourceLabel(s);

					if(l==null)
						continue;

					// On accept the same text is written to every label, replacing comments that
					// differed.
					l.setComment(d.getComment());

					updateTextLabel(s,l,LabelCommandType.COMMENT);
				}
			}
		}
		else if(e.getSource()==dateTimeCB)
		{
			for(ISource s:sources)
			{
				TextSourceLabel l=getTextSourceLabel(s);

				if(l!=null)
				{
					l.setDisplayDateTime(dateTimeCB.isSelected());
					updateTextLabel(s,l,LabelCommandType.DATE_TIME);
				}
			}
		}
		else if(e.getSource()==imageNameCB)
		{
			for(ISource s:sources)
			{
				TextSourceLabel l=getTextSourceLabel(s);

				if(l!=null)
				{
					l.setDisplayImageName(imageNameCB.isSelected());
					updateTextLabel(s,l,LabelCommandType.IMAGE_NAME);
				}
			}
		}
		else if(e.getSource()==profilesCB)
		{
			for(ISource s:sources)
			{
				TextSourceLabel l=getTextSourceLabel(s);

				if(l!=null)
				{
					l.setDisplayProfiles(profilesCB.isSelected());
					updateTextLabel(s,l,LabelCommandType.PROFILES);
				}
			}
		}
		else if(e.getSource()==widthHeightCB)
		{
			for(ISource s:sources)
			{
				TextSourceLabel l=getTextSourceLabel(s);

				if(l!=null)
				{
					l.setDisplayWidthHeight(widthHeightCB.isSelected());
					updateTextLabel(s,l,LabelCommandType.WIDTH_HEIGHT);
				}
			}
		}
		else if(e.getSource()==rowColCB)
		{
			for(ISource s:sources)
			{
				TextSourceLabel l=getTextSourceLabel(s);

				if(l!=null)
				{
					l.setDisplayRowCol(rowColCB.isSelected());
					updateTextLabel(s,l,LabelCommandType.ROW_COLUMN);
				}
			}
		}
		else if(e.getSource()==copyCountCB)
		{
			for(ISource s:sources)
			{
				TextSourceLabel l=getTextSourceLabel(s);

				if(l!=null)
				{
					l.setDisplayCopyCount(copyCountCB.isSelected());
					updateTextLabel(s,l,LabelCommandType.COPY_COUNT);
				}
			}
		}
		else if(e.getSource()==printModeCB)
		{
			for(ISource s:sources)
			{
				TextSourceLabel l=getTextSourceLabel(s);

				if(l!=null)
				{
					l.setDisplayPrintMode(printModeCB.isSelected());
					updateTextLabel(s,l,LabelCommandType.PRINT_MODE);
				}
			}
		}
		else if(e.getSource()==enableTextLabelsCB)
		{
			// Turning labels on gives each source without a label a new TextSourceLabel; turning
			// them off only clears the flag on existing labels, leaving their other settings
			// untouched.
			if(enableTextLabelsCB.isSelected())
			{
				for(ISource s:sources)
				{
					TextSourceLabel sl=getTextSourceLabel(s);

					if(sl==null)
					{
						sl=new TextSourceLabel();
						sl.setEnableLabels(true);

						s.setSourceLabel(sl,null);
					}
					else
					{
						sl.setEnableLabels(true);

						updateTextLabel(s,sl,null);
					}
				}
			}
			else
			{
				for(ISource s:sources)
				{
					TextSourceLabel sl=getTextSourceLabel(s);

					if(sl!=null)
					{
						sl.setEnableLabels(false);

						updateTextLabel(s,sl,null);
					}
				}
			}
		}

		for(ISource s:sources)
			s.addSourceChangeListener(this);

		updateProxy(null);
	}

	/**
	 * Writes the distance edit's value to every label once the edit stops changing, then
	 * refreshes.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if(updating.get())
			return;

		for(ISource s:sources)
			s.removeSourceChangeListener(this);

		if(e.getSource()==distanceEdit)
		{
			// While the value is still changing nothing is written; the listeners are restored
			// before the early return, since they were detached above.
			if(distanceEdit.isChanging())
			{
				for(ISource s:sources)
					s.addSourceChangeListener(this);

				return;
			}

			for(ISource s:sources)
			{
				TextSourceLabel l=getTextSourceLabel(s);

				// The millimetre value is truncated to an int, so 5.7 becomes 5; labels already at
				// that distance are not rewritten.
				if(l!=null && l.getLabelDistance()!=(int)distanceEdit.getmmValue())
				{
					l.setLabelDistance((int)distanceEdit.getmmValue());

					updateTextLabel(s,l,LabelCommandType.DISTANCE);
				}
			}
		}

		for(ISource s:sources)
			s.addSourceChangeListener(this);

		updateProxy(null);
	}

	/**
	 * Admin setting changes only reapply units; page data changes refill the controls.
	 */
	public void receiveMessage(Object sender,final Message message)
	{
		if(message instanceof AdminSettingsChangedMessage)
			setDisplayUnits();
		else if(message instanceof SourcePageDataChangedMessage)
			updateProxy(null);
	}

	private void setDisplayUnits()
	{
		// A missing metric property parses as false, so inches are the default.
		if(Boolean.parseBoolean(OnyxApp.getProperty("metric")))
			distanceEdit.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
		else
			distanceEdit.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);

		int precision=1;

		String s=OnyxApp.getProperty("precision");

		// Precision defaults to 1, and that default is stored back when the property is missing; a
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		if(s!=null)
			precision=Integer.parseInt(s);
		else
			OnyxApp.setProperty("precision","1");

		distanceEdit.setPrecision(precision);
	}

	/**
	 * Any change to a watched source triggers a full refresh; the flags passed in are not used.
	 */
	public void sourceChanged(ISource source,boolean invalidatePositioning,boolean retile)
	{
		updateProxy(null);
	}
}
