/*
 * Builds a dialog that shows a PrinterStatusReport: the device name, the current media name, the
 * media width, and one vertical gauge per ink. The constructor does all the work in one pass. It
 * stacks labels in a vertical box and turns each ink record into a small panel through
 * createInkPanel. Each panel is tinted by getColor from the ink's color string. A null report, or
 * a missing piece of it, leaves only the heading text on that line instead of failing.
 */
package onyx.core.printer.hp8000;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import onyx.printer.PrintUtils;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;

/**
 * This class gathers the data to display the HP8000 Status window.
 */
public class HP8000PrinterStatus extends BasicDialog {
    File                 file;
    /**
     * Report the dialog was built from. It may be null, and the constructor checks for that before
     * each read.
     */
    PrinterStatusReport  report;


    public HP8000PrinterStatus( String deviceName, PrinterStatusReport psr ) {
      super( OnyxApp.getOwningFrame(), true );
      report = psr;

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      JLabel label;
      String dstr = PrintUtils.getString("device");
      dstr = dstr + "   " + deviceName;
      label = new JLabel(dstr);
      panel.add(label);
      panel.add(Box.createVerticalStrut(5));

      // The heading stays bare unless the report, its current media record (matched by
      // registration number) and that record's name are all present.
      dstr = PrintUtils.getString("media");
      if(psr != null)
      {
        MediaRecord mediaRecord = psr.getCurrentMediaRecord();
        if(mediaRecord != null)
        {
          if(mediaRecord.name != null)
          {
            dstr = dstr + "   " + mediaRecord.name;
          }
        }
      }
      label = new JLabel(dstr);
      panel.add(label);
      panel.add(Box.createVerticalStrut(5));

      // Same fallback as the media line: the width is appended only when printerInfo and
      // mediaWidth are both non-null.
      dstr = PrintUtils.getString("page_size");
      if(psr != null)
      {
        if(psr.printerInfo != null)
        {
          String temp = psr.printerInfo.mediaWidth;
          if(temp != null)
          {
            dstr = dstr + "   " + psr.printerInfo.mediaWidth;
          }
        }
      }
      label = new JLabel(dstr);
      panel.add(label);
      panel.add(Box.createVerticalStrut(5));

      JPanel mPanel = new JPanel();
      // With a non-zero row count, GridLayout works out the columns from the component count, so
      // more than six inks still sit in one row, 5 px apart.
      mPanel.setLayout(new GridLayout(1,6,5,0));
      Border borders = BorderFactory.createEmptyBorder(5,5,5,5);
      mPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(PrintUtils.getString("ink_levels")), borders));
      mPanel.setAlignmentX(LEFT_ALIGNMENT);

      if(psr != null && psr.inks != null)
      {
        InkRecord ir;
        JPanel inkPanel;
        Color color;
        int total, level;

        // For each ink create a status panel
        Iterator<InkRecord> iter = psr.inks.iterator();
        while(iter.hasNext())
        {
          ir = iter.next();
          color = getColor( ir );

          // The amounts are strings parsed as doubles and truncated separately. For example, total
          // "775.6" and used "120.9" give total 775 and level 775 − 120 = 655. A null or
          // non-numeric amount throws out of the constructor.
          total = (Double.valueOf(ir.totalAmount)).intValue();
          level = total - (Double.valueOf( ir.usedAmount )).intValue();
          // The ink's raw color string doubles as the panel caption; the Color object only tints
          // the bar.
          inkPanel = createInkPanel(ir.color, color, level, total);
          mPanel.add(inkPanel);
        }
      }
      panel.add(mPanel);

      setView( panel );
      setTitle( PrintUtils.getString( "printer_status" ) );
      setPosition( WindowPosition.CENTERWINDOW );
    }

    /**
     * Creates a JPanel based on the data.
     */
     private JPanel createInkPanel( String label, Color color, int level, int total )
     {
      JPanel ret = new JPanel();
      ret.setLayout(new BoxLayout(ret, BoxLayout.Y_AXIS));

      // An empty title gives just a plain outline around each ink column.
      TitledBorder tb = BorderFactory.createTitledBorder("");
      ret.setBorder(tb);
      ret.setAlignmentX(CENTER_ALIGNMENT);

      JLabel temp = new JLabel(label);
      temp.setAlignmentX(CENTER_ALIGNMENT);
      // BoxLayout ignores the NORTH/SOUTH constraints, so the parts stack in add order: caption,
      // bar, millilitres, percent.
      ret.add(temp, BorderLayout.NORTH);

      JPanel tmp = new JPanel();
      tmp.setAlignmentX(CENTER_ALIGNMENT);
      tmp.setLayout(new StackedBorderLayout());
      // The bar's range is 0..total. The default model clamps the value into that range, so a
      // negative level shows as an empty bar.
      JProgressBar bar = new JProgressBar(JProgressBar.VERTICAL, 0, total);
      bar.setAlignmentX(CENTER_ALIGNMENT);
      bar.setValue(level);
      bar.setForeground(color);
      tmp.add(bar, BorderLayout.CENTER);

      ret.add( tmp);

      // The level is shown in whole millilitres because it was truncated to int before reaching
      // here.
      String str = Integer.toString(level) + " ml";
      temp = new JLabel(str);
      temp.setAlignmentX(CENTER_ALIGNMENT);
      ret.add(temp, BorderLayout.SOUTH);
      // Using level 655 of 775 gives 0.84516, which the formatter below prints as "84.5%". A total
      // of zero makes this NaN or infinite.
      double percent = (double)level / (double)total;
      NumberFormat percent_format = NumberFormat.getPercentInstance();
      // At most one decimal is kept and trailing zeros are dropped, so 0.5 prints as "50%".
      percent_format.setMinimumFractionDigits( 0 );
      percent_format.setMaximumFractionDigits( 1 );
      str = percent_format.format( percent );
      temp = new JLabel(str);
      temp.setAlignmentX(CENTER_ALIGNMENT);
      ret.add(temp, BorderLayout.SOUTH);

      return ret;
    }

    /**
     * Gets a color for the ink.
     *
     * @param record  Ink record that contains a color id.
     * @return a color for that ink, matched to an ink id, or black if unknown.
     */
    private Color  getColor( InkRecord record )
    {
        Color       color;

        // Matching is exact and case-sensitive. Any unlisted string falls back to black, the same
        // as "Black", and a null color throws. The light variants are pale tints built with full
        // green or blue plus 192 in the remaining channels.
        if ( record.color.equals("Cyan") )
            color = Color.CYAN;
        else if ( record.color.equals("Yellow") )
            color = Color.YELLOW;
        else if ( record.color.equals("Magenta") )
            color = Color.MAGENTA;
        else if ( record.color.equals("Black") )
            color = Color.BLACK;
        else if ( record.color.equals("Light Cyan") )
             color = new Color(192, 255, 255);
        else if ( record.color.equals("Light Magenta") )
             color = new Color(255, 192, 255);
        else
             color = Color.BLACK;

        return color;
    }
}
