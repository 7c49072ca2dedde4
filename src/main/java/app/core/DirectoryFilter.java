/*
 * Accepts only directories whose names begin with an uppercase L; plain files and other names are
 * rejected.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
	private ListingIndex owner;
	DirectoryFilter(ListingIndex owner){
		this.owner=owner;
	}
	@Override
	public final boolean accept(File file) {
		return file.isDirectory()&&(file.getName().startsWith("L"));
		
	}
}
