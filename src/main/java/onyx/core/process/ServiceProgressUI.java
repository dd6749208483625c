/*
 * A progress-bar panel that shows a RIPService's status. RIPService creates it in createProxy.
 * updateProxy reads the service's ripStatus and request name to set the bar's text and value.
 * Right-clicking the bar, or any platform popup trigger, opens a menu whose one item calls
 * cancelService.
 */
package onyx.core.process;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.Formatter;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;

import lombok.SneakyThrows;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.utils.NumberUtils;

/**
 * Provides a visual proxy for the RIP service.
 */
class ServiceProgressUI extends JPanel implements IVisualProxy {

  private JProgressBar progressBar;

  private final String interpretingString;

  private final String renderingString;

  private StringBuffer buffer;

  private Formatter formatter;
  
  final RIPService service;

  public ServiceProgressUI(final RIPService service) {
    super();
    this.service = service;

    setOpaque(false);
    progressBar = new JProgressBar();
    progressBar.setMinimum(0);
    // A range of 0 to 1000 maps progress in 0 to 1 onto the bar in steps of 0.1%.
    progressBar.setMaximum(1000);
    progressBar.setStringPainted(true);
    progressBar.addMouseListener(new MouseAdapter() {
    });
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    add(progressBar);

    // Both strings are format patterns that receive the request name as their only argument.
    interpretingString = service.getString("interpreting");
    renderingString = service.getString("rendering");

    JPopupMenu popupMenu = new JPopupMenu("rip");

    JMenuItem item = new JMenuItem(service.getString("cancel_rip"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        service.cancelService();
      }
    });
    popupMenu.add(item);
    progressBar.setComponentPopupMenu(popupMenu);

    // One buffer and formatter are reused for every update. Each update clears the buffer after
    // use so that text does not build up.
    buffer = new StringBuffer();
    formatter = new Formatter(buffer);
  }

  public JComponent getComponent() {
    return this;
  }

  public void updateProxy(Object o) {
    // Reads the state straight from the service on every update.
    switch (service.ripStatus.state) {
      case INTERPRETING:
        formatter.format(interpretingString, service.request.getName());
        progressBar.setString(buffer.toString());
        // Clears the buffer so that the next format call starts empty.
        buffer.setLength(0);
        break;
      case RENDERING:
        formatter.format(renderingString, service.request.getName());
        progressBar.setString(buffer.toString());
        buffer.setLength(0);
        break;
      case IDLE:
      default:
        // IDLE and any unlisted state show only the request name.
        progressBar.setString(service.request.getName());
        break;
    }

    // A progress of 0.5 gives 500 here. The lower limit of -1 lets a negative progress show as an
    // empty bar.
    progressBar.setValue(NumberUtils.clipToRange((int) (service.ripStatus.progress * 1000.0), -1, 1000));

    // Repaints the panel so the new bar text and value are drawn.
    repaint();
  }

  @SneakyThrows
  public void finalize() {
    formatter.close();
    super.finalize();
  }

}
