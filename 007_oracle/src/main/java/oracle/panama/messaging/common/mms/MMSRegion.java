/*
 * Describes one rectangular layout region of an MMS presentation and collects the media files
 * shown in it. The constructor fixes the geometry, stacking order, positioning mode and fit value,
 * and the position and size getters render those numbers as text. addText, addImage and addRington
 * all go through addFile, which checks the path, reads the whole file into memory and appends an
 * MMSFile keyed by the file's short name. removeFile finds entries by that same short name, and
 * files() hands out the live vector, not a copy.
 */
package oracle.panama.messaging.common.mms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class MMSRegion
{
	public static final int POSITIONING_RELATIVE = 0;
	public static final int POSITIONING_ABSOLUTE = 1;

	private int left = 0, top = 0;
	private int height = 0, width = 0;
	private int zIndex = 0;
	/**
	 * Only POSITIONING_RELATIVE adds a percent sign in the getters; any other value, including
	 * ones outside the two constants, prints plain numbers.
	 */
	int positioning = POSITIONING_RELATIVE;
	private Vector files = null;
	private String fit = null;

	private static final String UNKNOWN_MIME_TYPE = "(unknown)";

	public MMSRegion(int left, int top, int width, int height, int zIndex, int positioning, String fit)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.zIndex = zIndex;
		this.positioning = positioning;
		files = new Vector();
		this.fit = fit;
	}

	/**
	 * In relative mode a left of 25 becomes "25%"; in absolute mode it is "25".
	 */
	public String getLeft()
	{
		String ret = Integer.toString(left);
		if(positioning == POSITIONING_RELATIVE)
			ret = ret + "%";

		return ret;
	}

	public String getTop()
	{
		String ret = Integer.toString(top);
		if(positioning == POSITIONING_RELATIVE)
			ret = ret + "%";

		return ret;
	}

	public String getWidth()
	{
		String ret = Integer.toString(width);
		if(positioning == POSITIONING_RELATIVE)
			ret = ret + "%";

		return ret;
	}

	public String getHeight()
	{
		String ret = Integer.toString(height);
		if(positioning == POSITIONING_RELATIVE)
			ret = ret + "%";

		return ret;
	}

	public String getZIndex()
	{
		return Integer.toString(zIndex);
	}

	public Vector files()
	{
		return files;
	}

	public String getFit()
	{
		return fit;
	}

	/**
	 * Returns null unless the path names an existing, readable regular file. Spaces become
	 * underscores, so "a b.txt" yields "a_b.txt", and that name is the key removeFile matches on.
	 */
	private String getShortName(String fullPathName)
	{
		File file = new File(fullPathName);
		if( file == null )
			return null;
		if( file.isFile() && file.exists() && file.canRead() )
		{
			String shortName = file.getName();
			if( (shortName != null) && (shortName.indexOf( ' ' ) >= 0) )
				shortName = shortName.replace( ' ', '_' );
			return shortName;
		}
		return null;
	}

	public void addText(String fullPathName,int duration)
	{
		// Text passes a concrete MIME type, so the extension guessing in addFile is skipped for
		// it.
		addFile(fullPathName, duration, "text/plain", "text");
	}

	private void addFile(String fullPathName, int delay, String mime, String type)
	{
		// Null or blank paths, unreadable files and read failures are all dropped without any
		// signal to the caller, so nothing is added in those cases.
		if( (fullPathName == null) || (fullPathName.trim().length() == 0) )
			return;
		fullPathName = fullPathName.trim();
		String shortName = getShortName(fullPathName);

		if(shortName == null)
			return;

		byte[] content = null;
		try
		{
			content = getBytesFromFile(fullPathName);
		}
		catch(java.io.IOException e)
		{
			e.printStackTrace();
			return;
		}
		// Only .jpg, .gif, .wbmp, .amr, .mid, .midi, .wav and .mp3 are recognised; other extensions
		// keep "(unknown)" as the MIME type.
		if( mime.equals(UNKNOWN_MIME_TYPE) )
		{
			// Lower-casing makes the extension test case-insensitive, so "PIC.JPG" maps to
			// image/jpeg.
			String tempPath = fullPathName.toLowerCase();
			// Guess the MIME type based on this extension
			if( tempPath.endsWith( ".jpg" ) )
				mime = "image/jpeg";
			else if( tempPath.endsWith( ".gif" ) )
				mime = "image/gif";
			else if( tempPath.endsWith( ".wbmp" ) )
				mime = "image/wbmp";
			else if( tempPath.endsWith( ".amr" ) )
				mime = "audio/amr";
			else if( tempPath.endsWith( ".mid" ) || tempPath.endsWith( ".midi" ) )
				mime = "audio/midi";
			else if( tempPath.endsWith( ".wav" ) )
				mime = "audio/wav";
			else if( tempPath.endsWith( ".mp3" ) )
				mime = "audio/mpeg";
		}

		files.add(new MMSFile(shortName, mime, content,delay,type));
	}

	public void addImage(String fullPathName, int duration)
	{
		addFile(fullPathName, duration, UNKNOWN_MIME_TYPE, "image");
	}

	public void addRington(String fullPathName, int duration)
	{
		addFile(fullPathName, duration, UNKNOWN_MIME_TYPE, "audio");

	}
	private static byte[] getBytesFromFile(String filePath)
	throws FileNotFoundException,java.io.IOException
	{
		FileInputStream fis = new FileInputStream(filePath);
		byte[]  byteContent = new byte[fis.available()];
		fis.read(byteContent);
		fis.close();
		return byteContent;
	}

	public boolean removeFile(String fullPathName)
	{
		// Because getShortName checks the disk, a file deleted since it was added cannot be
		// matched here, and false is returned.
		String shortName = getShortName(fullPathName);
		if(shortName != null)
		{
			for(int i=0; i < files.size(); i++)
			{
				MMSFile temp = (MMSFile) files.elementAt(i);
				// Only the first entry with that short name is removed; the later entries shift
				// down by one.
				if(shortName.equals(temp.getFilename()))
				{
					files.remove(i);
					return true;
				}
			}
		}

		return false;
	}


	public static void main(String[] args)
	{
		// Builds a relative 150 by 150 region and adds one text file; if that path is not a
		// readable file, addFile returns without adding anything.
		MMSRegion r = new MMSRegion(0,  0, 150, 150, 1, POSITIONING_RELATIVE, "scroll");
		r.addText("d:/temp/a b.txt", 10);


	}
}
