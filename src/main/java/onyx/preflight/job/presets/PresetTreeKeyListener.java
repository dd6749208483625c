package onyx.preflight.job.presets;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Deletes the selected presets and folders of a PresetUI's tree when the Delete key is pressed,
 * as its delete button would.
 */
class PresetTreeKeyListener extends KeyAdapter {

	private final PresetUI ui;

	PresetTreeKeyListener(PresetUI ui) {
		this.ui = ui;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Goes through the button, so Delete does what a click does, and nothing while the button
		// is disabled.
		if (e.getKeyCode() == KeyEvent.VK_DELETE && ui.deleteButton.isEnabled()) {
			ui.deleteButton.doClick();
		}
	}
}
