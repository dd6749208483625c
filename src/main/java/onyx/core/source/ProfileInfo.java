/*
 * Pairs a profile URI with a set of PureHue values. The varargs constructor stores the passed
 * array itself, so calling it with no hues gives an empty array, and getHues returns that stored
 * array.
 */
package onyx.core.source;

import java.net.URI;

public class ProfileInfo
{
   private URI profilePath;
   private ProfileInfo.PureHue[] hues;

   public ProfileInfo(URI profilePath, ProfileInfo.PureHue... hues)
   {
      this.profilePath = profilePath;
      this.hues = hues;
   }

   public URI getProfilePath()
   {
      return profilePath;
   }

   public void setProfilePath(URI profilePath)
   {
      this.profilePath = profilePath;
   }

   public ProfileInfo.PureHue[] getHues()
   {
      return hues;
   }

   public void setHues(ProfileInfo.PureHue[] hues)
   {
      this.hues = hues;
   }

   public enum PureHue
   {
      Red,
      Green,
      Blue,
      Cyan,
      Magenta,
      Yellow,
      White,
      BlackGray,
      BlackOnly,
      Orange;
   }
}
