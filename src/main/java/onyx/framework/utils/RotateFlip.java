/*
 * Tracks an image orientation as a horizontal-flip flag plus one of four quarter-turn rotations,
 * so any chain of flips and turns collapses to one of eight states. The public flip and rotate
 * calls feed calculateNewState, a transition table that maps the current state and one operation
 * to the next state. getRotateFlipImage replays the state on a JAI renderable as at most two
 * Transpose steps, flip first and rotation second. adjustColRow and normalizeColRow apply the same
 * state to lists of fractional column and row positions, and each undoes the other.
 */
package onyx.framework.utils;

import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderableOp;
import javax.media.jai.operator.TransposeDescriptor;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;

@LanguageResourceKey("framework/utils")
public class RotateFlip
{
  public enum Rotate
  {
    /**
     * Each description is fetched once, when the enum is initialized, through getString with
     * RotateFlip.class as the lookup class.
     */
    ROTATE_0(RotateFlip.getString("rotate0")),
    ROTATE_90(RotateFlip.getString("rotate90")),
    ROTATE_180(RotateFlip.getString("rotate180")),
    ROTATE_270(RotateFlip.getString("rotate270"));

    private String description;

    private Rotate(String desc)
    {
      description = desc;
    }

    public String getDescription()
    {
      return description;
    }
  }

  /**
   * Starts at ROTATE_0; this turn is applied after the optional flip.
   */
  Rotate  rotate;
  /**
   * When true, a horizontal flip is applied before the rotation.
   */
  boolean flip;

  public RotateFlip()
  {
    rotate = Rotate.ROTATE_0;
    flip = false;
  }

  /**
   * Copies both fields; Rotate is an enum, so sharing the constant gives an independent state.
   */
  public RotateFlip(RotateFlip ptr)
  {
    rotate = ptr.rotate;
    flip = ptr.flip;
  }

  /**
   * Returns a RenderableOp that is flipped and then rotated according to flip
   * and rotate.
   */
  public RenderableOp getRotateFlipImage(RenderableOp renderable, RenderingHints rh)
  {
    // When not flipped and at ROTATE_0, neither block runs and the input renderable is returned as
    // is.
    RenderableOp ri = renderable;

    // The flip must come before the rotation; at 90 and 270, flipping then turning differs from
    // turning then flipping.
    if (flip)
    {
      ParameterBlockJAI pb = new ParameterBlockJAI("Transpose");
      pb.setSource(ri, 0);
      pb.setParameter("type", TransposeDescriptor.FLIP_HORIZONTAL);
      // A null hints argument selects the createRenderable overload without hints.
      if (rh == null)
      {
        ri = JAI.createRenderable("Transpose", pb);
      }
      else
      {
        ri = JAI.createRenderable("Transpose", pb, rh);
      }
    }
    if (rotate != Rotate.ROTATE_0)
    {
      ParameterBlockJAI pb = new ParameterBlockJAI("Transpose");
      pb.setSource(ri, 0);
      if (rotate == Rotate.ROTATE_90)
      {
        pb.setParameter("type", TransposeDescriptor.ROTATE_90);
      }
      else if (rotate == Rotate.ROTATE_180)
      {
        pb.setParameter("type", TransposeDescriptor.ROTATE_180);
      }
      else if (rotate == Rotate.ROTATE_270)
      {
        pb.setParameter("type", TransposeDescriptor.ROTATE_270);
      }

      if (rh == null)
      {
        ri = JAI.createRenderable("Transpose", pb);
      }
      else
      {
        ri = JAI.createRenderable("Transpose", pb, rh);
      }
    }
    return ri;
  }

  public void rotate()
  {
    calculateNewState(false, false, true);
  }

  /**
   * Three quarter turns equal one turn back, so this takes ROTATE_90 to ROTATE_0, for example, in
   * either flip state.
   */
  public void unrotate()
  {
    rotate();
    rotate();
    rotate();
  }

