package onyx.framework.monitoring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import onyx.framework.utils.ImageUtil;

public class MemoryMonitor
{
    MemoryUsageProvider memoryUsage;
    private JPanel panel = null;


    InfoPanel infoPanel;
    String infoString;

    Color darkColor;
    Color lightColor;

    int delay;

    long freeMemory;
    long usedMemory;


    /**
     * The updater thread starts here and never stops, so every instance keeps polling for the life
     * of the process. It is a daemon thread, so it does not keep the process alive on its own.
     */
    public MemoryMonitor(int delay)
    {
        memoryUsage = MemoryUsageProvider.getInstance();

        // Start the memory updater thread, which refreshes the usage
        // figures every 'delay' ms.
        new MemoryMonitor.MemoryUpdater().start();

        this.delay = delay;

        infoString = "";

        setColors(new Color(165, 180, 229), new Color(112, 135, 214));
    }

    public void setColors(Color light, Color dark)
    {
        lightColor = light;
        darkColor = dark;
    }

    public JComponent getUI()
    {
        panel = new JPanel();
        panel.setBorder(BorderFactory.createLoweredBevelBorder());

        infoPanel = new InfoPanel(this);
        Dimension d = new Dimension(100, 25);
        infoPanel.setPreferredSize(d);

        // Sized to a fixed 25x25 and stripped of border and background so only the icon shows.
        final JButton button = new JButton(ImageUtil.createImageIcon(getClass(), "images/trash.png"));
        button.setFocusable(false);
        // Unfilling on exit keeps the button flat once the pointer leaves.
        button.addMouseListener(new MouseAdapter() {public void mouseExited(MouseEvent e) {button.setContentAreaFilled(false);}});
        button.setBackground(null);
        button.setFocusPainted(false);
        button.setBorder(null);
        button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        button.addActionListener(new MemoryMonitor.GarbageCollecter());

        Dimension d2 = button.getPreferredSize();
        d2.width = 25;
        d2.height = 25;
        button.setPreferredSize(d2);

        panel.add(infoPanel);
        panel.add(button);


        // Pinning size, minimum and maximum to the preferred size keeps the bar from stretching
        // with the window.
        d = panel.getPreferredSize();
        panel.setSize(d);
        panel.setMaximumSize(d);
        panel.setMinimumSize(d);

        JPanel component = new JPanel(new BorderLayout(5, 5));
        component.add(new JLabel("Memory Usage"), BorderLayout.NORTH);
        component.add(panel, BorderLayout.CENTER);

        return component;
    }

    /**
     * Samples on its own thread and hands display work to the event thread through invokeLater.
     */
    class MemoryUpdater extends Thread
    {
        MemoryUpdater() { setDaemon(true); }

        public void run()
        {
            Runnable r = new MemoryMonitor.InfoUpdater();

            while (true)
            {
                memoryUsage.update();
                // Shifting right by 10 turns bytes into kilobytes, e.g. 65,536,000 bytes becomes
                // 64,000 K.
                freeMemory = memoryUsage.getFreeMemory() >> 10;
                usedMemory = (memoryUsage.getUsedMemory() >> 10);

                SwingUtilities.invokeLater(r);

                // Any exception, interruption included, is swallowed, so the loop cannot be
                // stopped this way.
                try { Thread.sleep(delay); } catch (Exception ignore) {}
            }
        }
    }

    static class GarbageCollecter implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            forceGarbageCollector();
        }
    }

    /**
     * Runs on the event thread; copies the fields first so one pass uses a single matching pair.
     */
    class InfoUpdater implements Runnable
    {
        public void run()
        {
            long used = usedMemory;
            long free = freeMemory;

            // Used/Free (percentage)
            used = (used > 0) ? used : 1;
            // Used is raised to at least 1, so the division below divides by zero only when free
            // is also zero, and that case is handled by the check.
            double d = 0.0;

            // Example: used 48,000 K and free 16,000 K gives 48000 / 64000 * 100 = 75.
            if (free != 0)
                d = ((double)used / (free + used)) * 100.0;
            else d = 0.0;

            // Round and convert to a string
            long lPer = Math.round(d);
            String percentage = Long.toString(lPer);

            // Used and free are both shifted again here, so the label shows megabytes.
            long lUsed = (used >> 10);

            // 34/64 M (51%)
            String s = Long.toString(lUsed) + "/" + Long.toString(free >> 10) + " M (" + percentage + "%)";

            infoString = s;
            // The updater starts in the constructor, so this can run before getUI builds the panel;
            // the text is then shown when the panel first paints.
            if (infoPanel != null)
                infoPanel.repaint();
        }
    }

    public static void forceGarbageCollector() {
        Runtime.getRuntime().gc();
    }

    public static void printMemoryUsageToConsole(String title) {
        String heapInfo = (title == null) ? "" : title;
        heapInfo += "Heap free = " + Runtime.getRuntime().freeMemory();
        heapInfo += ", max memory = " + Runtime.getRuntime().maxMemory();
        heapInfo += ", total memory = " + Runtime.getRuntime().totalMemory();
        System.out.println(heapInfo);
    }
}
