import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 *   Class: Scrolling Map
 *   Description: This Class handles is responsible for the scrolling map and all the sprites
 *   and animated tiles that are used within a level.
 */
public final class ScrollingMap { 
	
	public int tilesAcross; /*Set to the width of the visible map in tiles, plus one*/
	public int tilesDown; /*Set to the height of the map in tiles*/
	public int rowOffset; /*Set to the map row from which drawing starts*/
	public int tileWidth; /*Set to the width of each tile*/
	public int tileHeight; /*Set to the height of each tile*/
	public int tilesPerRow; /*Set to the width of the tile sheet / tileWidth*/
	private int clipWidth; /*Set to tilesOfScreen * tileWidth (The width of the drawable screen)*/
	private int clipHeight; /*Set to tilesDown * tileHeight (The height of the drawable screen*/
	private int scrollX; /*Set to 0, this is the users movment on the x coordinate*/
	public Image buffer; /*a buffered object that is used to drawing the map*/
	public Image tileSheet; /*The tile sheet image*/
	public AnimatedTile[] tileSprites;
	public int currentColumn;
	private int spriteScroll;
	public byte[] mapData;
	public byte[] tileAttributes;
	public int mapStride;
	public int mapWidth;
	public int mapHeight;

	//The constructor for the scrollingmap class
	public ScrollingMap(int tilesAcross, int tilesDown, int rowOffset, int tileNo, int tileWidth, int tileHeight, int mapNo, ScrollingMap sharedMap, Image buffer) {
		
		this.clipWidth = (tilesAcross * tileWidth); //Sets the clipWidth
		this.clipHeight = (tilesDown * tileHeight); //Sets the clipHeight
		this.buffer = buffer; //Sets the buffer image
		// The buffer holds one column more than the visible width, so a column can be redrawn off
		// screen while the rest scrolls.
		this.tilesAcross = (1 + tilesAcross); //How many tiles to keep in the buffer on the X axis
		this.tilesDown = tilesDown; //How many tiles to display on the Y axis
		this.rowOffset = rowOffset; //Set the rowOffset to draw the map from
		this.tileWidth = tileWidth; //Set To Tile Width
		this.tileHeight = tileHeight; //Set To Tile Height
		if (sharedMap == null) //if there is no map to share the tiles with, load them
		{
			try {
				// Tile set 9 reuses sheet 6, while the animated tiles below still use the number
				// 9.
				this.tileSheet = Image.createImage("/tile_0" + (tileNo == 9 ? 6 : tileNo) + ".png"); //attempt to create a sprite from this dir
			} catch (IOException e) {
			}
			this.tileSprites = new AnimatedTile[5]; //build a new container for the sprite when with a max size of 5
			for (int i = 0; i < 5; i++) //for each tile until 5 has been reached
			{
				// Loads five animated tiles whose names end in 'b' to 'f' (character codes 98 to
				// 102); map values 29 to 33 select them in paintSprites.
				this.tileSprites[i] = new AnimatedTile("/tile_0" + tileNo + "_" + (char)(98 + i) + "", 1, 1, true); //load the animated tile
			}
		} else {
			// When another map is given, its tile sheet, animated tiles and level data are shared
			// by reference, and no level file is read.
			this.tileSheet = sharedMap.tileSheet;// else share the tilesheet
			this.tileSprites = sharedMap.tileSprites; //share the tilesprites of the other map
		}
		// A tile index t sits at column t % tilesPerRow and row t / tilesPerRow of the sheet. With
		// a 64-pixel-wide sheet and 16-pixel tiles, tile 5 is column 1, row 1.
		this.tilesPerRow = (this.tileSheet.getWidth() / tileWidth); //set how many tiles can be drawn per row
		this.tileSheet.getHeight();
		if (sharedMap == null) { 
			this.loadLevel("/level/level_0" + tileNo + ".lyr"); //load the level from the resource path
			
		} else {
			//copy the level data from the other map
			this.mapData = sharedMap.mapData; 
			this.mapWidth = sharedMap.mapWidth;
			this.mapHeight = sharedMap.mapHeight;
			this.mapStride = sharedMap.mapStride;
			this.tileAttributes = sharedMap.tileAttributes;
		}
		this.renderBackground(); //render the background 
		
	}

