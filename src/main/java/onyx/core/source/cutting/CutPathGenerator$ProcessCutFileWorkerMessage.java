/*
 * Runs as a Worker message. performWork filters the traced paths by size, smooths each kept one
 * through smooth and simplify, optionally drops contained paths, and adds the result as one new
 * layer to the given cut file. The width and height in mm come from the generator's loaded image
 * size.
 */
package onyx.core.source.cutting;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.CutPath;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;

/**
 * Last stage: builds the cut file from the traced paths. Paths whose bounds are smaller than the
 * generator's smallestPathSize in both directions are dropped, the rest are smoothed (points that
 * drift less than smoothingDrift from the line are left out) and, when asked, paths lying inside
 * another path are removed. The traced paths themselves are left unchanged.
 */
class CutPathGenerator$ProcessCutFileWorkerMessage implements IWorkMessage
{
    final CutPathGenerator generator;
    final CutFile file;
    final LinkedList<CutPath> paths;
    final boolean removeInnerPaths;

    CutPathGenerator$ProcessCutFileWorkerMessage(CutPathGenerator generator, CutFile file, LinkedList<CutPath> paths, boolean removeInnerPaths)
    {
        this.generator = generator;
        this.file = file;
        this.paths = paths;
        this.removeInnerPaths = removeInnerPaths;
    }

    public void performWork(Worker worker)
    {
        // Kept holds new smoothed paths; the incoming list is only read, so it can be processed
        // again with other settings.
        LinkedList<CutPath> kept = new LinkedList<CutPath>();
        for (CutPath path : paths)
        {
            Rectangle bounds = path.calculateBoundingBox();
            // A path is dropped only when both sides are below the limit: with a limit of 10, a 3
            // by 40 line stays and a 5 by 5 dot goes.
            if (bounds.width < generator.smallestPathSize && bounds.height < generator.smallestPathSize)
            {
                continue;
            }
            kept.add(smooth(path, generator.smoothingDrift));
        }

        if (removeInnerPaths)
        {
            LinkedList<CutPath> outer = new LinkedList<CutPath>();
            for (CutPath path : kept)
            {
                Rectangle bounds = path.calculateBoundingBox();
                boolean inner = false;
                // Each path is tested against every other, and only whole containment of its
                // bounding box counts, so a path that merely overlaps is kept.
                for (CutPath other : kept)
                {
                    if (other != path)
                    {
                        Shape shape = other.createShape();
                        if (shape.contains(bounds))
                        {
                            inner = true;
                            break;
                        }
                    }
                }
                if (!inner)
                {
                    outer.add(path);
                }
            }
            kept = outer;
        }

        CutLayer layer = new CutLayer();
        for (CutPath path : kept)
        {
            layer.addPath(path);
        }
        file.addLayer(layer);
        // Without a loaded image size, the file's width and height are not set here.
        if (generator.size != null)
        {
            file.width_mm = generator.size.getWidthmm();
            file.height_mm = generator.size.getHeightmm();
        }
    }

    /** A new path through the path's points, simplified with the given tolerance (Douglas-Peucker). */
    static CutPath smooth(CutPath path, int drift)
    {
        List<Point> points = new ArrayList<Point>(path.getPoints());
        // With no tolerance, or fewer than three points, nothing can be dropped and the same path
        // object is returned.
        if (drift <= 0 || points.size() < 3)
        {
            return path;
        }
        boolean[] keep = new boolean[points.size()];
        // The end points stay; simplify only marks points strictly between first and last.
        keep[0] = true;
        keep[points.size() - 1] = true;
        simplify(points, 0, points.size() - 1, drift, keep);
        LinkedList<Point> result = new LinkedList<Point>();
        for (int i = 0; i < points.size(); i++)
        {
            if (keep[i])
            {
                result.add(points.get(i));
            }
        }
        return CutPath.createPath(result);
    }

    private static void simplify(List<Point> points, int first, int last, int drift, boolean[] keep)
    {
        if (last - first < 2)
        {
            return;
        }
        Point a = points.get(first);
        Point b = points.get(last);
        double maxDistance = -1;
        int index = -1;
        for (int i = first + 1; i < last; i++)
        {
            Point p = points.get(i);
            // When both ends coincide, as on a closed path, the line has no direction, so the
            // plain distance to that point is used.
            double distance = (a.equals(b)) ? p.distance(a) : java.awt.geom.Line2D.ptLineDist(a.x, a.y, b.x, b.y, p.x, p.y);
            if (distance > maxDistance)
            {
                maxDistance = distance;
                index = i;
            }
        }
        // With a drift of 2, a farthest point 3 away is kept and both halves are split on it; at
        // 1.5 away, every point between first and last is dropped.
        if (maxDistance > drift)
        {
            keep[index] = true;
            simplify(points, first, index, drift, keep);
            simplify(points, index, last, drift, keep);
        }
    }
}
