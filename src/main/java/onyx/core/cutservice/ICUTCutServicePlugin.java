/*
 * Passes the request's cut file to a driver in a single open call. If that succeeds, it tells the
 * user that a script was generated, named after the file's barcode with a .cut extension. No cut
 * call or progress update is made, and once a driver exists it is closed in every case.
 */
package onyx.core.cutservice;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import onyx.core.cutfile.CutFile;
import onyx.core.cutter.ICutterDriver;
import onyx.core.cutter.exceptions.CutterException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider.Factory;
import onyx.framework.utils.ErrorLog;

@LanguageResourceKey("core/cutservice")
public class ICUTCutServicePlugin implements ICutServicePlugin
{
    private AtomicBoolean cancelled;

    public ICUTCutServicePlugin()
    {
        cancelled = new AtomicBoolean(false);
    }

    @Override
    public void cancelCut()
    {
        cancelled.set(true);
    }

    @Override
    public boolean doCut(CutRequest request, ICutStatusListener listener)
    {
        assert request != null;
        assert request.cutter != null;

        // The driver is created before the null check, so a cutter that yields no driver, or a
        // request without a cut file, returns false without opening anything.
        final ICutterDriver driver = request.cutter.createDriver();
        final CutFile calculatedCutFile = request.cutFile;

        if (driver == null || calculatedCutFile == null)
        {
            return false;
        }


        boolean cutSucceeded = false;

        try
        {
            driver.open(calculatedCutFile);
            // Success means open returned without an exception; the dialog is shown only after
            // that.
            cutSucceeded = true;

            new MessageDialog(getString("script_generated_message") + "\n" + "\"" + request.cutFile.getBarcode() + ".cut\"", getString("script_generated_title"), 1).showDialog(true);

        }
        catch (IOException e)
        {
            ErrorLog.getInstance().logError("IOException occurred while cutting. " + e.getLocalizedMessage());
        }
        catch (CutterException e)
        {
            ErrorLog.getInstance().logError("CutterException occurred while cutting. " + e.getLocalizedMessage());
        }
        catch (InterruptedException ie)
        {
            Thread.currentThread().interrupt();
        }
        finally
        {
            // Close is attempted even when open threw, since no open flag is kept here; close
            // failures are logged and do not change the result.
            try
            {
                driver.close();
            }
            catch (InterruptedException ie)
            {
                Thread.currentThread().interrupt();
                ErrorLog.getInstance().logError("There was an error trying to close the driver");
            }
            catch (Exception e)
            {
                ErrorLog.getInstance().logError("There was an error trying to close the driver");
            }
        }
        return cutSucceeded;
    }

    private String getString(String key)
    {
        return Factory.getInstance().getString(ICUTCutServicePlugin.class, key);
    }
}
