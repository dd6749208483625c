package onyx.framework.controls.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * A simple layout manager that aligns its child horizontally and vertically
 * within the container. Only one child component may be added to the layout manager.
 */
public class AlignmentLayout implements LayoutManager2
{
	/** Constant for top-left alignment. **/
	public static final String TOP_LEFT = "TopLeft";
	
	/** Constant for top alignment. **/
	public static final String TOP = "Top";
	
	/** Constant for top-right alignment. **/
	public static final String TOP_RIGHT = "TopRight";
	
	/** Constant for left alignment. **/
	public static final String LEFT = "Left";
	
	/** Constant for center alignment. **/
	public static final String CENTER = "Center";
	
	/** Constant for right alignment. **/
	public static final String RIGHT = "Right";
	
	/** Constant for bottom-left alignment. **/
	public static final String BOTTOM_LEFT = "BottomLeft";
	
	/** Constant for bottom alignment. **/
	public static final String BOTTOM = "Bottom";
	
	/** Constant for bottom-right alignment. **/
	public static final String BOTTOM_RIGHT = "BottomRight";
	
	/** The one and only component in the container **/
	private Component component;
	
	/** The type of alignment, if any, to use for the component **/
	private String type = CENTER;
	
  /**
	 * Adds the layout component to this layout with the specified constraints
	 * object (this layout uses it as one of the alignment constants).
	 * 
	 * @param component   The component to be added.
	 * @param constraints The alignment constant, or null for center alignment.
	 */
	@Override
	public void addLayoutComponent(Component component, Object constraints)
	{
		synchronized(component.getTreeLock())
		{
			// A null constraint is accepted and means center alignment. Any non-string constraint
			// is rejected before the equals checks run.
			if((constraints != null) && !(constraints instanceof String))
			{
				throw new IllegalArgumentException(
						"cannot add to layout: constraint must be a string (or null)");
			}
			
			if(constraints == null)
			{
				// Each successful add replaces the previously tracked component. Only the most
				// recent child is laid out, and earlier children keep whatever bounds they last
				// had.
				this.component = component;
				type = CENTER;
			}
			else if(constraints.equals(TOP_LEFT)
					|| constraints.equals(TOP)
					|| constraints.equals(TOP_RIGHT)
					|| constraints.equals(LEFT)
					|| constraints.equals(CENTER)
					|| constraints.equals(RIGHT)
					|| constraints.equals(BOTTOM_LEFT)
					|| constraints.equals(BOTTOM)
					|| constraints.equals(BOTTOM_RIGHT))
			{
				this.component = component;
				type = (String)constraints;
			}
			else
			{
				throw new IllegalArgumentException(
						"cannot add to layout: unknown constraint: " + constraints);
			}
		}
	}
	
  /**
	 * Deprecated, do not use.
	 * 
	 * @param   name  	 The name of the component.
	 * @param   component  The component to be added.
	 */
	@Deprecated
	@Override
	public void addLayoutComponent(String name, Component component)
	{
	}
	
  /**
	 * Removes the specified component from the layout.
	 * 
	 * @param   component  The component to be removed.
	 */
	@Override
	public void removeLayoutComponent(Component component)
	{
		synchronized(component.getTreeLock())
		{
			// Removal clears the tracked child only when it matches the stored one, so removing
			// any other component leaves the layout unchanged.
			if(component.equals(this.component))
			{
				this.component = null;
			}
		}
	}
	
