package onyx.core.source.colormanagement;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.core.source.colormanagement.messages.ResetImageMessage;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.IVisualProxy;

/**
 * Handles mouse clicks on the labels of the corrector controls
 */
public class ImageClickListener implements MouseListener{
	/** The model */
	private ICData idata;

	public ImageClickListener(ICData data){
		idata = data;
	}
	
	@Override
	public void mouseClicked(MouseEvent event) {}

	@Override
	public void mouseEntered(MouseEvent event) {}

	@Override
	public void mouseExited(MouseEvent event) {}

	@Override
	public void mousePressed(MouseEvent event) {}

	@Override
	public void mouseReleased(MouseEvent event) {
		// The tooltip text identifies which control was released, so the component is assumed to
		// be a JLabel with a non-null tooltip.
		String source = ((JLabel)event.getComponent()).getToolTipText();
		// Releasing on the label for the current image does nothing.
		if (source.equals(getString("current")))
			return;
		if (source.equals(getString("original"))){
			/* Reset the input image */
			idata.resetAllCorrectors();
			Messenger.publish(this, new ResetImageMessage());
			return;
		}
		// A tooltip that matches no corrector label is ignored.
		ColorCorrector corrector = getColorCorrector(source);
		if (corrector == null)
			return;
		adjustColorAction(corrector);
	}
	
	/**
	 * Searches for the ColorCorrector corresponding to the correction that 
	 * was pressed
	 * 
	 * @param source The name of the correction that the user pressed
	 */
	private ColorCorrector getColorCorrector(String source){
		// Only ColorCorrector proxies whose component is a JLabel are matched, and the first one
		// with an equal tooltip wins.
		for (IVisualProxy prox : idata.getProxies()){
			if (!(prox instanceof ColorCorrector))
				continue;
			ColorCorrector corrector = (ColorCorrector) prox;
			JComponent component = corrector.getComponent();
			if (component instanceof JLabel)
				if (source.equals(((JLabel)component).getToolTipText()))
					return corrector;
		}
		return null;
	}
	
	/**
	 * Applies the adjustment of the selected corrector and refreshes all correctors
	 * @param colorCorrector The corrector to adjust
	 */
	public void adjustColorAction(ColorCorrector colorCorrector) {
		// The selected corrector is adjusted before the others are refreshed, so they redraw from
		// its new state.
		colorCorrector.adjust(true);
		idata.refreshAllCorrectors();
	}
	
	private static String getString(String key) {
		// Keys are looked up under ICData, so the tooltip strings must come from the same resource
		// set.
		return ResourceProvider.Factory.getInstance().getString(ICData.class, key);
	}
}
