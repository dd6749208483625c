/*
 * Creates sibling folders "a" and "ab", gives the tree a file system view that lists entries in
 * reverse name order, and asks the tree to select "a". The selection must be "a" itself and not
 * "ab", whose name starts with the same text and is listed first. Both sides are compared as
 * canonical files, since the temporary folder path may differ from its resolved form.
 */
package onyx.framework.controls.trees;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.filechooser.FileSystemView;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTreeTest
{
    @TempDir
    File dir;

    @Test
    void setTreeSelectsTheFileItselfAndNotASiblingListedBeforeIt() throws IOException
    {
        File wanted = new File(dir, "a");
        wanted.mkdir();
        new File(dir, "ab").mkdir();
        final FileSystemView system = FileSystemView.getFileSystemView();
        FileTree tree = new FileTree();
        // Lists each folder's entries in reverse name order, so "ab" comes before "a".
        tree.fsv = new FileSystemView()
        {
            @Override
            public File createNewFolder(File containingDir) throws IOException
            {
                // FileSystemView declares this method abstract, so the anonymous view must supply
                // it, and it simply passes the call to the platform view.
                return system.createNewFolder(containingDir);
            }

            @Override
            public File[] getFiles(File folder, boolean useFileHiding)
            {
                File[] files = system.getFiles(folder, useFileHiding);
                // File compares by path, so reverse order puts "ab" ahead of "a".
                Arrays.sort(files, Collections.reverseOrder());
                return files;
            }
        };
        tree.setTree(wanted, true);
        assertEquals(wanted.getCanonicalFile(), tree.getSelectedFiles().iterator().next().getCanonicalFile());
    }
}
