package oracle.wireless.imagex;

import java.io.Serializable;

/**
 * The image formats a map can be asked in. Each has a name (sent over the wire and understood by
 * javax.imageio) and a MIME type.
 */
public class ImageFormats implements Serializable {
	public static final ImageFormats GIF = new ImageFormats("gif", "image/gif");
	public static final ImageFormats JPEG = new ImageFormats("jpeg", "image/jpeg");
	public static final ImageFormats PNG = new ImageFormats("png", "image/png");
	public static final ImageFormats WBMP = new ImageFormats("wbmp", "image/vnd.wap.wbmp");

	private static final ImageFormats[] ALL = {GIF, JPEG, PNG, WBMP};

	private final String m_name;
	private final String m_mimeType;

	private ImageFormats(String name, String mimeType) {
		m_name = name;
		m_mimeType = mimeType;
	}

	public String getName() {
		return m_name;
	}

	public String getMimeType() {
		return m_mimeType;
	}

	/**
	 * @return the format of that name (any case), or null if there is none
	 */
	public static ImageFormats getFormat(String name) {
		for (int i = 0; i < ALL.length; i++) {
			if (ALL[i].m_name.equalsIgnoreCase(name)) {
				return ALL[i];
			}
		}
		return null;
	}

	/** Keeps the constants unique across serialization. */
	private Object readResolve() {
		return getFormat(m_name);
	}

	public String toString() {
		return m_name;
	}
}
