// Stand-in for NetKernel: the host that maps addresses to endpoints and holds the pds: store.
package org.netkernel.layer0.nkf;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.netkernel.module.standard.endpoint.StandardAccessorImpl;

public class Kernel {

	private final Map<String, StandardAccessorImpl> endpoints = new LinkedHashMap<>();
	final Map<String, Object> pds = new HashMap<>();

	/** Maps the addresses that start as pattern does before any {name} to the endpoint. */
	public void map(String pattern, StandardAccessorImpl endpoint) {
		endpoints.put(pattern, endpoint);
	}

	/** Sends a SOURCE or SINK request in the session of the user, and gives the representation. */
	public Object request(String user, String verb, String uri, Object primary) throws NKFException {
		return new INKFRequestContext(this, user, null, null).issue(verb, uri, primary);
	}

	Object dispatch(String user, String verb, String uri, Object primary) throws Exception {
		for (Map.Entry<String, StandardAccessorImpl> e : endpoints.entrySet()) {
			if (uri.startsWith(e.getKey().replaceAll("\\{.*", ""))) {
				StandardAccessorImpl endpoint = e.getValue();
				INKFRequestContext context = new INKFRequestContext(this, user, endpoint.getClass(),
						new INKFRequestReadOnly(uri, e.getKey(), primary));
				if (verb.equals("SINK")) {
					endpoint.onSink(context);
				} else {
					endpoint.onSource(context);
				}
				return context.response == null ? null : context.response.representation;
			}
		}
		throw new NKFException("Request Resolution Failure", uri);
	}
}
