package app.core;

import android.content.Context;

import java.util.ArrayList;

final class CategoryItemList {
	
	private ArrayList items;
	private int kind;
	int categoryId;
	CString category;
	int limit;
	private YellowPagesDatabase store;
	ArrayList<Integer> indices;
	private Context context;
	
	CategoryItemList(Context context, int direc, int id, int count, ArrayList<Integer> idx){

		kind = direc;
		categoryId = id;
		limit = count;
		this.context = context;
		DatabaseCache databaseCache = DatabaseCache.getInstance2(context);
		
		ContactFile contactInfo = databaseCache.getCurrentDb();
		store = contactInfo.photoStore;
		// category is null when the current database has no yellow-pages store.
		category = store != null ? store.getCategoryRecord(categoryId) : null;
		
		indices = idx;
		// Titles are built once here; later changes to indices do not rebuild them.
		items = buildItems();
	}
	
	//Builds an ArrayList of item names based on the given indices.
	private ArrayList buildItems(){
		ArrayList products = new ArrayList();
		for (int i = 0; i < indices.size(); i++){
			// The current database is looked up again on every pass.
			ContactFile database = DatabaseCache.getInstance2(context).getCurrentDb();
			int index = indices.get(i).intValue();
			ContactHolder item = null;
			// Out-of-range indices and missing contacts are skipped, so the list can be shorter
			// than indices.
			if (index >= 0 && index < database.dbVersion) item = database.buildContact(index);
			if (item != null) products.add(item.title);
		}
		return products;
	}
}
