/*
 * Tests a LatLng against a polygon or polyline given in degrees, working in radians on a sphere.
 * isInsidePolygon casts a ray from the point to the South Pole and counts the edges it crosses,
 * using intersects for each edge. isLocationOnPolygon and isLocationOnPolyline both delegate to
 * isLocationNearEdges, which walks consecutive vertex pairs and compares distances against a
 * tolerance in meters. It measures either along great circles through isOnSegmentGC and
 * sinDeltaBearing, or along rhumb lines projected into Mercator space. Distances are compared as
 * haversines from GeoMath, so no inverse trigonometry is needed.
 */
package app.layout;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class PolyUtil {
  public static boolean isInsidePolygon(final LatLng p, final List<LatLng> polygon,
      boolean geodesic) {
    final int size = polygon.size();
    if (size == 0) {
      return false;
    }

    double lat3 = Math.toRadians(p.latitude);
    double lng3 = Math.toRadians(p.longitude);
    // Starting from the last vertex makes the first pair the closing edge from last to first, so
    // the list need not repeat its first point.
    LatLng prev = polygon.get(size - 1);
    double lat1 = Math.toRadians(prev.latitude);
    double lng1 = Math.toRadians(prev.longitude);
    int nIntersect = 0;
    for (final LatLng point2 : polygon) {
      // Each edge is shifted so that its first end sits at longitude 0, and dLng3 is the point's
      // offset in that frame.
      double dLng3 = GeoMath.wrap(lng3 - lng1, -Math.PI, Math.PI);
      // Special case: point equal to vertex is inside.
      if (lat3 == lat1 && dLng3 == 0) {
        return true;
      }

      double lat2 = Math.toRadians(point2.latitude);
      double lng2 = Math.toRadians(point2.longitude);

      // Offset longitudes by -lng1.
      if (intersects(lat1, lat2, GeoMath.wrap(lng2 - lng1, -Math.PI, Math.PI), lat3, dLng3,
          geodesic)) {
        ++nIntersect;
      }
      lat1 = lat2;
      lng1 = lng2;
    }
    return (nIntersect & 1) != 0;
  }

  public static boolean isLocationOnPolygon(LatLng p, List<LatLng> poly, boolean geodesic,
      double tolerance) {
    return isLocationNearEdges(p, poly, true, geodesic, tolerance);
  }

  public static boolean isLocationOnPolyline(LatLng p, List<LatLng> poly, boolean geodesic,
      double tolerance) {
    return isLocationNearEdges(p, poly, false, geodesic, tolerance);
  }

  private static boolean isLocationNearEdges(LatLng p, List<LatLng> poly, boolean closed,
      boolean isGeodesic, double tolerance) {
    int size = poly.size();
    if (size == 0) {
      return false;
    }
    // Convert the tolerance in meters to an angle on a sphere of the mean Earth radius.
    tolerance /= 6371009;
    double havTolerance = GeoMath.haversine(tolerance);

    double lat3 = Math.toRadians(p.latitude);
    double lng3 = Math.toRadians(p.longitude);
    // A closed shape starts from the last vertex so that the closing edge is checked. An open line
    // starts from the first vertex, so its first pair is the zero-length segment from vertex 0 to
    // itself, which still catches a point near that vertex.
    LatLng prev = poly.get(closed ? size - 1 : 0);
    double lat1 = Math.toRadians(prev.latitude);
    double lng1 = Math.toRadians(prev.longitude);
    
    if (isGeodesic) {
      for (final LatLng point2 : poly) {
        double lat2 = Math.toRadians(point2.latitude);
        double lng2 = Math.toRadians(point2.longitude);
        if (isOnSegmentGC(lat1, lng1, lat2, lng2, lat3, lng3, havTolerance)) {
          return true;
        }
        lat1 = lat2;
        lng1 = lng2;
      }
    } else {
      // We project the points to mercator space, where the Rhumb segment is a
      // straight line, and compute the geodesic distance between p3 and the
      // projected point p3' on the segment (p1p2).
      double lat1Min = lat3 - tolerance;
      double lat1Max = tolerance + lat3;
      double mercY1 = GeoMath.mercatorY(lat1);
      double mercY3 = GeoMath.mercatorY(lat3);
      double[] xTry = new double[3];
      for (final LatLng point2 : poly) {
        double lat2 = Math.toRadians(point2.latitude);
        double mercY2 = GeoMath.mercatorY(lat2);
        double lng2 = Math.toRadians(point2.longitude);

        // Skip segments whose latitude range is farther than the tolerance from p3.
        if (Math.max(lat1, lat2) >= lat1Min && Math.min(lat1, lat2) <= lat1Max) {
          // Longitudes are offset by -lng1.
          double dLng12 = GeoMath.wrap(lng2 - lng1, -Math.PI, Math.PI);
          double dLng13 = GeoMath.wrap(lng3 - lng1, -Math.PI, Math.PI);
          xTry[0] = dLng13;
          // Also try p3 wrapped once around the world in each direction.
          xTry[1] = dLng13 + 2 * Math.PI;
          xTry[2] = dLng13 - 2 * Math.PI;
          for (int i = 0; i < 3; i++) {
            double x3 = xTry[i];
            double mercYDiff21 = mercY2 - mercY1;
            double distXY2 = dLng12 * dLng12 + mercYDiff21 * mercYDiff21;
            // t is the fraction along (p1p2) of the projection of p3, clamped to [0, 1].
            double t;
            // A zero-length segment in Mercator space has no direction, so the nearest point is
            // taken to be its start.
            if (distXY2 <= 0) {
              t = 0;
            } else {
              // This is the dot product of p1→p3 with p1→p2 divided by the squared length. For
              // example, dLng12 = 0.2, a Y difference of 0 and x3 = 0.05 give t = 0.01/0.04 =
              // 0.25, a quarter of the way along.
              t = (x3 * dLng12 + (mercY3 - mercY1) * mercYDiff21) / distXY2;
              if (t < 0) {
                t = 0;
              } else if (t > 1) {
                t = 1;
              }
            }
            // The projected point's latitude inverts mercatorY as 2·atan(e^y) − π/2, and its
            // longitude offset from p3 is x3 − t·dLng12.
            double havDistanceToTarget = GeoMath.haversineDistance(
                lat3, Math.atan(Math.exp(mercY1 + t * mercYDiff21)) * 2.0 - Math.PI / 2.0,
                x3 - t * dLng12);
            if (havDistanceToTarget < havTolerance) {
              return true;
            }
          }
        }
        // Moves the current end to become the next segment's start. mercY1 must move together with
        // lat1, or the next projection would use a stale Y.
        lng1 = lng2;
        lat1 = lat2;
        mercY1 = mercY2;
      }
    }
    return false;
  }

  /** Returns the latitude at dLng3 linearly interpolated between (lat1, 0) and (lat2, dLng2). */
  private static double earthIntersectionAtLongitude(double lat1, double lat2, double dLng2,
      double dLng3) {
    // For example, lat1 = 0, lat2 = 0.2, dLng2 = 0.4 and dLng3 = 0.1 give (0·0.3 + 0.2·0.1)/0.4 =
    // 0.05.
    return (lat1 * (dLng2 - dLng3) + lat2 * dLng3) / dLng2;
  }

  /** Computes whether the vertical segment (lat3, lng3) to South Pole intersects the segment
   * (lat1, lng1) to (lat2, lng2). Longitudes are offset by -lng1; the implicit lng1 becomes 0.
   * The segment is treated as a great circle if geodesic is true, else as a rhumb line. */
  private static boolean intersects(double lat1, double lat2, double dLng2, double lat3,
      double dLng3, boolean geodesic) {
    // Both ends on the same side of lng3.
    if ((dLng3 >= 0 && dLng3 >= dLng2) || (dLng3 < 0 && dLng3 < dLng2)) {
      return false;
    }
    // Point is the South Pole, an end lies on a pole, or the segment spans half the world.
    if (lat3 <= -Math.PI / 2 || lat1 <= -Math.PI / 2 || lat2 <= -Math.PI / 2
        || lat1 >= Math.PI / 2 || lat2 >= Math.PI / 2 || dLng2 <= -Math.PI) {
      return false;
    }
    // dLng2 cannot be 0 here, because the first check returns whenever dLng3 is not strictly
    // between 0 and dLng2.
    double linearLat = earthIntersectionAtLongitude(lat1, lat2, dLng2, dLng3);
    // Northern hemisphere and point under the segment.
    if (lat1 >= 0 && lat2 >= 0 && lat3 < linearLat) {
      return false;
    }
    // Southern hemisphere and point above the segment, point at the North Pole,
    // or point north of the great circle (compared through tan) or rhumb line (through Mercator).
    return lat1 <= 0 && lat2 <= 0 && lat3 >= linearLat
        || lat3 >= Math.PI / 2
        || (geodesic
            ? Math.tan(lat3) >= (Math.tan(lat1) * Math.sin(dLng2 - dLng3)
                + Math.tan(lat2) * Math.sin(dLng3)) / Math.sin(dLng2)
            : GeoMath.mercatorY(lat3) >= (GeoMath.mercatorY(lat1) * (dLng2 - dLng3)
                + GeoMath.mercatorY(lat2) * dLng3) / dLng2);
  }

  /** Computes whether (lat3, lng3) is on the geodesic from (lat1, lng1) to (lat2, lng2). */
  private static boolean isOnSegmentGC(double lat1, double lng1, double lat2, double lng2,
      double lat3, double lng3, double havTolerance) {
    // Either end within tolerance counts at once. Both end distances are also reused in the checks
    // below.
    double havDist13 = GeoMath.haversineDistance(lat1, lat3, lng1 - lng3);
    if (havDist13 <= havTolerance) {
      return true;
    }
    double havDist23 = GeoMath.haversineDistance(lat2, lat3, lng2 - lng3);
    if (havDist23 <= havTolerance) {
      return true;
    }
    double sinBearing = sinDeltaBearing(lat1, lng1, lat2, lng2, lat3, lng3);
    // Uses sin d = 2·sqrt(hav·(1 − hav)) to recover the sine of the p1–p3 distance from its
    // haversine.
    double sinDist13 = Math.sqrt((1 - havDist13) * havDist13) * 2;
    double sinXTrack = sinDist13 * sinBearing;
    double sinXTrack2 = sinXTrack * sinXTrack;
    // Haversine of the cross-track distance.
    double havXTrack = sinXTrack2 / (Math.sqrt(1 - sinXTrack2) + 1) * 0.5;
    if (havXTrack > havTolerance) {
      return false;
    }
    double havDist12 = GeoMath.haversineDistance(lat1, lat2, lng1 - lng2);
    // Haversine of the hypotenuse whose legs are the cross-track distance and the whole segment.
    // If either end is farther from p3 than this, the foot of the perpendicular lies beyond the
    // other end.
    double term = (1 - havDist12 * 2) * havXTrack + havDist12;
    if (havDist13 > term || havDist23 > term) {
      return false;
    }
    // Segments with havDist12 under 0.74 are accepted once the checks above pass; longer ones go
    // on to the along-track test below.
    if (havDist12 < 0.74) {
      return true;
    }
    // Along-track distances from each end to the foot of the cross-track line.
    double cosXTrack = 1 - havXTrack * 2;
    // Comes from cos d = cos xt · cos at rewritten in haversines: hav at = (hav d − hav xt)/(1 −
    // 2·hav xt).
    double havAlongTrack13 = (havDist13 - havXTrack) / cosXTrack;
    double havAlongTrack23 = (havDist23 - havXTrack) / cosXTrack;
    // sqrt(hav·(1 − hav)) is half the sine of each along-track distance. The return expands sin(a
    // + b) = sin a·cos b + cos a·sin b, with cos = 1 − 2·hav.
    double halfSinAlongTrack13 = Math.sqrt((1 - havAlongTrack13) * havAlongTrack13);
    double halfSinAlongTrack23 = Math.sqrt((1 - havAlongTrack23) * havAlongTrack23);
    // Sine of the sum of both along-track distances must be positive.
    return (halfSinAlongTrack13 + halfSinAlongTrack23
        - (halfSinAlongTrack13 * havAlongTrack23 + halfSinAlongTrack23 * havAlongTrack13) * 2)
        * 2 > 0;
  }

  /** Returns the sine of the angle at p1 between the directions to p3 and to p2. */
  private static double sinDeltaBearing(double lat1, double lng1, double lat2, double lng2,
      double lat3, double lng3) {
    double sinLat1 = Math.sin(lat1);
    double cosLat2 = Math.cos(lat2);
    double cosLat3 = Math.cos(lat3);
    double lng31 = lng3 - lng1;
    double lng21 = lng2 - lng1;
    // The x and y terms are the east and north components of the initial direction from p1 toward
    // p3 and toward p2, with y written using a haversine of the longitude gap.
    double x13 = Math.sin(lng31) * cosLat3;
    double x12 = Math.sin(lng21) * cosLat2;
    double sinLat31 = Math.sin(lat3 - lat1);
    double twoSinLat1 = sinLat1 * 2;
    double y13 = sinLat31 + cosLat3 * twoSinLat1 * GeoMath.haversine(lng31);
    double y12 = Math.sin(lat2 - lat1) + twoSinLat1 * cosLat2 * GeoMath.haversine(lng21);
    double denom = (x13 * x13 + y13 * y13) * (x12 * x12 + y12 * y12);
    // The cross product of the two directions divided by their lengths. When p2 coincides with p1,
    // one direction vanishes and 1 is returned, so isOnSegmentGC treats the whole distance to p1
    // as the cross-track distance.
    return denom <= 0 ? 1 : (x13 * y12 - y13 * x12) / Math.sqrt(denom);
  }
}
