package onyx.cutters.languages.mhgl2;

public class OutputFactorsResponse
{
	double conversionFactor;
	
	public OutputFactorsResponse(byte[] data) 
	{
		// Decoded with the platform default charset.
		String dataString = new String(data);
		
		//a response starting with %100,100 means no conversion is needed
		
		if (dataString.startsWith("%100,100"))
		{
			conversionFactor = 1.0;
		} else {
			conversionFactor = 0.4;
		}
	}

	public double getConversionFactor()
	{
		return conversionFactor;
	}

}
