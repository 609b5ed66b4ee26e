// Stand-in for NetKernel: a failed request, with an id and a message.
package org.netkernel.layer0.nkf;

public class NKFException extends Exception {

	private final String id;

	public NKFException(String id, String message) {
		super(message);
		this.id = id;
	}

	/** The id of the innermost cause; a Java exception's id is its class name. */
	public String getDeepestId() {
		Throwable t = this;
		while (t.getCause() != null) {
			t = t.getCause();
		}
		return t instanceof NKFException e ? e.id : t.getClass().getName();
	}
}
