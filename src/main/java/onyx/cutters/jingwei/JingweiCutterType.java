/*
 * Describes the cutter model: fixed model and shop identifiers, creation of JingweiCutter
 * instances for a name and directory, and per-domain constraint objects cached in a static table
 * shared by every instance of this type.
 */
package onyx.cutters.jingwei;

import java.io.File;
import java.util.Hashtable;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;

public class JingweiCutterType extends AbstractCutterType
{
  private static final Hashtable<String, CutterConstraints> hashTable = new Hashtable<String, CutterConstraints>();

  public JingweiCutterType()
  {
    super("JINGWEI");
  }

  public String getModelName() {
    return "Jingwei Cutter";
  }

  public CutterConstraints createCutterConstraints(String domain)
 {
    // The first request for a domain creates JingweiCutterConstraints(false, true) and stores it,
    // so later requests for that domain return the same object; a null domain makes Hashtable
    // throw NullPointerException.
    if (hashTable.containsKey(domain)) {
      return hashTable.get(domain);
    }

    CutterConstraints cutterConstraint = new JingweiCutterConstraints(false, true);
    hashTable.put(domain, cutterConstraint);

    return cutterConstraint;
 }

  public String getPShopID() {
    return "Jingwei Cutter";
  }

  protected ICutter createNewCutter(String name, File dir) {
    return new JingweiCutter(name, dir, this);
  }

  public boolean isJingwei() {
    return true;
  }

}
