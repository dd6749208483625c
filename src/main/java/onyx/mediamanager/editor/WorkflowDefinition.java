package onyx.mediamanager.editor;

import java.util.ArrayList;
import java.util.List;

import onyx.mediamanager.workflow.CustomWorkflow;
import onyx.mediamanager.workflow.Feature;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract definition for a workflow.  A workflow definition includes the application features needed for that workflow type.
 * In addition to containing the application features for the given workflow type, the definition also specifies a name and
 * type for the workflow.
 *
 */
public abstract class WorkflowDefinition
{
	/**
	 * Subclass constructors fill this list; its order is the display and XML order.
	 */
	protected ArrayList<Feature> features;
	protected CustomWorkflow workflow;

	/**
	 * Constructor
	 */
	public WorkflowDefinition(CustomWorkflow workflow)
	{
		// List is created before subclass constructors run, so they can add to it straight away.
		features = new ArrayList<Feature>();
		this.workflow = workflow;
	}

	/**
	 * Returns the features appearing in the workflow
	 * @return Features appearing in the workflow
	 */
	public List<Feature> getFeatures()
	{
		// Returns the live list, not a copy; changes made by callers alter this definition.
		return features;
	}

	/**
	 * Abstract method to return the name of the workflow
	 * @return Name of workflow
	 */
	public abstract String getName();

	/**
	 * Abstract method to return the type of workflow this definition represents
	 * @return Type of workflow
	 */
	public abstract onyx.mediamanager.workflow.CustomWorkflow.WorkflowType getType();

	/**
	 * Creates an XML element with the workflow information - name, type, and features
	 * @param doc XML document object
	 * @return XML element
	 */
	public Element getAsDocumentElement(Document doc)
	{
		//don't allow null
		if (doc == null) return null;

		//create workflow element
		Element domWorkflow = doc.createElement("workflow");

		//add name and type
		domWorkflow.setAttribute("name", getName());
		// Type is written by its ID so the XML carries a stable key rather than the localized
		// name.
		domWorkflow.setAttribute("type", getType().getID());

		//add each feature
		for (Feature f:features)
		{
			// Each feature becomes one child element, in list order, carrying only its
			// description.
			Element domFeature = doc.createElement("feature");
			domFeature.setAttribute("name", f.getDescription());

			domWorkflow.appendChild(domFeature);
		}


		// Element is created by doc but not attached to it; the caller must append it.
		return domWorkflow;
	}
}
