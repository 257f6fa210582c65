/*
 * Checks GeoMath's angle wrapping and haversine distance against exact values, each within 1e-12.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoMathTest {
    @Test
    public void wrapKeepsAnglesInRangeAndShiftsOthersByFullTurns() {
        assertEquals(1.0, GeoMath.wrap(1.0, 0, 0), 1e-12);
        // PI itself wraps to -PI, so the upper end of the range is excluded; 3PI/2 loses one full
        // turn to give -PI/2.
        assertEquals(-Math.PI, GeoMath.wrap(Math.PI, 0, 0), 1e-12);
        assertEquals(-Math.PI / 2, GeoMath.wrap(3 * Math.PI / 2, 0, 0), 1e-12);
        assertEquals(Math.PI / 2, GeoMath.wrap(-3 * Math.PI / 2, 0, 0), 1e-12);
    }

    @Test
    public void haversineDistanceIsZeroForOnePointAndOneForAntipodes() {
        assertEquals(0.0, GeoMath.haversineDistance(0.3, 0.3, 0), 1e-12);
        assertEquals(1.0, GeoMath.haversineDistance(0, 0, Math.PI), 1e-12);
    }
}
