package oracle.wireless.spatial.mapper;

import java.io.Serializable;

import oracle.wireless.imagex.ImageFormats;

/**
 * A map image as a mapper returns it: the encoded image bytes, their format and the size in pixels.
 */
public class Map implements Serializable {
	private final byte[] m_image;
	private final ImageFormats m_format;
	private final int m_width;
	private final int m_height;

	public Map(byte[] image, ImageFormats format, int width, int height) {
		m_image = image;
		m_format = format;
		m_width = width;
		m_height = height;
	}

	/**
	 * @return the image encoded in the map's format
	 */
	public byte[] getImage() {
		return m_image;
	}

	public ImageFormats getFormat() {
		return m_format;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}
}
