/*
 * Callback that is handed a BlendRaster once it reports itself finished.
 */
package de.tuttas.GameAPI;

public interface RasterListener {
    public void rasterFinished(BlendRaster raster);
}
