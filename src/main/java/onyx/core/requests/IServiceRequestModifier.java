package onyx.core.requests;

import onyx.framework.serviceprovider.ServiceRequest;
import onyx.framework.utils.Resolution;

/**
 * Adds the settings of its owner (printer, media, mode) to the service requests it is handed.
 */
public interface IServiceRequestModifier
{
	/**
	 * Changes the request in place; nothing is returned.
	 */
	void modifyServiceRequest(ServiceRequest request);

	/**
	 * @return the resolution rips are made at
	 */
	Resolution getRipResolution();
}
