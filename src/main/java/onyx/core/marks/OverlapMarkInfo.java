/*
 * Holds a tile's overlap size and four side flags as plain mutable state, read through getters and
 * written through setters. The constructor sets only the size, so every side starts false and gets
 * no mark until its setter is called with true.
 */
package onyx.core.marks;

/**
 * Which sides of a tile overlap its neighbours and by how much (in the layout's mm units); mark
 * factories draw their overlap marks from it.
 */
public class OverlapMarkInfo
{
    private double overlapSize;
    private boolean overlapTop;
    private boolean overlapBottom;
    private boolean overlapLeft;
    private boolean overlapRight;

    public OverlapMarkInfo(double overlapSize)
    {
        this.overlapSize = overlapSize;
    }

    public double getOverlapSize()
    {
        return overlapSize;
    }

    public void setOverlapSize(double overlapSize)
    {
        this.overlapSize = overlapSize;
    }

    public boolean isOverlapTop()
    {
        return overlapTop;
    }

    public void setOverlapTop(boolean overlapTop)
    {
        this.overlapTop = overlapTop;
    }

    public boolean isOverlapBottom()
    {
        return overlapBottom;
    }

    public void setOverlapBottom(boolean overlapBottom)
    {
        this.overlapBottom = overlapBottom;
    }

    public boolean isOverlapLeft()
    {
        return overlapLeft;
    }

    public void setOverlapLeft(boolean overlapLeft)
    {
        this.overlapLeft = overlapLeft;
    }

    public boolean isOverlapRight()
    {
        return overlapRight;
    }

    public void setOverlapRight(boolean overlapRight)
    {
        this.overlapRight = overlapRight;
    }
}
