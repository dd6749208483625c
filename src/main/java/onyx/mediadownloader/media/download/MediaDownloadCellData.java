package onyx.mediadownloader.media.download;

import java.text.DateFormat;
import java.util.List;

import onyx.web.media.data.MediaConfigInfo;
import onyx.web.media.data.MediaInfo;
import onyx.web.media.data.ModeInfo;

//The data for a media row
class MediaDownloadCellData{
    /** The configuration this data is assocaited with */
    final MediaConfigInfo config;
    /** Whether this is the first media in the configuration or not */
    boolean first;
    /** The media described by this cell data */
    final MediaInfo media;
    /**Whether the cell data is collapsed or not */
    boolean collapsed;
    /** The file size of the media */
    int filesize;
    /** The formatted date of the media */
    String date;
    /** The text to feed to the tooltip */
    String tooltipText;
    /** Whether the row is visible */
    boolean visible = true;

    /** The date format for the media date */
    private static final DateFormat dateFormat = DateFormat.getDateInstance();

    /**
     * Create the MediaDownloadCellData
     * @param config The configuration this data is associated with
     * @param media The media this data is associated with. This can be null.
     */
    MediaDownloadCellData(MediaConfigInfo config, MediaInfo media){
        // config is needed on every row because the filters and collapse logic group rows by it.
        this.config = config;
        this.media = media;

        //Don't set the rest of the attributes if the media is null
        if(media != null){
            // Media without a date or modes would fail here; only a null media skips this setup.
            this.filesize = media.getSize();
            List<ModeInfo> modes = media.getModes();

            //Generate the tooltip text
            StringBuilder builder = new StringBuilder();
            // HTML tooltip: a bold localized header, then one line per mode name.
            builder.append("<HTML><B>");
            builder.append(MediaDownloadTable.getString("modes"));
            builder.append("</B><BR>");
            for(ModeInfo mode : modes){
                builder.append(mode.getName());
                builder.append("<BR>");
            }
            builder.append("</HTML>");
            tooltipText = builder.toString();

            //Format the date
            this.date = dateFormat.format(media.getDate());
        }
    }
}
