/*
 * Spherical-trigonometry helpers used by PolyUtil; every angle is in radians.
 */
package app.layout;

final class GeoMath {
  /**
   * Returns the haversine of the specified angle, which is useful for computing
   * Haversine distances. Haversine(x) is sin(x / 2) ^ 2.
   */
  static double haversine(double x) {
    double sinHalf = Math.sin(x * 0.5);
    return sinHalf * sinHalf;
  }
  
  /** Returns the haversine of the angular distance between two points on the unit sphere. */
  static double haversineDistance(double lat1, double lat2, double dLng) {
	    return haversine(lat1 - lat2) + haversine(dLng) * Math.cos(lat1) * Math.cos(lat2);
	  }
  
  /**
   * Wraps the given value into the inclusive-exclusive interval [-PI, PI).
   * The min and max arguments are not used.
   * @param n   The value to wrap.
   * @param min The minimum.
   * @param max The maximum.
   */
  static double wrap(double n, double min, double max) {
    // Values already in range pass through unchanged. Others are shifted by π, reduced modulo 2π
    // (adding 2π first makes Java's signed remainder non-negative), then shifted back, so 3π/2
    // becomes π/2 − π = −π/2.
    return (n >= -Math.PI && n < Math.PI) ? n
        : ((n - -Math.PI) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI) + -Math.PI;
  }
  
  static double mercatorY(double lat) {
	    // Gives 0 at the equator and grows without bound as the latitude approaches either pole.
	    return Math.log(Math.tan(lat * 0.5 + Math.PI / 4));
	  }
}
