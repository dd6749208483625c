package onyx.core.cutter;

import onyx.core.cutfile.CutFile;

/**
 * Something that can give the cut data (paths and marks) of what it holds.
 */
public interface ICutDataProvider
{
    public CutFile getCutData();
}
