package org.teldafen.wink.persist.endpoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.INKFResponse;
import org.netkernel.layer0.nkf.INKFResponseReadOnly;
import org.netkernel.layer0.nkf.NKFException;
import org.netkernel.layer0.representation.IHDSNode;
import org.netkernel.layer0.representation.impl.HDSBuilder;
import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class FilePersistAccessor extends StandardAccessorImpl {
	
	public FilePersistAccessor() {
		this.declareThreadSafe();
		this.declareInhibitCheckForBadExpirationOnMutableResource();
	}

	public synchronized void onSink(INKFRequestContext aContext) throws Exception {
		// Wiki resources are stored as URLs defined from the persistFile  
		// config and then the resource URL eg.
		// /tmp/wink/someAdmin/Blah
		String base = getFileURI(aContext);
		String changes = base + ".changes";
		File c = new File(URI.create(changes));

		// - Check we have a change log defined.
		// - If not, create and put the current revision as rev 1.
		// - If yes, get last line and revision.
		// - Fixup as appropriate to put in the current change.
		int version = 1;
		if (c.exists()) {
			String lastLine = getLastLine(c);
			String[] parts = lastLine == null ? new String[] { "0" } : lastLine.split(",");
			// Change log lines are "rev,user,millis", so a last line of 3,bob,... makes this save
			// revision 4.
			version = Integer.parseInt(parts[0]) + 1;
		} else {
			File dir = c.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			c.createNewFile();
		}
		// Opened in append mode so earlier history lines are kept.
		BufferedWriter bw = new BufferedWriter(new FileWriter(c, true));

		try {
			String user = aContext.source("session:userid", String.class);
			// Write out to changes. 
			// We use the revision number later to construct the filenames.
			// We record the user and current time for the hisotry view.
			bw.append(version + "," + user + "," + System.currentTimeMillis());
			bw.newLine();
			// Now write out the file by rev and .latest
			aContext.sink(base + "." + version, aContext.getThisRequest().getPrimary());
			aContext.sink(base + ".latest", aContext.getThisRequest().getPrimary());
		} finally {
			bw.close();
		}
	}

	public void onSource(INKFRequestContext aContext) throws Exception {
		// If it is a directory listing.
		// If it is a retrieve of an actual resource either revision or latest.
		// If it is a history/changes log
		
		// Get an appropriate file.
		String theURI = getFileURI(aContext);
		File f;
		// A trailing slash means a directory, which is read without the .latest suffix.
		if (theURI.charAt(theURI.length() - 1) == '/') {
			f = new File(URI.create(getFileURI(aContext)));
		} else {
			f = new File(URI.create(theURI + ".latest"));
		}
		String wiki = aContext.getThisRequest().getArgumentValue("wiki");
		if (f.isDirectory()) {
			INKFResponse resp = aContext.createResponseFrom(getDirectoryListing(f, wiki));
			// Expiry 0 rebuilds the listing on every request.
			resp.setExpiry(0);	// so always chekc with files
		} else {
			String fileURI = getFileURI(aContext);
			if (fileURI.endsWith(".changes")) {
				// TODO: Pagination. 
				// It really won't be very easy to handle large change logs like this.
				HDSBuilder b = new HDSBuilder();
				b.pushNode("changes");
				b.pushNode("wiki",wiki);
				b.popNode();
				File c = new File(URI.create(fileURI));
				if (c.exists()) {
					BufferedReader br = new BufferedReader(new FileReader(c));
					try {
						String line = null;
						while ((line = br.readLine()) != null) {
							String [] sa = line.split(",");
							b.pushNode("change");
							b.pushNode("rev",sa[0]);b.popNode();
							b.pushNode("user",sa[1]);b.popNode();
							// The third field is the epoch milliseconds written by onSink.
							Date d = new Date(Long.parseLong(sa[2]));
							// TODO: What formatting?
							DateFormat df = DateFormat.getDateTimeInstance();
							b.pushNode("date",df.format(d));b.popNode();
							b.popNode();
						}
					} finally {
						br.close();
					}
				}
				b.popNode();
				INKFResponse resp = aContext.createResponseFrom(b.getRoot());
				resp.setExpiry(0);
			} else {
				// Append latest if no suffix has been passed. 
				// Suffixes can be latest or a revision number.
				if (!fileURI.matches(".*?\\.(\\d*|latest)"))
					fileURI += ".latest";
				try {				
					INKFResponseReadOnly resp = aContext.sourceForResponse(fileURI);
					aContext.createResponseFrom(resp);
				} catch (NKFException e) {
					// A missing file becomes "No Wiki Resource Yet", and other failures are
					// rethrown.
					if (e.getDeepestId()
							.equals("java.io.FileNotFoundException")) {
						// This should really be a 404
						throw new NKFException("No Wiki Resource Yet", "File not found");
					} else {
						throw e;
					}

				}
			}
		}
	}

	private String getFileURI(INKFRequestContext aContext) throws Exception {
		String wiki = aContext.getThisRequest().getArgumentValue("wiki");
		String dir = aContext.source("active:HDSXpath+operand@fpds:"
												+ "/etc/WinkConfig.xml+operator@/wink/persistFile/directory/text()", 
												String.class);

		String fileURI = dir + wiki;
		// Both paths are normalized before comparing, so a wiki argument such as ../x that
		// resolves above the configured directory is rejected. dir is a URI prefix and needs a
		// trailing slash for dir + wiki to land inside it.
		Path basePath = Paths.get(URI.create(dir)).normalize();
		Path targetPath = Paths.get(URI.create(fileURI)).normalize();
		if (!targetPath.startsWith(basePath)) {
			throw new NKFException("Invalid Wiki Resource", "Wiki path is outside the persist directory");
		}
		return fileURI;
	}

	private IHDSNode getDirectoryListing(File f, String wiki) {
		HDSBuilder b = new HDSBuilder();
		b.pushNode("directory");
		// The wiki node is added only for a non-empty argument.
		if (wiki.length() > 0) {
			b.pushNode("wiki", wiki);
			b.popNode();
		}
		File[] files = f.listFiles();
		for (File i : files) {
			if (i.isDirectory()) {
				b.pushNode("dir", i.getName());
				b.popNode();
			} else if (i.getName().endsWith(".latest")) {
				// Strips the seven characters of ".latest".
				b.pushNode("file", i.getName().substring(0, i.getName().length() - 7));
				b.popNode();
			}
		}
		b.popNode();
		return b.getRoot();
	}

	/**
	 * Returns the final line of the file, or null if it has none.
	 */
	private String getLastLine(File aFile) throws Exception {
		BufferedReader aReader = new BufferedReader(new FileReader(aFile));

		String line = null;
		try {
			String tmp;
			while ((tmp = aReader.readLine()) != null)
				line = tmp;
		} catch (IOException e) {
			// read errors are ignored; the last line read so far is returned
		} finally {
			aReader.close();
		}

		return line;
	}

}
