/*
 * Runs one RIP for a single request and passes native progress on to the ripable and to the
 * progress panels it has created. ripPreview, ripPrint and cancelService first offer themselves to
 * the active-object delegate. If the delegate queues the call, the method returns and the queued
 * message runs it again later; otherwise the body runs in place. A rip call builds a RIPWorker and
 * hands it to a Worker. RipObject reports status back through updateRIPStatus, which stores it,
 * forwards it to the ripable and refreshes the proxies. The panels read ripStatus and request
 * directly from this object.
 */
package onyx.core.process;

import javax.swing.JComponent;

import onyx.core.requests.RipServiceRequest;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.activeobject.Worker;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.MessageType;
import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;

/**
 * RIP Service.
 * <p>
 * This service provides one-time RIP processing for a given ripable.
 */
@LanguageResourceKey("core/process")
public class RIPService implements RipObject.RIPStatusMonitor, IVisualProxyProvider {
  /**
   * Keeps every panel made by createProxy so that updateRIPStatus can refresh them all at once.
   */
  private VisualProxyManager proxyManager;
  private IActiveObjectDelegate activeDelegate;

  public static final UIProperty SERVICE_IDENTIFIER = new UIProperty(RIPService.class.getName() + ".SERVICE_IDENTIFIER");
  public static final UIProperty SERVICE_STATUS = new UIProperty(RIPService.class.getName() + ".SERVICE_STATUS");

  public static final MessageType RIP_SERVICE_GO_MESSAGE = new MessageType(RIPService.class.getName()
      + ".RIP_SERVICE_GO_MESSAGE");

  /**
   * Stays null until ripPreview or ripPrint runs, so cancelService must check it before use.
   */
  private Worker worker;

  private RIPWorker ripWorker;

  final RIPProvider provider;

  final RipServiceRequest request;

  RipStatus ripStatus;

  IRipable ripable;

  protected RIPService(IRipable ripable, RIPProvider provider, RipServiceRequest request) {
    this.ripable = ripable;
    this.provider = provider;
    this.request = request;
    proxyManager = new VisualProxyManager();

    activeDelegate = ActiveObjectDelegate.getActiveDelegate();
    worker = null;
    ripStatus = new RipStatus();
  }

  /**
   * Both known identifiers give the same kind of panel. The test uses ==, so only the shared
   * constants match. Any other identifier gets null, and desiredType is not consulted.
   */
  public JComponent createProxy(UIProperty identifier, UIType desiredType) {
    if (identifier == SERVICE_IDENTIFIER) {
      return proxyManager.addProxy(new ServiceProgressUI(this));
    }
    if (identifier == SERVICE_STATUS) {
      return proxyManager.addProxy(new ServiceProgressUI(this));
    }
    return null;
  }

  public RipStatus getRipStatus() {
    return ripStatus;
  }


  /**
   * Performs a non-print rip.
   */
  public void ripPreview() {
    // If queueActiveMethod accepts the message, return now and let the queued call run the body
    // later. The body runs only when it returns false.
    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
      public void performAction() {
        ripPreview();
      }
    })) {
      return;
    }

    // Only one rip per service is expected, and this is checked only when assertions are enabled.
    assert (worker == null);

    ripWorker = new RIPWorker(this, request, true);

    worker = new Worker(ripWorker, request.getResponse());
  }

  /**
   * Performs a print rip.
   */
  public void ripPrint() {
    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
      public void performAction() {
        ripPrint();
      }
    })) {
      return;
    }

    assert (worker == null);

    ripWorker = new RIPWorker(this, request, false);

    worker = new Worker(ripWorker, request.getResponse());
  }

  public void cancelService() {
    if (activeDelegate.queueActiveMethod(new IActiveMessage() {
      public void performAction() {
        cancelService();
      }
    })) {
      return;
    }

    // Either field may still be null if no rip was started, in which case that step is skipped.
    // The native rip is cancelled before the Worker.
    if (ripWorker != null) {
      ripWorker.cancel();
    }

    if (worker != null) {
      worker.cancel();
    }
  }

  /**
   * Indicates whether this service is doing the same work as the given request.
   */
  public boolean isServicing(ServiceRequest request) {
    // Compares identity, not equals, so only the very same request object matches.
    return this.request == request;
  }

  public void updateRIPStatus(RipStatus ripStatus) {
    // Stores the status before refreshing the proxies, because ServiceProgressUI.updateProxy reads
    // service.ripStatus to draw the bar.
    this.ripStatus = ripStatus;

    if (ripable != null) {
      ripable.setRipProgress(ripStatus);
    }
    proxyManager.updateProxies();
  }

  public boolean isPreview() {
    // With no request, this reports a print rip (false).
    if (request != null) {
      return request.isPreview();
    }
    return false;
  }

  /**
   * Keys are looked up under RIPService.class, so ServiceProgressUI takes its labels from the same
   * resources.
   */
  final String getString(String key) {
    return ResourceProvider.Factory.getInstance().getString(RIPService.class, key);
  }

}
