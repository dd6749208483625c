package onyx.framework.ui;

/**
 * Names one kind of visual proxy that an IVisualProxyProvider can create (its "location").
 * Two properties are the same when their names are the same.
 */
public class UIProperty {
	private final String name;

	public UIProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// Compares names only. The name must not be null, or equals and hashCode throw.
		return (o instanceof UIProperty) && ((UIProperty) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
