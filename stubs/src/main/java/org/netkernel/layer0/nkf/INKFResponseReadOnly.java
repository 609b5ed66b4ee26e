// Stand-in for NetKernel: a response holding a representation.
package org.netkernel.layer0.nkf;

public class INKFResponseReadOnly {

	final Object representation;

	INKFResponseReadOnly(Object representation) {
		this.representation = representation;
	}
}
