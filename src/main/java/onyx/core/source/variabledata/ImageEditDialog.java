package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.ImageFit;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

/**
 * This is the dialog window that contains the image properties panel.
 */
public class ImageEditDialog extends BasicDialog implements BasicDialog.DialogListener {
    private ImageAnnotationProperties parentProperties;
    private ImageEditPanel mainPanel;
    private boolean acceptPressed = false;

    /**
     * Construct the parent properties and define if the dialog can be made compact.
     *
     * @param properties the original properties
     * @param title      the title of the dialog
     * @param ripable    the data rip
     */
    public ImageEditDialog(ImageAnnotationProperties properties, String title, ImageAnnotationRipable ripable) {
        // all the normal dialog stuff
        super(true);
        parentProperties = properties;
        mainPanel = new ImageEditPanel(parentProperties, ripable);
        setView(mainPanel);
        if (title != null)
            setTitle(title);
        setResizable(false);
        pack();
        setAcceptVisible(true);
        setCancelVisible(true);
        setDefaultButton(0);
        setButtonPanelColor(Customizer.getInstance().getColor("desktop_color"));
        // The listener is attached only after the dialog is fully built, so button callbacks
        // cannot reach a half-built dialog.
        setListener(this); // do this last!
    }

    /**
     * If the user accepted the dialog.
     *
     * @return true if the user accepted the dialog.
     */
    public boolean acceptPressed() {
        return acceptPressed;
    }

    /**
     * When the accept button is pressed set the properties.
     */
    public void accept() {
        // save the settings
        parentProperties.setProperties(mainPanel.getProperties());
        // After accept or cancel the properties reference is cleared, so a second button press
        // would fail with a null reference.
        parentProperties = null;
        acceptPressed = true;
        dispose(); // dispose when finished
    }

    /**
     * When the cancel button is pressed just dispose.
     */
    public void cancel() {
        parentProperties = null;
        acceptPressed = false;
        dispose(); // dispose when finished
    }

    /**
     * {@inheritDoc}
     */
    public void help() {
    }

    /**
     * Displays the image properties dialog.
     */
    static class ImageEditPanel extends JPanel implements ActionListener {
        /**
         * The properties that are modified.  Allows a copy of the original properties so we can cancel
         */
        ImageAnnotationProperties myProperties;

        private ImageFit.ImageFitButton fitButton;
        PreviewPanel previewPanel;

        ImageAnnotationRipable previewRip;

        /**
         * Create the dialog.
         *
         * @param properties the source properties
         * @param ripable    the data rip shown in the preview
         */
        public ImageEditPanel(ImageAnnotationProperties properties, ImageAnnotationRipable ripable) {
            super();
            // copy the properties so we can cancel
            myProperties = new ImageAnnotationProperties(properties);

            previewRip = ripable;
            if (previewRip == null) {
            }

            // create the dialog
            this.previewPanel = new PreviewPanel(this);

            // While updating is set, action events raised during construction do not trigger
            // preview rebuilds.
            updating = true;

            ToolPanelUI.setStackedBorderPanel(this);
            add(createToolsPanel(), BorderLayout.NORTH);
            add(previewPanel, BorderLayout.SOUTH);

            updating = false;
        }

        /**
         * Returns the image properties, valid after the dialog is canceled or ok.
         *
         * @return the image properties, valid after the dialog is canceled or ok.
         */
        public ImageAnnotationProperties getProperties() {
            return myProperties;
        }

        /**
         * Create the tools panel.
         *
         * @return the tools panel
         */
        private JPanel createToolsPanel() {
            fitButton = new ImageFit.ImageFitButton(myProperties.fit);
            fitButton.addActionListener(this);
            fitButton.setNotifyOnSelectionChange(true);
            fitButton.setCloseOnSelectionChange(true);

            JPanel toolsPanel = ToolPanelUI.getGlueLeftPanel(fitButton, null);
            toolsPanel.setBorder(BorderFactory.createEtchedBorder());
            return toolsPanel;
        }

        /**
         * When the widgets are updated, update the source properties and the preview.
         *
         * @param e the event
         */
        public void actionPerformed(ActionEvent e) {
            if (updating)
                return;

            if (e.getSource() == fitButton) {
                ImageFit fit = (ImageFit) fitButton.getSelectedIdentifier();
                // A null selection keeps the previous fit.
                if (fit != null)
                    myProperties.fit = fit;
            }

            updatePreviewPanel();
        }

        /**
         * Update the preview panel.
         */
        private void updatePreviewPanel() {
            if (updating)
                return;
            previewPanel.updatePreview();
        }

        private boolean updating;

        /**
         * The preview panel for image annotations.
         */
        static class PreviewPanel extends JPanel {
            // the maximum size we want a preview to be
            private static final int MAX_PREVIEW_WIDTH = 300;
            private static final int MAX_PREVIEW_HEIGHT = 200;

            private final Object updateLock = new Object();


            private final Resolution previewRes;
            @GuardedBy("updateLock") private BufferedImage previewImage;
            final ImageEditPanel editPanel;

