/*
 * Loads a packed animation from a resource in the constructor and plays it back on a TextPanel.
 * The file supplies a palette, a set of pictures made of 4-bit palette indices, a frame size and
 * background color, and sequences whose frames place pictures on a grid. Callers pick a sequence
 * with selectSequence, advance with nextFrame and paint the current frame with draw. sequenceIndex
 * and frameIndex are the shared cursor all three use. setTiming arms a one-shot flag, triggered,
 * which nextFrame raises when it steps past a chosen frame.
 */
package unnamed;

public final class EventData
{
	private Block blocks[];
	private Sequence sequences[];
	private Block currentBlock;
	private Frame currentFrame;
	private byte pixels[];
	private byte blockCount;
	private byte sequenceCount;
	private int frameWidth;
	private int frameHeight;
	private int transparentColor;
	/**
	 * Palette index that draw never paints, so the background fill shows through there.
	 */
	private byte transparentIndex;
	private byte paletteSize;
	/**
	 * Packed 0xRRGGBB colors, one per palette entry, built from three file bytes each.
	 */
	private int palette[];
	private byte sequenceIndex;
	private byte frameIndex;
	public boolean triggered;
	/**
	 * Frame index that raises triggered when nextFrame leaves it; -1 never matches because
	 * frameIndex starts at 0 and only grows.
	 */
	private int triggerFrame;
	public int triggerValue;
	
	public EventData(String fileIn)
	{
		blockCount = 0;
		sequenceCount = 0;
		sequenceIndex = 0;
		frameIndex = 0;
		load(fileIn);
	}
	
	public final void rewind()
	{
		// Only the frame resets; the trigger settings and the triggered flag are kept.
		frameIndex = 0;
	}
	
	public final boolean selectSequence(byte indexIn)
	{
		// Indices at or past sequenceCount return false and leave the current sequence, frame and
		// trigger untouched.
		if(indexIn >= sequenceCount)
			return false;
		// A successful switch restarts at frame 0 and disarms the trigger.
		sequenceIndex = indexIn;
		frameIndex = 0;
		setTiming(-1, 0);
		return true;
	}
	
	public final void setTiming(int frameIn, int valueIn)
	{
		triggered = false;
		triggerFrame = frameIn;
		triggerValue = valueIn;
	}
	
	public final boolean nextFrame()
	{
		// At the last frame this returns false without moving, so the last frame stays on screen;
		// a triggerFrame equal to the last frame therefore never fires.
		if(frameIndex + 1 >= sequences[sequenceIndex].frameCount) 
		{
			return false;
		}
		
		// The check runs before the increment: after setTiming(2, v), the call that moves from
		// frame 2 to frame 3 sets triggered.
		if(frameIndex == triggerFrame)
		{
			triggered = true;
		}
		
		++frameIndex;
		
		return true;
	}
	
	public final void draw(TextPanel panelIn, int unitSizeIn, int unitGapIn)
	{
		int w = frameWidth;
		int h = frameHeight;
		
		// Centers the frame on the panel; for a frame 40 wide and centerX 60, x starts at 40.
		int x = panelIn.centerX - (w >> 1);
		int y = panelIn.centerY - (h >> 1);
		int x2 = x;
		int y2 = y;
		
		// Config.clipFull chooses between clearing the whole panel and clearing only the
		// horizontal band the frame occupies.
		if(Config.clipFull)
		{
			panelIn.setClipRect(0, 0, panelIn.width, panelIn.height);
			panelIn.fillRect(0, 0, panelIn.width, panelIn.height, transparentColor);
		}
		else
		{
			panelIn.setClipRect(0, y, panelIn.width, h);
			panelIn.fillRect(0, y, panelIn.width, h, transparentColor);
		}
		
		currentFrame = getCurrentFrame();
		
		byte c = currentFrame.count;
		
		for(int i = 0; i < c; ++i) 
		{
			// Placement coordinates are in grid cells of unitSizeIn plus unitGapIn pixels, so with
			// size 3 and gap 1 a placement at x = 2 starts 8 pixels right of the origin.
			int xo = currentFrame.placements[i].x * (unitSizeIn + unitGapIn);
			int yo = currentFrame.placements[i].y * (unitSizeIn + unitGapIn);
			
			currentBlock = getBlock(currentFrame.placements[i].blockIndex);
			
			short cw = currentBlock.width;
			short ch = currentBlock.height;
			
			pixels = currentBlock.pixels;
			
			// ii walks the block's pixel bytes across all rows, since rows are stored back to back
			// with no padding.
			int ii = 0;
			
			y = y2 + yo;
			
			for(int j = 0; j < ch; ++j) 
			{
				x = x2 + xo;
				
				// each byte holds two 4-bit palette indices
				for(int k = 0; k < cw >> 1; ++k) 
				{
					// The high nibble is the left pixel and the low nibble the right one; odd
					// widths lose their last column, as width 5 gives two bytes, four pixels, per
					// row.
					byte color = (byte)((pixels[ii] & 0xf0) >>> 4);
						
					// Indices past the palette's end are skipped along with the transparent one,
					// so palette is never indexed out of range.
					if(transparentIndex != color && color < paletteSize) 
					{
						panelIn.fillRect(x, y, unitSizeIn, unitSizeIn, palette[color]);
					}
					
					x = x + (unitSizeIn + unitGapIn);
					
					color = (byte)(pixels[ii] & 0xf);
						
					if(transparentIndex != color && color < paletteSize) 
					{
						panelIn.fillRect(x, y, unitSizeIn, unitSizeIn, palette[color]);
					}
					
					x = x + (unitSizeIn + unitGapIn);
					
					++ii;
				}
				
				y = y + (unitSizeIn + unitGapIn);
			}
		}
	}
	
