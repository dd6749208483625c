/*
 * Creates daemon thumbnail threads at priority MIN_PRIORITY + 1, numbered from 1 in creation order
 * across all instances.
 */
package onyx.core.util;

import java.util.concurrent.ThreadFactory;

public class ImageCacheManager$ThreadCreator implements ThreadFactory {

    private static int count = 1;

    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setPriority(Thread.MIN_PRIORITY + 1);
        t.setDaemon(true);
        t.setName("Thumbnail Creation Thread " + (count++));
        return t;
    }
}
