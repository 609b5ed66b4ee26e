// Stand-in for NetKernel: the base of an endpoint, which answers the verbs that it overrides.
package org.netkernel.module.standard.endpoint;

import org.netkernel.layer0.nkf.INKFRequestContext;
import org.netkernel.layer0.nkf.NKFException;

public abstract class StandardAccessorImpl {

	/** The stand-in sends one request at a time, so this declaration changes nothing. */
	protected void declareThreadSafe() {
	}

	/** The stand-in checks no expiry, so this declaration changes nothing. */
	protected void declareInhibitCheckForBadExpirationOnMutableResource() {
	}

	public void onSource(INKFRequestContext context) throws Exception {
		throw new NKFException("Unsupported Verb", "SOURCE");
	}

	public void onSink(INKFRequestContext context) throws Exception {
		throw new NKFException("Unsupported Verb", "SINK");
	}
}
