/*
 * Loads named resources from the jar root, turning any failure into a RuntimeException that
 * carries only the resource name.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

// Reads the images and data files that lie at the root of the game's jar
public final class ResourceLoader
{
	public final Image loadImage(String name)
	{
		try
		{
			return Image.createImage("/" + name);
		}
		catch (IOException e)
		{
			throw new RuntimeException(name);
		}
	}
	
	public final byte[] loadData(String name)
	{
		final InputStream in = getClass().getResourceAsStream("/" + name);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		
		try
		{
			// Reads in 1024-byte chunks until read returns -1 at end of stream; a missing resource
			// gives a null stream, whose read throws and is reported by name.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
			{
				out.write(buffer, 0, n);
			}
			
			in.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException(name);
		}
		
		return out.toByteArray();
	}
}
