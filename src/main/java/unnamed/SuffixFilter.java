/*
 * Filename filter that accepts names ending with the given suffix, compared case-sensitively.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class SuffixFilter implements FilenameFilter {
	private final String suffix;

	public SuffixFilter(String suffix) {
		this.suffix = suffix;
	}

	@Override
	public final boolean accept(File file, String name) {
		return name.endsWith(suffix);
	}
}