	private void load(String fileIn)
	{
		for(int i = 0; i < sequenceCount; ++i) 
		{
			if(sequences[i] != null) 
			{
				sequences[i] = null;
			}
		}
		
		// Fields are read in a fixed order with p tracking the offset; each nested read returns
		// the bytes it consumed, so p lands on the next field.
		byte data[] = Config.readBytes(fileIn);
		
		int p = 0;
		
		// Counts here and below are signed bytes, so the format holds at most 127 of each.
		paletteSize = data[p++];
		transparentIndex = data[p++];
		
		palette = new int[paletteSize];
		
		for(int i = 0; i < paletteSize; ++i) 
		{
			// Three bytes, red first, packed into one int: bytes 0x12 0x34 0x56 give 0x123456.
			palette[i] = ((data[p] & 0xff) << 16) | ((data[p + 1] & 0xff) << 8) | (data[p + 2] & 0xff);
			p += 3;
		}
		
		blockCount = data[p++];
		
		blocks = new Block[blockCount];
		
		for(int i = 0; i < blockCount; ++i) 
		{
			p += (blocks[i] = new Block()).read(data, p);
		}
		
		frameWidth = Config.readInt(data, p);
		
		p += 4;
		
		frameHeight = Config.readInt(data, p);
		
		p += 4;
		
		transparentColor = ((data[p] & 0xff) << 16) | ((data[p + 1] & 0xff) << 8) | (data[p + 2] & 0xff);
		
		p += 3;
		
		sequenceCount = data[p++];
		
		sequences = new Sequence[sequenceCount];
		
		for(int k = 0; k < sequenceCount; ++k) 
		{
			p += (sequences[k] = new Sequence()).read(data, p);
		}
	}
	
	private Frame getCurrentFrame()
	{
		return sequences[sequenceIndex].frames[frameIndex];
	}
	
	private Block getBlock(byte indexIn)
	{
		return blocks[indexIn];
	}

	/**
	 * A picture of width by height pixels, two 4-bit palette indices a byte, stored as its width
	 * and height bytes followed by the pixel bytes.
	 */
	private static final class Block
	{
		short width;
		short height;
		byte pixels[];

		final int read(byte dataIn[], int offsetIn)
		{
			width = (short)(dataIn[offsetIn] & 0xff);
			height = (short)(dataIn[offsetIn + 1] & 0xff);
			// Each row holds width / 2 bytes, so an 8 by 3 block stores 12 bytes and read returns
			// 14, counting the two size bytes.
			pixels = new byte[(width >> 1) * height];
			System.arraycopy(dataIn, offsetIn + 2, pixels, 0, pixels.length);
			return 2 + pixels.length;
		}
	}

	/**
	 * Where a frame puts one picture, in grid units, and which picture.
	 */
	private static final class Placement
	{
		/**
		 * Signed, so negative offsets place a picture left of or above the frame origin.
		 */
		byte x;
		byte y;
		byte blockIndex;
	}

	private static final class Frame
	{
		/**
		 * Number of placements in this frame; draw paints them in array order, so later ones cover
		 * earlier ones.
		 */
		byte count;
		Placement placements[];
	}

	/**
	 * A run of frames: the frame count, then for each frame its placement count and the x, y and
	 * picture bytes of each placement.
	 */
	private static final class Sequence
	{
		byte frameCount;
		Frame frames[];

		final int read(byte dataIn[], int offsetIn)
		{
			int p = offsetIn;
			frameCount = dataIn[p++];
			frames = new Frame[frameCount];
			for(int i = 0; i < frameCount; ++i)
			{
				Frame frame = frames[i] = new Frame();
				frame.count = dataIn[p++];
				frame.placements = new Placement[frame.count];
				for(int j = 0; j < frame.count; ++j)
				{
					Placement placement = frame.placements[j] = new Placement();
					placement.x = dataIn[p++];
					placement.y = dataIn[p++];
					placement.blockIndex = dataIn[p++];
				}
			}
			// Consumes one byte, then one per frame plus three per placement: two frames of one
			// and two placements take 1 + 4 + 7 = 12 bytes.
			return p - offsetIn;
		}
	}
}