  public void flipHorizontal()
  {
    calculateNewState(true, false, false);
  }

  public void flipVertical()
  {
    calculateNewState(false, true, false);
  }

  /**
   * Returns true if the image Height and Width need to be swapped.
   */
  public boolean isRotated90_270()
  {
    // A quarter turn in either direction swaps width and height; 0 and 180 keep them.
    if (rotate == Rotate.ROTATE_90 || rotate == Rotate.ROTATE_270)
    {
      return true;
    }
    return false;
  }

  /**
   * The tests check fliph, then flipv, then rotate90. In every branch but the first, the last case
   * takes rotate90 without testing it, so a call must set exactly one flag, as the three public
   * methods do.
   */
  private void calculateNewState(boolean fliph, boolean flipv, boolean rotate90)
  {
    if (!flip && rotate == Rotate.ROTATE_0)
    {
      if (fliph)
      {
        setNewState(true, Rotate.ROTATE_0);
      }
      else if (flipv)
      {
        // A horizontal flip followed by a half turn equals a vertical flip, so a vertical flip is
        // stored as flipped plus ROTATE_180.
        setNewState(true, Rotate.ROTATE_180);
      }
      else if (rotate90)
      {
        setNewState(false, Rotate.ROTATE_90);
      }
      else
      {
        setNewState(false, Rotate.ROTATE_0);
      }
    }
    else if (!flip && rotate == Rotate.ROTATE_90)
    {
      if (fliph)
      {
        // Turning to ROTATE_90 and then mirroring horizontally equals mirroring first and then
        // turning to ROTATE_270, so the state becomes flipped with ROTATE_270.
        setNewState(true, Rotate.ROTATE_270);
      }
      else if (flipv)
      {
        setNewState(true, Rotate.ROTATE_90);
      }
      else
      {
        setNewState(false, Rotate.ROTATE_180);
      }
    }
    else if (!flip && rotate == Rotate.ROTATE_180)
    {
      if (fliph)
      {
        setNewState(true, Rotate.ROTATE_180);
      }
      else if (flipv)
      {
        setNewState(true, Rotate.ROTATE_0);
      }
      else
      {
        setNewState(false, Rotate.ROTATE_270);
      }
    }
    else if (!flip && rotate == Rotate.ROTATE_270)
    {
      if (fliph)
      {
        setNewState(true, Rotate.ROTATE_90);
      }
      else if (flipv)
      {
        setNewState(true, Rotate.ROTATE_270);
      }
      else
      {
        setNewState(false, Rotate.ROTATE_0);
      }
    }
    else if (flip && rotate == Rotate.ROTATE_0)
    {
      if (fliph)
      {
        // Flipping twice cancels, so a flipped image at ROTATE_0 returns to the identity state.
        setNewState(false, Rotate.ROTATE_0);
      }
      else if (flipv)
      {
        setNewState(false, Rotate.ROTATE_180);
      }
      else
      {
        // With the flip already applied first, a further quarter turn only advances the rotation.
        setNewState(true, Rotate.ROTATE_90);
      }
    }
    else if (flip && rotate == Rotate.ROTATE_90)
    {
      if (fliph)
      {
        setNewState(false, Rotate.ROTATE_270);
      }
      else if (flipv)
      {
        setNewState(false, Rotate.ROTATE_90);
      }
      else
      {
        setNewState(true, Rotate.ROTATE_180);
      }
    }
    else if (flip && rotate == Rotate.ROTATE_180)
    {
      if (fliph)
      {
        setNewState(false, Rotate.ROTATE_180);
      }
      else if (flipv)
      {
        setNewState(false, Rotate.ROTATE_0);
      }
      else
      {
        setNewState(true, Rotate.ROTATE_270);
      }
    }
    else if (flip && rotate == Rotate.ROTATE_270)
    {
      if (fliph)
      {
        setNewState(false, Rotate.ROTATE_90);
      }
      else if (flipv)
      {
        setNewState(false, Rotate.ROTATE_270);
      }
      else
      {
        setNewState(true, Rotate.ROTATE_0);
      }
    }
    else
    {
      // Reached only when rotate is null, since the branches above cover all eight flip and
      // rotation pairs; the state is then left as is.
      System.out.println("Image manipulation combination not accounted for!");
    }
  }

