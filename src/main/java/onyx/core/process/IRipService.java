/*
 * Rip run contract: add status listeners, process into images, cancel.
 */
package onyx.core.process;

import onyx.core.sourceimage.ISourceImage;

public interface IRipService {

    void addStatusListener(RipStatus.Listener listener);

    ISourceImage[] process();

    void cancel();

}
