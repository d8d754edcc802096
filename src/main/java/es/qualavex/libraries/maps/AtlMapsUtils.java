/*
 * Static helpers for map screens. convert builds one comma-separated string from an Android
 * Address, and the TipoDireccion value picks the fields. setMapBoundsToPois zooms and centres a
 * MapController so that every given GeoPoint fits, with proportional margins. The two gps2m
 * overloads turn two coordinate pairs into a distance, one in double and one in float arithmetic.
 * The methods share no state and can be called in any order.
 */
package es.qualavex.libraries.maps;

import android.location.Address;
import android.util.FloatMath;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AtlMapsUtils {

    /**
     * Joins the chosen Address fields with ", ", skipping null entries.
     */
    public static String convert(Address address, TipoDireccion tipo) {
        // dir is only ever appended to, so if every selected field is null the result is an empty
        // string.
        String dir = "";
        List<String> dirtemp = new ArrayList<String>();

        // A null tipo makes the switch throw NullPointerException, and a null address fails at the
        // first getter.
        switch (tipo) {
            case DIRECCION_CORTA:
                dirtemp.add(address.getThoroughfare());
                // The feature name goes in only when it is present and shorter than 10 characters:
                // "7" is kept, while a 16-character name is skipped.
                if (address.getFeatureName()!=null && address.getFeatureName().length()<10) dirtemp.add(address.getFeatureName());
                break;

            case DIRECCION_MEDIA:
                dirtemp.add(address.getThoroughfare());
                if (address.getFeatureName()!=null && address.getFeatureName().length()<10) dirtemp.add(address.getFeatureName());
                dirtemp.add(address.getLocality());
                break;


            case DIRECCION_LARGA:
                dirtemp.add(address.getThoroughfare());
                if (address.getFeatureName()!=null && address.getFeatureName().length()<10) dirtemp.add(address.getFeatureName());
                dirtemp.add(address.getPostalCode());
                dirtemp.add(address.getLocality());
                dirtemp.add(address.getCountryName());
                break;

            case DIRECCION_COMPLETA:
                dirtemp.add(address.getThoroughfare());
                if (address.getFeatureName()!=null && address.getFeatureName().length()<10) dirtemp.add(address.getFeatureName());
                dirtemp.add(address.getPostalCode());
                dirtemp.add(address.getLocality());
                dirtemp.add(address.getSubLocality());
                dirtemp.add(address.getCountryName());
                break;

            case DIRECCION_LUGAR:
                // These two cases use address lines instead of individual fields, and each null
                // line is left out.
                if (address.getAddressLine(0)!=null)dirtemp.add(address.getAddressLine(0));
                break;

            case DIRECCION_LUGAR_COMPLETA:
                if (address.getAddressLine(0)!=null)dirtemp.add(address.getAddressLine(0));
                if (address.getAddressLine(1)!=null)dirtemp.add(address.getAddressLine(1));
                if (address.getAddressLine(2)!=null)dirtemp.add(address.getAddressLine(2));
                break;

            // Por defecto añadimos estas lineas
            default:
                // Same field list as DIRECCION_LARGA.
                dirtemp.add(address.getThoroughfare());
                if (address.getFeatureName()!=null && address.getFeatureName().length()<10) dirtemp.add(address.getFeatureName());
                dirtemp.add(address.getPostalCode());
                dirtemp.add(address.getLocality());
                dirtemp.add(address.getCountryName());
        }

        // Null entries are dropped, and a separator is written before each value but the first.
        for(Iterator<String> it = dirtemp.iterator(); it.hasNext();) {
            String temp = it.next();
            if(temp!=null) {
                // Example: DIRECCION_MEDIA with thoroughfare "T", feature name "7" and locality
                // null builds [T, 7, null] and returns "T, 7".
                if (dir.length() > 0) dir += ", ";
                dir += temp;
            }
        }

        return dir;
    }

    /**
     * Takes coordinates in GeoPoint E6 integer units. hpadding and vpadding are fractions of the
     * span added on each side, so 0.1 grows a span to 1.2 times its width.
     */
    public static void setMapBoundsToPois(MapController mapcontroller, List<GeoPoint> gplist, double hpadding, double vpadding ) {

        // Any count other than one, including zero, takes the bounding-box path.
        if (gplist.size() != 1) {
            // The extremes start at the opposite int limits so that the first point sets all four.
            int mapLatTop = Integer.MIN_VALUE;
            int mapLatBot = Integer.MAX_VALUE;
            int mapLonTop = Integer.MIN_VALUE;
            int mapLonBot = Integer.MAX_VALUE;

            for (GeoPoint gp: gplist) {
                int Lat = gp.getLatitudeE6();
                int Lon = gp.getLongitudeE6();

                mapLatTop = Math.max(Lat, mapLatTop);
                mapLatBot = Math.min(Lat, mapLatBot);
                mapLonTop = Math.max(Lon, mapLonTop);
                mapLonBot = Math.min(Lon, mapLonBot);
            }

            // Obtenemos los margenes en latitud añadiendo el mismo tanto por ciento a ambos lados.
            int latPadding = (int)((mapLatTop - mapLatBot)*hpadding);
            int lonPadding = (int)((mapLonTop - mapLonBot)*vpadding);
            // Latitude uses hpadding and longitude uses vpadding. Example: latitudes 40,000,000
            // and 40,100,000 with hpadding 0.1 give a span of 100,000 and padding of 10,000, so
            // the box runs from 39,990,000 to 40,110,000.
            mapLatTop +=  latPadding;
            mapLatBot -=  latPadding;
            mapLonTop +=  lonPadding;
            mapLonBot -=  lonPadding;

            // zoomToSpan runs before animateTo. In the example the span is 120,000 and the centre
            // is the midpoint 40,050,000.
            mapcontroller.zoomToSpan(Math.abs(mapLatTop - mapLatBot),
                    Math.abs(mapLonTop - mapLonBot));
            mapcontroller.animateTo(new GeoPoint((mapLatTop + mapLatBot) / 2,
                    (mapLonTop + mapLonBot) / 2));
        } else {
            // En el caso de que solo tengamos un punto, nos vamos hacia el
            // sin hacer más cosas.
            mapcontroller.animateTo(gplist.get(0));
        }
    }


    /**
     * Divides each coordinate by pk, then applies the spherical law of cosines. acos gives the
     * central angle, and 6366000 scales that angle to the returned value.
     */
    public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {

        double pk = 57.2940041824623;

        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;

        double cos_a1 = Math.cos(a1);
        double cos_a2 = Math.cos(a2);
        double cos_b1 = Math.cos(b1);
        double cos_b2 = Math.cos(b2);
        double sin_a1 = Math.sin(a1);
        double sin_a2 = Math.sin(a2);
        double sin_b1 = Math.sin(b1);
        double sin_b2 = Math.sin(b2);
        // Grouping the first two terms gives cos a1·cos b1·cos(a2 − b2) by the cosine difference
        // identity.
        double cos_g = cos_a1 * cos_a2 * cos_b1 * cos_b2 + cos_a1 * sin_a2 * cos_b1 * sin_b2 + sin_a1 * sin_b1;
        // Rounding can take cos_g just above 1 for very close points, where acos has no value.
        return 6366000 * Math.acos(Math.min(cos_g, 1));
    }

    /**
     * Float overload of the same formula using FloatMath, so its results can differ slightly from
     * the double version. Java picks it at compile time when all four arguments are float.
     */
    public static double gps2m(float lat_a, float lng_a, float lat_b, float lng_b) {

        float pk = 57.294003F;

        float a1 = lat_a / pk;
        float a2 = lng_a / pk;
        float b1 = lat_b / pk;
        float b2 = lng_b / pk;

        float cos_a1 = FloatMath.cos(a1);
        float cos_a2 = FloatMath.cos(a2);
        float cos_b1 = FloatMath.cos(b1);
        float cos_b2 = FloatMath.cos(b2);
        float sin_a1 = FloatMath.sin(a1);
        float sin_a2 = FloatMath.sin(a2);
        float sin_b1 = FloatMath.sin(b1);
        float sin_b2 = FloatMath.sin(b2);
        float cos_g = cos_a1 * cos_a2 * cos_b1 * cos_b2 + cos_a1 * sin_a2 * cos_b1 * sin_b2 + sin_a1 * sin_b1;
        // Math.min(cos_g, 1) is computed in float and widened to double for Math.acos, so the
        // clamp behaves as in the double overload.
        return 6366000 * Math.acos(Math.min(cos_g, 1));
    }




}
