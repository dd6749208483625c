/*
 * Shows a spinner for the number of copies of one selected source page and writes the chosen count
 * back to that page. setSourcePages picks the active page only when exactly one page is given,
 * loads its copy count into the spinner and then sets the enabled state. Spinner changes and some
 * key releases go through validateCopies, which clamps the value and pushes it to the active page.
 * Render-data changes on the active page re-run the enable check, which depends on the page's
 * source state.
 */
package onyx.core.source.copies;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.source.ISourcePage;
import onyx.core.source.ISourcePageAccepter;
import onyx.core.source.SourcePageChangeListener;
import onyx.core.source.SourceState;
import onyx.core.source.messages.SourcesRemovedMessage;
import onyx.core.util.ITool;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey("core/sourcetool/copies")
public class CopiesTool extends JPanel implements KeyListener, ISourcePageAccepter, SourcePageChangeListener, ITool, ISubscriber {

	/**
	 * Built once by createToolPanel; holds the label and spinner row.
	 */
	private JPanel toolPanel;
	/**
	 * The single selected page, or null when none or several are selected; every copy-count write
	 * goes to it.
	 */
	private ISourcePage activeSourcePage;
	
	private JLabel copiesLabel;
	IntegerEdit copiesSpinner;
	
	/**
	 * Last accepted copy count; it is compared with the spinner value so the spinner is reset only
	 * when clamping changed it.
	 */
	int copies;
	
	private static final int MAX_COPIES = Integer.MAX_VALUE;

	
	public CopiesTool() {
		ToolPanelUI.setStackedBorderPanel(this);
		add(createToolPanel(), BorderLayout.CENTER);
		// Subscribes this tool to sources-removed messages, which are delivered to receiveMessage.
		Messenger.subscribe(this, SourcesRemovedMessage.MESSAGE_SOURCES_REMOVED);
	}
	
	private JPanel createToolPanel() {
		

		toolPanel = ToolPanelUI.getPanel();

		
		copiesLabel = ToolPanelUI.getLabel(ResourceProvider.Factory.getInstance().getString(getClass(), "copies"));
		
		copiesSpinner = new IntegerEdit();
		
		// The lower bound of 1 here matches the clamp in validateCopies, so zero copies can never
		// reach the page.
		copiesSpinner.setMinimum(1);
		copiesSpinner.setMaximum(Integer.MAX_VALUE);
		copiesSpinner.setValue(1);
		
		ToolPanelUI.sizeSpinner(copiesSpinner, 50);
		
		// The key listener goes on the editor rather than the spinner so keys typed into the text
		// field reach keyPressed and keyReleased.
		JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor)copiesSpinner.getEditor();
		
		copiesSpinner.addChangeListener(new ChangeListener(){

			public void stateChanged(ChangeEvent event) {
				// Ignores notifications while the spinner reports it is still changing, so
				// intermediate values are never pushed to the page.
				if (copiesSpinner.isChanging())
					return;
				
				// Copying the value first makes validateCopies see copies == val for an in-range
				// value: 3 gives val 3, no setValue, then setNumCopies(3).
				copies = copiesSpinner.getValue();
				
				validateCopies();	
			}
		});
		
		editor.addKeyListener(this);
		
		toolPanel.add(ToolPanelUI.getGluePanel(copiesLabel, copiesSpinner));
		
		return toolPanel;
	}	
	
	/**
	 * Reads the spinner, clamps it into 1..MAX_COPIES, writes it back only if clamping changed it,
	 * then stores it on the active page; with no active page the count stays local.
	 */
	final void validateCopies() {

		if (copiesSpinner.isChanging())
			return;
		int val = copiesSpinner.getValue();

		if (val < 1)
			val = 1;
		if (val > MAX_COPIES)
			val = MAX_COPIES;
		
		if (copies != val) {
			copies = val;
			copiesSpinner.setValue(copies);
		}
		
		if (activeSourcePage != null)
			activeSourcePage.setNumCopies(copies);
	}
	
	public String getToolName() {
		return ResourceProvider.Factory.getInstance().getString(getClass(),  "copies_tool_name");
	}


	public ImageIcon getToolIcon() {
		
		return ImageUtil.createImageIcon(getClass(), "images/source_copies_tool.png");
	}

	
	public JMenu getToolMenu() {
		
		return null;
	}
	

	public JComponent getComponent() {
		
		return this;
	}
	

	
	/**
	 * A request to enable falls back to the disabled branch when there is no active page or its
	 * source is still UNINTERPRETED, so both controls are enabled only for an interpreted source.
	 */
	private void enableControls(boolean state) {
		if (state) {
			if (activeSourcePage == null)
				this.enableControls(false);
			else
			{
				if (activeSourcePage.getSource().getSourceState().equals(SourceState.UNINTERPRETED))
					this.enableControls(false);
				else {
					copiesLabel.setEnabled(true);
					copiesSpinner.setEnabled(true);
					
				}	
			}
		}else{
			
			copiesLabel.setEnabled(false);
			copiesSpinner.setEnabled(false);
		}
	}

	/**
	 * The argument is ignored; the enabled state is derived from activeSourcePage alone.
	 */
	public void updateProxy(Object o) {

		if (activeSourcePage == null) {
			enableControls(false);

		}else{

			enableControls(true);
			
		}
	}

	public void receiveMessage(Object sender, Message message) {

		if (message instanceof SourcesRemovedMessage) 
		{

			
		}

	}

	public void sourcePageChanged(ISourcePage sourcePage, boolean modified, boolean renderDataUpdated) {
		
		// Only render-data updates of the active page matter, since they can change the source
		// state that enableControls checks.
		if (renderDataUpdated && sourcePage != null && sourcePage.equals(activeSourcePage))
			updateProxy(null);
	}

	public void setSourcePages(Collection<ISourcePage> sourcePages) {
		
		if (activeSourcePage != null)
			activeSourcePage.addSourcePageChangeListener(this);

		// Exactly one page makes it active and loads its count; null, empty or several pages clear
		// the active page and reset the count to 1.
		if (sourcePages != null && sourcePages.size() == 1 ) {
			
			activeSourcePage = sourcePages.iterator().next();
			activeSourcePage.addSourcePageChangeListener(this);
			
			copies = activeSourcePage.getNumCopies();	
		}

		else {
			activeSourcePage = null;
			
			copies = 1;
		}
		
		// The spinner is updated before updateProxy so the controls reflect the new page's count
		// when they are enabled.
		copiesSpinner.setValue(copies);
		
		updateProxy(null);
	}
	
	public void keyPressed(KeyEvent event)
	{
		// Forwards raw key events to the spinner's own handler.
		copiesSpinner.keyPressed(event);
	}

	public void keyReleased(KeyEvent event)
	{
		copiesSpinner.keyReleased(event);
		
		char key = event.getKeyChar();
		// Only these three key characters trigger validation and a write to the page.
		if (key == 10 || key == 38 || key == 40)
			validateCopies();
	}

	
	public void keyTyped(KeyEvent event)
	{


	}
}
