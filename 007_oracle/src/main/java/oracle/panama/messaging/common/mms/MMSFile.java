package oracle.panama.messaging.common.mms;

/**
 * A file of an MMS region: its short name, MIME type, content, display time and kind
 * ("text", "image", "audio").
 */
public class MMSFile
{
	private String filename;
	private String mime;
	private byte[] content;
	private int delay;
	private String type;

	public MMSFile(String filename, String mime, byte[] content, int delay, String type)
	{
		this.filename = filename;
		this.mime = mime;
		this.content = content;
		this.delay = delay;
		this.type = type;
	}

	public String getFilename()
	{
		return filename;
	}
}
