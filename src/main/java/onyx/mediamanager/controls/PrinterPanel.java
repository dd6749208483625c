/*
 * Shows a horizontal strip of printer tabs, one label per printer, with active printers ahead of
 * deactivated ones, inside a scroll pane that has no scroll bars. Clicking a tab selects it at
 * once and hands the printer switch to a Worker, whose callback repaints the strip. The strip
 * scrolls with the left and right arrow buttons, which appear only when the tabs are wider than
 * the viewport, or by dragging a tab. The nested label, label panel and button painters all read
 * the panel's productivityMode flag, and the labels also read the colours built in the
 * constructor. Each painter draws a fading shadow on the bottom edge in productivity mode and on
 * the top edge otherwise.
 */
package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import onyx.framework.activeobject.Worker;
import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.printer.IPrinter;

@LanguageResourceKey("mediamanager/controls")
public class PrinterPanel extends JPanel implements ActionListener, ComponentListener {

    /**
     * Fills the selection pointer in productivity mode. It is the desktop colour with 32 added to
     * each channel.
     */
    Color desktopColor;
    Color normalColor;
    Color selectedColor;
    Color toolbarColor;
    /**
     * Tabs in display order, so index 0 is the leftmost tab. The scroll buttons and the click
     * handler walk this list.
     */
    ArrayList<PrinterLabel> printerLabels;
    private ScrollButton scrollLeftButton;
    private ScrollButton scrollRightButton;
    JScrollPane scrollPane;
    private PrinterLabelPanel printerLabelPanel;
    /**
     * Set only until the first resize, which scrolls the selected tab into view once.
     */
    private boolean firstDisplay = true;
    /**
     * Chooses the tab layout, the icons, and the edge that shadows and pointers are drawn on.
     */
    boolean productivityMode;

    public PrinterPanel(boolean productivityMode) {
        this.productivityMode = productivityMode;
        Color desktopColor = Customizer.getInstance().getColor("desktop_color");
        int red = desktopColor.getRed();
        int green = desktopColor.getGreen();
        int blue = desktopColor.getBlue();
        // Each channel is raised by 32 before it is passed to ColorUtils.createValidColor.
        this.desktopColor = ColorUtils.createValidColor(red + 32, green + 32, blue + 32);
        // Selected and normal colours move each channel 70% and 60% of the way toward 255, so a
        // selected tab is lighter. For a red channel of 100 this gives 208 and 193.
        selectedColor = new Color((int) (red + 0.7 * (255 - red)),
                (int) (green + 0.7 * (255 - green)),
                (int) (blue + 0.7 * (255 - blue)));
        normalColor = new Color((int) (red + 0.6 * (255 - red)),
                (int) (green + 0.6 * (255 - green)),
                (int) (blue + 0.6 * (255 - blue)));
        toolbarColor = Customizer.getInstance().getColor("toolbar_color");
        setLayout(new StackedBorderLayout(0, 0));
        setBackground(normalColor);
        setOpaque(true);

        printerLabelPanel = new PrinterLabelPanel(this);
        printerLabelPanel.setLayout(new StackedBorderLayout());
        if (productivityMode) {
            printerLabelPanel.setBackground(normalColor);
        } else {
            printerLabelPanel.setBackground(normalColor);
        }
        printerLabelPanel.setOpaque(true);

        scrollPane = new JScrollPane(printerLabelPanel);
        scrollPane.setBorder(null);
        scrollPane.getViewport().setBorder(null);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        printerLabels = new ArrayList<PrinterLabel>();
        Collection<IPrinter> allPrinters = MediaManagerApp.getAllPrinters();
        // May be null. The selection fallback below handles that case.
        IPrinter activePrinter = MediaManagerApp.getActivePrinter();
        // active printers first, deactivated ones after them
        Collection<IPrinter> sortedPrinters = new ArrayList<IPrinter>();
        Collection<IPrinter> deactivated = new ArrayList<IPrinter>();
        for (IPrinter printer : allPrinters) {
            if (printer.isActive()) {
                sortedPrinters.add(printer);
            } else {
                deactivated.add(printer);
            }
        }
        // Appending the deactivated list keeps each group in the order getAllPrinters returned it.
        sortedPrinters.addAll(deactivated);

        for (IPrinter printer : sortedPrinters) {
            PrinterLabel tabLabel = new PrinterLabel(this, printer);
            printerLabels.add(tabLabel);
            printerLabelPanel.add(tabLabel, "West");
            if (activePrinter != null && activePrinter.equals(printer)) {
                tabLabel.setSelected(true);
            }
        }
        // With no active printer, the first tab is selected. That is the first active printer if
        // any exists, otherwise the first deactivated one. An active printer that equals none of
        // the listed printers leaves no tab selected.
        if (activePrinter == null && allPrinters.size() > 0) {
            printerLabels.get(0).setSelected(true);
        }

        // The buttons are 15 pixels wide. The string is not the button's text; it only picks the
        // arrow direction in ScrollButton.paint.
        scrollLeftButton = new ScrollButton(this, "<");
        scrollLeftButton.setPreferredSize(new Dimension(15, 1));
        scrollLeftButton.addActionListener(this);
        scrollRightButton = new ScrollButton(this, ">");
        scrollRightButton.setPreferredSize(new Dimension(15, 1));
        scrollRightButton.addActionListener(this);
        add(scrollLeftButton, "West");
        add(scrollPane);
        add(scrollRightButton, "East");
        addComponentListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Scrolls back to the start of the first tab whose right edge is at or past the current
        // scroll value. With tabs 80 wide at x 0 and 80 and a value of 100, it scrolls to 80. From
        // exactly 80 it scrolls to 0, so each click reveals one more tab.
        if (e.getSource().equals(scrollLeftButton)) {
            int left = scrollPane.getHorizontalScrollBar().getValue();
            for (PrinterLabel label : printerLabels) {
                Rectangle bounds = label.getBounds();
                if (bounds.x + bounds.width >= left) {
                    scrollPane.getHorizontalScrollBar().setValue(bounds.x);
                    break;
                }
            }
        } else if (e.getSource().equals(scrollRightButton)) {
            // Finds the first tab that sticks out past the viewport's right edge and scrolls by
            // that overshoot, so the tab ends flush right. With a viewport 200 wide at value 0 and
            // tabs 80 wide, the third tab ends at 240 and the value becomes 40.
            int left = scrollPane.getHorizontalScrollBar().getValue();
            int right = left + scrollPane.getViewport().getBounds().width;
            for (PrinterLabel label : printerLabels) {
                Rectangle bounds = label.getBounds();
                if (bounds.x + bounds.width > right) {
                    scrollPane.getHorizontalScrollBar().setValue(left + (bounds.x + bounds.width) - right);
                    break;
                }
            }
        }
    }

