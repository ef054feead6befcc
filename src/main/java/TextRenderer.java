import javax.microedition.lcdui.Graphics;

/*
 *   Class: Text Renderer
 *   Description: This Class is responisble for the text to be rendered on the screen.
 *   This includes the arrays of text between certain situations within the game.  
 */
public final class TextRenderer {
	
	//Different Types of Messages to display
	public String[][] messages =
	{
		{ "Passed!", "Enter next stage!" },
		{ "Sorry,", "You lost it!" },
		{ "Game is over,", "Congratulations for", "your win!" }
	};
	//The various names of the levels
	public String[] levelNames =
	{
		"Ghost Valley",
		"Snow Hill",
		"Old Castle",
		"  "
	};
	//The various menu items displayed on the textRenderer
	public String[] menuItems =
	{
		"New Game", // 0
		"Option", // 1
		"Help", // 2
		"About", // 3
		"Exit", // 4
		"Sound", // 5
		"On", // 6
		"Off", // 7
		"OK", // 8
		"Back", // 9
		"Change" // 10
	};
	public String[] lifeLabels =
	{
		"Life"
	};
        //the various help descriptions
	public String[] helpLines =
	{
		"Press 4 to move left.",
		"Press 6 to move right.",
		"Press 5 to attack!",
		"",
		"",
		""
	};
        //The lines shown when about is selected
	public String[] aboutLines =
	{
		"",
		"",
		"",
		"Brightleaf Games,China Shanghai",
		"www.brightleaf.example",
		"",
		""
	};
	public String[] roleLabels =
	{
		"Select Role"
	};
	
	/**
	 * Fixed character width used for centring; the actual font widths are not measured.
	 */
	public static int charWidth = 6; // Width in pixels
	public static int lineHeight = 9; // Height of a line of text, in pixels


	private boolean ready = false;
	
	public TextRenderer()
	{
		try
		{
			
			// ready starts false and is only set here; drawText draws nothing until it is true.
			ready = true;
			

		} catch (Exception e)
		{
		}
	
	}
	
	public final void drawText(Graphics g2d, int x, int y, String str)
	{
		
		if (g2d == null) return;
		if (!ready) return;

		g2d.setColor(0xFFFFFF);//Set the colour to white
		// The clip is reset to the full 176x208 screen before each string.
		g2d.setClip(0, 0, 176, 208);//Clip the drawable area to the 176x208 screen
		g2d.drawString(str, x, y, (Graphics.TOP | Graphics.LEFT));//draw every description text

	}
	
	public final void drawCenteredText(Graphics g2d, int x, int y, String str)
	{
		
		// Centres across the 176-pixel screen: 10 characters take 60 pixels, giving an offset of
		// 58 added to x.
		this.drawText(g2d, x + ((176 - (str.length() * charWidth)) / 2), y, str);

	}
	
	public final void drawLinesAt(Graphics g2d, String[] lines, int x, int y)
	{

		int number = lines.length;
		// Centres the block vertically in 182 pixels using lineHeight, but each line then advances
		// lineHeight + 3 (12 pixels), so longer blocks sit lower than centre.
		y += ((182 - (number * lineHeight)) >> 1);
		int i;

		for (i = 0; i < number; i ++)
		{
			drawText(g2d, x, y, lines[i]);
			y += lineHeight + 3;
		}

	}
	
	public final void drawLines(Graphics g2d, String[] lines)
	{

		drawLinesAt(g2d, lines, 0, 0);

	}
}
