/*
 * Extends a basic printer with a list of workflow wizards and with Swing tree node behaviour, as
 * the root above its WorkflowMediaGroup children. Workflows are kept without duplicates, and
 * saveWorkflows writes them together to Workflow.xml in the printer's repository. Resolution and
 * capability queries go to SPPrinter by printer name: one filters the enabled resolutions for an
 * ink setup and dot pattern, the other tests capability masks. Media group changes update the base
 * list first and then call MediaTreeModel.childrenChanged.
 */
package onyx.mediamanager.printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import onyx.core.printer.OEMDotPattern;
import onyx.core.printer.SPPrinter;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.XMLUtil;
import onyx.jnit.NativeException;
import onyx.mediamanager.media.MediaTreeModel;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.IDotPattern;
import onyx.printer.IMediaGroup;
import onyx.printer.PrinterCapabilities;
import onyx.printer.ResData;
import onyx.printer.impl.basic.BasicPrinter;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkflowPrinter extends BasicPrinter implements TreeNode {
	static public final String WORKFLOW_DEF_FILE = "Workflow.xml";

	/**
	 * Kept in insertion order. addWorkflow ignores null and any wizard already present by equals.
	 */
	private ArrayList<IWizard> workflows = new ArrayList<IWizard>();
	/**
	 * Callers get a copy, so changing it leaves the printer's list untouched.
	 */
	public Collection<IWizard> getWorkflows () { return new ArrayList<IWizard>(workflows); }
	public void addWorkflow(IWizard workflow) {
		if ( workflow == null ) return;
		if ( !workflows.contains(workflow) )
			workflows.add(workflow);
	}
	public void removeWorkflow(IWizard workflow) {
		if ( workflow == null ) return;
		workflows.remove(workflow);
	}

	public void saveWorkflows() {
		if ( repository != null ) {
			try {
				// resolveFile gives a handle even for a missing file; the file is created if
				// absent and its content is then overwritten.
				FileObject fo = repository.getRoot().resolveFile(WORKFLOW_DEF_FILE);
				if ( !fo.exists() )		fo.createFile();

				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				// The root element "workflows" carries version 3. Each wizard adds its own
				// element, and wizards that return null are left out.
				Element docroot = doc.createElement("workflows");
				docroot.setAttribute("version",String.valueOf(3));
				doc.appendChild( docroot );

				Iterator itr = workflows.iterator();
				while ( itr.hasNext() ) {
					IWizard workflow = (IWizard)itr.next();
					Element wfelmt = workflow.getAsDocumentElement(doc);
					if ( wfelmt == null )	continue;
					docroot.appendChild(wfelmt);
				}

				// Writes the document to the file's output stream and then closes the handle;
				// parser and file-system errors are only printed.
				XMLUtil.saveXML(doc,fo.getContent().getOutputStream());
				fo.close();

			}catch(ParserConfigurationException pce) {
				pce.printStackTrace();
			}catch(FileSystemException fse) {
				fse.printStackTrace();
			}
		}
	}

	public WorkflowPrinter(String name) { super(name); }

	//override/overload methods
	public Collection<ResData> getEnabledResData(String inkSetup, String dp) {
		// Sends the names of all enabled resolutions to SPPrinter, which answers with the names
		// valid for the ink setup and dot pattern. The matching ResData objects are returned in
		// the order of that answer, and a null answer gives an empty collection.
		Collection enabledRes = this.getEnabledResData();
		Collection resList = new ArrayList();
		String[] resNameList = new String[enabledRes.size()];
		String[][] aliasNameList = new String[enabledRes.size()][];

		boolean useAlias = SPPrinter.useResAlias(this.getName());

		int count = 0;
		for (Iterator itr = enabledRes.iterator(); itr.hasNext();) {
			ResData rd = (ResData) itr.next();
			// In alias mode each entry becomes [resolution name, alias1, alias2, ...], so a
			// resolution with aliases "a" and "b" sends three names. Otherwise only the resolution
			// name is sent.
			if ( useAlias ) {
				String[] alias_list = rd.getAliasList();
				if(alias_list != null)
				{
					aliasNameList[count] = new String[alias_list.length+1];
					aliasNameList[count][0] = rd.getResolution().getName();
					for(int i=0; i<alias_list.length; i++)
						aliasNameList[count][i+1] = alias_list[i];
				}
				else
				{
					aliasNameList[count] = new String[1];
					aliasNameList[count][0] = rd.getResolution().getName();
				}
			} else
				resNameList[count] = rd.getResolution().getName();
			count++;
		}
		List validResList = null;
		if ( useAlias )
			validResList = SPPrinter.getValidResListAlias(this.getName(),
					inkSetup, dp, aliasNameList);
		else
			validResList = SPPrinter.getValidResList(this.getName(), inkSetup,
					dp, resNameList);
		if ( validResList == null )
			return resList;
		Iterator itr = validResList.iterator();
		while (itr.hasNext()) {
			String resname = (String) itr.next();
			if (useAlias) {
				// A returned name that is found as an alias maps back to its ResData, which gets
				// that alias set on its resolution and is made visible. A name with no alias match
				// is matched by ResData name and made visible.
				ResData origName = findResDataByAlias(resname);
				Iterator itr2 = enabledRes.iterator();
				while (itr2.hasNext()) {
					ResData rd = (ResData) itr2.next();
					if(rd.getName().equals(resname) || (origName != null && rd.getName().equals(origName.getName())))
					{
						if(origName == null)
						{
							rd.setVisible(true);
							resList.add(rd);
						}
						else
						{
							origName.getResolution().setAlias(resname);
							origName.setVisible(true);
							resList.add(origName);
						}
						break;
					}
				}
			} else {
				Iterator itr2 = enabledRes.iterator();
				while (itr2.hasNext()) {
					ResData rd = (ResData) itr2.next();
					// Without aliases a plain name match is enough, and visibility is left
					// unchanged.
					if (rd.getName().equals(resname)) {
						resList.add(rd);
						break;
					}
				}
			}
		}

		return resList;
	}
	protected void copyFrom(WorkflowPrinter copy) {
		super.copyFrom(copy);
		// The new list holds the same wizard objects as the copy's list, not copies of them.
		workflows = new ArrayList();
		Iterator itr = copy.workflows.iterator();
		while ( itr.hasNext() ) {
			IWizard dst = (IWizard)itr.next();
			workflows.add(dst);
		}
	}
	public void addDotPattern(IDotPattern dp) {
		// An OEM-named dot pattern is replaced by an OEMDotPattern bound to this printer before it
		// is stored.
		if(OEMDotPattern.isOemDpName(dp.getName()))
			dp = new OEMDotPattern(this, dp.getName());
		super.addDotPattern(dp);
	}

	public boolean hasAbility(PrinterCapabilities pCap) {
		long capabilities = 0;
		try
		{
			capabilities = SPPrinter.getAbilities(this.getName());
		}catch(NativeException nexc)
		{
			ErrorLog.getInstance().logError("Unable to determine printer abilities");
		}
		// True only when every bit of the mask is set: abilities 0b0110 with mask 0b0100 give
		// true, and with mask 0b1100 give false. If the native call fails, abilities stay 0 and
		// any non-zero mask gives false.
		return (capabilities & pCap.getMask()) == pCap.getMask();
	}

	/** Adds the group and tells the media tree. */
	@Override
	public void addMediaGroup(IMediaGroup mediaGroup) {
		super.addMediaGroup(mediaGroup);
		MediaTreeModel.childrenChanged(this);
	}

	/** Removes the group and tells the media tree. */
	@Override
	public void removeMediaGroup(IMediaGroup mediaGroup) {
		super.removeMediaGroup(mediaGroup);
		MediaTreeModel.childrenChanged(this);
	}

	//TREE NODE INTERFACE:
	public Enumeration children() { return null;}

	public boolean getAllowsChildren() { return true; }

	public TreeNode getChildAt(int childIndex) {
		// Indexes the array view of the media groups; an index outside it throws
		// ArrayIndexOutOfBoundsException, and a group that is not a WorkflowMediaGroup yields
		// null.
		IMediaGroup dst = (IMediaGroup)getMediaGroups().toArray()[childIndex];
		if (dst instanceof WorkflowMediaGroup)
			return (WorkflowMediaGroup)dst;
		else
			return null;
	}

	public int getChildCount() { return getMediaGroups().size(); }

	public int getIndex(TreeNode node) {
		// The index advances for every group, including groups that are not WorkflowMediaGroup; an
		// unmatched node gives 0.
		Collection groups = this.getMediaGroups();
		int index = 0;
		Iterator itr = groups.iterator();
		while ( itr.hasNext() ) {
			IMediaGroup group = (IMediaGroup)itr.next();
			if ( group instanceof WorkflowMediaGroup ) {
				if ( node.equals(group) )	return index;
			}
			index++;
		}
		return 0;
	}

	/**
	 * No parent: the printer is the top node of the tree.
	 */
	public TreeNode getParent() {  return null;}

	public boolean isLeaf() { return (getChildCount() == 0); }
}
