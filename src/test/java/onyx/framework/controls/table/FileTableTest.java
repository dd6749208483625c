/*
 * Builds a table showing three files, replaces them with one, and checks that a single row
 * remains, so setFiles replaces the rows instead of appending to them.
 */
package onyx.framework.controls.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileTableTest
{
    @Test
    void setFilesShowsOnlyTheNewFiles()
    {
        FileTable table = new FileTable(List.of(new File("a.tif"), new File("b.tif"), new File("c.tif")));
        table.setFiles(List.of(new File("d.tif")));
        assertEquals(1, table.getRowCount());
    }
}
