/*
 * Computes the point reached by travelling a distance in meters from a start LatLng along an
 * initial bearing given in degrees clockwise from north, on a sphere of radius 6371009 m.
 */
package app.layout;

import com.google.android.gms.maps.model.LatLng;

/**
 * Utility library for working with geographic destinations.
 */
public final class GeoDestination {
	public static LatLng destinationPoint(LatLng point, double distance, double bearing) {
	    double ang = distance / 6371009;
	    double theta = Math.toRadians(bearing);
	    double lat1 = Math.toRadians(point.latitude);
	    double lng1 = Math.toRadians(point.longitude);
	    double cosAng = Math.cos(ang);
	    double sinAng = Math.sin(ang);
	    double sinLat1 = Math.sin(lat1);
	    double cosLat1 = Math.cos(lat1);
	    // Example: from (0, 0) with bearing 0 and distance 6371009·π/2 m, ang = π/2 and sinLat2 =
	    // 1, giving latitude 90°. The longitude sum below is not wrapped by this method.
	    double sinLat2 = cosAng * sinLat1 + sinAng * cosLat1 * Math.cos(theta);
	    double lat2 = Math.asin(sinLat2);
	    double lng2 = lng1 + Math.atan2(sinAng * cosLat1 * Math.sin(theta), cosAng - sinLat1 * sinLat2);
	    return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
	  }
}
