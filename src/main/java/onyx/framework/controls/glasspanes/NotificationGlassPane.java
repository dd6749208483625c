/*
 * Draws a centered, rounded notification badge with a blurred two-tone gradient and shadowed text
 * on a frame's glass pane, over the frame's content. The constructor installs the pane on the
 * frame and keeps its bounds matched to the frame. setNotificationPainted and
 * setNotificationString change the state that paintComponent reads, then request a repaint.
 * paintComponent picks font size and corner arc from the pane width and sizes the badge around the
 * text. It renders the badge into an offscreen image, blurs it with the shared convolution, and
 * composites it at 90 percent opacity before drawing the border and text. main is a demo that
 * toggles the badge by double-click and edits its text by right-click.
 */
package onyx.framework.controls.glasspanes;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/*
Controls the display of a simple glasspane notification on top of
a frame's content
*/

public class NotificationGlassPane extends JPanel
{
    // blur kernel
    public static float BLUR[] =
    {
        .1f, .1f, .1f,
        .1f, .3f, .1f,
        .1f, .1f, .1f,
    };

    // convolution operator
    public static final ConvolveOp blurOp = new ConvolveOp( new Kernel( 3, 3, BLUR ) );

    // notification string
    private String notificationString = "Printing...";

    // notification display status
    private boolean paintNotification = false;

    public NotificationGlassPane(JFrame frame)
    {
        // install as the frame's glass pane
        setOpaque( false );
        setVisible( true );
        frame.setGlassPane( this );

        addComponentListener( new ComponentAdapter()
        {
            public void componentResized(ComponentEvent ce)
            {
                // Whenever the pane is resized it resets its bounds to the origin and the frame's
                // outer width and height.
                NotificationGlassPane.this.setBounds( 0, 0, frame.getWidth(), frame.getHeight() );
            }
        } );
    }

    public void setNotificationPainted(boolean value)
    {
        // Only the flag changes; the repaint makes paintComponent show or clear the badge.
        paintNotification = value;
        repaint();
    }

    public boolean isNotificationPainted()
    {
        return paintNotification;
    }

    public Dimension getPreferredSize()
    {
        Dimension pref = super.getPreferredSize();

        // Floors the preferred size at 40 by 10 pixels.
        pref.width = Math.max( pref.width, 40 );
        pref.height = Math.max( pref.height, 10 );

        return pref;
    }

    public void setNotificationString(String s)
    {
        notificationString = s;
        repaint();
    }

