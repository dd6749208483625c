/*
 * Shows the scaled preview grayed out, with the current crop area in full colour and outlined by a
 * dashed rectangle, and lets the mouse move or resize that crop. A press asks the dialog's
 * getCropLocation which edge or corner was hit; a drag then either shifts the whole rectangle or
 * moves the grabbed sides. All crop state is read and written directly in the owning CropDialog's
 * fields, and each change ends with updateSpinners and a repaint. The image's place in the panel
 * is fixed on the first paint, once the panel has a size.
 */
package onyx.core.source.sizecrop;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import onyx.framework.utils.DoubleRect;
import onyx.framework.utils.ImageUtil;

class CropPanel extends JPanel implements MouseMotionListener
{
    /**
     * Edge or corner grabbed at the last press; null when no border is being dragged, which leaves
     * either moving or nothing.
     */
    CropLocation currentCropLoc;

    private Image originalImage;
    /**
     * True until the first paint has centred the image by calling initSize.
     */
    private boolean needsSize = true;

    final CropDialog dialog;

    /**
     * Hands the grayed image and icon size to the dialog before the dialog computes its pixel
     * crop.
     */
    CropPanel(CropDialog dialog, ImageIcon imageIcon)
    {
        super(new GridLayout(1, 1));
        this.dialog = dialog;

        originalImage = imageIcon.getImage();
        if (originalImage != null)
        {
            dialog.shadedImage = GrayFilter.createDisabledImage(originalImage);
            dialog.imageWidth = imageIcon.getIconWidth();
            dialog.imageHeight = imageIcon.getIconHeight();
        }
        this.setPreferredSize(new Dimension(400, 400));

        addMouseListener(new MouseAdapter()
        {
            // The pressed point becomes the drag anchor, and the hit test also sets the dialog's
            // cropDragging flag.
            public void mousePressed(MouseEvent e)
            {
                dialog.mouseX = e.getX();
                dialog.mouseY = e.getY();
                currentCropLoc = dialog.getCropLocation(dialog.mouseX, dialog.mouseY);
            }

            // Release ends both border dragging and moving.
            public void mouseReleased(MouseEvent e)
            {
                currentCropLoc = null;
                dialog.cropDragging = false;
            }
        });

        addMouseMotionListener(this);
    }

    public void mouseDragged(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();

        if (currentCropLoc == null)
        {
            if (dialog.cropDragging)
            {
                // The delta since the last event becomes a fraction of the preview size; a 20
                // pixel move on a 400 pixel wide image adds 0.05 to left and right.
                int dx = x - dialog.mouseX, dy = y - dialog.mouseY;
                DoubleRect percentCropHold = new DoubleRect(dialog.percentCrop);
                dialog.percentCrop.left += (double) dx / dialog.imageWidth;
                dialog.percentCrop.right += (double) dx / dialog.imageWidth;
                dialog.percentCrop.top += (double) dy / dialog.imageHeight;
                dialog.percentCrop.bottom += (double) dy / dialog.imageHeight;
                // if the crop shape meets the edge, the shape won't be changed.
                if (dialog.percentCrop.left < 0)
                {
                    dialog.percentCrop.right = percentCropHold.right - percentCropHold.left;
                    dialog.percentCrop.left = 0;
                }
                if (dialog.percentCrop.top < 0)
                {
                    dialog.percentCrop.bottom = percentCropHold.bottom - percentCropHold.top;
                    dialog.percentCrop.top = 0;
                }
                if (dialog.percentCrop.right > 1)
                {
                    dialog.percentCrop.left = 1 - (percentCropHold.right - percentCropHold.left);
                    dialog.percentCrop.right = 1;
                }
                if (dialog.percentCrop.bottom > 1)
                {
                    dialog.percentCrop.top = 1 - (percentCropHold.bottom - percentCropHold.top);
                    dialog.percentCrop.bottom = 1;
                }
                // converts the values
                dialog.cropLeft = dialog.imageLeft + (int) (dialog.percentCrop.left * dialog.imageWidth);
                dialog.cropTop = dialog.imageTop + (int) (dialog.percentCrop.top * dialog.imageHeight);
                dialog.cropRight = dialog.imageLeft + (int) (dialog.percentCrop.right * dialog.imageWidth) - 1;
                dialog.cropBottom = dialog.imageTop + (int) (dialog.percentCrop.bottom * dialog.imageHeight) - 1;
                // The anchor moves with the mouse so the next delta is relative to this event.
                dialog.mouseX = x;
                dialog.mouseY = y;
                validateCrop();
                dialog.updateSpinners();
                this.repaint();
            }
        }
        else    // dragging border
        {
            // a crop region can only be N-S, E-W or corner to corner.
            boolean dragNorth = false;
            boolean dragEast = false;
            boolean dragSouth = false;
            boolean dragWest = false;
            switch (currentCropLoc)
            {
                case CROP_N:
                    dragNorth = true;
                    break;
                case CROP_NE:
                    dragNorth = true;
                    dragEast = true;
                    break;
                case CROP_E:
                    dragEast = true;
                    break;
                case CROP_SE:
                    dragSouth = true;
                    dragEast = true;
                    break;
                case CROP_S:
                    dragSouth = true;
                    break;
                case CROP_SW:
                    dragSouth = true;
                    dragWest = true;
                    break;
                case CROP_W:
                    dragWest = true;
                    break;
                case CROP_NW:
                    dragNorth = true;
                    dragWest = true;
                    break;
            }
            // Each grabbed side follows the mouse but stops minDx or minDy short of the opposite
            // side, so dragging cannot flip the rectangle.
            if (dragNorth)
            {
                dialog.cropTop = Math.min(y, dialog.cropBottom - dialog.minDy);
            }
            if (dragEast)
            {
                dialog.cropRight = Math.max(x, dialog.cropLeft + dialog.minDx);
            }
            if (dragSouth)
            {
                dialog.cropBottom = Math.max(y, dialog.cropTop + dialog.minDy);
            }
            if (dragWest)
            {
                dialog.cropLeft = Math.min(x, dialog.cropRight - dialog.minDx);
            }

            // Clamping to the image happens before the fractions are derived, so the fractions
            // stay within the drawn image.
            validateCrop();

            // converts the size back to percentage
            dialog.percentCrop.left = (double) (dialog.cropLeft - dialog.imageLeft) / dialog.imageWidth;
            dialog.percentCrop.top = (double) (dialog.cropTop - dialog.imageTop) / dialog.imageHeight;
            // One is added back to right and bottom because the pixel bounds are inclusive,
            // reversing updateCrop: pixels 100 to 299 on a 400 pixel image give 0.25 to 0.75.
            dialog.percentCrop.right = (double) (dialog.cropRight + 1 - dialog.imageLeft) / dialog.imageWidth;
            dialog.percentCrop.bottom = (double) (dialog.cropBottom + 1 - dialog.imageTop) / dialog.imageHeight;
            dialog.updateSpinners();
            this.repaint();
        }
    }