  /**
	 * Calculates the preferred size dimensions for the specified
	 * container, given the components it contains.
	 * 
	 * @param parent 		The container for which the preferred size is being
	 * 						requested.
	 * @return					The preferred dimensions.
	 */
	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		synchronized(parent.getTreeLock())
		{
			Dimension size = new Dimension(0, 0);
			
			if(component != null)
			{
				// The preferred size returned by the component is modified in place below. This
				// relies on getPreferredSize handing back a fresh Dimension rather than a shared
				// instance.
				size = component.getPreferredSize();
			}
			
			Insets insets = parent.getInsets();
			
			size.width += insets.left + insets.right;
			size.height += insets.top + insets.bottom;
			
			return size;
		}
	}
	
	/**
	 * Calculates the minimum size dimensions for the specified
	 * container, given the components it contains.
	 * 
	 * @param parent 		The container for which the minimum size is being
	 * 						requested.
	 * @return					The minimum dimensions.
	 */
	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		synchronized(parent.getTreeLock())
		{
			Dimension size = new Dimension(0, 0);
			
			if(component != null)
			{
				// The minimum size is adjusted in place in the same way as the preferred size, so
				// it depends on getMinimumSize returning a fresh Dimension.
				size = component.getMinimumSize();
			}
			
			Insets insets = parent.getInsets();
			
			size.width += insets.left + insets.right;
			size.height += insets.top + insets.bottom;
			
			return size;
		}
	}
	
	/**
	 * Calculates the maximum size dimensions for the specified
	 * container, given the components it contains.
	 * 
	 * @param parent 		The container for which the maximum size is being
	 * 						requested.
	 * @return					The maximum dimensions.
	 */
	@Override
	public Dimension maximumLayoutSize(Container parent)
	{
		// The maximum size is unbounded regardless of the child, so the container imposes no upper
		// limit on its parent's layout.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	/**
	 * Lays out the component in the specified container.
	 * 
	 * @param parent 		The container to be laid out.
	 */
	@Override
	public void layoutContainer(Container parent)
	{
		synchronized(parent.getTreeLock())
		{
			Insets insets = parent.getInsets();
			int top = insets.top;
			int bot = parent.getHeight() - insets.bottom;
			int left = insets.left;
			int right = parent.getWidth() - insets.right;
			
			if(component != null)
			{
				Dimension size = component.getPreferredSize();
				if(type.equals(TOP_LEFT))
				{
					// Top left.
					right = left + size.width;
					bot = top + size.height;
				}
				else if(type.equals(TOP))
				{
					// Top center.
					left = left + ((right - left) / 2) - (size.width / 2);
					right = left + size.width;
					bot = top + size.height;
				}
				else if(type.equals(TOP_RIGHT))
				{
					// Top right.
					left = right - size.width;
					bot = top + size.height;
				}
				else if(type.equals(LEFT))
				{
					// Left center.
					right = left + size.width;
					// Vertical centering: the free space is split evenly and the child's
					// half-height subtracted. With a content height of 400 and a child height of
					// 30, top becomes insets.top + 200 - 15 = insets.top + 185. Integer division
					// rounds odd differences toward zero, so the child can sit one pixel off true
					// center.
					top = top + ((bot - top) / 2) - (size.height / 2);
					bot = top + size.height;
				}
				else if(type.equals(CENTER))
				{
					// Center center.
					left = left + ((right - left) / 2) - (size.width / 2);
					right = left + size.width;
					top = top + ((bot - top) / 2) - (size.height / 2);
					bot = top + size.height;
				}
				else if(type.equals(RIGHT))
				{
					// Right center.
					left = right - size.width;
					top = top + ((bot - top) / 2) - (size.height / 2);
					bot = top + size.height;
				}
				else if(type.equals(BOTTOM_LEFT))
				{
					// Bottom left.
					right = left + size.width;
					top = bot - size.height;
				}
				else if(type.equals(BOTTOM))
				{
					// Bottom center.
					left = left + ((right - left) / 2) - (size.width / 2);
					right = left + size.width;
					top = bot - size.height;
				}
				else if(type.equals(BOTTOM_RIGHT))
				{
					// Bottom right.
					left = right - size.width;
					top = bot - size.height;
				}
				
				// The child is always sized to its preferred size under every alignment. Any
				// unmatched type leaves the bounds as the full inset area, though the add method
				// only ever stores a known constant.
				component.setBounds(left, top, right - left, bot - top);
			}
		}
	}
	
	/**
	 * Invalidates the layout, indicating that if the layout manager
	 * has cached information it should be discarded.
	 * 
	 * @param target The container to be invalidated.
	 */
	@Override
	public void invalidateLayout(Container target)
	{	
	}
	
	/**
	 * Returns the alignment along the x axis.
	 * 
	 * @param target The container to be laid out.
	 * @return X-axis alignment.
	 */
	@Override
	public float getLayoutAlignmentX(Container target)
	{
		// Reports centered alignment on the x axis even when the child is aligned to an edge
		// inside this container.
		return 0.5f;
	}
	
	/**
	 * Returns the alignment along the y axis.
	 * 
	 * @param target The container to be laid out.
	 * @return Y-axis alignment.
	 */
	@Override
	public float getLayoutAlignmentY(Container target)
	{
		// Reports centered alignment on the y axis, independent of the alignment constant chosen
		// for the child.
		return 0.5f;
	}
	
	/**
	 * Used to test component alignment.
	 * 
	 * @param args Command-line arguments.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		frame.setTitle("Border Layout Test");
		frame.setSize(new Dimension(640, 480));
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		
		JPanel panel = new JPanel();
		panel.setLayout(new AlignmentLayout());
		
		// The constraint string chooses where the button sits. Passing no constraint would center
		// it instead.
		panel.add(new JButton("Top Button 1"), AlignmentLayout.BOTTOM_RIGHT);
		frame.getContentPane().add(panel);
		
		frame.setVisible(true);
	}
}