    public String getNotificationString()
    {
        return notificationString;
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent( g );

        // Nothing is drawn while the notification is off or the text is null or empty, leaving the
        // pane transparent.
        if(! paintNotification || notificationString == null || notificationString.equals( "" ) ) return;

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

        // current font and component size
        Font f = g.getFont();
        Dimension size = getSize();

        int h = size.height;
        int w = size.width;

        // Width tiers: above 300 pixels gives 24 point text and a 20 pixel arc, above 150 gives 18
        // and 10, anything narrower gives 12 and 3; a 400 pixel wide pane gets 24 point.
        int arc = 0;

        // size the font accordingly
        if ( size.width > 300 )
        {
            f = f.deriveFont( Font.PLAIN, 24 );
            arc = 20;
        }
        else if ( size.width > 150 )
        {
            f = f.deriveFont( Font.PLAIN, 18 );
            arc = 10;
        }
        else
        {
            f = f.deriveFont( Font.PLAIN, 12 );
            arc = 3;
        }

        // Setting the font on g before reading metrics makes fm, and the later drawString calls,
        // use the derived size.
        g.setFont( f );
        FontMetrics fm = g.getFontMetrics();

        Rectangle2D r = fm.getStringBounds( notificationString, g );

        // Pads the text bounds by one line height in each direction, half a line on each side.
        int oliveW = (int) r.getWidth() + fm.getHeight();
        int oliveH = (int) r.getHeight() + fm.getHeight();

        // clamp the olive to the component size
        int oliveWCorr = Math.min( oliveW, w );
        // Clamping keeps the badge inside the pane; the offscreen image below still uses the
        // unclamped size.
        int oliveHCorr = Math.min( oliveH, h );

        // oliveHCorr / 2 is integer division, so an odd height rounds down; e.g. 61 gives p1 30
        // and p2 15.
        float p1 = oliveHCorr / 2;
        float p2 = oliveHCorr / 4;

        // The open path rises from the bottom-left corner along a curve to mid-height, runs
        // across, curves up to the top-right corner, then drops down the right edge. Filling it or
        // making an Area from it closes it along the bottom, giving the darker lower region.
        GeneralPath olive = new GeneralPath();
        olive.moveTo( 0, oliveHCorr );
        olive.curveTo( 0, oliveHCorr - p2, p2, p1, p1, p1 );
        olive.lineTo( oliveWCorr - p1, p1 );
        olive.curveTo( oliveWCorr - p2, p1, oliveWCorr, p2, oliveWCorr, 0 );
        olive.lineTo( oliveWCorr, oliveHCorr );

        // temporary image for blurring
        BufferedImage bufImage = new BufferedImage( oliveW, oliveH, BufferedImage.TYPE_INT_RGB );
        // The image is RGB with no alpha, so pixels outside the shapes stay black; the rounded
        // clip used when drawing it to the screen hides them.
        Graphics2D bimg = bufImage.createGraphics();
        bimg.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

        RoundRectangle2D.Double rrect = new RoundRectangle2D.Double( 0, 0, oliveWCorr, oliveHCorr, arc, arc );

        // The clip keeps both fills inside the rounded corners.
        bimg.setClip( rrect );

        // fill the rounded rectangle with a gradient (minus the olive)
        Area rrectA = new Area( rrect );
        Area oliveA = new Area( olive );
        // Subtracting the olive leaves the upper part for the lighter gradient; both gradients run
        // from y 0 to the badge height.
        rrectA.subtract( oliveA );

        Color topGradColor = new Color( 10, 0, 40 );
        Color bottomGradColor = new Color( 175, 165, 225 );
        bimg.setPaint( new GradientPaint( 0, 0, topGradColor, 0, oliveHCorr, bottomGradColor ) );
        bimg.fill( rrectA );

        // fill the olive with its own gradient
        topGradColor = new Color( 5, 0, 50 );
        bottomGradColor = new Color( 105, 100, 155 );
        bimg.setPaint( new GradientPaint( 0, 0, topGradColor, 0, oliveHCorr, bottomGradColor ) );
        bimg.fill( olive );

        // The shared kernel's weights sum to 1.1, so the blur also brightens slightly. A
        // ConvolveOp built from only a Kernel zero-fills edge pixels, so the outermost ring comes
        // out black, and a null destination makes filter allocate a new image.
        BufferedImage destImg = blurOp.filter( bufImage, null );
        bimg = destImg.createGraphics();

        // draw the olive centered in the component
        int x = ( size.width - oliveWCorr ) / 2;
        int y = ( size.height - oliveHCorr ) / 2;

        g2d.translate( x, y );
        Composite saveComposite = g2d.getComposite();
        // The original composite is restored before the border and text, so only the badge image
        // is translucent.
        g2d.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.90f ) );

        Shape clip = g2d.getClip();
        // Clipping to the rounded rectangle, in translated coordinates, hides the image's square
        // corners.
        g2d.setClip( rrect );
        g2d.drawImage( destImg, 0, 0, null );
        g2d.setClip( clip );
        g2d.setComposite( saveComposite );

        // draw the border
        g2d.setColor( new Color( 175, 165, 225 ) );
        // The border reuses the lighter gradient color.
        g2d.drawRoundRect( 0, 0, oliveWCorr, oliveHCorr, arc, arc );

        int textX = (oliveWCorr - (int) r.getWidth()) / 2;
        // Places the baseline so the glyphs sit centered on the badge's middle, e.g. height 60,
        // ascent 22 and descent 6 give 30 + 8 = 38.
        int textY = (oliveHCorr/2) + (fm.getAscent() - fm.getDescent() ) / 2;

        g2d.setColor( new Color( 0, 0, 0, 70 ) );
        // A faint black copy two pixels down and right serves as the white text's drop shadow.
        g2d.drawString( notificationString, textX + 2, textY + 2 );

        g2d.setColor( Color.WHITE );
        g2d.drawString( notificationString, textX, textY );

        // Undoes the translation so g is left as received.
        g2d.translate( -x, -y );
    }

    /**
     * The frame gets the pane during construction; the return value is only needed to drive it.
     */
    public static NotificationGlassPane RegisterFrame(JFrame frame)
    {
        NotificationGlassPane gp = new NotificationGlassPane( frame );

        return gp;
    }

    public static void main(String[] args)
    {
        try
        {
            // Any failure is ignored and the default look and feel stays.
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        }
        catch (Exception e) {}

        JFrame frame = new JFrame();

        JMenuBar mBar = new JMenuBar();

        frame.setJMenuBar( mBar );

        JMenu fMenu = new JMenu( "File" );

        mBar.add( fMenu );

        addMenuItem( fMenu, "Exit" );

        JMenu eMenu = new JMenu( "Edit" );

        mBar.add( eMenu );

        addMenuItem( eMenu, "Undo" );
        eMenu.addSeparator();
        addMenuItem( eMenu, "Cut" );
        addMenuItem( eMenu, "Copy" );
        addMenuItem( eMenu, "Paste" );

        JMenu hMenu = new JMenu( "Help" );

        mBar.add( hMenu );

        addMenuItem( hMenu, "Help..." );
        hMenu.addSeparator();
        addMenuItem( hMenu, "About..." );

        final JEditorPane editor = new JEditorPane( "text/html", "<html>" + "<head>"
                + "</head>" + "<body>" + "<h2>Resize Glasspane Example</h2>"
                + "<p>Copyright &copy; 2005 by Sam Quorley</p>"
                + "<p>Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. "
                + "You may obtain a copy of the License at</p>"
                + "<p> http://www.apache.org/licenses/LICENSE-2.0.</p>"
                + "<p>Unless required by applicable law or agreed to in writing, software "
                + "distributed under the License is distributed on an \"AS IS\" BASIS, "
                + "WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or "
                + "implied.  See the License for the specific language "
                + "governing permissions and "
                + "limitations under the License.</p>" + "</body>" + "</html>" );

        frame.getContentPane().add( editor, BorderLayout.CENTER );

        // The pane registers no mouse listeners, so clicks pass through it to the editor, whose
        // listener drives the badge.
        final NotificationGlassPane glassPane = RegisterFrame( frame );
        glassPane.setNotificationPainted( false );
        glassPane.setNotificationString( "Printing..." );

        editor.addMouseListener( new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Click count is checked first, so a double right-click toggles rather than
                // prompting.
                if ( e.getClickCount() == 2 )
                {
                    glassPane.setNotificationPainted( !glassPane.isNotificationPainted() );
                }
                else if (e.getButton() == MouseEvent.BUTTON3)
                {
                    String text = JOptionPane.showInputDialog( editor,
                            "Notification String:",
                            glassPane.getNotificationString() );

                    // A cancelled dialog returns null, leaving the text unchanged.
                    if (text != null)
                    {
                        glassPane.setNotificationString( text );
                    }
                }
            }
        } );

        frame.getContentPane().add( editor, BorderLayout.CENTER );
        frame.setDefaultCloseOperation( javax.swing.WindowConstants.EXIT_ON_CLOSE );

        frame.setSize( 400, 400 );
        frame.setVisible( true );
    }

    private static void addMenuItem(JMenu parent, String menuText)
    {
        // Items added this way have no listener and do nothing when chosen.
        addMenuItem( parent, menuText, null );
    }

    private static void addMenuItem( JMenu parent,
            String menuText,
            ActionListener actionListener )
    {
        JMenuItem mi = new JMenuItem( menuText );

        parent.add( mi );

        if ( actionListener != null )
        {
            mi.addActionListener( actionListener );
        }
    }
}
