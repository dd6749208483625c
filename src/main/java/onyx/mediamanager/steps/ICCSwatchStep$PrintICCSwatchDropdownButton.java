/*
 * Print-swatch button whose optional menu chooses the CMM used for printing. The constructor shows
 * the menu only when both CMM features are licensed and sets the swatch step's cmmType from what
 * is supported; menu clicks keep the two check items exclusive and update cmmType. processSwatch
 * runs the print on a Worker, and the button is enabled only when printing is enabled and the ONYX
 * build feature is supported.
 */
package onyx.mediamanager.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import onyx.core.colorprocess.IProfileStep;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.DropDownButtonMenu;
import onyx.framework.security.Definitions;
import onyx.framework.security.Definitions.ProfilerFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.CMMType;
import onyx.printer.IMode;
import onyx.printer.IModeData;

/**
 * Provides the DropDownButton for printing the ICCSwatch using different
 * CMM methods. 
 */
public class ICCSwatchStep$PrintICCSwatchDropdownButton extends DropDownButtonMenu implements ActionListener {
	private JCheckBoxMenuItem onyxMenuItem; 
	private JCheckBoxMenuItem logoMenuItem;
	IMode mode;
	final IProfileStep step;
	final ICCSwatchStep swatchStep;
	
	public ICCSwatchStep$PrintICCSwatchDropdownButton(ICCSwatchStep wizardStep, IProfileStep aStep) {
		super(StepUtils.getString("print_swatch"), null);
		swatchStep = wizardStep;
		
		step = aStep;
		
		JPopupMenu menu = new JPopupMenu();
		
		onyxMenuItem = new JCheckBoxMenuItem(CMMType.ONYX.toString());
		onyxMenuItem.addActionListener(this);
		logoMenuItem = new JCheckBoxMenuItem(CMMType.LOGO.toString());
		logoMenuItem.addActionListener(this);
		
		boolean onyxSupported = false;
		boolean logoSupported = false;
		// Each menu item is added only if its profiler feature is supported.
		if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC)) {
			menu.add(onyxMenuItem);
			onyxSupported = true;
		}
		if (OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_BUILDCOLOR)) {
			menu.add(logoMenuItem);
			logoSupported = true;
		}			

		// Both supported: the menu is attached and ONYX is checked and chosen; one supported: no
		// menu, and cmmType is set to it; neither: cmmType keeps its value.
		if (onyxSupported && logoSupported) {
			setMenu(menu);
			onyxMenuItem.setSelected(true);
			wizardStep.cmmType = CMMType.ONYX;
		} else {
			if (onyxSupported) {
				wizardStep.cmmType = CMMType.ONYX;
			} else if (logoSupported){
				wizardStep.cmmType = CMMType.LOGO;					
			}
		}
		
		addActionListener(new ICCSwatchStep$PrintICCSwatchDropdownButton$1(this, wizardStep, aStep));
	}

	/**
	 * Only updates the check marks and does not change the swatch step's cmmType; a type other
	 * than ONYX or LOGO clears both.
	 */
	public void setCMM(final CMMType type) {
		if (type.equals(CMMType.ONYX)) {
			onyxMenuItem.setSelected(true);
			logoMenuItem.setSelected(false);
		} else if (type.equals(CMMType.LOGO)) {
			logoMenuItem.setSelected(true);
			onyxMenuItem.setSelected(false);
		} else {
			onyxMenuItem.setSelected(false);
			logoMenuItem.setSelected(false);				
		}
	}		
	
	/**
	 * Starts the print on a new Worker that is not kept; the $2 message prints and reports to
	 * step.
	 */
	public void processSwatch(final IModeData swatchData) {
		new Worker(new ICCSwatchStep$PrintICCSwatchDropdownButton$2(this, swatchData),
				new ICCSwatchStep$PrintICCSwatchDropdownButton$3(this));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(onyxMenuItem)) {
			onyxMenuItem.setSelected(true);
			logoMenuItem.setSelected(false);
			swatchStep.cmmType = CMMType.ONYX;
		} else if (e.getSource().equals(logoMenuItem)) {
			logoMenuItem.setSelected(true);
			onyxMenuItem.setSelected(false);
			swatchStep.cmmType = CMMType.LOGO;
		}
	}
	
	@Override
	public void setEnabled(boolean aEnabled) {
		// Enabled only when requested, printing is enabled app-wide and the ONYX build feature is
		// supported, so a licence with only BUILDCOLOR keeps the button disabled.
		aEnabled = aEnabled && MediaManagerApp.isPrintingEnabled();
		super.setEnabled(aEnabled && OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC));
	}
	
	@Override
	public boolean isEnabled() {
		// Recomputes the same conditions on each call, so later changes to printing or licences
		// show here too.
		boolean aEnabled = super.isEnabled();
		aEnabled = aEnabled && MediaManagerApp.isPrintingEnabled();
		return aEnabled && OnyxSecurityManager.getProvider().isProfilerFeatureSupported(Definitions.ProfilerFeature.PROFILERFEATURE_ONXBUILDICC);
	}
}
