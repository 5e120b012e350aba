package br.com.talrolor.foodtrack.model.categorylistitem;

/**
 * Represents an item in a listview.
 * This interface unifies entries and sections.
 * 
 */
public interface Item {
	
	/**
	 * Returns true for SectionItem and false for EntryItem.
	 */
	public boolean isSection();
	
}