  public void setNewState(boolean flip, Rotate rotate)
  {
    this.flip = flip;
    this.rotate = rotate;
  }

  public Rotate getRotation()
  {
    return rotate;
  }

  public boolean isFlipped()
  {
    return flip;
  }

  /**
   * Remaps column and row positions in place for the current state. A mirror reverses a list and
   * replaces each d with 1 - d, so [0.2, 0.5] becomes [0.5, 0.8] and an ascending list stays
   * ascending; a quarter turn swaps the two lists' contents.
   */
  public void adjustColRow(ArrayList<Double> cols, ArrayList<Double> rows)
  {
    if (getRotation() == Rotate.ROTATE_0)
    {
      if (isFlipped())
      {
        ArrayList<Double> mods = new ArrayList<Double>();
        for (Double d : cols)
        {
          mods.add(0, 1 - d);
        }
        cols.clear();
        cols.addAll(mods);
      }
    }
    else if (getRotation() == Rotate.ROTATE_90)
    {
      if (isFlipped())
      {
        // Copies cols first, because cols.clear() would otherwise lose its values before they
        // reach rows.
        ArrayList<Double> orig = new ArrayList<Double>(cols);
        cols.clear();
        cols.addAll(rows);
        rows.clear();
        rows.addAll(orig);

        //do both
        orig.clear();
        for (Double d : cols)
        {
          orig.add(0, 1 - d);
        }
        cols.clear();
        cols.addAll(orig);
        orig.clear();
        for (Double d : rows)
        {
          orig.add(0, 1 - d);
        }
        rows.clear();
        rows.addAll(orig);
      }
      else
      {
        // Unflipped ROTATE_90 swaps the lists and then mirrors the new cols; normalizeColRow
        // mirrors rows at this point instead, and that difference makes it the inverse.
        ArrayList<Double> orig = new ArrayList<Double>(cols);
        cols.clear();
        cols.addAll(rows);
        rows.clear();
        rows.addAll(orig);
        orig.clear();
        for (Double d : cols)
        {
          orig.add(0, 1 - d);
        }
        cols.clear();
        cols.addAll(orig);
      }
    }
    else if (getRotation() == Rotate.ROTATE_180)
    {
      // Flipped ROTATE_180 is a vertical flip, so only the rows are mirrored.
      if (isFlipped())
      {
        ArrayList<Double> mods = new ArrayList<Double>();
        for (Double d : rows)
        {
          mods.add(0, 1 - d);
        }
        rows.clear();
        rows.addAll(mods);
      }
      else
      {
        ArrayList<Double> mods = new ArrayList<Double>();
        for (Double d : cols)
        {
          mods.add(0, 1 - d);
        }
        cols.clear();
        cols.addAll(mods);

        mods.clear();
        for (Double d : rows)
        {
          mods.add(0, 1 - d);
        }
        rows.clear();
        rows.addAll(mods);
      }
    }
    else if (getRotation() == Rotate.ROTATE_270)
    {
      if (isFlipped())
      {
        // Flipped ROTATE_270 only swaps the lists; no value is mirrored.
        ArrayList<Double> orig = new ArrayList<Double>(cols);
        cols.clear();
        cols.addAll(rows);
        rows.clear();
        rows.addAll(orig);
      }
      else
      {
        // Unflipped ROTATE_270 swaps the lists and then mirrors the new rows, the reverse of the
        // unflipped ROTATE_90 case.
        ArrayList<Double> orig = new ArrayList<Double>(cols);
        cols.clear();
        cols.addAll(rows);
        rows.clear();
        rows.addAll(orig);
        orig.clear();
        for (Double d : rows)
        {
          orig.add(0, 1 - d);
        }
        rows.clear();
        rows.addAll(orig);
      }
    }
  }

