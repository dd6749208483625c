/*
 * Registers the cutter model under the id passed to the superclass and supplies its localized
 * model name, fixed constraints and port number. Each new cutter is built with 400 as maximum
 * pressure, 1000 as maximum speed, no tangential knife and cut-off media support.
 */
package onyx.cutters.summa.hp;

import java.io.File;

import onyx.core.cutter.AbstractCutterType;
import onyx.core.cutter.CutterConstraints;
import onyx.core.cutter.ICutter;
import onyx.cutters.summa.HPLatexCutterConstraints;

public class HPLatexCutterType extends AbstractCutterType
{
	public HPLatexCutterType()
	{
		super("HP_LATEX_CUTTER");
	}
	
	@Override
	public String getModelName()
	{
		return HPLatexCutter.getString("hp_latex_modelname");
	}
	
	@Override
	public CutterConstraints createCutterConstraints(String cutterId)
	{
		return new HPLatexCutterConstraints();
	}
	
	@Override
	public String getPShopID()
	{
		return "HP Latex Cutter";
	}
	
	@Override
	public int getPortNum()
	{
		return 9100;
	}
	
	@Override
	public ICutter createNewCutter(String description, File store)
	{
		return new HPLatexCutter(description, store, this, 400, 1000, false, true);
	}
}