    final String getString(String value) {
        return ResourceProvider.Factory.getInstance().getString(this.getClass(), value);
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // check if we need scroll buttons
        Dimension d = scrollPane.getViewport().getSize();
        // Buttons show only while the tab panel is wider than the viewport, so a strip that fits
        // never shows arrows.
        boolean showScrollButtons = printerLabelPanel.getSize().width > d.width;
        scrollLeftButton.setVisible(showScrollButtons);
        scrollRightButton.setVisible(showScrollButtons);

        // Bounds are known only after layout, so the selected tab is scrolled to its left edge
        // here, on the first resize only.
        if (firstDisplay) {
            firstDisplay = false;
            for (PrinterLabel label : printerLabels) {
                if (label.isSelected()) {
                    scrollPane.getHorizontalScrollBar().setValue(label.getBounds().x);
                    break;
                }
            }
        }
    }

    /**
     * One printer tab. Its selected flag drives both the background colour and the pointer drawn
     * by paintComponent.
     */
    private static class PrinterLabel extends JLabel {

        private IPrinter printer;
        private boolean selected = false;
        final PrinterPanel panel;

        public PrinterLabel(final PrinterPanel panel, final IPrinter printer) {
            super(printer.toString());
            this.panel = panel;
            this.printer = printer;
            // Productivity tabs show text only, with a close icon on deactivated printers. The
            // other mode stacks the text under an active or disabled printer icon.
            if (panel.productivityMode) {
                setBorder(BorderFactory.createEmptyBorder(4, 10, 8, 10));
                if (!printer.isActive()) {
                    ImageIcon icon = ImageUtil.createImageIcon(PrinterPanel.class, "images/close_16.png");
                    if (icon != null) {
                        setIcon(icon);
                    }
                }
            } else {
                setBorder(BorderFactory.createEmptyBorder(8, 10, 2, 10));
                ImageIcon icon = null;
                if (printer.isActive()) {
                    icon = ImageUtil.createImageIcon(PrinterPanel.class, "images/printer.png");
                } else {
                    icon = ImageUtil.createImageIcon(PrinterPanel.class, "images/printer_dis.png");
                }
                if (icon != null) {
                    setIcon(icon);
                }
                setVerticalTextPosition(JLabel.BOTTOM);
                setHorizontalTextPosition(JLabel.CENTER);
            }
            // Only deactivated printers get a tooltip.
            if (!printer.isActive()) {
                setToolTipText(panel.getString("printing_disabled"));
            }
            setOpaque(true);
            // Every new tab starts unselected. The PrinterPanel constructor then selects at most
            // one.
            setSelected(false);
            addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Clicking the tab of the printer that is already active does nothing. No
                    // worker starts and the selection is unchanged.
                    if (!printer.equals(MediaManagerApp.getActivePrinter())) {
                        // mark this tab as active
                        for (PrinterLabel tab : panel.printerLabels) {
                            // Exactly one tab stays selected, because every other tab in the list
                            // is cleared in the same pass.
                            tab.setSelected(PrinterLabel.this.equals(tab));
                        }
                        // kick off a worker to do the select processing
                        new Worker(new PrinterSelectTask(PrinterLabel.this), new PrinterSelectCallback(PrinterLabel.this));
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    // The press point is the anchor that PrinterLabelDragListener measures drag
                    // distance from.
                    dragStart = e.getPoint();
                }
            });
            addMouseMotionListener(new PrinterLabelDragListener(this, panel));
        }
        /**
         * Null until the first press on this tab. The drag listener ignores drags before then.
         */
        Point dragStart;

        public void setSelected(boolean selected) {
            this.selected = selected;
            if (selected) {
                setBackground(panel.selectedColor);
            } else {
                setBackground(panel.normalColor);
            }
            // Repaints the whole panel rather than just this label.
            panel.repaint();
        }

        public boolean isSelected() {
            return selected;
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Number of shadow lines drawn from the edge.
            double mag = 8;
            if (selected) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                int center = Math.round(this.getWidth() / 2);
                for (int i = 0; i < mag; i++) {
                    // Alpha falls along a sine curve from 205 on the line nearest the edge (sin
                    // 11.25° ≈ 0.195) to 0 on the eighth line.
                    int alpha = (int) (255 - 255 * Math.sin(Math.toRadians(((i + 1) / mag) * 90)));
                    g.setColor(new Color(80, 80, 80, alpha));
                    if (panel.productivityMode) {
                        g.drawLine(0, this.getHeight() - i - 1, this.getWidth(), this.getHeight() - i - 1);
                    } else {
                        g.drawLine(0, i, this.getWidth(), i);
                    }
                }
                // draw selection pointer
                Polygon triangle = new Polygon();
                // The pointer points toward the strip's content edge. In productivity mode it is
                // 20 wide at the bottom with its tip 7 up, in the desktop colour. Otherwise it is
                // 28 wide at the top with its tip 10 down, in the toolbar colour.
                if (panel.productivityMode) {
                    g.setColor(panel.desktopColor);
                    triangle.addPoint(center - 10, this.getHeight());
                    triangle.addPoint(center + 10, this.getHeight());
                    triangle.addPoint(center, this.getHeight() - 7);
                } else {
                    g.setColor(panel.toolbarColor);
                    triangle.addPoint(center - 14, 0);
                    triangle.addPoint(center + 14, 0);
                    triangle.addPoint(center, 10);
                }
                g2d.fill(triangle);
            } else {
                for (int i = 0; i < mag; i++) {
                    int alpha = (int) (255 - 255 * Math.sin(Math.toRadians(((i + 1) / mag) * 90)));
                    g.setColor(new Color(80, 80, 80, alpha));
                    if (panel.productivityMode) {
                        g.drawLine(0, this.getHeight() - i - 1, this.getWidth(), this.getHeight() - i - 1);
                    } else {
                        g.drawLine(0, i, this.getWidth(), i);
                    }
                }
            }
        }
    }

    /**
     * Backdrop behind the tabs. It paints the same edge shadow so the strip looks continuous past
     * the last tab.
     */
    private static class PrinterLabelPanel extends JPanel {

        final PrinterPanel panel;

        PrinterLabelPanel(PrinterPanel panel) {
            this.panel = panel;
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // fading shadow along the toolbar edge
            double mag = 8;
            for (int i = 0; i < mag; i++) {
                int alpha = (int) (255 - 255 * Math.sin(Math.toRadians(((i + 1) / mag) * 90)));
                g.setColor(new Color(80, 80, 80, alpha));
                if (panel.productivityMode) {
                    g.drawLine(0, this.getHeight() - i - 1, this.getWidth(), this.getHeight() - i - 1);
                } else {
                    g.drawLine(0, i, this.getWidth(), i);
                }
            }
        }
    }

    /**
     * Arrow button drawn entirely in paint. It calls the no-text JButton constructor, so the text
     * field only picks the arrow direction.
     */
    private static class ScrollButton extends JButton {

        private String text;
        private Color background;
        final PrinterPanel panel;

        public ScrollButton(final PrinterPanel panel, String text) {
            this.panel = panel;
            this.text = text;
            setFocusPainted(false);
            setOpaque(false);
            setContentAreaFilled(false);
            // Takes the default panel background and lightens it by 4 per channel, capped at 255.
            Color control = new JPanel().getBackground();
            int r = control.getRed() + 4;
            int g = control.getGreen() + 4;
            int b = control.getBlue() + 4;
            background = new Color(Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);

            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            int w = getWidth();
            int h = getHeight();
            // The content area is not filled by the look and feel, so this fill over the whole
            // button covers whatever super.paint drew.
            g.setColor(background);
            g.fillRect(0, 0, w, h);

            double mag = 8;
            for (int i = 0; i < mag; i++) {
                int alpha = (int) (255 - 255 * Math.sin(Math.toRadians(((i + 1) / mag) * 90)));
                g.setColor(new Color(80, 80, 80, alpha));
                if (panel.productivityMode) {
                    g.drawLine(0, this.getHeight() - i - 1, this.getWidth(), this.getHeight() - i - 1);
                } else {
                    g.drawLine(0, i, this.getWidth(), i);
                }
            }
            // draw the arrow
            int aw = 5;
            int ah = 10;
            // The left arrow gets a dark and a light half-transparent line on its right edge,
            // facing the tabs. It is then centred in the remaining width: with w 15 and h 40, w
            // becomes 13, xorg 4 and yorg 15, giving the points (4,20), (9,15) and (9,25).
            if (text.compareTo("<") == 0) {
                g.setColor(new Color(0, 0, 0, 128));
                g.drawLine(w - 1, 0, w - 1, h);
                g.setColor(new Color(255, 255, 255, 128));
                g.drawLine(w - 2, 0, w - 2, h);
                w -= 2;
                int xorg = (w - aw) / 2;
                int yorg = (h - ah) / 2;
                Polygon triangle = new Polygon();
                triangle.addPoint(xorg, h / 2);
                triangle.addPoint(xorg + aw, yorg);
                triangle.addPoint(xorg + aw, yorg + ah);
                g.setColor(Color.black);
                g2d.fill(triangle);
            }
            // Mirror of the left arrow: the separator lines sit on the left edge and the arrow is
            // shifted 2 right past them. With w 15, xorg is 6.
            if (text.compareTo(">") == 0) {
                g.setColor(new Color(0, 0, 0, 128));
                g.drawLine(0, 0, 0, h);
                g.setColor(new Color(255, 255, 255, 128));
                g.drawLine(1, 0, 1, h);
                w -= 2;
                int xorg = (w - aw) / 2 + 2;
                int yorg = (h - ah) / 2;
                Polygon triangle = new Polygon();
                triangle.addPoint(xorg, yorg);
                triangle.addPoint(xorg + aw, h / 2);
                triangle.addPoint(xorg, yorg + ah);
                g.setColor(Color.black);
                g2d.fill(triangle);
            }
        }
    }

    /**
     * Worker task of a printer label click: makes the label's printer the active printer, off the
     * event thread, because every printer listener reloads its data.
     */
    private static class PrinterSelectTask implements Worker.Callable {

        private final PrinterLabel label;

        PrinterSelectTask(PrinterLabel label) {
            this.label = label;
        }

        @Override
        public void invoke() {
            // The tab's panel is passed along with the printer.
            PrinterUpdateManager.setPrinter(label.panel, label.printer);
        }
    }

    /**
     * Runs once the printer is selected: repaints the panel so the selection pointer follows.
     */
    private static class PrinterSelectCallback implements Worker.Promise {

        private final PrinterLabel label;

        PrinterSelectCallback(PrinterLabel label) {
            this.label = label;
        }

        @Override
        public void execute() {
            label.panel.repaint();
        }
    }

    /**
     * Dragging a printer label scrolls the row of labels by the distance dragged from the press
     * point.
     */
    private static class PrinterLabelDragListener extends MouseMotionAdapter {

        private final PrinterLabel label;
        private final PrinterPanel panel;

        PrinterLabelDragListener(PrinterLabel label, PrinterPanel panel) {
            this.label = label;
            this.panel = panel;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // A drag that began before any press on this tab has no anchor and is ignored.
            if (label.dragStart == null) {
                return;
            }
            int value = panel.scrollPane.getHorizontalScrollBar().getValue();
            // Subtracts the distance moved from the press point, so the tabs follow the mouse. A
            // drag from x 30 to x 50 lowers the scroll value by 20.
            panel.scrollPane.getHorizontalScrollBar().setValue(value - (e.getX() - label.dragStart.x));
        }
    }
}
