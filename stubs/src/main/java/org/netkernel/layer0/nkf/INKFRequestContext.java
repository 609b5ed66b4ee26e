// Stand-in for NetKernel: an endpoint's view of its request, which answers the sub-requests that
// the host serves itself and hands the others to the endpoint that the kernel maps.
package org.netkernel.layer0.nkf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public class INKFRequestContext {

	private final Kernel kernel;
	private final String user;
	private final Class<?> module;
	private final INKFRequestReadOnly request;
	INKFResponse response;

	INKFRequestContext(Kernel kernel, String user, Class<?> module, INKFRequestReadOnly request) {
		this.kernel = kernel;
		this.user = user;
		this.module = module;
		this.request = request;
	}

	/**
	 * This stub only casts, so a representation of another class throws ClassCastException outside
	 * issue, whereas NetKernel asks transreptors to convert it to the requested class.
	 */
	public <T> T source(String uri, Class<T> type) throws NKFException {
		return type.cast(issue("SOURCE", uri, null));
	}

	public INKFResponseReadOnly sourceForResponse(String uri) throws NKFException {
		return new INKFResponseReadOnly(issue("SOURCE", uri, null));
	}

	public void sink(String uri, Object primary) throws NKFException {
		issue("SINK", uri, primary);
	}

	public INKFResponse createResponseFrom(Object representation) {
		response = new INKFResponse(
				representation instanceof INKFResponseReadOnly r ? r.representation : representation);
		return response;
	}

	public INKFRequestReadOnly getThisRequest() {
		return request;
	}

	Object issue(String verb, String uri, Object primary) throws NKFException {
		try {
			return resolve(verb, uri, primary);
		} catch (NKFException e) {
			throw e;
		} catch (Exception e) {
			NKFException failure = new NKFException("Request Failure", uri);
			failure.initCause(e);
			throw failure;
		}
	}

	/**
	 * NetKernel resolves every request through the module's address spaces; this stub answers
	 * these schemes itself and passes only the rest to mapped endpoints.
	 */
	private Object resolve(String verb, String uri, Object primary) throws Exception {
		if (uri.startsWith("arg:")) {
			return resolve(verb, request.getArgumentValue(uri.substring(4)), primary);
		}
		if (uri.startsWith("data:text/plain,")) {
			return uri.substring(16);
		}
		if (uri.equals("session:userid")) {
			return user;
		}
		if (uri.startsWith("pds:")) {
			if (verb.equals("SINK")) {
				kernel.pds.put(uri, primary);
			}
			return kernel.pds.get(uri);
		}
		if (uri.startsWith("fpds:")) {
			Object put = kernel.pds.get(uri.substring(1));
			return put != null ? put : read(module.getResourceAsStream(uri.substring(5)));
		}
		if (uri.startsWith("file:")) {
			File file = new File(URI.create(uri));
			if (verb.equals("SINK")) {
				Files.writeString(file.toPath(), (String) primary);
				return null;
			}
			return read(new FileInputStream(file));
		}
		if (uri.startsWith("active:HDSXpath+")) {
			INKFRequestReadOnly xpath = new INKFRequestReadOnly(uri, "", null);
			String xml = (String) resolve("SOURCE", xpath.getArgumentValue("operand"), null);
			return XPathFactory.newInstance().newXPath()
					.evaluate(xpath.getArgumentValue("operator"), new InputSource(new StringReader(xml)));
		}
		return kernel.dispatch(user, verb, uri, primary);
	}

	private static String read(InputStream in) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
