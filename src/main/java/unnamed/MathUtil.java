package unnamed;

// Sine and cosine of whole degrees, in units of 1/10000
public final class MathUtil
{
	public static int sin(int degrees)
	{
		return (int)(Math.sin(Math.toRadians(degrees % 360)) * 10000.0);
	}
	
	public static int cos(int degrees)
	{
		return (int)(Math.cos(Math.toRadians(degrees % 360)) * 10000.0);
	}
}
