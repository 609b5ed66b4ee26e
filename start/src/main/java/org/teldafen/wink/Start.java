package org.teldafen.wink;

import org.netkernel.layer0.nkf.Kernel;
import org.netkernel.layer0.nkf.NKFException;
import org.teldafen.wink.macro.endpoint.ToUpperAccessor;
import org.teldafen.wink.persist.endpoint.EntriesAccessor;
import org.teldafen.wink.persist.endpoint.FilePersistAccessor;

/**
 * Does the host's part for the two modules: maps their addresses, sends one request and prints its
 * representation. Arguments: user, verb (SOURCE or SINK), address and, for SINK, the text.
 */
public class Start {

	public static final String ENTRIES = "res:/entries";

	public static Kernel kernel() {
		Kernel kernel = new Kernel();
		kernel.map("res:/wiki/{wiki}", new FilePersistAccessor());
		kernel.map(ENTRIES, new EntriesAccessor());
		kernel.map("active:wikiTemplateEngine/TOUPPER/", new ToUpperAccessor());
		return kernel;
	}

	public static void main(String[] args) {
		try {
			// Fewer than three arguments throw ArrayIndexOutOfBoundsException, which the catch
			// below does not handle; a missing fourth gives a null primary.
			System.out.println(kernel().request(args[0], args[1], args[2], args.length > 3 ? args[3] : null));
		} catch (NKFException e) {
			// Prints the id of the innermost failure, then exits with status 1.
			System.out.println(e.getDeepestId() + ": " + e.getMessage());
			System.exit(1);
		}
	}
}