	//the method responsible for drawing the map into the buffer
	private void renderBackground() {
		Graphics dfGraphics = this.buffer.getGraphics(); //get the graphics for the buffer
		int i; //while i is less than the tiles across we
		for (i = 0; i < this.tilesAcross; i++) {
			int cx = i % this.tilesAcross; //the buffer column for this tile
			int j; //while j is less than tiles down we
			for (j = 0; j < this.tilesDown; j++) {
				// Map values are stored one-based, so 0 becomes -1 here. The initial fill reads
				// map columns 0 to tilesAcross-1, which must be within mapWidth.
				int tile = this.mapData[cx + ((j + this.rowOffset) * this.mapStride)] - 1; //the tile to display at this position
				dfGraphics.setClip((cx * this.tileWidth), (j * this.tileHeight), this.tileWidth, this.tileHeight); //create a clip the size of one tile
				// The sheet is drawn shifted so that only the chosen tile falls inside the
				// one-tile clip.
				dfGraphics.drawImage(this.tileSheet, ((i * this.tileWidth) - ((tile % this.tilesPerRow) * this.tileWidth)), ((j * this.tileHeight)
					- ((tile / this.tilesPerRow) * this.tileHeight)), 0); //draw the tile from the tile sheet
			}
		}
		// The next column to be drawn is the first map column past the ones already in the buffer.
		this.currentColumn = this.tilesAcross; //set the current column to tiles across
		
	}

	//draws one map column into a column of the buffer
	private void renderColumn(int column, int mapColumn) {
		// The buffer is a ring of tilesAcross columns, so map columns reuse buffer slots in turn.
		column %= this.tilesAcross; //wrap to a buffer column
		Graphics dfGraphics = this.buffer.getGraphics(); //the graphics of the buffer
		int i;
		for (i = 0; i < this.tilesDown; i++) //when i is less than tilesdown we run this loop
		{
			int tile = this.mapData[mapColumn + ((i + this.rowOffset) * this.mapStride)] - 1; //the tile to display at this position
			dfGraphics.setClip((column * this.tileWidth), (i * this.tileHeight), this.tileWidth, this.tileHeight); //create a clip the size of one tile
			dfGraphics.drawImage(this.tileSheet, ((column * this.tileWidth) - ((tile % this.tilesPerRow) * this.tileWidth)), ((i * this.tileHeight)
					- ((tile / this.tilesPerRow) * this.tileHeight)), 0); //draw the tile from the tile sheet
		}
	}

	//scroll function responsible for scrolling the map
	public final void scroll(int scroll) {
		int tmp;
		tmp = this.scrollX / this.tileWidth;
		// A column is only redrawn when scrollX crosses a tile boundary. Only one column is drawn
		// per call, so a single step should stay below tileWidth.
		if (tmp != ((scroll + this.scrollX) / this.tileWidth)) //check whether the scroll crosses into a new tile column
		{
			// The buffer column that just left the screen is refilled with the next map column,
			// and the map column wraps to 0 at mapWidth.
			this.renderColumn(tmp, this.currentColumn++);
			if (this.currentColumn >= this.mapWidth)
				this.currentColumn = 0;
		}
		this.scrollX += scroll; //add the movement to the screen position 
		// Wraps only when scrollX is greater than the buffer width, so a value exactly equal to it
		// is kept.
		if (this.scrollX > (this.tilesAcross * this.tileWidth)) 
			this.scrollX %= (this.tilesAcross * this.tileWidth);
	}

	//advances the scroll position of the sprites
	public final void advanceSprites(int scroll) {
		this.spriteScroll += scroll; //increment sprite scroll
	}

	//the function responsible for drawing the buffer to the screen
	public final void paintBackground(Graphics g2d, int x, int y) {
		
		g2d.setClip(x, y, this.clipWidth, this.clipHeight); //clip to the drawable area
		g2d.drawImage(this.buffer, (x - this.scrollX), y, (Graphics.TOP | Graphics.LEFT)); //draw the buffer
		// A second copy is drawn one buffer width to the right, to cover the part uncovered once
		// the first copy has scrolled left.
		g2d.drawImage(this.buffer, ((x - this.scrollX) + (this.tilesAcross * this.tileWidth)), y, (Graphics.TOP | Graphics.LEFT)); //draw the buffer again after itself so the scrolling is seamless
		
	}

