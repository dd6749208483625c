/*
 * A table that lists, for each channel separation of a ChannelItem, the ink volume, the spectral
 * density and, when available, the density. The values come from the highest-density point of the
 * point list at the same position as the separation. updateData gives the data to the inner model
 * and then sizes the columns from the channel names and the header texts. The model keeps four
 * parallel lists and formats values with the two NumberFormat fields of the outer table.
 */
package onyx.mediamanager.controls;

import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.mediamanager.utils.ChannelItem;
import onyx.mediamanager.utils.ChannelSeparation;
import onyx.mediamanager.utils.DensityPoint;

@SuppressWarnings({"unused", "deprecation"})
@LanguageResourceKey("mediamanager/controls")
public class DensityTable extends JTable {
     // Volumes are shown as percents with exactly one decimal, so 0.456 shows as 45.6% (locale
     // formatting aside). Densities get 1 to 2 decimals: 1.5 shows as 1.5 and 1.234 as 1.23.
     NumberFormat volumeFormatter;
     NumberFormat densityFormatter;
    private DensityModel model = null;

    public DensityTable() {
        setShowGrid(false);
        setFillsViewportHeight(false);
        model = new DensityModel();
        this.setModel(model);

        volumeFormatter = NumberFormat.getPercentInstance();
        volumeFormatter.setMaximumFractionDigits(1);
        volumeFormatter.setMinimumFractionDigits(1);

        densityFormatter = NumberFormat.getNumberInstance();
        densityFormatter.setMaximumFractionDigits(2);
        densityFormatter.setMinimumFractionDigits(1);
    }

    // setData fires a structure change first, so the table rebuilds its columns before their
    // widths are set here. Column 0 takes the widest channel name plus 20, at least 40: a widest
    // name of 70 gives 90, and one of 15 gives 40.
    public void updateData(ChannelItem item,
                           ArrayList<ArrayList<DensityPoint>> pointLists, boolean usePrintMaximum) {
        model.setData(item, pointLists, usePrintMaximum);

        int prefWidth = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
            // Column 0 always holds the channel name strings.
            JLabel label = new JLabel((String) model.getValueAt(i, 0));
            prefWidth = Math.max(prefWidth, label.getPreferredSize().width);
        }
        this.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(Math.max(40, prefWidth + 20));

