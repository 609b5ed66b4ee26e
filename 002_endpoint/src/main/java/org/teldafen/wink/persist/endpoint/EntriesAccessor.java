/*
 * Builds an "entries" tree of wiki resource URIs by walking the configured persist directory
 * recursively and adding one node per ".latest" file, with that suffix removed.
 */
package org.teldafen.wink.persist.endpoint;

import java.io.File;
import java.net.URI;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.representation.impl.HDSBuilder;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class EntriesAccessor extends StandardAccessorImpl {
	
	public EntriesAccessor() {
		this.declareThreadSafe();
	}

	public void onSource(INKFRequestContext aContext) throws Exception {
		// General method Lists Everything under the Wiki Directory. Not suitable for large wikis
		String dir = aContext.source("active:HDSXpath+operand@fpds:" +
                						"/etc/WinkConfig.xml+operator@/wink/persistFile/directory/text()", String.class);
		HDSBuilder b = new HDSBuilder();
		b.pushNode("entries");
		File dirf = new File(URI.create(dir));
		getDirectoryListing(dirf,b,dirf.toURI());
		aContext.createResponseFrom(b.getRoot());
	}
	
	private void getDirectoryListing(File f, HDSBuilder b, URI base) {
		File [] files = f.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, so that branch
		// contributes nothing.
		if (files == null) return;
		for(File i : files) {
			if (i.isDirectory()) {
				getDirectoryListing(i,b,base);
			}
			else if (i.getName().endsWith(".latest")) {
				URI u = i.toURI();
				// Relativizing against the root keeps subfolders, e.g. Admin/Blah.latest.
				u = base.relativize(u);
				String res = "res:/wiki/" + u.toString();
				// Seven is the length of ".latest", so res:/wiki/Admin/Blah.latest becomes
				// res:/wiki/Admin/Blah.
				b.addNode("wiki", res.substring(0,res.length()-7));
			}
		}
	}
}
