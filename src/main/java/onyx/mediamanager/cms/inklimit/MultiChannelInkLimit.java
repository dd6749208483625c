/*
 * Holds the settings of a multichannel ink limit: a total ink value, a black value, a chromatic
 * value and two auto flags. It can be built from defaults, from explicit values, or from an SCTB
 * value array parsed from a table file. getRepresentation writes the same values back as SCTB and
 * SCTBAUTOVALUES text lines in the layout that setAll reads. getLabel turns the values into
 * percentages for display, and equals and hashCode compare all five fields.
 */
package onyx.mediamanager.cms.inklimit;

public class MultiChannelInkLimit implements InkLimit {
	//-----------------------------------------------------------------------------
	// Constants.
	//-----------------------------------------------------------------------------
	private static final double DEFAULT_INKLIMIT  = 4.0;
	private static final double DEFAULT_BLACKCOMP = 1.0;
	private static final double DEFAULT_CHROMATIC = 1.0;

	//-----------------------------------------------------------------------------
	// Member Data.
	//-----------------------------------------------------------------------------

	private double totalInk;
	private double chromatic;
	private double black;
	/**
	 * Both auto flags start true, so only the five-argument and array constructors turn them off.
	 * The total-ink-only and no-argument constructors leave them on.
	 */
	private boolean autoChromatic = true;
	private boolean autoBlack = true;

	//-----------------------------------------------------------------------------
	// Construction.
	//-----------------------------------------------------------------------------

	public MultiChannelInkLimit(double totalInk, double chromatic,
			double black, boolean autoChromatic, boolean autoBlack) {

		this.totalInk = totalInk;
		this.chromatic = chromatic;
		this.black = black;
		this.autoChromatic = autoChromatic;
		this.autoBlack = autoBlack;
	}

	/**
	 * The auto flags keep their initial value of true, and black and chromatic both take the 1.0
	 * default.
	 */
	public MultiChannelInkLimit(double totalInk) {

		this.totalInk = totalInk;
		this.chromatic = DEFAULT_CHROMATIC;
		this.black = DEFAULT_BLACKCOMP;
	}

	/**
	 * Expects the SCTB value array of a table file. The auto flags are forced off here, and the
	 * reader may switch them back on afterwards from SCTBAUTOVALUES.
	 */
	public MultiChannelInkLimit(double[] values) {

		setAll(values);
		this.autoChromatic = false;
		this.autoBlack = false;
	}

	public MultiChannelInkLimit() {

		totalInk = MultiChannelInkLimit.DEFAULT_INKLIMIT;
		chromatic = MultiChannelInkLimit.DEFAULT_CHROMATIC;
		black = MultiChannelInkLimit.DEFAULT_BLACKCOMP;
	}

	//-----------------------------------------------------------------------------
	// Internal methods.
	//-----------------------------------------------------------------------------

	private void setAll(double values[]) {
		// Precondition: values needs at least three entries. When index 2 is 3 it needs at least
		// eleven, because index 10 is read without a length check. With any other ID the method
		// returns at once, and all three values keep their initial 0.0.
		int count = values.length;

		// fparse tree from tablefile must carry an ID of 3 indicating multichannel ink control.
		if (values[2] != 3)
			return;

		// Value in fparse tree datafield 3 becomes the total ink.
		totalInk  = values[3];

		// Value in fparse tree datafield 10 becomes the black adjustment.
		black     = values[10];

		// If fparse tree datafield 12 exists, use its value (which could be zero).
		// If it does not exist use default value.
		if (count > 12) {
			// count > 12 means the array has at least 13 entries, so index 12 exists. An array of
			// exactly 11 or 12 entries gets the 1.0 default instead.
			chromatic = values[12];
		} else {
			chromatic = DEFAULT_CHROMATIC;
		}
	}

	//-----------------------------------------------------------------------------
	// Public methods.
	//-----------------------------------------------------------------------------
	public void setAutoBlack(boolean autoBlack) {
		this.autoBlack = autoBlack;
	}

	public void setAutoChromatic(boolean autoChromatic) {
		this.autoChromatic = autoChromatic;
	}

	public boolean getAutoBlack() {
		return this.autoBlack;
	}

	public boolean getAutoChromatic() {
		return this.autoChromatic;
	}

	@Override
	public String getRepresentation() {

		String representation = "";
		// Index 0 is total ink, 1 is 0, and 2 is the type ID 3. Indices 3 to 9 repeat total ink,
		// 10 is black, 11 is 0.0 and 12 is chromatic. Reading these back through setAll restores
		// all three values, and the second line stores autoBlack and autoChromatic as 1 or 0 in
		// that order.
		representation = String.format("SCTB { %f %d %d %f %f %f %f %f %f %f %f %f %f }\n" +
		"SCTBAUTOVALUES { %d %d }\n",

		totalInk,
		0,
		3,
		totalInk,
		totalInk,
		totalInk,
		totalInk,
		totalInk,
		totalInk,
		totalInk,
		black,
		0.0,
		chromatic,
		autoBlack ? 1 : 0,
		autoChromatic ? 1 : 0
		);
		return representation;
	}

	public double getTotalInk()
	{
		return totalInk;
	}

	public void setTotalInk(double totalInk)
	{
		this.totalInk = totalInk;
	}

	public double getChromatic()
	{
		return chromatic;
	}

	public void setChromatic(double chromatic)
	{
		this.chromatic = chromatic;
	}

	public double getBlack()
	{
		return black;
	}

	public void setBlack(double black)
	{
		this.black = black;
	}

	@Override
	public String getLabel()
	{
		String label = "Multichannel Ink Limit";
		// Example: totalInk 3.2, black 3.0 and chromatic 1.0 give A=320, D=50% and E=0%.
		label = String.format("[Multichannel Ink Limit Settings: A=%d, D=%d%%, E=%d%%]", Math.round(totalInk * 100), toPercent(black), toPercent(chromatic));
		return label;
	}

	private static int toPercent(double value)
	{
		// Maps 1..5 onto 0..100: 1.0 gives 0, 3.0 gives (2 / 4) * 100 = 50, and 5.0 gives 100.
		// Values below 1 give negative percentages.
		return (int)Math.round((value - 1) / 4 * 100);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses. Each double is then folded by
		// XOR-ing its high and low 32 bits, as Double.hashCode does, so equal objects always hash
		// alike.
		result = prime * result + (autoBlack ? 1231 : 1237);
		result = prime * result + (autoChromatic ? 1231 : 1237);
		long temp;
		temp = Double.doubleToLongBits(black);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(chromatic);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(totalInk);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MultiChannelInkLimit other = (MultiChannelInkLimit) obj;
		if (autoBlack != other.autoBlack)
			return false;
		if (autoChromatic != other.autoChromatic)
			return false;
		// Comparing bit patterns treats NaN as equal to itself and 0.0 as different from -0.0,
		// which keeps equals consistent with hashCode.
		if (Double.doubleToLongBits(black) != Double
				.doubleToLongBits(other.black))
			return false;
		if (Double.doubleToLongBits(chromatic) != Double
				.doubleToLongBits(other.chromatic))
			return false;
		if (Double.doubleToLongBits(totalInk) != Double
				.doubleToLongBits(other.totalInk))
			return false;
		return true;
	}


}
