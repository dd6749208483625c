/*
 * Builds a splash frame with a 200 ms limit whose pack() is slowed by 300 ms. It then polls every
 * 50 ms, for at most five seconds, until the frame is no longer displayable. The check is that the
 * frame's own timer still closes it when its layout takes longer than the limit.
 */
package onyx.framework.controls.splash;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class SplashFrameTest
{
    @Test
    void timedSplashClosesItselfWhenItsLayoutIsSlow() throws InterruptedException
    {
        // A slow first layout keeps the splash from making its progress bar for a while.
        SplashFrame splash = new SplashFrame(new ImageIcon(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB)), 200)
        {
            @Override
            public void pack()
            {
                try
                {
                    Thread.sleep(300);
                }
                catch (InterruptedException e)
                {
                }
                super.pack();
            }
        };
        // The five-second ceiling ends the poll even if the frame never closes.
        long end = System.currentTimeMillis() + 5000;
        while (splash.isDisplayable() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertFalse(splash.isDisplayable());
    }
}
