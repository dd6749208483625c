package onyx.mediamanager.steps;

import onyx.printer.IMediaGroup;

/** Internal class to facilitate JComboBox showing mediagroup names and
 *  returning corresponding mediagroup objects, using a common toString().
 *  Will consider itself equal to a IMediaGroup if its mediagroup is the
 *  same.
 */
	class CloneExistingStep$MediaPanel$GroupComboEntry
	{
		public final IMediaGroup group;
		final CloneExistingStep$MediaPanel panel;

		public CloneExistingStep$MediaPanel$GroupComboEntry(CloneExistingStep$MediaPanel panel, IMediaGroup m)
		{
			this.panel = panel;
			assert m != null;
			this.group = m;
		}

		@Override
		public String toString()
		{
			return this.group.getName();
		}

		@Override
		public boolean equals(Object o)
		{
			// Equal by media group, so a new entry built for the same group selects the existing
			// combo item.
			if (o instanceof CloneExistingStep$MediaPanel$GroupComboEntry)
			{
				return this.group.equals(
					((CloneExistingStep$MediaPanel$GroupComboEntry) o).group);
			}
			else if (o instanceof IMediaGroup)
			{
				return this.group.equals(o);
			}
			return super.equals(o);
		}

		@Override
		public int hashCode()
		{
			return this.group == null ? 0 : this.group.hashCode();
		}
	}
