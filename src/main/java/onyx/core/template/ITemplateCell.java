package onyx.core.template;

import java.awt.Rectangle;

/**
 * A named rectangular cell of an image template; the placement is in mm units of the template.
 */
public interface ITemplateCell {

    /**
     * Object.clone is protected; declaring clone here makes it callable through the interface
     * type.
     */
    ITemplateCell clone();

    String getName();

    void setName(String name);

    Rectangle getPlacement();

    void setPlacement(Rectangle cellArea);
}
