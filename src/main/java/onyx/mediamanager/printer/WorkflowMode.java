/*
 * Wraps a printer mode as a Swing tree node whose children are CMS_Mode views, one for each
 * colour-management type that has valid mode data. It also keeps the mode's wizard state in
 * State.xml at the root of the mode's repository. saveModeWorkflow writes that state,
 * loadModeWorkflow rebuilds a wizard step from it, and getLastWorkflowName reads one stored entry.
 * Without a repository, all three do nothing or return null, and file or settings errors are
 * printed rather than thrown. A legacy ink restriction flag is carried through copying and
 * cloning.
 */
package onyx.mediamanager.printer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

import onyx.core.printer.OEMDotPattern;
import onyx.framework.repository.NamedNode;
import onyx.framework.repository.exceptions.InvalidSettingsException;
import onyx.mediamanager.media.CMS_Mode;
import onyx.mediamanager.media.MediaTreeModel;
import onyx.mediamanager.wizard.IStep;
import onyx.mediamanager.wizard.IWizard;
import onyx.printer.CMSType;
import onyx.printer.IDotPattern;
import onyx.printer.IMedia;
import onyx.printer.IModeData;
import onyx.printer.IPrinter;
import onyx.printer.impl.basic.BasicMode;
import onyx.repository.BasicNamedNode;
import onyx.repository.ModeRepository;
import onyx.repository.exceptions.LockFailureException;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

public class WorkflowMode extends BasicMode implements TreeNode {
	static public final String WORKFLOW_STATE_FILE = "State.xml";

	/**
	 * Legacy ink restriction flag; copyFrom carries it over, since the base copy does not know
	 * about it.
	 */
	private boolean useLegacy;

	public WorkflowMode(String name, IMedia media) {
		super(name, media);
	}

	public WorkflowMode(WorkflowMode copy) {
		// Builds the base mode from the same name and media, then copies the remaining state,
		// including the legacy flag.
		this(copy.getName(),copy.getMedia());
		this.copyFrom(copy);
	}

	public void copyFrom(WorkflowMode copy) {
		super.copyFrom(copy);
		useLegacy = copy.useLegacy;
	}

