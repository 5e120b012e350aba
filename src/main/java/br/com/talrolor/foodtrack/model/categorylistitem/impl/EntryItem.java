package br.com.talrolor.foodtrack.model.categorylistitem.impl;

import br.com.talrolor.foodtrack.model.FoodTruck;
import br.com.talrolor.foodtrack.model.categorylistitem.Item;

/**
 * Entry item, represents an itemized entry somewhere under a section
 * 
 */
public class EntryItem implements Item {

	/**
	 * The FoodTruck shown by this entry
	 */
	public final FoodTruck foodTruck;
	
	/**
	 * Constructor
	 */
	public EntryItem(FoodTruck foodTruck) {
		// Stored as given, with no null check, so an entry may hold a null FoodTruck.
		this.foodTruck = foodTruck;
	}
	
	/**
	 * @return the FoodTruck of this entry
	 */
	public FoodTruck getFoodTruck() {
		return foodTruck;
	}
	
    @Override
    public boolean isSection() {
            // Always false, so the list treats this as an entry under a section.
            return false;
    }
    
}
