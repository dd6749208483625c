package onyx.mediadownloader.media.download;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import onyx.web.media.data.MediaConfigInfo;
import onyx.web.media.data.MediaInfo;
import onyx.web.media.data.ModeInfo;
import onyx.web.media.data.OEMInfo;
import onyx.web.media.data.PrinterInfo;

//The table model representing one printer
class MediaDownloadTableModel extends AbstractTableModel{
    /** The column for the configuration */
    private static final int COL_CONFIG = 0;
    /** The column for the media */
    private static final int COL_MEDIA = 1;
    /** The column for the file size */
    private static final int COL_FILESIZE = 2;
    /** The column for the date */
    private static final int COL_DATE = 3;

    /** The cell data for each media */
    ArrayList<MediaDownloadCellData> data = new ArrayList<MediaDownloadCellData>();
    /** The filters */
    private String oemFilter, brandFilter, mediaTypeFilter, inkTypeFilter, resFilter,
            inkSetFilter, patternFilter;

    /** The name of the columns */
    private static final String[] columns = {
        MediaDownloadTable.getString("configuration"),
        MediaDownloadTable.getString("media"),
        MediaDownloadTable.getString("filesize"),
        MediaDownloadTable.getString("date")};

    /**
     * Create a MediaDownloadTableModel object.
     * @param printer The printer to get media configs and such from.
     */
    MediaDownloadTableModel(PrinterInfo printer){
        // The constructor uses the same path as setPrinter, so a null printer gives an empty
        // model.
        setPrinter(printer);
    }

    /**
     * Set the printer for this media download table model.
     * @param printer The printer to use
     */
    final void setPrinter(PrinterInfo printer){
        // A new list rather than a clear, so references to the old list keep the old rows.
        data = new ArrayList<MediaDownloadCellData>();
        if(printer == null)
            return;

        for(MediaConfigInfo config : printer.getConfigs()){
            List<MediaInfo> medias = config.getMedias();
            // A configuration with no medias adds no rows.
            MediaInfo firstMedia = medias.isEmpty() ? null : medias.get(0);
            for(MediaInfo media : medias){
                MediaDownloadCellData cellData = new MediaDownloadCellData(config, media);
                // first is decided with equals, so a later media equal to the first is also marked
                // first.
                if(media.equals(firstMedia))
                    cellData.first = true;
                data.add(cellData);
            }
        }
    }

    public int getColumnCount(){
        return columns.length;
    }

    public String getColumnName(int col){
        return columns[col];
    }

    /**
     * A row is shown when it passes the filters and is either the first of its config or in an
     * expanded config.
     */
    public int getRowCount(){
        int count = 0;
        if(data != null){
            for(MediaDownloadCellData media : data)
                if(media.visible && (media.first || !media.collapsed))
                    count++;
            return count;
        }
        return 0;
    }

    public Object getValueAt(int row, int col){
        // The bound uses the full data size, a limit at or above the visible count; the search
        // below gives the exact answer.
        if(row < 0 || data == null || row >= data.size())
            return null;

        //Find the row
        MediaDownloadCellData cellData = null;
        // Starts at -1 so the first shown row makes the counter 0, which matches view row 0.
        int rowCounter = -1;
        for(MediaDownloadCellData myData : data){
            if(myData.visible && (myData.first || !myData.collapsed))
                rowCounter++;

            // Checked on every element, so a hidden row right after the match is not returned,
            // because the counter has not moved.
            if(rowCounter == row){
                cellData = myData;
                break;
            }
        }

        if(cellData == null)
            return null;

        switch(col){
            case COL_CONFIG:
                return cellData;
            case COL_MEDIA:
                return cellData;
            case COL_FILESIZE:
                // Integer division rounds down: 2047 bytes shows as 1 KB.
                return (cellData.filesize / 1024) + " KB";
            case COL_DATE:
                return cellData.date;
            default:
                return null;
        }
    }

    /**
     * Get the cell data associated with this table model
     * @return The cell data of all medias
     */
    final List<MediaDownloadCellData> getData(){
        return data;
    }

    public boolean isCellEditable(int row, int col){
        if(col == COL_CONFIG)
            return true;
        else if(col == COL_MEDIA)
            return true;
        return false;
    }

    /**
     * Set the brand to filter the presets by
     * @param brand The brand to filter by
     */
    public void setBrandFilter(String brand){
        if(brand != null)
            brand = brand.trim().toLowerCase();
        // Blank or whitespace-only text turns the filter off (null).
        brandFilter = (brand == null || brand.length() == 0) ? null : brand;
    }

    /**
     * Set the media type to filter the presets by
     * @param mediaType The media type to filter by
     */
    public void setMediaTypeFilter(String mediaType){
        if(mediaType != null)
            mediaType = mediaType.trim().toLowerCase();
        mediaTypeFilter = (mediaType == null || mediaType.length() == 0) ? null : mediaType;
    }

