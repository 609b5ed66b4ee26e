// Stand-in for NetKernel: the response that an endpoint creates.
package org.netkernel.layer0.nkf;

public class INKFResponse extends INKFResponseReadOnly {

	INKFResponse(Object representation) {
		super(representation);
	}

	/** The stand-in caches nothing and computes every request anew, so expiry changes nothing. */
	public void setExpiry(long expiry) {
	}
}
