/*
 * Builds a bounding box from points fed one at a time to caculateMaxMinPoint, then turns the box
 * and a view size in pixels into an integer map zoom level with getZoom. Call caculateMaxMinPoint
 * at least once before getZoom; with no points all four bounds stay 0.
 */
package cn.evritor.qiyu.entity;

public class CalulatePoint {
    public double maxLong;
    public double maxLat;
    public double minLong;
    public double minLat;
    /**
     * False until the first point arrives, so the first point can seed all four bounds instead of
     * being compared with the initial zeros.
     */
    private boolean hasPoint;

    /**
     * The first call sets min and max to this point; later calls widen the box. For example,
     * points (10, 20) then (12, 18) leave longitude 10 to 12 and latitude 18 to 20.
     */
    public void caculateMaxMinPoint(double longti, double lati) {
        if (!hasPoint) {
            maxLong = minLong = longti;
            maxLat = minLat = lati;
            hasPoint = true;
        }
        maxLong = maxLong > longti ? maxLong : longti;
        minLong = minLong < longti ? minLong : longti;
        maxLat = maxLat > lati ? maxLat : lati;
        minLat = minLat < lati ? minLat : lati;
        return;
    }

    public int getZoom(int width, int height) {
        float distanceV[] = new float[1];
        float distanceH[] = new float[1];
        // distanceBetween writes metres into element 0: the vertical span is measured along
        // minLong, the horizontal span along minLat.
        android.location.Location.distanceBetween(minLat, minLong, maxLat, minLong, distanceV);
        android.location.Location.distanceBetween(minLat, minLong, minLat, maxLong, distanceH);
        // Metres per pixel, with the vertical span scaled by 2.8 and the horizontal by 2. For
        // example, 10000 m over 1000 px high gives 28, and 10000 m over 800 px wide gives 25.
        float scaleVertical = (float) (distanceV[0] * 2.8 / height);
        float scaleHori = (float) (distanceH[0] * 2 / width);
        // Zoom is log2(156542.980292 / scale): 28 gives about 12.45 and 25 about 12.61. A box of a
        // single point has scale 0, so zoom becomes Infinity and the int cast returns
        // Integer.MAX_VALUE.
        float zoomVertical = (float) (Math.log(156542.980292 / scaleVertical) / Math
                .log(2));
        float zoomHori = (float) (Math.log(156542.980292 / scaleHori) / Math
                .log(2));

        // Takes the smaller zoom, and the int cast truncates, so 12.93 becomes 12.
        float zoom = (zoomVertical < zoomHori) ? zoomVertical : zoomHori;
        return (int) (zoom);

    }
}
