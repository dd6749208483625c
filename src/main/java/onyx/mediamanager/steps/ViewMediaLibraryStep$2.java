/*
 * Mouse handler for the media library tree that drives selection, context menus and dragging media
 * between groups. A press records the pressed path in the shared step state and sets the drag
 * flags that the motion listener reads. Pressing empty space starts a rubber-band highlight, while
 * pressing a media arms a media drag. A right press builds a context menu from the type of the
 * clicked node. A release completes a media drag by asking whether to copy or move and resolving
 * name clashes, then resets all drag state.
 */
package onyx.mediamanager.steps;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import onyx.mediamanager.media.CMS_Mode;
import onyx.mediamanager.media.ModeDataNode;
import onyx.printer.CMSType;
import onyx.printer.IMedia;
import onyx.printer.IMediaGroup;
import onyx.printer.IMode;
import onyx.printer.IModeData;

class ViewMediaLibraryStep$2 extends MouseAdapter
{

   final ViewMediaLibraryStep step;

    ViewMediaLibraryStep$2(ViewMediaLibraryStep step)
    {
        super();
        this.step = step;
    }


    public void mousePressed(MouseEvent mouseevent)
    {
        // Presses on a disabled tree change neither the selection nor the drag flags.
        if (!step.mediaTree.isEnabled())
        {
            return;
        }
        step.pressedPath = step.mediaTree.getPathForLocation(mouseevent.getX(), mouseevent.getY());
        // The details panel follows whatever is pressed with any button, and receives null when
        // the press misses every row.
        step.updateDetailsUI(step.pressedPath);
        if (mouseevent.getButton() == MouseEvent.BUTTON1)
        {
            // Set on a left press and cleared again by a left click in mouseClicked.
            step.selectionModel.setPressed(true);
            // Missing every row clears the selection and starts a rubber-band selection that
            // mouseDragged handles. A press on a media only enables dragging, which becomes a real
            // drag once the pointer moves more than 5 pixels.
            if (step.pressedPath == null)
            {
                step.mediaTree.setSelectionPath(null);
                step.draggingHighlight = true;
                step.draggingMedias = false;
                step.draggingMediasEnabled = false;
            } else
            if (step.pressedPath.getLastPathComponent() instanceof IMedia)
            {
                step.draggingMediasEnabled = true;
            } else
            {
                step.draggingMediasEnabled = false;
            }
        } 
        else
        {
            // Any button other than the left cancels both kinds of drag.
            step.draggingHighlight = false;
            step.draggingMedias = false;
            step.draggingMediasEnabled = false;
        }
        if (mouseevent.getButton() == MouseEvent.BUTTON3)
        {
            step.pressedPath = step.mediaTree.getPathForLocation(mouseevent.getX(), mouseevent.getY());
            ArrayList arraylist;
            // The current selection is copied into a list so it can be compared with the row under
            // the pointer.
            TreePath atreepath[] = step.mediaTree.getSelectionPaths();
            if (atreepath != null && atreepath.length > 0)
            {
                arraylist = new ArrayList(atreepath.length);
                for (int i = 0; i < atreepath.length; i++)
                {
                    arraylist.add(atreepath[i]);
                }

                
            } else
            {
                arraylist = new ArrayList(0);
            }
            // j is -1 when the click is on no row, and getPathForRow then yields null.
            int j = step.mediaTree.getRowForLocation(mouseevent.getX(), mouseevent.getY());
            TreePath treepath1 = step.mediaTree.getPathForRow(j);
            // With nothing selected, a right-click on a row selects that row first.
            if (arraylist.size() == 0 && j != -1)
            {
                arraylist.add(step.mediaTree.getPathForLocation(mouseevent.getX(), mouseevent.getY()));
                step.mediaTree.setSelectionPath((TreePath)arraylist.get(0));
            }
            if (arraylist.size() <= 0)
            {
                return;
            }
            // Right-clicking inside a multi-selection keeps it and shows a short menu with only
            // delete and details. Right-clicking outside it replaces the selection with the
            // clicked row. Example: with three media selected, a right-click on one of them leaves
            // the list at size 3, so the single-item menu below is skipped.
            if (arraylist.contains(treepath1) && arraylist.size() > 1)
            {
                JPopupMenu jpopupmenu = new JPopupMenu();
                jpopupmenu.add(step.popupDeleteItem);
                jpopupmenu.addSeparator();
                jpopupmenu.add(step.popupDisplayDetailsItem);
                jpopupmenu.show(step.scroll, mouseevent.getX(), mouseevent.getY() - step.scroll.getVerticalScrollBar().getValue());
            } else
            {
                arraylist.clear();
                arraylist.add(treepath1);
                step.mediaTree.setSelectionPath(treepath1);
            }
            // Reached for exactly one path. The menu starts with delete, copy and rename, and the
            // node type then adds or removes items.
            if (arraylist.size() == 1)
            {
                step.mediaTree.setSelectionPath(treepath1);
                JPopupMenu jpopupmenu1 = new JPopupMenu();
                jpopupmenu1.add(step.popupDeleteItem);
                jpopupmenu1.add(step.popupCopyItem);
                jpopupmenu1.add(step.popupRenameItem);
                // Delete and rename are re-enabled each time because the default media group case
                // below disables these shared items.
                step.popupDeleteItem.setEnabled(true);
                step.popupRenameItem.setEnabled(true);
                // The path is null when the click missed every row while another selection
                // existed. That selection has just been replaced, and no menu is shown.
                if (arraylist.get(0) == null)
                {
                    return;
                }
                Object obj = ((TreePath)arraylist.get(0)).getLastPathComponent();
                if (obj instanceof IMediaGroup)
                {
                    if (((IMediaGroup)obj).isDefaultMediaGroup())
                    {
                        step.popupDeleteItem.setEnabled(false);
                        step.popupRenameItem.setEnabled(false);
                    }
                    jpopupmenu1.add(step.popupNewMediaItem);
                } else
                if (obj instanceof IMedia)
                {
                    jpopupmenu1.add(step.popupNewModeItem);
                    jpopupmenu1.add(step.popupEditItem);
                    jpopupmenu1.addSeparator();
                    jpopupmenu1.add(step.popupDisplayDetailsItem);
                } else
                if (obj instanceof IMode)
                {
                    jpopupmenu1.add(step.popupEditItem);
                    jpopupmenu1.add(step.popupImportICCItem);
                    jpopupmenu1.addSeparator();
                    jpopupmenu1.add(step.popupDisplayDetailsItem);
                } else
                if (obj instanceof CMS_Mode)
                {
                    // Baseline and swatch-definition modes get a menu with only details.
                    if (((CMS_Mode)obj).type.equals(CMSType.CCBASELINE) || ((CMS_Mode)obj).type.equals(CMSType.CCSWATCHDEF))
                    {
                        jpopupmenu1.removeAll();
                        jpopupmenu1.add(step.popupDisplayDetailsItem);
                    } else
                    {
                        jpopupmenu1.removeAll();
                        jpopupmenu1.add(step.popupEditItem);
                        jpopupmenu1.add(step.popupImportICCItem);
                        jpopupmenu1.addSeparator();
                        jpopupmenu1.add(step.popupDisplayDetailsItem);
                    }
                } else
                if (obj instanceof ModeDataNode)
                {
                    IModeData imodedata = ((ModeDataNode)obj).getModeData();
                    // Baseline and swatch-definition data keep only delete. Other data also gets
                    // set-default (checked when it is already the default), edit and import, plus
                    // ICC properties for the two ICC types.
                    if (imodedata.getType().equals(CMSType.CCBASELINE) || imodedata.getType().equals(CMSType.CCSWATCHDEF))
                    {
                        jpopupmenu1.remove(step.popupCopyItem);
                        jpopupmenu1.remove(step.popupRenameItem);
                    } else
                    {
                        jpopupmenu1.remove(step.popupCopyItem);
                        jpopupmenu1.remove(step.popupRenameItem);
                        jpopupmenu1.addSeparator();
                        jpopupmenu1.add(step.popupSetDefaultItem);
                        step.popupSetDefaultItem.setState(imodedata.isDefault());
                        jpopupmenu1.add(step.popupEditItem);
                        jpopupmenu1.add(step.popupImportICCItem);
                        if (imodedata.getType().equals(CMSType.ICC) || imodedata.getType().equals(CMSType.ICC2STEP))
                        {
                            jpopupmenu1.addSeparator();
                            jpopupmenu1.add(step.popupICCPropertiesItem);
                        }
                        jpopupmenu1.addSeparator();
                        jpopupmenu1.add(step.popupDisplayDetailsItem);
                    }
                }
                // Event coordinates are relative to the tree. Subtracting the vertical scroll
                // offset places the menu in the scroll pane, so a click at tree y 500 with the
                // scroll bar at 300 shows the menu at y 200.
                jpopupmenu1.show(step.scroll, mouseevent.getX(), mouseevent.getY() - step.scroll.getVerticalScrollBar().getValue());
                return;
            }
        }
    }


