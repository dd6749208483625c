package onyx.core.template;

import java.awt.Rectangle;

/**
 * A rectangular cell in an image template.  Cell boundaries are in millimeters, with 1 unit = 1 mm.
 * These cells will hold the size and placement of each individually placed image
 * within the template.
 */
public class TemplateCell implements ITemplateCell{
	private String name; //name for cell
	private Rectangle placementRect; //area for placement

	public TemplateCell(){
		// An empty rectangle at the origin with the name "Default".
		this(new Rectangle());
	}
	
	public TemplateCell(Rectangle cellArea){
		this("Default", cellArea);
	}
	/**
	 * Constructor
	 * @param cellName The name of the cell (e.g. "background", "left insert", etc.)
	 * @param cellArea The size and placement of the cell.
	 */
	public TemplateCell(String cellName, Rectangle cellArea){
		name = cellName;
		// The rectangle is copied, so later changes to the caller's rectangle do not move this
		// cell.
		this.placementRect = (cellArea == null ? new Rectangle() : new Rectangle(cellArea)); 
	};	
	
	/**
	 * Copy constructor
	 * @param that
	 */
	public TemplateCell(TemplateCell that){
		this(that.name, that.placementRect);
	}
	public TemplateCell(ITemplateCell that){
		// getPlacement may return the caller's own rectangle, but the constructor copies it
		// anyway.
		this(that.getName(), that.getPlacement());
	}

	public TemplateCell clone(){
		return new TemplateCell(this);
	}
	
	public void setName(String name){
		// Null names are rejected because equals and hashCode call name methods directly.
		if (name == null){
			throw new IllegalArgumentException("TemplateCell.setName(): The name cannot be null.");
		}
		this.name = name;
	};
	public String getName() { return name; }
/**
 * Sets the area that this cell takes up.
 * @param cellArea The area which this cell takes up in the template.  The units of this rectangle 
 * are in millimeters, with the origin of the template being (0,0).
 */
	public void setPlacement(Rectangle cellArea){
		if (cellArea == null){
			throw new IllegalArgumentException("TemplateCell.setPlacement(): The placement area cannot be null.");
		}
		this.placementRect = new Rectangle(cellArea);
	};
/**
 * 
 * @return The area that this cell takes up.  
 */
	public Rectangle getPlacement() {
		// A copy is returned so callers cannot change the placement without setPlacement.
		return new Rectangle(this.placementRect);
	};
	
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("TemplateCell: ");
		builder.append(this.name);
		builder.append(this.placementRect);
		return builder.toString();
	}
	
	public boolean equals(Object obj){
		// Any ITemplateCell with the same name and placement is equal, including a monitored
		// wrapper.
		if ((obj == null) || !(obj instanceof ITemplateCell)){ return false;}
		ITemplateCell that = (ITemplateCell)obj;
		if (!this.name.equals(that.getName())){ return false;}
		if (!this.placementRect.equals(that.getPlacement())){ return false;}
		
		//all tests have passed, it's a match.
		return true;
	}
	
	public int hashCode(){
		int result = 1;
		result = 31*result + this.name.hashCode();
		result = 31*result + this.placementRect.hashCode();
		return result;
	}
};
