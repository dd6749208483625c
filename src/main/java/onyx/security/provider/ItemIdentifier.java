package onyx.security.provider;

/**
 * Immutable item id, limited to 0..63, which is 6 bits. Two objects are equal when their ids are
 * equal.
 */
public class ItemIdentifier {

	private final int id;

	
	/**
	 * The constructor is private so every instance goes through the range check in
	 * createIdentifier.
	 */
	private ItemIdentifier(int id) {
		
		this.id = id;
	}
	
	public int getId() {
		
		return id;
	}
	
	
	/**
	 * Create a new item identifier for the given id.
	 * 
	 * @param id the item id, in the range 0 to 63
	 * @return a new ItemIdentifier object
	 * @throws IllegalArgumentException thrown if id is out of range
	 */
	public static ItemIdentifier createIdentifier(int id) {
	
		// 0x3F is 63. Negative ids and 64 or above are rejected.
		if ((id < 0) || (id > 0x3F)) {
			
			throw new IllegalArgumentException("Integer out of range for ItemIdentifier");
		}

		return new ItemIdentifier(id);
	}


	
	@Override
	public int hashCode() {
	
		final int prime = 31;
		int result = 1;
		// For example, id 5 hashes to 31 * 1 + 5 = 36, which is consistent with equals because
		// both use only id.
		result = prime * result + id;
		return result;
	}


	
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		
		if (obj == null)
			return false;
		
		// The exact class is compared, so a subclass instance never equals an ItemIdentifier.
		if (getClass() != obj.getClass())
			return false;
		
		final ItemIdentifier other = (ItemIdentifier) obj;
		if (id != other.id)
			return false;
		
		return true;
	}
}
