package onyx.core.page;

import onyx.framework.serviceprovider.ServiceRequest;

/**
 * Interface for business logic objects that can be composited onto the
 * final print image.
 * 
 *
 */
public interface IMark extends IPlaceable
{
   /** Rip State Type */
   public enum PrintRipState
   {
      /**
       * Lifecycle of a mark's rip, in the order listed.
       */
      UNPREPARED, RIPPING, COMPLETE
   };

   /**
    * This should be called on any service request that coincides with
    * this mark.
    * 
    * Basically, any ServiceRequest that will rip and request an image that will have
    * this mark placed onto it should be sent through this method.  All other requests
    * should not.
    * 
    * @param request
    */
   public void modifyServiceRequest(ServiceRequest request);
}
