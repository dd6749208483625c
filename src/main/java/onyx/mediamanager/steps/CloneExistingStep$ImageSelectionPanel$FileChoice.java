/*
 * Pairs a display name with a File for the image-selection combo box; toString gives the shown
 * text, and equals lets an entry match another entry, a File or a plain name.
 */
package onyx.mediamanager.steps;

import java.io.File;
import java.io.IOException;

/** Internal class to facilitate GUI file choice and dropdown. */
	class CloneExistingStep$ImageSelectionPanel$FileChoice
	{
		public final String name;
		public final File file;
		final CloneExistingStep$ImageSelectionPanel panel;

		public CloneExistingStep$ImageSelectionPanel$FileChoice(CloneExistingStep$ImageSelectionPanel panel, File f)
		{
			this.panel = panel;
			this.file = f;
			// Without an explicit name, the file's last path element is shown.
			this.name = this.file.getName();
		}

		public CloneExistingStep$ImageSelectionPanel$FileChoice(CloneExistingStep$ImageSelectionPanel panel, String n,
				File f)
		{
			this.panel = panel;
			this.file = f;
			this.name = n;
		}

		@Override
		public String toString()
		{
			return this.name;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o instanceof CloneExistingStep$ImageSelectionPanel$FileChoice)
			{
				CloneExistingStep$ImageSelectionPanel$FileChoice fc = (CloneExistingStep$ImageSelectionPanel$FileChoice) o;
				return fc.name.equals(this.name) && fc.file.equals(this.file);
			}
			else if (o instanceof File)
			{
				File oF = (File) o;
				try
				{
					// Files are compared by canonical path, ignoring case; if either path cannot
					// be resolved, they count as not equal.
					return oF.getCanonicalPath().equalsIgnoreCase(
							this.file.getCanonicalPath());
				}
				catch(IOException ioe)
				{
					return false;
				}
			}
			else if(o instanceof String)
				return this.name.equals(o);
			return super.equals(o);
		}

		@Override
		public int hashCode()
		{
			// Hashes only name and file, the two fields compared between entries; with both null
			// the result is 17*37*37 = 23273.
			int result = 17;
			result = 37*result + (this.name == null ? 0 : this.name.hashCode());
			result = 37*result + (this.file == null ? 0 : this.file.hashCode());
			return result;
		}
	}
