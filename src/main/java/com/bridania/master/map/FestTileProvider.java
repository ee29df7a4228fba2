/*
 * Serves map tiles for a map model, keeping a file cache under the app's files directory. getTile
 * first rejects tiles outside the map's zoom range or outside its bounds plus a margin. It then
 * flips the tile row, returns the cached file if one exists, and otherwise downloads the tile from
 * the map's asset URL and caches it. Any tile that cannot be produced is returned as NO_TILE.
 */
package com.bridania.master.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridania.master.model.Map;
import com.bridania.master.util.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import app.broadcast.TextHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FestTileProvider implements TileProvider {

    private static final String TAG = "FestTileProvider";

    private Context mContext;
    private Map mMap;
    private int mAppId;

    /**
     * Every Tile returned, and the blank tile made for a 403 response, is declared as 512 by 512
     * pixels.
     */
    private static final int TILE_HEIGHT = 512;
    private static final int TILE_WIDTH = 512;

    public FestTileProvider(Context context, Map map, int appId) {
        mContext = context;
        mMap = map;
        mAppId = appId;
    }

    /**
     * Accepts a tile only if its zoom is within the map's min and max and its top-left corner lies
     * within the map bounds widened by 0.05 degrees on each side.
     */
    private boolean checkTileExists(int x, int y, int zoom) {
        int minZoom = mMap.getMinZoom();
        int maxZoom = mMap.getMaxZoom();

        if (zoom < minZoom || zoom > maxZoom) {
            return false;
        }

        double latitude1 = tileToLatitude(y, zoom);
        double longitude1 = tileToLongitude(x, zoom);

        LatLng coordinate = new LatLng(latitude1, longitude1);

        // Buffer around the map bounds
        LatLng southLatLng = new LatLng(mMap.getSWLat() - 0.05, mMap.getSWLon() - 0.05);
        LatLng northLatLng = new LatLng(mMap.getNELat() + 0.05, mMap.getNELon() + 0.05);

        //We only need southWest and northEast for boundaries
        LatLngBounds latLngBounds = LatLngBounds.builder().include(southLatLng).include(northLatLng).build();

        if (!latLngBounds.contains(coordinate)) {
            return false;
        }

        return true;
    }

    private double tileToLatitude(int tileY, int zoom) {
        // Inverse Web Mercator for the tile's top edge. Row 0 gives n = π and about 85.05 degrees.
        // Row 2^(zoom-1) gives n = 0, which is the equator.
        double n = Math.PI - ((2.0 * Math.PI * tileY) / Math.pow(2.0, zoom));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    private double tileToLongitude(int tileX, int zoom) {
        // Maps tile column to the west edge's longitude. Column 0 is -180 degrees, and column
        // 2^(zoom-1) is 0 degrees.
        return tileX / Math.pow(2.0, zoom) * 360.0 - 180;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {

        if (checkTileExists(x, y, zoom) == false) {
            return TileProvider.NO_TILE;
        }

        // The bounds check uses the unflipped row, but the URL and the cache name use the flipped
        // one.
        y = fixYCoordinate(y, zoom);

        // The tile URL is the asset URL followed by zoom/x/y.png.
        String sURL = String.format(mMap.getAssetUrl() + "%d/%d/%d.png", zoom, x, y);
        String[] splitString = mMap.getAssetUrl().split("/");
        // String.split drops trailing empty strings, so for an asset URL ending in "/" this still
        // takes the last non-empty path segment.
        String mapId = splitString[splitString.length - 1];

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mMap.getId())
                .append("_")
                .append(mapId)
                .append("_")
                .append(zoom)
                .append("_")
                .append(x)
                .append("_");
        // The cache name is built from the map id, the URL segment, zoom and x. For map 7, segment
        // "tiles", zoom 15 and x 100, the prefix is "7_tiles_15_100_", and TextHelper appends y
        // and ".png".
        String imageTag = TextHelper.appendIntAndString(stringBuilder, y, ".png");

        // Cached tiles are kept in a separate directory for each app id.
        String path = mContext.getFilesDir() + File.separator + "map_tiles" + File.separator + mAppId + File.separator;

        File tile = new File(path + imageTag);

        // A cached file is read in full. If the read fails, the method falls through to NO_TILE
        // and does not download the tile again.
        if (tile.exists() == true) {

            try {
                byte[] mapTile = new byte[(int) tile.length()];
                DataInputStream datastream = new DataInputStream(new BufferedInputStream(new FileInputStream(tile)));
                try {
                    datastream.readFully(mapTile);
                } finally {
                    datastream.close();
                }

                return new Tile(TILE_WIDTH, TILE_HEIGHT, mapTile);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            if (!tile.getParentFile().exists()) {
                tile.getParentFile().mkdirs();
            }

            // When there is no network, nothing is downloaded or cached, so the tile can be
            // fetched on a later call.
            if (!Utils.hasNetwork(mContext)) {
                return TileProvider.NO_TILE;
            }

            byte[] mapTile = downloadTile(sURL);

            if (mapTile == null) {
                return TileProvider.NO_TILE;
            }

            // The downloaded bytes are returned only if the cache write succeeds. If the write
            // fails, the result is NO_TILE.
            try {
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tile));
                outputStream.write(mapTile);
                outputStream.flush();
                outputStream.close();

                return new Tile(TILE_WIDTH, TILE_HEIGHT, mapTile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return TileProvider.NO_TILE;
    }

    // Flips the tile row so it counts from the other edge of the map
    private int fixYCoordinate(int y, int zoom) {
        int size = 1 << zoom;
        return size - 1 - y;
    }

    /**
     * Synchronized, so one provider instance downloads only one tile at a time. Returns null when
     * the request fails, the status is neither 200 nor 403, or reading the body fails.
     */
    private synchronized byte[] downloadTile(String sURL) {

        DefaultHttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
        HttpGet request = new HttpGet(sURL);
        InputStream response = null;
        try {
            HttpResponse httpResponse = client.execute(request);

            // A 200 response streams the real tile. A 403 response is replaced by a blank
            // transparent 512 by 512 PNG, which getTile then caches like a real tile.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // normal, real map tile
                response = httpResponse
                        .getEntity()
                        .getContent();
            } else if (httpResponse.getStatusLine().getStatusCode() == 403) {
                // transparent tile
                Bitmap image = Bitmap.createBitmap(TILE_WIDTH, TILE_HEIGHT, Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
                byte[] bitmapdata = stream.toByteArray();
                response = new ByteArrayInputStream(bitmapdata);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response == null) {
            return null;
        }

        ByteArrayOutputStream outputStream = null;
        byte[] result = null;

        try {
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 16];
            int actualRead = 0;
            // Copies the stream in 16 KiB chunks until read returns -1.
            while ((actualRead = response.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, actualRead);
            }
            outputStream.flush();
            result = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
