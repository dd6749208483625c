package onyx.framework.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Remembers where the user placed a frame: its location and size are saved in the application
 * properties under the frame's class name and given back on the next start.
 */
public class FramePlacement
{
	/** The size of a main frame before the user resizes it. */
	public static final Dimension defaultFrameSize = new Dimension(1024, 768);

	private static final String LOCATION = ".location";
	private static final String SIZE = ".size";

	/**
	 * Give the frame its saved size, then save its location and size whenever it moves or is
	 * resized (not while maximized).
	 */
	public static void trackFramePlacement(final Frame frame)
	{
		// Placement is keyed by class name, so all frames of one class share one saved placement.
		final String name = frame.getClass().getName();
		// A missing or malformed value leaves the frame's current size.
		Dimension size = parseDimension(OnyxApp.getProperty(name + SIZE));
		if (size != null)
		{
			frame.setSize(size);
		}
		frame.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentMoved(ComponentEvent e)
			{
				save(frame, name);
			}

			@Override
			public void componentResized(ComponentEvent e)
			{
				save(frame, name);
			}
		});
	}

	/** Place the frame at its saved location and size (centred on the screen when none). */
	public static void setFramePosition(Frame frame)
	{
		String name = frame.getClass().getName();
		Dimension size = parseDimension(OnyxApp.getProperty(name + SIZE));
		if (size != null)
		{
			frame.setSize(size);
		}
		if (OnyxApp.getProperty(name + LOCATION) != null)
		{
			frame.setLocation(getSavedLocation(name));
		}
		else
		{
			frame.setLocationRelativeTo(null);
		}
	}

	/**
	 * @param name the class name of the frame
	 * @return its saved location, or the top left corner of the screen when none is saved
	 */
	public static Point getSavedLocation(String name)
	{
		Point point = parsePoint(OnyxApp.getProperty(name + LOCATION));
		if (point == null)
		{
			// A headless environment gives the origin; otherwise the top left of the usable screen
			// area is used.
			point = new Point(0, 0);
			if (!GraphicsEnvironment.isHeadless())
			{
				Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
				point = new Point(bounds.x, bounds.y);
			}
		}
		return point;
	}

	private static void save(Frame frame, String name)
	{
		// A maximized or hidden frame is not saved, so the last normal placement is kept.
		// getLocationOnScreen also needs the frame to be showing.
		if ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0 || !frame.isShowing())
		{
			return;
		}
		Point p = frame.getLocationOnScreen();
		// Values are stored as, for example, "120,80" and "1024,768", the form parsePair reads
		// back.
		OnyxApp.setProperty(name + LOCATION, p.x + "," + p.y);
		OnyxApp.setProperty(name + SIZE, frame.getWidth() + "," + frame.getHeight());
	}

	private static Point parsePoint(String value)
	{
		int[] v = parsePair(value);
		return v == null ? null : new Point(v[0], v[1]);
	}

	private static Dimension parseDimension(String value)
	{
		int[] v = parsePair(value);
		return v == null ? null : new Dimension(v[0], v[1]);
	}

	private static int[] parsePair(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Exactly two integers with optional spaces are accepted. " 10 , 20" parses, while
		// "10,20,30" and "a,b" give null.
		String[] parts = value.split(",");
		if (parts.length != 2)
		{
			return null;
		}
		try
		{
			return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
