package onyx.core.source.colormanagement;

import java.util.ArrayList;
import java.util.List;

import onyx.framework.color.colorspace.ColorUtils;

/**
 * The colour corrections chosen for an image, applied in the order they were made.
 */
public class ColorCorrectionChain
{
    /**
     * Kept in insertion order, which correct() follows. Order matters because each command clamps
     * to 0..255.
     */
    private final ArrayList<ColorCorrectionCommand> commands = new ArrayList<ColorCorrectionCommand>();

    public void addCommand(ColorCorrectionCommand command)
    {
        commands.add(command);
    }

    /** Drops the most recent command; nothing happens on an empty chain. */
    public void removeLastCommand()
    {
        if (!commands.isEmpty())
            commands.remove(commands.size() - 1);
    }

    /** Drops every command of the given type and mode. */
    public void removeCommands(int type, int mode)
    {
        // Walks backwards so a removal does not shift entries still to be checked.
        for (int i = commands.size() - 1; i >= 0; i--)
        {
            ColorCorrectionCommand c = commands.get(i);
            if (c.getType() == type && c.getMode() == mode)
                commands.remove(i);
        }
    }

    public List<ColorCorrectionCommand> getCommandList()
    {
        // A copy; changing it leaves the chain as it is.
        return new ArrayList<ColorCorrectionCommand>(commands);
    }

    public void clear()
    {
        commands.clear();
    }

    public boolean isEmpty()
    {
        return commands.isEmpty();
    }

    public ColorCorrectionChain getExactCopy()
    {
        ColorCorrectionChain copy = new ColorCorrectionChain();
        // Shares the command objects; their fields are final, so neither chain can change them.
        copy.commands.addAll(commands);
        return copy;
    }

    /**
     * A chain with one command per type and mode holding the summed steps, in the order each type
     * and mode first appeared; commands that sum to nothing are left out.
     */
    public ColorCorrectionChain getOptimizedCopy()
    {
        ArrayList<ColorCorrectionCommand> merged = new ArrayList<ColorCorrectionCommand>();
        for (ColorCorrectionCommand c : commands)
        {
            int i = 0;
            while (i < merged.size()
                    && (merged.get(i).getType() != c.getType() || merged.get(i).getMode() != c.getMode()))
                i++;
            if (i < merged.size())
                merged.set(i, new ColorCorrectionCommand(c.getType(), c.getMode(), merged.get(i).getStep() + c.getStep()));
            else
                merged.add(c);
        }
        ColorCorrectionChain copy = new ColorCorrectionChain();
        for (ColorCorrectionCommand c : merged)
            if (c.getStep() != 0)
                copy.commands.add(c);
        return copy;
    }

    /**
     * Corrects an RGB pixel (0..255, changed in place) and gives the result as
     * {h, s, v, v_w, w} (ColorUtils.RGBWtoHSV with full white).
     */
    public void correct(float[] rgb, float[] hsv)
    {
        for (ColorCorrectionCommand c : commands)
            c.correct(rgb);
        // 255 is passed as the white value.
        ColorUtils.RGBWtoHSV(rgb[0], rgb[1], rgb[2], 255f, hsv);
    }
}