  /**
   * Undoes adjustColRow for the same state, since a mirror applied twice and a second swap both
   * cancel. It differs only in the unflipped ROTATE_90 and ROTATE_270 branches, which mirror the
   * other list. Example at unflipped ROTATE_90: adjust turns (C, R) into (mirror R, C); here the
   * swap gives (C, mirror R), and mirroring rows restores (C, R).
   */
  public void normalizeColRow(ArrayList<Double> cols, ArrayList<Double> rows)
  {
    if (getRotation() == Rotate.ROTATE_0)
    {
      if (isFlipped())
      {
        ArrayList<Double> mods = new ArrayList<Double>();
        for (Double d : cols)
        {
          mods.add(0, 1 - d);
        }
        cols.clear();
        cols.addAll(mods);
      }
    }
    else if (getRotation() == Rotate.ROTATE_90)
    {
      if (isFlipped())
      {
        ArrayList<Double> orig = new ArrayList<Double>(cols);
        cols.clear();
        cols.addAll(rows);
        rows.clear();
        rows.addAll(orig);

        //do both
        orig.clear();
        for (Double d : cols)
        {
          orig.add(0, 1 - d);
        }
        cols.clear();
        cols.addAll(orig);
        orig.clear();
        for (Double d : rows)
        {
          orig.add(0, 1 - d);
        }
        rows.clear();
        rows.addAll(orig);
      }
      else
      {
        ArrayList<Double> orig = new ArrayList<Double>(cols);
        cols.clear();
        cols.addAll(rows);
        rows.clear();
        rows.addAll(orig);

        orig.clear();
        for (Double d : rows)
        {
          orig.add(0, 1 - d);
        }
        rows.clear();
        rows.addAll(orig);
      }
    }
    else if (getRotation() == Rotate.ROTATE_180)
    {
      if (isFlipped())
      {
        ArrayList<Double> mods = new ArrayList<Double>();
        for (Double d : rows)
        {
          mods.add(0, 1 - d);
        }
        rows.clear();
        rows.addAll(mods);
      }
      else
      {
        ArrayList<Double> mods = new ArrayList<Double>();
        for (Double d : cols)
        {
          mods.add(0, 1 - d);
        }
        cols.clear();
        cols.addAll(mods);

        mods.clear();
        for (Double d : rows)
        {
          mods.add(0, 1 - d);
        }
        rows.clear();
        rows.addAll(mods);
      }
    }
    else if (getRotation() == Rotate.ROTATE_270)
    {
      if (isFlipped())
      {
        ArrayList<Double> orig = new ArrayList<Double>(cols);
        cols.clear();
        cols.addAll(rows);
        rows.clear();
        rows.addAll(orig);
      }
      else
      {
        ArrayList<Double> orig = new ArrayList<Double>(cols);
        cols.clear();
        cols.addAll(rows);
        rows.clear();
        rows.addAll(orig);

        orig.clear();

        for (Double d : cols)
        {
          orig.add(0, 1 - d);
        }
        cols.clear();
        cols.addAll(orig);
      }
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == this)
    {
      return true;
    }
    if (o == null || !(o instanceof RotateFlip))
    {
      return false;
    }
    RotateFlip that = (RotateFlip) o;

    // Equal exactly when flag and rotation match, so two operation sequences that end in the same
    // state compare equal.
    return that.flip == flip && that.rotate.equals(rotate);
  }

  @Override
  public int hashCode()
  {
    // Gives 0..3 when unflipped and 31..34 when flipped, a distinct value for each of the eight
    // states.
    return 31 * (flip ? 1 : 0) + (rotate == null ? 0 : rotate.ordinal());
  }

  /**
   * Package-visible so that the enum constants can call it during their initialization.
   */
  static String getString(String key)
  {
    return ResourceProvider.Factory.getInstance().getString(RotateFlip.class, key);
  }
}