	//draws the animated tiles of the given map row
	public final void paintSprites(Graphics g2d, int x, int y, int depth) {
		int scroll = this.spriteScroll;
		int srow = scroll / this.tileWidth; //the first visible column
		int xx = scroll % this.tileWidth; //the pixel offset inside that column
		// depth selects the map row; srow is not wrapped, so the index can run past the end, and
		// the loop below pulls it back by whole rows.
		int counter = srow + (depth * this.mapStride); //index of the first visible tile in the map data
		while (counter >= (this.mapHeight * this.mapWidth)) //wrap the index back into the map data
		{
			counter -= this.mapWidth;
		}
		int i;
		for (i = 0; i < this.tilesAcross; i++) { // for every tile in tilesacross we 
			// Values of 29 and above are animated tiles; value minus 29 indexes tileSprites, which
			// has five entries (29 to 33).
			if (this.mapData[counter] != 0 && this.mapData[counter] >= (29)) {
				this.tileSprites[this.mapData[counter] - (29)].draw(g2d, x - xx,
						y - this.tileSprites[this.mapData[counter] - (29)].yOffset);//draw the animated tile
			}
			counter++;
			// At the end of the map data the index steps back one row, so the last row repeats
			// instead of running out of bounds.
			if (counter == (this.mapHeight * this.mapWidth)) //wrap around at the end of the map data
			{
				counter -= this.mapWidth; 
			}
			x += this.tileWidth; //move to the next tile position
			
		}
		
	}

	//the function to change signed bytes to unsigned bytes to load the level map
	public final int toUnsigned(byte b) {
		// Converts a byte to the range 0 to 255, for example -1 becomes 255.
		int h = b; //h = value of b
		if (b < 0) { //if smaller than zero
			h += 256; 
		}
		return h; //return unsigned int
	}
	
	//function that is responsible for loading level data
	public final void loadLevel(String filename) {
		
		this.currentColumn = this.tilesAcross; //reset the current column to tiles across
		this.scrollX = 0; //reset the screen position to 0
		this.spriteScroll = 0; //reset the sprite position to 0
		this.mapData = null; //release the old map data
		this.tileAttributes = null; //release the old tile attributes
		// The old arrays are released and garbage collection is run before the new ones are
		// allocated, to lower peak memory.
		System.gc(); //free memory before loading
		byte tmp[] = new byte[8];
		// readFully waits for every byte asked for, where read may return fewer.
		DataInputStream is = new DataInputStream(getClass().getResourceAsStream(filename));//open the level resource
		try { //try the following code if it returns no exceptions
			//lets get data from this input stream
			is.readFully(tmp, 0, 4); // read the map width and height
			this.mapWidth = this.toUnsigned(tmp[1]); // gets the unsigned byte into an integer.
			this.mapWidth += (this.toUnsigned(tmp[0]) << 8); // adds the high byte of the map width.
			this.mapHeight = this.toUnsigned(tmp[3]); // gets the unsigned byte into an integer.
			this.mapHeight += (this.toUnsigned(tmp[2]) << 8); // adds the high byte of the map height.
			this.mapStride = this.mapWidth; //one map row per stride
			this.mapData = new byte[this.mapWidth * this.mapHeight]; // set the new map data
			this.tileAttributes = new byte[this.mapWidth]; //set teh new tile attributes
			is.readFully(this.mapData, 0, this.mapWidth * this.mapHeight); // read the map data
			is.readFully(tmp, 0, 2); //read the number of attribute entries
			int length = this.toUnsigned(tmp[1]);
			length += (this.toUnsigned(tmp[0]) << 8);
			for (int i = 0; i < this.mapWidth; i++) //for each map width
			{
				this.tileAttributes[i] = 0; //clear the tile attribute
			}
			for (int i = 0; i < length; i++) //for every length
			{
				is.readFully(tmp, 0, 3); //read the following into tmp
				// Each entry is column, (unused), value. The value minus 30 fills the low four
				// bits first, and a second entry for the same column fills the high four bits.
				if (this.tileAttributes[this.toUnsigned(tmp[0])] == 0) //first value goes into the low bits, a second one into the high bits
				{
					this.tileAttributes[this.toUnsigned(tmp[0])] = (byte)(tmp[2] - (30));
				} else {
					this.tileAttributes[this.toUnsigned(tmp[0])] += ((tmp[2] - (30)) << 4);
				}
			}
		} catch (Exception e) {
		}
		try {
			is.close(); //close the level resource
		} catch (Exception e) {
		}
		System.gc(); //free memory after loading
		
	}
}
