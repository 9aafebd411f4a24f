package unnamed;

import javax.microedition.lcdui.Graphics;

// The rows of the statistics screen: a label and its figure on two centred lines each
public final class ListView
{
	public int height;
	private Font font;
	String[] rows;
	
	// rows: label, figure, label, figure...
	public ListView(Font listFont, String[] labelsAndFigures)
	{
		font = listFont;
		rows = labelsAndFigures;
		height = rows.length * (font.lineHeight + font.lineGap);
	}
	
	public final void draw(Graphics g, int x, int y)
	{
		g.setClip(0, 0, 128, 128);
		g.setColor(2588703);
		g.fillRoundRect(x, y, 128 - 2 * x, height, 5, 5);
		
		for (int i = 0; i < rows.length; ++i)
		{
			font.setStyle(1 - i % 2);
			font.drawString(g, rows[i].toCharArray(), 64, y + 1 + i * (font.lineHeight + font.lineGap), 1 | 16);
		}
		
		font.setStyle(0);
	}
}
