/*
 * Loads and releases the game's images and layout data from the resource path in stages, keeping
 * them in public fields for other code to read. Each load method fetches one group; optional files
 * sit in try blocks that record success in Config flags, while required files let their exception
 * reach the caller. loadMainImages reads the system clock through updateDate, and the season and
 * hour it sets choose seasonal header and sidebar art and, later in loadMenuImages, a day or night
 * menu background. Scene loading is split by a stage number, and the pin images rely on stage 3
 * creating their array.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class GameImages
{
	public Image logo;
	
	public Image title;
	public Image menuBack;
	public Image scrollBar;
	
	public Image lock;
	public Image trophy;
	
	public Image win;
	public Image lose;
	
	public Image faces[];
	
	public Image header;
	public Image sidebar;
	
	public Image menuBg;
	public Image logoMenu;
	public Image sideScroll;
	
	public Image hand;
	public Image power;
	public Image spin;
	public Image bottom;
	public Image left;
	public Image right;
	public Image arrows;
	public Image lane;
	public Image laneMark;
	public Image lane2;
	public Image balls;
	public Image score;
	public Image talkMark;
	public Image laneAds;
	public Image score1;
	public Image score2;
	public Image arrows2;
	public Image scoreMark;
	public Image pins[];
	
	/**
	 * Rectangle tables filled by readLayout during scene stage 0.
	 */
	public Rect powerData[];
	public Rect spinData[];
	public Rect laneMarkData[];
	public Rect arrowsData[];
	public Rect scoreLayoutData[];
	public Rect ballsData[];
	public Rect scoreBoxData[];
	public Rect scoreMarkData[];
	
	/**
	 * Static, so shared by all instances; scene stage 0 tries the event file named after it before
	 * the generic one.
	 */
	public static String eventCode;
	public EventData eventData;
	
	public MotionSet pinMotions;
	public Image scoreMark2;
	
	/**
	 * Calendar values set by updateDate; month is 0-based and hour counts from the start of the
	 * UTC day.
	 */
	public static int dayOfMonth;
	public static int month;
	public static int year;
	
	public static int dayOfWeek;
	public static int season;
	public static int hour;
	
	/**
	 * Non-leap month lengths; updateDate adds February's extra day itself in years divisible by
	 * four.
	 */
	public static final int daysInMonth[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	
	private static Image loadImage(String imgIn)
		throws IOException
	{
		// The path is recorded before the load, so if createImage throws it still names the
		// failing file.
		GameCanvas.lastLoadedPath = imgIn;
		return Image.createImage(imgIn);
	}
	
	public final void loadMotions(int motID)
		throws Exception
	{
		// Only ID 0 loads anything; any other ID leaves pinMotions unchanged.
		switch(motID)
		{
		case 0:
			pinMotions = new MotionSet((new StringBuffer()).append(Config.resourcePath).append("pinmotions.cif").toString());
			break;
		}
	}
	
	public final void loadLogo()
		throws Exception
	{
		logo = loadImage((new StringBuffer()).append(Config.resourcePath).append("c2mlogo.png").toString());
	}
	
	public final void loadMainImages()
		throws Exception
	{
		title = loadImage((new StringBuffer()).append(Config.resourcePath).append("title.png").toString());
		scrollBar = loadImage((new StringBuffer()).append(Config.resourcePath).append("scroll_bar.png").toString());
		Config.scrollBarHeight = scrollBar.getHeight();
		// updateDate must run here because season, and later hour in loadMenuImages, come from the
		// clock values it sets.
		updateDate();
		// Season 0 to 3 maps to spring, summer, autumn and winter art; any other value falls back
		// to spring.
		switch(season)
		{
		
		case 0:
			header = loadImage((new StringBuffer()).append(Config.resourcePath).append("headerspring.png").toString());
			sidebar = loadImage((new StringBuffer()).append(Config.resourcePath).append("sidebarspring.png").toString());
			break;
		
		case 1:
			header = loadImage((new StringBuffer()).append(Config.resourcePath).append("headersummer.png").toString());
			sidebar = loadImage((new StringBuffer()).append(Config.resourcePath).append("sidebarsummer.png").toString());
			break;
		
		case 2:
			header = loadImage((new StringBuffer()).append(Config.resourcePath).append("headerautumn.png").toString());
			sidebar = loadImage((new StringBuffer()).append(Config.resourcePath).append("sidebarautumn.png").toString());
			break;
		
		case 3:
			header = loadImage((new StringBuffer()).append(Config.resourcePath).append("headerwinter.png").toString());
			sidebar = loadImage((new StringBuffer()).append(Config.resourcePath).append("sidebarwinter.png").toString());
			break;
		
		default:
			header = loadImage((new StringBuffer()).append(Config.resourcePath).append("headerspring.png").toString());
			sidebar = loadImage((new StringBuffer()).append(Config.resourcePath).append("sidebarspring.png").toString());
			break;
		}
		Config.headerHeight = header.getHeight();
		// The backdrop is optional: Config.showBackdrop records whether it loaded, and a failure
		// is not passed on.
		try
		{
			menuBack = loadImage((new StringBuffer()).append(Config.resourcePath).append("menuback.png").toString());
			Config.showBackdrop = true;
		}
		catch(Exception exception)
		{
			Config.showBackdrop = false;
		}
	}
	
	public final void releaseMainImages()
	{
		// Only the logo and title are dropped; the scroll bar, header, sidebar and backdrop stay
		// loaded.
		logo = null;
		title = null;
	}
	
	public final void loadMenuImages()
		throws Exception
	{
		// Config.lockLoaded turns true only when both loads in this block succeed.
		try
		{
			loadImage((new StringBuffer()).append(Config.resourcePath).append("icon_ball.png").toString());
			lock = loadImage((new StringBuffer()).append(Config.resourcePath).append("lock.png").toString());
			Config.lockLoaded = true;
		}
		catch(Exception exception)
		{
			Config.lockLoaded = false;
		}
		// A trophy failure is ignored, leaving the field as it was.
		try
		{
			trophy = loadImage((new StringBuffer()).append(Config.resourcePath).append("trophy.png").toString());
		}
		catch(Exception exception) { }
		// hour comes from updateDate, so this relies on loadMainImages having run; before that
		// hour is 0 and the moon image is chosen. Hours 6 through 19 pick the sun image.
		if(hour >= 6 && hour < 20)
			menuBg = loadImage((new StringBuffer()).append(Config.resourcePath).append("sun_menu.png").toString());
		else
			menuBg = loadImage((new StringBuffer()).append(Config.resourcePath).append("moon_menu.png").toString());
		logoMenu = loadImage((new StringBuffer()).append(Config.resourcePath).append("logo_menu_eng.png").toString());
		sideScroll = loadImage((new StringBuffer()).append(Config.resourcePath).append("side-scroll.png").toString());
	}
	
	public final void releaseMenuImages()
	{
		menuBg = null;
		logoMenu = null;
		lock = null;
		trophy = null;
		menuBg = null;
		logoMenu = null;
	}
	
	public final void loadSceneImages(int sceneIn)
		throws Exception
	{
		int i = 0;
		String s = null;
		s = Config.resourcePath;
		// Each call loads one stage; the scene number only chooses which group.
		switch(sceneIn)
		{
		
		case 0:
			// The event animation prefers event-<eventCode>.doi, falls back to event.doi, and is
			// null when neither resource exists.
			if(resourceExists((new StringBuffer()).append(Config.resourcePath).append("event-").append(eventCode).append(".doi").toString()))
				eventData = new EventData((new StringBuffer()).append(Config.resourcePath).append("event-").append(eventCode).append(".doi").toString());
			else
			if(resourceExists((new StringBuffer()).append(Config.resourcePath).append("event.doi").toString()))
				eventData = new EventData((new StringBuffer()).append(Config.resourcePath).append("event.doi").toString());
			else
				eventData = null;
			// Each .dat file becomes a Rect array through readLayout.
			laneMarkData = readLayout((new StringBuffer()).append(s).append("lane_mark.dat").toString());
			powerData = readLayout((new StringBuffer()).append(s).append("power.dat").toString());
			spinData = readLayout((new StringBuffer()).append(s).append("spin.dat").toString());
			arrowsData = readLayout((new StringBuffer()).append(s).append("arrows.dat").toString());
			scoreLayoutData = readLayout((new StringBuffer()).append(s).append("scorelayout.dat").toString());
			ballsData = readLayout((new StringBuffer()).append(s).append("balls.dat").toString());
			scoreBoxData = readLayout((new StringBuffer()).append(s).append("scorebox.dat").toString());
			scoreMarkData = readLayout((new StringBuffer()).append(s).append("scoremark.dat").toString());
			break;
		
		case 1:
			// If score1 fails, score2 may already be loaded; either failure clears
			// Config.scoreImagesLoaded.
			try
			{
				score2 = loadImage((new StringBuffer()).append(s).append("score2.png").toString());
				score1 = loadImage((new StringBuffer()).append(s).append("score1.png").toString());
			}
			catch(Exception exception)
			{
				Config.scoreImagesLoaded = false;
			}
			// Config.showLowerHud is set only when both images load; on failure it keeps its
			// previous value.
			try
			{
				laneAds = loadImage((new StringBuffer()).append(s).append("lane_ads.png").toString());
				bottom = loadImage((new StringBuffer()).append(s).append("bottom.png").toString());
				Config.showLowerHud = true;
			}
			catch(Exception exception1) { }
			try
			{
				talkMark = loadImage((new StringBuffer()).append(s).append("talkmark.png").toString());
				scoreMark2 = loadImage((new StringBuffer()).append(s).append("scoremark2.png").toString());
				arrows2 = loadImage((new StringBuffer()).append(s).append("arrows2.png").toString());
			}
			catch(Exception exception2)
			{
				// Returning here ends the method just as the break would, since nothing follows
				// the switch.
				return;
			}
			break;
		
		case 2:
			// These eight images are required and any failure throws to the caller.
			arrows = loadImage((new StringBuffer()).append(s).append("arrows.png").toString());
			balls = loadImage((new StringBuffer()).append(s).append("balls.png").toString());
			score = loadImage((new StringBuffer()).append(s).append("score.png").toString());
			hand = loadImage((new StringBuffer()).append(s).append("hand.png").toString());
			spin = loadImage((new StringBuffer()).append(s).append("spin.png").toString());
			power = loadImage((new StringBuffer()).append(s).append("power.png").toString());
			scoreMark = loadImage((new StringBuffer()).append(s).append("scoremark.png").toString());
			laneMark = loadImage((new StringBuffer()).append(s).append("lane_mark.png").toString());
			// Side arrows are optional, and Config.showSideArrows tracks whether both loaded.
			try
			{
				left = loadImage((new StringBuffer()).append(s).append("left.png").toString());
				right = loadImage((new StringBuffer()).append(s).append("right.png").toString());
				Config.showSideArrows = true;
			}
			catch(Exception exception3)
			{
				Config.showSideArrows = false;
			}
			break;
		
		case 3:
			try
			{
				// Stage 3 allocates the 49 pin slots and fills 0 to 9; the extra 0 in the path
				// makes the names two digits, pins/00.png to pins/09.png.
				pins = new Image[49];
				for(i = 0; i < 10; i++)
					pins[i] = loadImage((new StringBuffer()).append(Config.resourcePath).append("pins/0").append(i).append(".png").toString());
			}
			catch(Exception exception4) { }
			break;
		
		case 4:
			try
			{
				// Stages 4 to 7 fill later slots of the array made in stage 3. Without it pins is
				// null, the store throws and the catch swallows that, so nothing loads; likewise a
				// missing file stops its batch and leaves the later slots null.
				for(i = 10; i < 20; i++)
					pins[i] = loadImage((new StringBuffer()).append(Config.resourcePath).append("pins/").append(i).append(".png").toString());
			}
			catch(Exception exception5) { }
			break;
		
		case 5:
			try
			{
				for(i = 20; i < 30; i++)
					pins[i] = loadImage((new StringBuffer()).append(Config.resourcePath).append("pins/").append(i).append(".png").toString());
			}
			catch(Exception exception6) { }
			break;
		
		case 6:
			try
			{
				for(i = 30; i < 40; i++)
					pins[i] = loadImage((new StringBuffer()).append(Config.resourcePath).append("pins/").append(i).append(".png").toString());
			}
			catch(Exception exception7) { }
			break;
		
		case 7:
			try
			{
				for(i = 40; i < 49; i++)
					pins[i] = loadImage((new StringBuffer()).append(Config.resourcePath).append("pins/").append(i).append(".png").toString());
			}
			catch(Exception exception8) { }
			break;
		
		case 8:
			lane = loadImage((new StringBuffer()).append(s).append("lane.png").toString());
			break;
		
		case 9:
			lane2 = loadImage((new StringBuffer()).append(s).append("lane2.png").toString());
			break;
		}
	}
	
	public final void releaseSceneData()
	{
		// Clears every reference loaded by the scene stages; pinMotions is kept.
		eventData = null;
		laneMarkData = null;
		powerData = null;
		spinData = null;
		ballsData = null;
		scoreBoxData = null;
		arrowsData = null;
		scoreLayoutData = null;
		scoreMarkData = null;
		arrows = null;
		lane = null;
		laneMark = null;
		lane2 = null;
		balls = null;
		score = null;
		laneAds = null;
		hand = null;
		spin = null;
		score1 = null;
		score2 = null;
		arrows2 = null;
		power = null;
		scoreMark = null;
		talkMark = null;
		bottom = null;
		left = null;
		right = null;
		// This throws if scene 3 was never loaded, because pins is then null.
		for(int i = 0; i < 49; i++)
			pins[i] = null;
	}
	
	public final void loadWinLose()
		throws Exception
	{
		// Config.iconsEnabled is true only when both images load.
		try
		{
			win = loadImage((new StringBuffer()).append(Config.resourcePath).append("win.png").toString());
			lose = loadImage((new StringBuffer()).append(Config.resourcePath).append("lose.png").toString());
			Config.iconsEnabled = true;
		}
		catch(Exception exception)
		{
			Config.iconsEnabled = false;
		}
	}
	
	public final void releaseWinLose()
	{
		win = null;
		lose = null;
	}

	public final void loadFaces()
			throws Exception {
		int i = 0;
		// A one-slot array receives each trial load; only the count survives this loop.
		this.faces = new Image[1];
		Config.faceCount = 0;

		// count the consecutive face images that exist
		for (i = 0; i < 18; i++)
			try {
				// Probing stops at the first missing file, since setting i to 18 ends the loop, so
				// only consecutive names from face0 count, at most 18.
				this.faces[0] = loadImage(Config.resourcePath + "face" + i + ".png");
				Config.faceCount += 1;
			} catch (Exception local) {
				this.faces = null;
				i = 18;
			}

		// Each counted face is loaded again into an array of the right size: with face0 to face4
		// present, faceCount is 5 and five images load. If face0 is absent the array is empty.
		this.faces = new Image[Config.faceCount];
		for (i = 0; i < this.faces.length; i++)
			this.faces[i] = loadImage(Config.resourcePath + "face" + i + ".png");
	}
	
	// Byte 2 holds the entry count, bytes 3..6 say whether each of the four
	// entry fields is stored as one byte (1) or as a two-byte short.
	private static Rect[] readLayout(String file) {
		// sizes[k] is the byte width of field k, in the order x, y, width, height.
		byte[] sizes = new byte[4];

		byte[] data = Config.readBytes(file);
		int i = 0;
		// Bytes 0 and 1 are skipped and the count is taken straight from data[2], so i starts on
		// the size flags at offset 3.
		i += 2;
		i++;

		int count = 0;

		Rect[] rects = new Rect[count = data[2]];
		for (int k = 0; k < 4; k++) {
			sizes[k] = data[(i++)];
		}
		for (int k = 0; k < count; k++) {
			rects[k] = new Rect();
			// A one-byte field is a signed Java byte, so 0xFF reads as -1; any other flag means
			// two bytes through Config.readShort. With flags 1, 1, 2, 2 each entry takes six
			// bytes.
			if (sizes[0] == 1)
				rects[k].x = data[(i++)];
			else {
				rects[k].x = Config.readShort(data[(i++)], data[(i++)]);
			}
			if (sizes[1] == 1)
				rects[k].y = data[(i++)];
			else {
				rects[k].y = Config.readShort(data[(i++)], data[(i++)]);
			}
			if (sizes[2] == 1)
				rects[k].width = data[(i++)];
			else {
				rects[k].width = Config.readShort(data[(i++)], data[(i++)]);
			}
			if (sizes[3] == 1)
				rects[k].height = data[(i++)];
			else {
				rects[k].height = Config.readShort(data[(i++)], data[(i++)]);
			}
		}
		return rects;
	}
	
	private static boolean resourceExists(String resourcePath)
	{
		// The lookup goes through String's class, and the stream is closed at once because only
		// whether it opened matters.
		InputStream in = resourcePath.getClass().getResourceAsStream(resourcePath);
		if(in != null)
		{
			try
			{
				in.close();
			}
			catch(IOException exception) { }
			return true;
		}
		else
			return false;
	}
	
	// Derives hour, weekday, year, month, day and season from the system clock.
	private static void updateDate()
	{
		// Seconds since the epoch are cut to whole hours, kept in i, then to whole days; hour is
		// the remainder, so 50 hours gives day 2 and hour 2.
		dayOfMonth = (int)(System.currentTimeMillis() / 1000L);
		dayOfMonth /= 60;
		dayOfMonth /= 60;
		int i = dayOfMonth;
		dayOfMonth /= 24;
		hour = i - dayOfMonth * 24;
		dayOfWeek = (dayOfMonth + 3) % 7;
		year = 1970;
		// Whole years are removed while the remaining days exceed that year's length, treating
		// every fourth year as leap; the loop leaves once the 0-based day is at most 364, or 365
		// in a leap year.
		do
		{
			if(dayOfMonth <= ((year & 3) == 0 ? 365 : 364))
				break;
			if((year & 3) == 0)
				dayOfMonth--;
			dayOfMonth -= 365;
			year++;
		} while(true);
		month = 0;
		// Month lengths are subtracted the same way, with an extra day for February in leap years,
		// leaving month and dayOfMonth 0-based; day 40 of a year gives month 1, day 9.
		do
		{
			int j = dayOfMonth - daysInMonth[month];
			if(month == 1 && (year & 3) == 0)
				j--;
			if(j >= 0)
			{
				month++;
				dayOfMonth = j;
			} else
			{
				break;
			}
		} while(true);
		dayOfWeek -= dayOfMonth % 7;
		if(dayOfWeek < 0)
			dayOfWeek += 7;
		// Months map to seasons in threes: March to May give 0, June to August 1, September to
		// November 2, December to February 3; for January, (0 + 10) % 12 / 3 is 3.
		season = (month + 10) % 12 / 3;
	}
}