    /**
     * Set the ink type to filter the presets by
     * @param inkType The ink type to filter by
     */
    public void setInkTypeFilter(String inkType){
        if(inkType != null)
            inkType = inkType.trim().toLowerCase();
        inkTypeFilter = (inkType == null || inkType.length() == 0) ? null : inkType;
    }

    /**
     * Set the resolution to filter the presets by
     * @param res The resolution to filter by
     */
    public void setResFilter(String res){
        if(res != null)
            res = res.trim().toLowerCase();
        resFilter = (res == null || res.length() == 0) ? null : res;
    }

    /**
     * Set the ink set to filter the presets by
     * @param inkSet The ink set to filter by
     */
    public void setInkSetFilter(String inkSet){
        if(inkSet != null)
            inkSet = inkSet.trim().toLowerCase();
        inkSetFilter = (inkSet == null || inkSet.length() == 0) ? null : inkSet;
    }

    /**
     * Set the OEM to filter the presets by
     * @param oem The OEM to filter by
     */
    public void setOEMFilter(String oem){
        // The OEM filter is not trimmed or lower-cased, unlike the others, so case must match the
        // OEM name exactly.
        oemFilter = (oem == null || oem.length() == 0) ? null : oem;
    }

    /**
     * Set the pattern to filter the presets by
     * @param pattern The pattern to filter by
     */
    public void setPatternFilter(String pattern){
        if(pattern != null)
            pattern = pattern.trim().toLowerCase();
        patternFilter = (pattern == null || pattern.length() == 0) ? null : pattern;
    }

    /**
     * Return whether the text contains any of the filter's words.
     * @param filter The filter text, made of words
     * @param text The text to search for the filter's words in
     * @return Returns whether any of the filter's words are present in the text
     */
    private static boolean matches(String filter, String text){
        // Split on non-word characters. Example: "glossy, matte" gives glossy and matte, and
        // either one in the text is a match.
        String[] words = filter.split("\\W+");
        // Input made only of separators gives no words, and that counts as a match.
        if(words.length == 0)
            return true;

        for(String x : words)
            if(text.contains(x))
                return true;
        return false;
    }

    //Filter the presets
    final void filter(){
        for(MediaDownloadCellData media : data){
            // Visibility is reset for every row so an earlier filter does not carry over.
            media.visible = true;

            if(oemFilter != null && media.config != null){
                OEMInfo oem = media.config.getOEM();

                //Must have an OEM for the config
                if(oem == null){
                    media.visible = false;
                    continue;
                }

                //Filter by the OEM name
                String name = oem.getName();
                if(name == null || !matches(oemFilter, name)){
                    media.visible = false;
                    continue;
                }
            }

            //Get the name of the configuration
            String configName = (media.config == null ? null: media.config.getName());
            if(configName != null)
                configName = configName.toLowerCase();

            // Ink type and ink set both match against the lower-cased configuration name.
            if(inkTypeFilter != null && (configName == null || !matches(inkTypeFilter, configName))){
                media.visible = false;
                continue;
            }

            if(inkSetFilter != null && (configName == null || !matches(inkSetFilter, configName))){
                media.visible = false;
                continue;
            }

            //Get the name of the media
            String mediaName = (media.media == null ? null : media.media.getName());
            if(mediaName != null)
                mediaName = mediaName.toLowerCase();
            
            // Brand and media type both match against the lower-cased media name.
            if(brandFilter != null && (mediaName == null || !matches(brandFilter, mediaName))){
                media.visible = false;
                continue;
            }

            if(mediaTypeFilter != null && (mediaName == null || !matches(mediaTypeFilter, mediaName))){
                media.visible = false;
                continue;
            }

            if((resFilter != null || patternFilter != null)){
                //If there is no media in the config, it can't match the filter
                if(media.media == null){
                    media.visible = false;
                    continue;
                }

                // A filter that is not set passes on its own; a set one needs at least one mode to
                // match, and the two may match on different modes.
                boolean matchesResFilter = resFilter == null, matchesPatternFilter = patternFilter == null;

                //Filter by resolution and pattern
                List<ModeInfo> modes = media.media.getModes();
                for(ModeInfo mode : modes){
                    if(resFilter != null){
                        String res = mode.getResolution();
                        if(res != null)
                            res = res.toLowerCase();
                        if(res != null && matches(resFilter, res))
                            matchesResFilter = true;
                    }

                    if(patternFilter != null){
                        String modePattern = mode.getPattern();
                        if(modePattern != null)
                            modePattern = modePattern.toLowerCase();
                        if(modePattern != null && matches(patternFilter, modePattern))
                            matchesPatternFilter = true;
                    }
                }

                //Hide the media unless its modes match both filters
                if(!matchesResFilter || !matchesPatternFilter){
                    media.visible = false;
                    continue;
                }
            }
        }
    }
}
