package br.com.talrolor.foodtrack.model.categorylistitem.impl;

import br.com.talrolor.foodtrack.model.CategoriaCulinaria;
import br.com.talrolor.foodtrack.model.categorylistitem.Item;

/**
 * Section item, can be viewed as a break of the listview
 * 
 */
public class SectionItem implements Item {

	/**
	 * CategoriaCulinaria that the section represents
	 */
	private final CategoriaCulinaria categoria;
	
	/**
	 * Constructor
	 */
	public SectionItem(CategoriaCulinaria categoria) {
		// Stored as given, with no null check; a null category is accepted.
		this.categoria = categoria;
	}
	
	public CategoriaCulinaria getCategoria() {
		return categoria;
	}
	
    @Override
    public boolean isSection() {
            // Always true, marking a break between groups of entries in the list.
            return true;
    }
    
}
