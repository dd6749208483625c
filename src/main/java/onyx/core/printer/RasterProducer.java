/*
 * Reads the plugin's print image one row of tiles at a time, copies each row's bytes into a
 * RasterData block and puts it on the shared bounded queue for RasterConsumer. The loop stops when
 * the block moves past the image bounds, termination is requested or the consumer has stopped.
 * Afterwards it always sets producerStopped and interrupts the consumer thread, so a consumer
 * blocked in take() wakes up and drains what is left.
 */
package onyx.core.printer;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;

import javax.media.jai.PlanarImage;

import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.utils.ErrorLog;

/**
 * a print Producer runnable that fills the queue with blocks of the print image
 */
class RasterProducer implements IWorkMessage
{
    /***************************
     ** Fields
     ***************************/
    final RasterServicePlugin plugin;
    /***************************
     ** Constructors
     ***************************/
    RasterProducer( RasterServicePlugin plugin )
    {
        this.plugin = plugin;
    }

    public void performWork( Worker manager )
    {

        try
        {
            PlanarImage image = plugin.printServiceRequest.printable.getPrintImage();
            int tileHeight = image.getTileHeight(); // Height of one row of tiles per grab
            int minTileX = image.getMinTileX();
            int minTileY = image.getMinTileY();
            int numXTiles = image.getNumXTiles();
            // The block is as wide as all tile columns and one tile high, e.g. 3 tiles of width
            // 256 give a 768-pixel-wide strip.
            Rectangle block = new Rectangle( image.tileXToX(minTileX),
                                             image.tileYToY(minTileY),
                                             numXTiles * image.getTileWidth(),
                                             tileHeight );
            int numScanlines;
            Rectangle imageBounds = image.getBounds();

            // Fill the filled queue to depth num_queued_blocks from the start
            while( block.intersects(imageBounds) && !manager.checkTerminate() && !plugin.consumerStopped.get() )
            {
                // When the queue is full the loop does not wait here; it keeps re-checking the
                // stop conditions.
                if ( plugin.filledDataQueue.size() < plugin.num_queued_blocks )
                {
                    // Clipping to the image bounds shortens the last strip, e.g. height 1000 with
                    // 256-high tiles gives 232 scanlines for the strip at y=768.
                    Raster tile = image.getData( block.intersection(imageBounds) );
                    assert(tile.getTransferType() == DataBuffer.TYPE_BYTE);
                    // A non-byte buffer makes this cast throw, which the outer catch turns into
                    // printFailed.
                    byte di[] = ((DataBufferByte) tile.getDataBuffer()).getData();
                    numScanlines = tile.getHeight();
                    block.translate(0, block.height); // increment the top height pixels
                    try
                    {
                        plugin.filledDataQueue.put(new RasterData( di, numScanlines ));
                    }
                    catch( java.lang.InterruptedException e )
                    {
                        // Just fail the print
                        ErrorLog.getInstance().logError(RasterProducer.this.getClass() + " - Interrupted during add - "+e.getMessage());
                        // The consumer's endJob treats printFailed as a cancel.
                        plugin.printFailed.set(true);
                    }
                }
            }
        }
        catch(Exception e)
        {
            ErrorLog.getInstance().logError(e.toString());
            plugin.printFailed.set(true);
        }
        finally
        {
            // Set before the interrupt so the woken consumer sees the stop flag and leaves its
            // loop.
            plugin.producerStopped.set(true);
            synchronized ( plugin.consumerWorkerLock )
            {
                if( plugin.consumerWorker != null )
                {
                    plugin.consumerWorker.interrupt();
                }
            }
        }
    }

}