    /**
     * Picks the cursor shown on the dialog: move inside the crop away from its edges, a resize
     * arrow matching the grabbed edge or corner, and the default elsewhere. Because
     * getCropLocation sets cropDragging, hovering also updates that flag.
     */
    public void mouseMoved(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        CropLocation cropLoc = dialog.getCropLocation(x, y);
        if (cropLoc == null)
        {
            if (x >= dialog.cropLeft && x <= dialog.cropRight && y >= dialog.cropTop && y <= dialog.cropBottom)
            {
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                return;
            }
        }

        Cursor curs = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

        if (cropLoc != null)
        {
            switch (cropLoc)
            {
                case CROP_N:
                    curs = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                    break;
                case CROP_NE:
                    curs = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                    break;
                case CROP_E:
                    curs = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                    break;
                case CROP_SE:
                    curs = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
                    break;
                case CROP_S:
                    curs = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                    break;
                case CROP_SW:
                    curs = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
                    break;
                case CROP_W:
                    curs = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                    break;
                case CROP_NW:
                    curs = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                    break;
            }
        }
        dialog.setCursor(curs);
    }

    /**
     * Clamps only to the drawn image bounds; it does not enforce a minimum crop size.
     */
    private void validateCrop()
    {
        // corrects for dragging off the edge in any direction
        if (dialog.cropLeft < dialog.imageLeft)
        {
            dialog.cropLeft = dialog.imageLeft;
        }
        if (dialog.cropRight > dialog.imageRight)
        {
            dialog.cropRight = dialog.imageRight;
        }
        if (dialog.cropTop < dialog.imageTop)
        {
            dialog.cropTop = dialog.imageTop;
        }
        if (dialog.cropBottom > dialog.imageBottom)
        {
            dialog.cropBottom = dialog.imageBottom;
        }
    }

    /**
     * The grayed image is drawn first, then the full-colour image again with the clip set to the
     * crop rectangle, so only the crop area shows in colour. The clip width adds one because right
     * is inclusive, and the old clip is restored afterwards.
     */
    @Override
    public void paint(final Graphics graphics)
    {
        if (needsSize)
        {
            initSize();
            needsSize = false;
        }
        super.paint(graphics);

        graphics.drawImage(dialog.shadedImage, dialog.imageLeft, dialog.imageTop, null);

        Shape oldClip = graphics.getClip();
        graphics.setClip(dialog.cropLeft, dialog.cropTop, dialog.cropRight - dialog.cropLeft + 1, dialog.cropBottom - dialog.cropTop + 1);
        graphics.drawImage(originalImage, dialog.imageLeft, dialog.imageTop, null);
        ImageUtil.drawDashedRectangle(graphics, dialog.cropLeft, dialog.cropTop,
                dialog.cropRight, dialog.cropBottom, 5, 5, Color.WHITE, Color.BLACK);
        graphics.setClip(oldClip);
    }

    /**
     * Centres the image in the panel's current size; a 400 by 200 image in a 400 by 400 panel gets
     * imageLeft 0, imageTop 100 and imageBottom 299. It then rebuilds the pixel crop for the new
     * position.
     */
    private void initSize()
    {
        dialog.imageWidth = originalImage.getWidth(this);
        dialog.imageHeight = originalImage.getHeight(this);
        dialog.imageLeft = (getWidth() - dialog.imageWidth) / 2;
        dialog.imageRight = dialog.imageLeft + dialog.imageWidth - 1;
        dialog.imageTop = (getHeight() - dialog.imageHeight) / 2;
        dialog.imageBottom = dialog.imageTop + dialog.imageHeight - 1;
        updateCrop();
    }
    
    /**
     * Turns percentCrop into inclusive pixel bounds relative to the image's position, then clamps
     * them; called by initSize and by the dialog after spinner edits.
     */
    final void updateCrop()
    {
        dialog.cropLeft = dialog.imageLeft + (int) (dialog.percentCrop.left * dialog.imageWidth);
        dialog.cropTop = dialog.imageTop + (int) (dialog.percentCrop.top * dialog.imageHeight);
        dialog.cropRight = dialog.imageLeft + (int) (dialog.percentCrop.right * dialog.imageWidth) - 1;
        dialog.cropBottom = dialog.imageTop + (int) (dialog.percentCrop.bottom * dialog.imageHeight) - 1;
        validateCrop();
    }
}
