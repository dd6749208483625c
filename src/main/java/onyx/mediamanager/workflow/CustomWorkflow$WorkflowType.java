package onyx.mediamanager.workflow;

public enum CustomWorkflow$WorkflowType
{
	/**
	 * Descriptions are resolved once, when the enum class loads, so later changes to the locale
	 * are not reflected.
	 */
	CREATE_MEDIA ("CreateMedia", WorkflowUtils.getString ("new_media_workflow")),
	CREATE_MODE ("CreateMode", WorkflowUtils.getString ("new_mode_workflow")),
	EDIT_MEDIA ("EditMedia", WorkflowUtils.getString ("edit_media_workflow_name")),
	EDIT_MODE ("EditMode", WorkflowUtils.getString ("edit_mode_name")),
	RECALIBRATE ("Recalibrate", WorkflowUtils.getString ("recalibrate")),
	GENERIC ("GenericWorkflow", "");

	private String id;
	private String description;

	private CustomWorkflow$WorkflowType (String id, String description)
	{
		this.id = id;
		this.description = description;
	}

	public String getID ()
	{
		return id;
	}

	public String getDescription ()
	{
		return description;
	}

	/**
	 * Exact, case-sensitive match on the ID; returns null for an unknown or null id.
	 */
	public static CustomWorkflow$WorkflowType getByID (String id)
	{
		for (CustomWorkflow$WorkflowType t : values ())
		{
			if (t.getID ().equals (id))
				return t;
		}

		return null;
	}

	@Override
	public String toString ()
	{
		return getDescription ();
	}
}