    public void mouseReleased(MouseEvent mouseevent)
    {
        // Only a media drag that passed the 5 pixel threshold in mouseDragged performs a drop, but
        // every release resets drag state at the end.
        if (step.draggingMedias)
        {
            TreePath atreepath[] = step.mediaTree.getSelectionPaths();
            ArrayList arraylist = new ArrayList();
            // mouseDragged sets the highlight only over a media group other than the source group,
            // so a non-null value is the drop target.
            TreePath treepath = step.mediaTreeRenderer.getHighlightPath();
            if (atreepath != null && atreepath.length > 0 && treepath != null)
            {
                ViewMediaLibraryStep$DragPromptDialog dragpromptdialog = new ViewMediaLibraryStep$DragPromptDialog(step.stepUI, true, atreepath.length);
                dragpromptdialog.setVisible(true);
                // CANCEL cancels the whole drop. MOVE also removes the sources after copying; any
                // other state only copies.
                if (dragpromptdialog.getState() != ViewMediaLibraryStep$DragPromptDialog.CANCEL)
                {
                    IMediaGroup imediagroup = (IMediaGroup)treepath.getLastPathComponent();
                    for (int i = 0; i < atreepath.length; i++)
                    {
                        // Each selected path is cast to IMedia. The clone is what gets renamed and
                        // copied, so the source keeps its name.
                        IMedia imedia = ((IMedia)atreepath[i].getLastPathComponent()).clone();
                        boolean copyMedia = true;
                        // Names clash when they are equal ignoring case against the target group's
                        // editable media. Only the first clash is handled, since the loop breaks
                        // after prompting.
                        Iterator iterator = imediagroup.getEditableMedias(false).iterator();
                        do
                        {
                            if (!iterator.hasNext())
                                break;
                            IMedia imedia1 = (IMedia)iterator.next();
                            if (imedia.getName().compareToIgnoreCase(imedia1.getName()) != 0)
                            {
                                continue;
                            }
                            boolean askingName = true;
                            // Keeps asking until a validated name comes back non-null or the
                            // dialog is cancelled. A cancel skips this media and records its path
                            // so that a move leaves it in place.
                            while (askingName) 
                            {
                                ViewMediaLibraryStep$NewNameDialog newnamedialog = new ViewMediaLibraryStep$NewNameDialog(step, imedia, ViewMediaLibraryStep.getString("invalid_name"), ViewMediaLibraryStep.getString("bad_media_name_rename"), false);
                                newnamedialog.setVisible(true);
                                if (newnamedialog.okPressed())
                                {
                                    String s = newnamedialog.getValidatedName();
                                    if (s != null)
                                    {
                                        imedia.setName(s);
                                        askingName = false;
                                    }
                                } else
                                {
                                    copyMedia = false;
                                    askingName = false;
                                    arraylist.add(atreepath[i]);
                                }
                            }
                            break;
                        } while (true);
                        if (copyMedia)
                        {
                            imedia.copy(imediagroup);
                        }
                    }

                    // A move removes only the sources that were copied. Example: moving A and B
                    // where B clashes and its rename is cancelled copies and removes A and leaves
                    // B untouched.
                    if (dragpromptdialog.getState() == ViewMediaLibraryStep$DragPromptDialog.MOVE)
                    {
                        for (int j = 0; j < atreepath.length; j++)
                        {
                            if (!arraylist.contains(atreepath[j]))
                            {
                                ((IMedia)atreepath[j].getLastPathComponent()).remove();
                            }
                        }

                    }
                }
                step.mediaTree.updateUI();
                step.mediaTree.setSelectionPath(null);
            }
        }
        // Reset on every release, whether or not a drop happened, so the next press starts from
        // clean state.
        step.mediaTree.startDrag = step.mediaTree.endDrag = null;
        step.draggingHighlight = false;
        step.draggingMedias = false;
        step.draggingMediasEnabled = false;
        step.mediaTree.setCursor(Cursor.getDefaultCursor());
        step.mediaTreeRenderer.setHighlightPath(null);
        step.mediaTree.repaint();
    }


    public void mouseClicked(MouseEvent mouseevent)
    {
        if (!step.mediaTree.isEnabled())
        {
            return;
        }
        // Only left clicks change the selection here; right clicks are handled in mousePressed.
        if (mouseevent.getButton() == MouseEvent.BUTTON1)
        {
            step.selectionModel.setPressed(false);
            step.pressedPath = step.mediaTree.getPathForLocation(mouseevent.getX(), mouseevent.getY());
            // Ctrl-click adds to the selection.
            if ((mouseevent.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK)
            {
                if (step.pressedPath != null || step.mediaTree.isPathSelected(step.pressedPath))
                {
                    return;
                }
                step.draggingMedias = false;
                step.draggingMediasEnabled = false;
                step.mediaTree.addSelectionPath(step.pressedPath);
            } else
            if ((mouseevent.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK)
            {
                // Shift-click changes no selection here and only cancels media dragging.
                step.draggingMedias = false;
                step.draggingMediasEnabled = false;
            } else
            {
                // A plain click selects just the clicked path, or clears the selection when the
                // click misses every row.
                step.mediaTree.setSelectionPath(step.pressedPath);
            }
        }
    }
}
