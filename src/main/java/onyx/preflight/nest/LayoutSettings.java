/*
 * Holds a nest's layout options: auto-arrange and its placement strategy, infinite roll, tile
 * spacing, margin offsets and whether tiles can be moved, with every accessor synchronized on the
 * instance. The no-arg constructor sets defaults and reads the use_infinite_roll application
 * property, storing "false" there when the property is absent. The copy constructor starts from
 * those defaults, then takes each field from the source and gives the margin its own copy. The
 * offsets and the offset mode live in the CustomMargin, and the nested OffsetMode is translated to
 * and from its Mode.
 */
package onyx.preflight.nest;

import net.jcip.annotations.GuardedBy;

import onyx.core.page.CustomMargin;
import onyx.core.page.CustomMargin.Mode;
import onyx.core.placement.IPlacementStrategy.PlacementStrategy;
import onyx.framework.ui.OnyxApp;

public class LayoutSettings {
  @GuardedBy("this") private boolean autoArrange = false;
  @GuardedBy("this") private PlacementStrategy placementStrategy;
  @GuardedBy("this") private boolean useInfiniteRoll = false;
  @GuardedBy("this") private int tileSpacingX = 254;
  @GuardedBy("this") private int tileSpacingY = 254;
  @GuardedBy("this") private CustomMargin customMargin = new CustomMargin();
  @GuardedBy("this") private boolean areTilesMoveable;

  public LayoutSettings() {
    placementStrategy = PlacementStrategy.AUTO_LEFT;
    areTilesMoveable = true;
    // Read on every construction, including through the copy constructor, whose copied value then
    // replaces it.
    String useInfiniteRollProp = OnyxApp.getProperty("use_infinite_roll");
    if (useInfiniteRollProp == null) {
      OnyxApp.setProperty("use_infinite_roll", "false");
    } else {
      useInfiniteRoll = Boolean.parseBoolean(useInfiniteRollProp);
    }
  }

  public LayoutSettings(LayoutSettings settings) {
    // Runs the default constructor first, property lookup included; a null source leaves plain
    // defaults.
    this();
    if (settings != null) {
      this.autoArrange = settings.autoArrange;
      this.useInfiniteRoll = settings.useInfiniteRoll;
      this.tileSpacingX = settings.tileSpacingX;
      this.tileSpacingY = settings.tileSpacingY;
      // A new CustomMargin keeps the copies from sharing one mutable margin; the source's other
      // fields are read directly, without its lock.
      this.customMargin = new CustomMargin(settings.getCustomMargin());
      this.placementStrategy = settings.placementStrategy;
      this.areTilesMoveable = settings.areTilesMoveable;
    }
  }

  /**
   * Both values change under one lock, so a reader never sees the new flag with the old strategy.
   */
  public synchronized void setAutoArrange(boolean val, PlacementStrategy strategy) {
    autoArrange = val;
    placementStrategy = strategy;
  }

  public synchronized boolean autoArrange() {
    return autoArrange;
  }

  public synchronized void setStrategy(PlacementStrategy strategy) {
    this.placementStrategy = strategy;
  }

  public synchronized PlacementStrategy getStrategy() {
    return placementStrategy;
  }

  public synchronized void setUseInfiniteRoll(boolean useInfiniteRoll) {
    this.useInfiniteRoll = useInfiniteRoll;
  }

  public synchronized boolean useInfiniteRoll() {
    return this.useInfiniteRoll;
  }

  public synchronized void setTileSpacingX(int x) {
    this.tileSpacingX = x;
  }

  public synchronized void setTileSpacingY(int y) {
    this.tileSpacingY = y;
  }

  public synchronized int getTileSpacingX() {
    return tileSpacingX;
  }

  public synchronized int getTileSpacingY() {
    return tileSpacingY;
  }

  public synchronized void setTopOffset(int value) {
    customMargin.setTopOffset(value);
  }

  public synchronized int getTopOffset() {
    return customMargin.getTopOffset();
  }

  public synchronized void setLeftOffset(int value) {
    customMargin.setLeftOffset(value);
  }

  public synchronized int getLeftOffset() {
    return customMargin.getLeftOffset();
  }

  public synchronized void setOffsetMode(OffsetMode mode) {
    // The switch has no default branch, so a null mode throws a NullPointerException.
    switch (mode) {
      case ADDITIONAL:
        customMargin.setOffsetMode(Mode.ADDITIONAL);
        break;
      case ABSOLUTE:
        customMargin.setOffsetMode(Mode.ABSOLUTE);
        break;
    }
  }

  public synchronized OffsetMode getOffsetMode() {
    Mode mode = customMargin.getOffsetMode();
    switch (mode) {
      case ADDITIONAL:
        return OffsetMode.ADDITIONAL;
      case ABSOLUTE:
        return OffsetMode.ABSOLUTE;
    }
    // Reached only when the margin's mode matches neither case.
    return OffsetMode.ADDITIONAL;
  }

  /**
   * Returns the live margin, so changes made through it bypass this object's lock.
   */
  public synchronized CustomMargin getCustomMargin() {
    return customMargin;
  }

  public synchronized boolean areTilesMoveable() {
    return areTilesMoveable;
  }

  public synchronized void setAreTilesMoveable(boolean val) {
    areTilesMoveable = val;
  }

  @Override
  public synchronized boolean equals(Object obj) {
    // Objects of another class fall back to identity equality; placementStrategy and
    // areTilesMoveable are not compared, and only this instance's lock is held.
    if (!obj.getClass().equals(this.getClass())) return super.equals(obj);
    LayoutSettings other = ((LayoutSettings)obj);
    return ((other.autoArrange == this.autoArrange) &&
            (other.useInfiniteRoll == this.useInfiniteRoll) &&
            (other.tileSpacingX == this.tileSpacingX) &&
            (other.tileSpacingY == this.tileSpacingY) &&
            (other.customMargin.equals(this.customMargin)));
  }

  @Override
  public synchronized int hashCode() {
    // Hashes the same five fields that equals compares, with seed 17 and multiplier 37; with both
    // flags false and spacing 254/254 the value is 31870389 plus the margin's hash.
    return 37*(37*(37*(37*(37*17 + (autoArrange?1:0)) + (useInfiniteRoll?1:0)) + tileSpacingX) + tileSpacingY) +
     ((customMargin == null)?0:customMargin.hashCode());
  }

  /** How the left and top offsets apply: added to the printer margins, or from the page edge. */
  public enum OffsetMode {
    ADDITIONAL, ABSOLUTE
  }
}
