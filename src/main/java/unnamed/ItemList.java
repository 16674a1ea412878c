/*
 * Keeps CheckItems as a single-choice group: select checks one item after unchecking all the
 * others.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ItemList {
	public Vector items = new Vector();
	
	public ItemList(){}
	
	public final void add(CheckItem item){
		items.addElement(item);
	}
	/**
	 * An item not in the group leaves every check state unchanged and returns false.
	 */
	public final boolean select(CheckItem item){
		if(items.contains(item)){
			clearSelection();
			item.setChecked(true);
			return true;
		}
		else
			return false;
	}
	public final boolean contains(CheckItem item){
		return items.contains(item);
	}
	/**
	 * Returns the first item whose tag equals id, or null.
	 */
	public final CheckItem findById(int id){
		CheckItem needle;
		for(Enumeration e = items.elements() ; e.hasMoreElements() ;){
			needle = (CheckItem)e.nextElement();
			if(needle.tag==id)
				return needle;
		}
		return null;
	}
	/**
	 * Returns the first checked item, or null when none is checked.
	 */
	public final CheckItem getSelected(){
		CheckItem item;
		for(Enumeration e = items.elements() ; e.hasMoreElements() ;){
			item = (CheckItem)e.nextElement();
			if(item.checked)
				return item;
		}
		return null;
	}
	
	private void clearSelection(){
		CheckItem item;
		for(Enumeration e = items.elements() ; e.hasMoreElements() ;){
			item = (CheckItem)e.nextElement();
			item.setChecked(false);
		}
	}
}
