// Stand-in for the raida DXF loader for Java 3D (de.raida.cad.loader.dxfloader), which no
// registry serves: it reads no DXF file (loadFile answers false), so callers show no model.
package de.raida.cad.loader.dxfloader;

import java.util.BitSet;

import javax.media.j3d.Switch;

public class DXFLoader
{
    private final Switch layers = new Switch();

    public DXFLoader()
    {
    }

    /**
     * @return false: this stand-in cannot read DXF files.
     */
    public boolean loadFile(String path)
    {
        return false;
    }

    /**
     * The switch holding one child per DXF layer; empty here.
     */
    public Switch getSwitch(boolean shaded, boolean wireFrame)
    {
        return layers;
    }

    /**
     * The mask of the visible layers; empty here.
     */
    public BitSet getLayerMask()
    {
        return new BitSet();
    }
}
