package onyx.core.source.variabledata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import onyx.core.controls.dialogs.FontDialog;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Resolution;

/**
 * Text VariableDataFactory.
 */
public class TextVariableDataFactory implements IVariableDataFactory {

  private HashMap<Integer, String> stringData = new HashMap<Integer, String>();
  private TextAnnotationProperties properties = new TextAnnotationProperties();

  /**
   * Public Constructor.
   */
  public TextVariableDataFactory() {
  }

  /**
   * Public Constructor.
   *
   * @param properties Properties.
   */
  public TextVariableDataFactory(TextAnnotationProperties properties) {
    this();
    setProperties(properties);
  }

  /**
   * Copy Constructor.
   * @param factory Factory.
   */
  public TextVariableDataFactory(TextVariableDataFactory factory) {
    this();
    // Copies through the public accessors, so the new map holds the same strings as the source
    // factory.
    for (int index : factory.getVariableIndexes()) {
      stringData.put(index, factory.getVariableData(index));
    }
    // setProperties copies the properties, so the two factories do not share one properties
    // object.
    setProperties(factory.properties);
  }

  /**
   * This creates a copy of the VarData Factory, including its variable data.
   * @return Copy.
   */
  public IVariableDataFactory getCopy() {
    return new TextVariableDataFactory(this);
  }

  /**
   * Get the annotations for the variable data factory over an integer index and
   * at the designed resolution.
   *
   * @param index The Index.
   * @param resolution The Resolution.
   * @param preview Not used by this factory.
   * @return A Collection of Annotations.
   */
  public Collection<Annotation> getAnnotations(int index, Resolution resolution, boolean preview) {
    Collection<Annotation> collection = new LinkedList<Annotation>();
    // stringData is only set at construction, so the null check never fires; an index with no
    // entry yields an empty collection, not an error.
    if (stringData != null && stringData.containsKey(index)) {
      // One annotation per index: the stored string rendered with the current properties at the
      // requested resolution.
      collection.add(properties.getAnnotation(stringData.get(index), resolution));
      return collection;
    }
    return collection;
  }

  /**
   * Set the properties for the text data factory.
   *
   * @param properties The properties.
   */
  public void setProperties(TextAnnotationProperties properties) {
    if (properties != null) {
      // Stores a copy, so later changes to the caller's object do not reach this factory; a null
      // argument keeps the current properties.
      this.properties = new TextAnnotationProperties(properties);
    }
  }

  /**
   * Get the properties for the text data factory.
   * @return properties.
   */
  public TextAnnotationProperties getProperties() {
    return this.properties;
  }

  /**
   * Configure the properties for this text annotation factory.
   *
   * @param page The Page.
   * @return True if the dialog was confirmed with OK.
   */
  public boolean configureProperties(int page) {
    String sampleText = null;
    if (stringData != null && stringData.containsKey(page)) {
      sampleText = stringData.get(page);
    }
    // The dialog is handed the live properties object, so edits made in it apply to this factory
    // directly.
    FontDialog fontDialog = new FontDialog(OnyxApp.getOwningFrame(), properties);
    fontDialog.setSampleText(sampleText);
    fontDialog.setVisible(true);
    return fontDialog.okPressed();
  }

  /**
   * Set the variable data for the specified index.
   *
   * @param index The index.
   * @param value The value to be added.
   */
  public void setVariableData(int index, String value) {
    // Negative indexes are silently ignored and never stored.
    if (index < 0) {
      return;
    }
    // Empty and null values remove the entry, so a stored value always has at least one character.
    if (value != null && value.length() >= 1) {
      stringData.put(index, value);
    } else {
      stringData.remove(index);
    }
  }

  /**
   * Remove the variable data for the specified index.
   *
   * @param index The index.
   */
  public void removeVariableData(int index) {
    stringData.remove(index);
  }

  /**
   * Get the variable data for the specified index.
   *
   * @param index The index.
   * @return The string.
   */
  public String getVariableData(int index) {
    String result = stringData.get(index);
    if (result == null) {
      // Callers never get null; a missing index reads as an empty string, which setVariableData
      // would treat as a removal.
      return "";
    }
    return result;
  }

  /**
   * A list of indexes where there is defined variable data.
   *
   * @return Int array.
   */
  public int[] getVariableIndexes() {
    int[] result = new int[stringData.size()];
    Iterator<Integer> iterator = stringData.keySet().iterator();
    // The keys come back in HashMap order, not sorted; callers must not assume ascending indexes.
    for (int i = 0; i < stringData.size(); i++) {
      result[i] = iterator.next();
    }
    return result;
  }

  /**
   * Get the Type of this VariableDataFactory.
   *
   * @return The type.
   */
  public Type getType() {
    return Type.text;
  }

  /**
   * Copy all the variable data for the given VariableDataFactory.
   *
   * @param factory VariableDataFactory.
   */
  public void copyVariableData(final IVariableDataFactory factory) {
    int[] indexes = factory.getVariableIndexes();
    for (int i : indexes) {
      // Each value goes through setVariableData, so negative indexes and empty strings from the
      // source are dropped, and existing entries at other indexes are kept.
      int j = i;
      setVariableData(j, factory.getVariableData(j));
    }
  }
}
