package onyx.repository;

import onyx.framework.repository.NamedNode;
import onyx.framework.utils.DefaultParser;
import onyx.printer.PageSize;
import onyx.printer.PageSize.PageAccess;
import onyx.printer.PageType;

/**
 * Static load and save between a PageSize and its node: the node is named after the page size
 * and has one child per field, each holding its text in a "value" attribute. Sizes keep the text
 * they were given (for example "8.5", "210mm"), so they save back unchanged.
 */
public abstract class PageSizeParser
{
   public static final String TAG_WIDTH      = "Width";
   public static final String TAG_HEIGHT     = "Height";
   public static final String TAG_MAXHEIGHT  = "MaxHeight";
   public static final String TAG_TYPE       = "Type";
   public static final String TAG_ACCESS     = "Access";
   public static final String TAG_AUTONUMBER = "AutoNumber";
   public static final String TAG_LEFT       = "LeftInkBoundary";
   public static final String TAG_TOP        = "TopInkBoundary";
   public static final String TAG_BOTTOM     = "BottomInkBoundary";
   public static final String TAG_RIGHT      = "RightInkBoundary";

   /**
    * Loads a page size from its node.
    *
    * @param node the page size node
    * @return the page size, or null when the node has no name, width or height
    */
   public static PageSize load(NamedNode node)
   {
      // Name, width and height are required; every other field falls back to a default.
      if (node == null || node.getName() == null || node.getName().length() == 0)
      {
         return null;
      }
      String width = value(node, TAG_WIDTH);
      String height = value(node, TAG_HEIGHT);
      if (width == null || height == null)
      {
         return null;
      }

      // A missing maximum height gives -1, which PageSize takes as the paper height.
      String str = value(node, TAG_MAXHEIGHT);
      int max = (str == null) ? -1 : DefaultParser.parseInt(str);

      // A missing or unknown type stays ROLL. Case is ignored and either the constant name or its
      // toString text matches; when several match, the last one wins.
      PageType type = PageType.ROLL;
      str = value(node, TAG_TYPE);
      if (str != null)
      {
         for (PageType t : PageType.values())
         {
            if (t.name().equalsIgnoreCase(str) || t.toString().equalsIgnoreCase(str))
               type = t;
         }
      }

      // A missing or unknown access stays CUSTOM, matched the same way as the type.
      PageAccess access = PageAccess.CUSTOM;
      str = value(node, TAG_ACCESS);
      if (str != null)
      {
         for (PageAccess a : PageAccess.values())
         {
            if (a.name().equalsIgnoreCase(str) || a.toString().equalsIgnoreCase(str))
               access = a;
         }
      }

      str = value(node, TAG_AUTONUMBER);
      // A missing AutoNumber gives 0.
      int autoNumber = (str == null) ? 0 : DefaultParser.parseInt(str);

      return new PageSize(node.getName(), width, height, max, type, access, autoNumber,
                          value(node, TAG_LEFT), value(node, TAG_TOP),
                          value(node, TAG_BOTTOM), value(node, TAG_RIGHT));
   }

   /**
    * @param node the default page size node
    * @return the name of the default page size, held in the node's "value" attribute
    */
   public static String loadDefaultName(NamedNode node)
   {
      if (node == null)
      {
         return null;
      }
      return node.getAttribute("value");
   }

   /**
    * Saves a page size as a node under the given node.
    *
    * @param size the page size
    * @param parent the node the page size node is added to
    */
   public static void save(PageSize size, NamedNode parent)
   {
      if (size == null || parent == null)
      {
         return;
      }
      NamedNode node = parent.createNamedNode(size.getName());
      // Sizes made from numbers have no text of their own; their hundredths of a millimetre are
      // written with the "mm" suffix parseSize reads back.
      add(node, TAG_WIDTH, text(size.getRealWidth(), size.getPaperSize().width));
      add(node, TAG_HEIGHT, text(size.getRealHeight(), size.getPaperSize().height));
      // The maximum height keeps no text of its own and is written as a plain number.
      add(node, TAG_MAXHEIGHT, String.valueOf(size.getMaxPaperSize().height));
      // Type and access are saved by constant name, which load matches.
      add(node, TAG_TYPE, size.getType().name());
      add(node, TAG_ACCESS, size.getAccess().name());
      add(node, TAG_AUTONUMBER, String.valueOf(size.getAutoNumber()));
      add(node, TAG_LEFT, text(size.getRealLeftInkBoundary(), size.getLeftInkBoundary()));
      add(node, TAG_TOP, text(size.getRealTopInkBoundary(), size.getTopInkBoundary()));
      add(node, TAG_BOTTOM, text(size.getRealBottomInkBoundary(), size.getBottomInkBoundary()));
      add(node, TAG_RIGHT, text(size.getRealRightInkBoundary(), size.getRightInkBoundary()));
      // The node is added to the parent only after all its children are set.
      node.addTo(parent);
   }

   private static String text(String real, int hundredthsMm)
   {
      if (real != null && real.length() > 0)
      {
         return real;
      }
      // 21590 hundredths gives "215.9mm"; 21000 gives "210.0mm".
      return String.valueOf(hundredthsMm / 100.0) + "mm";
   }

   private static void add(NamedNode parent, String tag, String value)
   {
      NamedNode child = parent.createNamedNode(tag);
      child.setAttribute("value", value);
      child.addTo(parent);
   }

   private static String value(NamedNode node, String tag)
   {
      NamedNode child = node.getChild(tag);
      if (child == null)
      {
         return null;
      }
      String str = child.getAttribute("value");
      // An empty attribute counts as missing, so it takes the same default.
      return (str == null || str.length() == 0) ? null : str;
   }
}
