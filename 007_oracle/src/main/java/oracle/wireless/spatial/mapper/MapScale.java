package oracle.wireless.spatial.mapper;

import java.io.Serializable;

/**
 * The scale of a map: the ground area one pixel covers.
 */
public class MapScale implements Serializable {
	private final double m_squareMetersPerSquarePixel;

	public MapScale(double squareMetersPerSquarePixel) {
		m_squareMetersPerSquarePixel = squareMetersPerSquarePixel;
	}

	public double getSquareMetersPerSquarePixel() {
		return m_squareMetersPerSquarePixel;
	}
}