            /**
             * Construct the preview.
             *
             * @param panel the parent panel we control
             */
            public PreviewPanel(ImageEditPanel panel) {
                super();
                editPanel = panel;
                // be nice to look at
                setBorder(BorderFactory.createEtchedBorder());

                if (panel.myProperties.placement.getWidth() > 0.0 && panel.myProperties.placement.getHeight() > 0.0) {
                    // The smaller of the two pixels-per-inch ratios fits the placement inside 300
                    // by 200 pixels. For example, 100 by 50 mm (about 3.94 by 1.97 in) gives
                    // min(76.2, 101.6), which is 76.2.
                    double dRes = Math.min(
                            MAX_PREVIEW_WIDTH / UnitConvert.mm2inches(panel.myProperties.placement.width),
                            MAX_PREVIEW_HEIGHT / UnitConvert.mm2inches(panel.myProperties.placement.height));
                    previewRes = new Resolution(dRes, dRes);
                } else {
                    // A placement with a zero or negative side cannot give a ratio, so a fixed
                    // resolution is used instead.
                    previewRes = TextAnnotationProperties.pointResolution;
                }

                // create the preview image
                updatePreviewImage();
            }

            /**
             * Update the preview.
             */
            public void updatePreview() {
                updatePreviewImage();
                repaint();
            }

            /**
             * Update the preview image.
             */
            private void updatePreviewImage() {
                Collection<Annotation> collection = new LinkedList<>();
                Rectangle previewRectangle = previewRes.mm2Pixels(editPanel.myProperties.placement);

                // Negative sizes are clamped to zero so the annotator's canvas size and the crop
                // are never negative.
                if (previewRectangle.width < 0) {
                    previewRectangle.width = 0;
                }
                if (previewRectangle.height < 0) {
                    previewRectangle.height = 0;
                }

                collection.add(editPanel.myProperties.getAnnotation(editPanel.previewRip, previewRes));

                ImageLayout layout = new ImageLayout();
                ColorModel cm = ColorModel.getRGBdefault();
                layout.setColorModel(cm);
                layout.setSampleModel(cm.createCompatibleSampleModel(64, 64));
                RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
                // The fill value 255 is passed as the annotator's fill colour for the preview
                // background.
                Number[] transparent = new Number[1];
                transparent[0] = 255;
                hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
                ParameterBlockJAI pb = new ParameterBlockJAI("Annotator");
                pb.setParameter("annotations", collection);
                pb.setParameter("fillColor", transparent);
                // The canvas reaches from the origin to the far corner of the placement, so an
                // annotation drawn at the placement's offset lies fully inside it.
                pb.setParameter("size", new Dimension(
                        previewRectangle.x + previewRectangle.width,
                        previewRectangle.y + previewRectangle.height));
                PlanarImage image = JAI.create("Annotator", pb, hints);
                Rectangle cropRegion = image.getBounds();
                // The crop starts at the placement's corner. Its size is whatever remains of the
                // annotator's bounds from that point, so content beyond the placement size is
                // kept.
                cropRegion = new Rectangle(
                        previewRectangle.getLocation(),
                        new Dimension(
                                cropRegion.width + (cropRegion.x - previewRectangle.x),
                                cropRegion.height + (cropRegion.y - previewRectangle.y)));
                image = JAICreator.createCropOp(image, cropRegion, null);

                // The origin is moved to 0,0 so the buffered copy and paint() can draw from the
                // panel's insets directly.
                image = JAICreator.moveOriginTo(image, 0, 0, null);

                // This write happens outside updateLock, while paint() reads the image under it.
                previewImage = ImageUtil.planarToBufferedImage(image, BufferedImage.TYPE_INT_ARGB);
            }

            /**
             * Get the preferred size of the preview panel, make sure is at least as large as the minimum.
             *
             * @return the right preview size to display it
             */
            public Dimension getPreferredSize() {
                if (previewImage != null) {
                    Insets insets = getInsets();
                    //  include margins and insets around the image
                    int width = previewImage.getWidth() + insets.left + insets.right;
                    // The preferred size never drops below 300 by 200, so the dialog does not
                    // shrink for a small placement.
                    if (width < MAX_PREVIEW_WIDTH) {
                        width = MAX_PREVIEW_WIDTH;
                    }
                    int height = previewImage.getHeight() + insets.top + insets.bottom;
                    if (height < MAX_PREVIEW_HEIGHT) {
                        height = MAX_PREVIEW_HEIGHT;
                    }
                    return new Dimension(width, height);
                }
                // give it a sensible default value
                return new Dimension(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
            }

            /**
             * Paint the preview panel.
             *
             * @param g the graphics object to paint
             */
            public void paint(Graphics g) {
                super.paint(g);
                Graphics2D g2 = (Graphics2D) g;

                Insets insets = getInsets();

                // paint the image inside the border insets
                synchronized (updateLock) {
                    if (previewImage != null) {
                        g2.drawImage(previewImage, insets.left, insets.top, null);
                    }
                }
            }
        }
    }
}
