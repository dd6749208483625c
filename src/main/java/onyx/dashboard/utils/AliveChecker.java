package onyx.dashboard.utils;

import java.io.File;

import onyx.dashboard.AutoServ;

/**
 * Process-wide singleton that tests whether the print queue still consumes request files.
 */
public class AliveChecker
{
    private long lastAlive = -1;
    private boolean bTesting = false;
    private boolean bResponsive = false;

    private static final AliveChecker instance = new AliveChecker();
    private AliveChecker(){}
    public static AliveChecker getInstance(){ return instance; }
    public long getLastAliveTime(){ return lastAlive; }
    /**
     * Returns "1" or "0". While a check is running, returns the last result at once instead of
     * blocking.
     */
    public String getIsQueueAlive()
    {
        // Only start a new check if none is running
        if(!bTesting)
            checkAlive();

        return bResponsive ? "1" : "0";
    }

    public void setLastAliveTime(long time){ lastAlive = time; }

    public void checkAlive()
    {
        // Only the first printer is probed; get(0) throws if the printer list is empty, before the
        // flag is set.
        Printer printer = AutoServ.getPrinters().get(0);

        // The flag is a plain field set without locking, so two threads can both see false and
        // start checks together.
        bTesting = true;

        // Create a dummy request and submit it to the printer
        // If it is still waiting after 5 seconds, the printer is not responsive
        String requestFile = "";
        if(printer != null)
        {
            try
            {
                requestFile = RQXUtils.CreateAliveRequest(printer);
                waitForRequestToBeProcessed(requestFile);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // An empty path means no request was written, so the earlier result and time stay
        // unchanged.
        if(requestFile.length() > 0)
        {
            File file = new File(requestFile);

            // A file that is gone means the queue consumed it; one still present after the wait
            // means no response.
            if(!file.exists())
            {
                setLastAliveTime(System.currentTimeMillis());
                bResponsive = true;
            }
            else
            {
                bResponsive = false;
            }
        }

        bTesting = false;
    }

    /**
     * Blocks the calling thread for up to about five seconds, polling once a second.
     */
    private synchronized void waitForRequestToBeProcessed(String file)
    {
        if(file != null)
        {
            // Check if the file has been processed
            File requestFile = new File(file);

            // Poll once a second, for up to 5 seconds, until the request file is gone
            int currentWaitTime = 0;
            int maxWaitTime = 5000;
            while(requestFile.exists() && currentWaitTime < maxWaitTime)
            {
                try
                {
                    Thread.sleep(1000);
                    currentWaitTime += 1000;
                }
                catch(InterruptedException e)
                {
                    // An interrupt is logged but the time is not advanced, so the loop keeps
                    // polling.
                    System.out.println("InterruptedException" + e.getMessage());
                }
            }
        }
    }

}