	public void saveModeWorkflow(IWizard wizard) {
		ModeRepository repo = this.getRepository();
		if ( repo != null ) {
			try	{
			// resolveFile gives a handle even when the file is absent (type IMAGINARY), so the
			// file is created before settings are saved into it.
			FileObject fo = repo.getRoot().resolveFile(
					WorkflowMode.WORKFLOW_STATE_FILE);
				if ( fo != null ) {
					if ( fo.getType() == FileType.IMAGINARY )
						fo.createFile();

					// The wizard fills a fresh "States" node, and the repository then writes that
					// node as the file's settings.
					NamedNode nn = new BasicNamedNode("States");
					wizard.saveWizard(nn);
					repo.saveSettings(nn,fo);
				}
			} catch ( FileSystemException fse ) {
				fse.printStackTrace();
			}catch ( LockFailureException lfe ) {
				lfe.printStackTrace();
			}catch ( InvalidSettingsException ise ) {
				ise.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public IStep loadModeWorkflow(IWizard wizard){
		ModeRepository repo = this.getRepository();
		if ( repo != null ) {
			FileObject fo = null;
			try	{
				// getChild gives null for a missing file; both that case and an imaginary entry
				// fall through to return null.
				fo = repo.getRoot().getChild(
					WorkflowMode.WORKFLOW_STATE_FILE );
				if ( fo != null && fo.getType() != FileType.IMAGINARY ) {
					// An empty file is treated as no saved state and is not parsed.
					if (isFileEmpty(fo)) return null;

					NamedNode nn = repo.getSettings(fo, true);
					return wizard.loadWizard(nn);
				}
			} catch ( FileSystemException fse ) {
				fse.printStackTrace();
			} catch ( LockFailureException lfe ) {
				lfe.printStackTrace();
			} catch ( InvalidSettingsException ise ) {
				ise.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The handle is closed on every path, including the returns inside the try;
					// close failures are ignored.
					if(fo != null) fo.close();
				} catch (FileSystemException fs) {
				}
			}
		}
		return null;
	}
	//Reads the last workflow name stored in this mode's state file
	public String getLastWorkflowName() {
		ModeRepository repo = this.getRepository();
		if ( repo != null ) {
			FileObject fo = null;
			try	{
				fo = repo.getRoot().getChild(
					WorkflowMode.WORKFLOW_STATE_FILE );
				if ( fo != null && fo.getType() != FileType.IMAGINARY ) {
					if (isFileEmpty(fo)) return null;

					NamedNode nn = repo.getSettings(fo, false);
					if ( nn != null ) {
						// The last workflow name is the "value" attribute of the "_LastWorkflow"
						// child; a missing node at either level gives null.
						nn = nn.getChild("_LastWorkflow");
						if ( nn != null )
							return nn.getAttribute("value");
					}
				}
			} catch ( FileSystemException fse ) {
				fse.printStackTrace();
			} catch ( LockFailureException lfe ) {
				lfe.printStackTrace();
			} catch ( InvalidSettingsException ise ) {
				ise.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(fo != null) fo.close();
				} catch (FileSystemException fs) {
				}
			}
		}
		return null;
	}

	/**
	 * Reads the size through the file content and closes the content afterwards. If the size
	 * cannot be read, len stays 0 and the file counts as empty.
	 */
	private static boolean isFileEmpty(FileObject fo) {
		FileContent c = null;
		long len = 0;
		try {
			c = fo.getContent();
			if(c != null)
				len = c.getSize();
		} catch(FileSystemException e) {
			e.printStackTrace();
		} finally {
			try {
				if(c != null) c.close();
			} catch (FileSystemException fse) {
			}
		}
		return len <= 0;
	}

	public void setDotPattern(IDotPattern dp) {
		// A dot pattern with an OEM name is replaced by an OEMDotPattern bound to this mode's
		// printer, reached through media, group and printer.
		if(OEMDotPattern.isOemDpName(dp.getName())) {
			IPrinter printer = media.getMediaGroup().getPrinter();
			dp = new OEMDotPattern(printer, dp.getName());
		}
		super.setDotPattern(dp);
	}

	public void setLegacyInkRestrictions(boolean enable){
		useLegacy = enable;
	}
	public boolean useLegacyInkRestrictions(){
		return useLegacy;
	}

	/** Removes the colour data and tells the media tree. */
	@Override
	public void removeModeData(IModeData data) {
		super.removeModeData(data);
		MediaTreeModel.childrenChanged(this);
	}

	//TREE NODE INTERFACE:
	public Enumeration children() {
		return null;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public TreeNode getChildAt(int childIndex) {
		// Rebuilds the child type list on every call, in first-seen order. ICC and ICC2STEP share
		// one slot, held by whichever appears first, and a type is kept only if at least one of
		// its data entries is valid. For types ICC, ICC2STEP, X (only invalid data) and Y, the
		// list is [ICC, Y], so index 1 returns a CMS_Mode for Y.
		Collection modedataList = this.getModeData();
		ArrayList typeList = new ArrayList();
		for(Iterator itr = modedataList.iterator(); itr.hasNext();) {

			IModeData md = (IModeData)itr.next();
			if ( (md.getType().equals(CMSType.ICC)) || (md.getType().equals(CMSType.ICC2STEP)) ) {
				if ( typeList.contains(CMSType.ICC) || typeList.contains(CMSType.ICC2STEP))
					continue;
			}
			else if ( typeList.contains(md.getType()) )
				continue;
			boolean addit = false;
			Collection mdA = getModeData(md.getType());
			for(Iterator itr2 = mdA.iterator(); itr2.hasNext();) {
				IModeData md2 = (IModeData)itr2.next();
				if (md2.isValid()) {
					addit = true;
					break;
				}
			}
			if (!addit)
				continue;
			typeList.add( md.getType() );
		}
		// An index outside the list throws IndexOutOfBoundsException; each call returns a new
		// CMS_Mode object.
		CMSType cmst = (CMSType)typeList.get( childIndex );
		return new CMS_Mode( this, cmst );
	}

	public int getChildCount() {
		// Repeats the filtering in getChildAt so that the count matches the indexes; a change to
		// one has to be made in the other.
		Collection modedataList = this.getModeData();
		ArrayList typeList = new ArrayList();
		for(Iterator itr = modedataList.iterator(); itr.hasNext();) {
			IModeData md = (IModeData)itr.next();
			if ( (md.getType().equals(CMSType.ICC)) || (md.getType().equals(CMSType.ICC2STEP)) ) {
				if ( typeList.contains(CMSType.ICC) || typeList.contains(CMSType.ICC2STEP))
					continue;
			}
			else if ( typeList.contains(md.getType()) )
				continue;
			boolean addit = false;
			Collection mdA = getModeData(md.getType());
			for(Iterator itr2 = mdA.iterator(); itr2.hasNext();) {
				IModeData md2 = (IModeData)itr2.next();
				if (md2.isValid()) {
					addit = true;
					break;
				}
			}
			if (!addit)
				continue;
			typeList.add( md.getType() );
		}
		return typeList.size();
	}

	public int getIndex(TreeNode node) {
		if ( node instanceof CMS_Mode ) {
			CMS_Mode tmpmode = (CMS_Mode)node;
			// Counts distinct types in first-seen order, with no ICC merging and no validity
			// check. A non-CMS_Mode node or an unmatched type gives 0.
			Collection modedataList = this.getModeData();
			ArrayList typeList = new ArrayList();
			int count=0;
			for(Iterator itr = modedataList.iterator(); itr.hasNext();) {
				IModeData md = (IModeData)itr.next();
				if ( typeList.contains(md.getType()) )
					continue;
				if ( tmpmode.type.equals(md.getType()) )
					return count;
				typeList.add( md.getType() );
				count++;
			}
		}
		return 0;
	}

	public TreeNode getParent() {
		return (WorkflowMedia) getMedia();
	}

	public boolean isLeaf() {
		return (getChildCount() == 0);
	}

	public WorkflowMode clone(){
		// The base clone is followed by copyFrom(this), so the legacy flag and the base state
		// reach the clone.
		WorkflowMode wfm = (WorkflowMode)super.clone();
		wfm.copyFrom(this);
		return wfm;
	}
}
