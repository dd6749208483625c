/*
 * Converts java.awt.Color values to and from XStream nodes in two layouts. A color whose space is
 * an OnxColorSpace is written as float components, an alpha and the space's type number; any other
 * color is written as integer red, green, blue and alpha. unmarshal picks the layout from which
 * nodes appear and returns an OnxColor, or Color.white when the Onx layout yields no color space.
 */
package onyx.preflight.xstreamconverters;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.Arrays;

import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.color.colorspace.OnxColorSpace;

public class ColorConverter implements Converter
{

	
	public void marshal(Object value, HierarchicalStreamWriter writer,
			MarshallingContext context)
	{
		Color color = (Color) value;
		if (color.getColorSpace() instanceof OnxColorSpace)
		{
			// getComponents returns the color components followed by alpha. The last entry is
			// therefore written as onx_alpha and the rest as onx_component0, onx_component1 and so
			// on.
			float components[] = color.getComponents(null);
			
			for (int i = 0; i < components.length; i++) 
			{
				if (i == components.length - 1) 
				{
					writer.startNode("onx_alpha");
				}
				else writer.startNode("onx_component" + i);
				writer.setValue(Float.toString(components[i]));
				writer.endNode();
				
			}
			
			writer.startNode("ColorSpaceType");
			// This space type is read back through OnxColorSpace.getInstanceFromType to rebuild the
			// color space.
			writer.setValue(Integer.toString(color.getColorSpace().getType()));
			writer.endNode();
		}
		else
		{
			writer.startNode("red");
			writer.setValue(Integer.toString(color.getRed()));
			writer.endNode();
			
			writer.startNode("green");
			writer.setValue(Integer.toString(color.getGreen()));
			writer.endNode();
			
			
			writer.startNode("blue");
			writer.setValue(Integer.toString(color.getBlue()));
			writer.endNode();
			
			writer.startNode("alpha");
			writer.setValue(Integer.toString(color.getAlpha()));
			writer.endNode();
		}
		
	}

	@SuppressWarnings("unused")
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context)
	{
		ColorSpace cs = null;
		// Components are gathered by index before the space is known, and only the first
		// cs.getNumComponents() entries are used.
		float onx_comp[] = new float[256];
		float onx_alpha = (float) 0.0;
		boolean isOnxColorSpace = false;
		int red = -1, green = -1, blue = -1, alpha = -1;
		
		while (reader.hasMoreChildren())
		{
			reader.moveDown();
			
			String nodeName = reader.getNodeName();
			
			// Any onx node switches reading to the OnxColorSpace layout, whatever order the nodes
			// arrive in.
			if (nodeName.equals("ColorSpaceType"))
			{
				isOnxColorSpace = true;
				cs = OnxColorSpace.getInstanceFromType(Integer.valueOf(reader.getValue()));
			}
			
			else if (nodeName.startsWith("onx_component"))
			{
				isOnxColorSpace = true;
				// 13 is the length of the onx_component prefix, so onx_component2 yields index 2.
				int index = Integer.valueOf(nodeName.substring(13));
				onx_comp[index] = Float.valueOf(reader.getValue());
			}
			
			else if (nodeName.equals("onx_alpha"))
			{
				isOnxColorSpace = true;
				onx_alpha = Float.valueOf(reader.getValue());
			}
			
			else if (nodeName.equals("red"))
			{
				red = Integer.valueOf(reader.getValue());
			}
			
			else if (nodeName.equals("green"))
			{
				green = Integer.valueOf(reader.getValue());
			}
			
			else if (nodeName.equals("blue"))
			{
				blue = Integer.valueOf(reader.getValue());
			}
			
			else if (nodeName.equals("alpha"))
			{
				alpha = Integer.valueOf(reader.getValue());
			}
			
			reader.moveUp();
		}
		
		if (isOnxColorSpace)
		{
			if (cs == null)
				return Color.white;
			
			return new OnxColor(cs, Arrays.copyOfRange(onx_comp, 0, cs.getNumComponents()), onx_alpha);
		}
		
		else
		{
			return new OnxColor(red, green, blue, alpha);
		}
		
	}

	@SuppressWarnings("unchecked")
	public boolean canConvert(Class type)
	{
		// Only these two exact classes are accepted, and a value of either is cast to Color in
		// marshal.
		return type.equals(Color.class) || type.equals(OnxColor.class);
	}

}
