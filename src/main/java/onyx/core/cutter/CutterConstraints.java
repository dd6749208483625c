/*
 * Base class for the physical margins and mark gutters of a cutter, with hooks that subclasses
 * override to supply ripables, cutter marks and their positions, barcode ids and a settings UI.
 * The four margins are fixed at construction, while the four gutters can be reassigned. All eight
 * values, and nothing else, define equality and the hash code. Listeners register through add and
 * remove methods, and a subclass calls notifyListeners to send a change event, which runs later on
 * the AWT event thread.
 */
package onyx.core.cutter;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLabel;

import onyx.core.cutfile.CutFile;
import onyx.core.process.IRipable;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;

/**
 *
 * This is the base class for cutter constraints.
 *
 */
public abstract class CutterConstraints implements IVisualProxyProvider
{
    /**
     * Pairs a mark with the point at which it is to be placed; instances of this type are what
     * getMarks returns.
     */
    static public class CutterMarkToPlace
    {
        public ICutterMark     mark;
        public Point     location;

        public CutterMarkToPlace( ICutterMark mark, int x, int y)
        {
            this( mark, new Point( x, y ) );
        }
        public CutterMarkToPlace( ICutterMark mark, Point location )
        {
            this.mark = mark;
            this.location = location;
        }

        public String toString()
        {
            // Both mark and location must be non-null here, or this throws NullPointerException.
            return mark.toString() + ": " + location.x + "," + location.y;
        }
    }

    //-----------------------------------------
    // Data members
    //-----------------------------------------
    public final int      topPhysicalMargin;
    public final int      bottomPhysicalMargin;
    public final int      leftPhysicalMargin;
    public final int      rightPhysicalMargin;
    /**
     * Gutters are public and mutable but take part in equals and hashCode, so changing one changes
     * the hash of an instance already stored in a hash-based collection.
     */
    public       int      topMarkGutter;
    public       int      bottomMarkGutter;
    public       int      leftMarkGutter;
    public       int      rightMarkGutter;

    //-----------------------------------------
    // Events
    //-----------------------------------------
    private Collection<CutterConstraintsChangeListener> listeners;

    /**
     * The regmark gutter parameters are stored in the mark gutter fields.
     */
    protected CutterConstraints(int topPhysicalMargin,    int bottomPhysicalMargin,
                                int leftPhysicalMargin,   int rightPhysicalMargin,
                                int topRegmarkGutter,     int bottomRegmarkGutter,
                                int leftRegmarkGutter,    int rightRegmarkGutter )
    {
        this.topPhysicalMargin  = topPhysicalMargin;
        this.bottomPhysicalMargin  = bottomPhysicalMargin;
        this.leftPhysicalMargin  = leftPhysicalMargin;
        this.rightPhysicalMargin  = rightPhysicalMargin;
        this.topMarkGutter   = topRegmarkGutter;
        this.bottomMarkGutter   = bottomRegmarkGutter;
        this.leftMarkGutter   = leftRegmarkGutter;
        this.rightMarkGutter   = rightRegmarkGutter;

        // The synchronized wrapper makes each single call (add, remove, contains, toArray) atomic
        // on its own.
        this.listeners = Collections.synchronizedCollection(new LinkedList<CutterConstraintsChangeListener>());
    }

    public abstract Collection<IRipable> getRipables();
    /**
     * Subclasses return the marks, with locations, to place for the given clip rectangle, print
     * area and cut job.
     */
    public abstract Collection<CutterMarkToPlace> getMarks( Rectangle clipRect, Rectangle printArea, CutFile job);


    /**
     * Default does nothing; subclasses that depend on zoom override it.
     */
    public void setZoom( double zoom )
    {
    }

    //------------------------------------------------------------------------
    // Barcode support is left to subclasses; by default there is no
    // barcode id.
    //------------------------------------------------------------------------
    public void incrementBarcodeID() {};
    /**
     * Empty string means no barcode id; incrementBarcodeID is likewise a no-op here.
     */
    public String getBarcodeID()
    {
        return "";
    }

    /**
     * @return true if these constraints are for an ICut cutter
     */
    public boolean isICut()
    {
        return false;
    }

    public boolean isFlatbed()
    {
		return false;
    }

    /**
     * Both arguments are ignored; the default UI is a label telling the user there are no cutter
     * marks.
     */
    public JComponent createProxy(UIProperty property, UIType type)
    {
        return new JLabel( CutProvider.getString( "no_cutter_marks" ) );
    }

    public JComponent getProxy()
    {
        // Null signals that no cached proxy is held by default.
        return null;
    }

    //-------------------------------------------------------------------------
    // Events
    //-------------------------------------------------------------------------
    public void addCutterConstraintsChangeListener( CutterConstraintsChangeListener listener )
    {
        // Adding the same listener twice (by equals) is ignored, so each listener is notified at
        // most once per event.
        if (listeners.contains( listener ) == false)
        {
            listeners.add(  listener );
        }
    }
    public void removeCutterConstraintsChangeListener( CutterConstraintsChangeListener listener )
    {
        listeners.remove( listener );
    }

    /**
     * The listeners are copied to an array before invokeLater, so listeners added or removed after
     * this call do not affect the pending notification. The delivery runs later on the AWT event
     * dispatch thread, after this method has returned. The constraints argument is passed through
     * as given and need not be this object.
     */
    protected void notifyListeners( final CutterConstraints constraints )
    {
        final CutterConstraintsChangeListener[] listensTo = listeners.toArray( new CutterConstraintsChangeListener[0] );
        EventQueue.invokeLater( new Runnable() {

            public void run()
            {
                for( CutterConstraintsChangeListener listener : listensTo )
                {
                    listener.cutterConstraintsChanged( constraints );
                }
            }
        });
    }

    @Override
    public boolean equals( Object obj )
    {
        if (this == obj)
        {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a base or sibling-class
        // instance with the same values.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        // Only the eight margin and gutter values are compared; listeners play no part.
        CutterConstraints other = (CutterConstraints) obj;

        if ( bottomMarkGutter != other.bottomMarkGutter )
        {
            return false;
        }
        if ( bottomPhysicalMargin != other.bottomPhysicalMargin )
        {
            return false;
        }
        if ( leftMarkGutter != other.leftMarkGutter )
        {
            return false;
        }
        if ( leftPhysicalMargin != other.leftPhysicalMargin )
        {
            return false;
        }
        if ( rightMarkGutter != other.rightMarkGutter )
        {
            return false;
        }
        if ( rightPhysicalMargin != other.rightPhysicalMargin )
        {
            return false;
        }
        if ( topMarkGutter != other.topMarkGutter )
        {
            return false;
        }
        if ( topPhysicalMargin != other.topPhysicalMargin )
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier hash over the same eight fields equals uses, with silent int
        // overflow. For example, with leftMarkGutter 2 and all other fields 0 the result is 2 * 31
        // = 62.
        int result = topPhysicalMargin;
        result = 31 * result + bottomPhysicalMargin;
        result = 31 * result + leftPhysicalMargin;
        result = 31 * result + rightPhysicalMargin;
        result = 31 * result + topMarkGutter;
        result = 31 * result + bottomMarkGutter;
        result = 31 * result + leftMarkGutter;
        result = 31 * result + rightMarkGutter;
        return result;
    }
}