        // The model reports either 3 or 4 columns, so each header width is set only when that
        // column exists.
        if (model.getColumnCount() > 1) {
            JLabel vLabel = new JLabel(model.getColumnName(1));
            this.getTableHeader().getColumnModel().getColumn(1).setPreferredWidth(vLabel.getPreferredSize().width + 20);
        }
        if (model.getColumnCount() > 2) {
            JLabel sdLabel = new JLabel(model.getColumnName(2));
            this.getTableHeader().getColumnModel().getColumn(2).setPreferredWidth(sdLabel.getPreferredSize().width + 20);
        }
        if (model.getColumnCount() > 3) {
            JLabel dLabel = new JLabel(model.getColumnName(3));
            this.getTableHeader().getColumnModel().getColumn(3).setPreferredWidth(dLabel.getPreferredSize().width + 20);
        }

    }

    @SuppressWarnings({"rawtypes", "UnnecessaryUnicodeEscape"})
    public static String getString(String key) {
        return ResourceProvider.Factory.getInstance().getString(DensityTable.class, key);
    }

    class DensityModel extends DefaultTableModel {
         /*
        0  -  Channel Name
        1  -  VOLUME
        2  -  SPECTRAL DENSITY
        3  -  DENSITY
         */

        private ArrayList<String> channelNames;
        /**
         * Parallel to channelNames: one entry per separation, or null when that separation has no
         * peak point.
         */
        private ArrayList<Double> volumes;
        private ArrayList<Double> spectralDensities;
        private ArrayList<Double> densities;

        public DensityModel() {
            channelNames = new ArrayList<>();
            volumes = new ArrayList<>();
            spectralDensities = new ArrayList<>();
            densities = new ArrayList<>();
        }

        /**
         * Clears all four lists. With no point lists the model stays empty with 0 rows. Otherwise
         * pointLists must have at least one entry per separation of the item, because peakPoints
         * is read by separation index.
         */
        public void setData(ChannelItem item,
                            ArrayList<ArrayList<DensityPoint>> pointLists, boolean usePrintMaximum) {
            channelNames.clear();
            volumes.clear();
            spectralDensities.clear();
            densities.clear();

            if (pointLists.size() > 0) {
                ArrayList<DensityPoint> peakPoints = new ArrayList<DensityPoint>();
                for (ArrayList<DensityPoint> aList : pointLists) {
                    DensityPoint maxPoint = null;
                    // Starting at -1 means an empty list, or one whose densities are all -1 or
                    // less, gives a null peak.
                    Double maxV = -1.0;
                    for (DensityPoint point : aList) {
                        if (point.getDensity() > maxV) {
                            maxV = point.getDensity();
                            maxPoint = point;
                        }
                    }
                    peakPoints.add(maxPoint);
                }

                ArrayList<ChannelSeparation> seps = item.getChannelSeps();
                for (ChannelSeparation sep : seps) {
                    channelNames.add(sep.getName());
                    int index = seps.indexOf(sep);
                    // A separation with no peak point still gets a name, with null values that
                    // show as empty cells, so every value list stays as long as channelNames.
                    if (peakPoints.get(index) != null) {
                        Double volume;
                        // When usePrintMaximum is set, the last separation uses its max spinner
                        // value times 100 instead of the peak's Y. That puts it on the same
                        // percent scale as getY. A spinner at 0.8 becomes 80, then 0.8 after the
                        // division below, and shows as 80.0%.
                        if (usePrintMaximum && index == seps.size() - 1) {
                            volume = (Double) sep.getMaxSpinner().getValue() * 100;
                        }
                        else {
                            volume = peakPoints.get(index).getY();
                        }
                        Double sDensity = peakPoints.get(index).getDensity();
                        Double density = peakPoints.get(index).getDensityStatT();
                        // Dividing by 100 turns the percent scale into the fraction the percent
                        // formatter expects. A Y of 45 is stored as 0.45 and shows as 45.0%.
                        volumes.add(volume / 100);
                        spectralDensities.add(sDensity);
                        densities.add(density);
                    }
                    else {
                        volumes.add(null);
                        spectralDensities.add(null);
                        densities.add(null);
                    }
                }
            }

            // The structure change makes the table rebuild its columns, so a switch between 3 and
            // 4 columns takes effect.
            this.fireTableDataChanged();
            this.fireTableStructureChanged();
        }

        /**
         * The Density column shows only if at least one density is present and not negative.
         * Otherwise only name, volume and spectral density are shown.
         */
        public int getColumnCount() {
            for (Double density : densities) {
                if (density != null && density >= 0) {
                    return 4;
                }
            }
            return 3;
        }

        public String getColumnName(int index) {
            if (index == 1) {
                return getString("ink_volume");
            }
            else if (index == 2) {
                return getString("spectral_density");
            }
            else if (index == 3) {
                return getString("density");
            } else {
                return "";
            }
        }

        public int getRowCount() {
            // channelNames is null only before DensityModel's constructor body runs, for example
            // while DefaultTableModel's constructor is still running.
            return channelNames == null ? 0 : channelNames.size();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public Object getValueAt(int rowIndex, int colIndex) {
            if (colIndex == 0) {
                return channelNames.get(rowIndex);
            }
            else if (volumes.get(rowIndex) == null) {
                return "";
            }
            else if (colIndex == 1) {
                return volumeFormatter.format(volumes.get(rowIndex));
            }
            else if (colIndex == 2) {
                return densityFormatter.format(spectralDensities.get(rowIndex));
            }
            else if (colIndex == 3) {
                return densityFormatter.format(densities.get(rowIndex));
            }
            else {
                return null;
            }
        }

    }

}
