// Stand-in for NetKernel: a request as its endpoint sees it, its arguments and its primary.
package org.netkernel.layer0.nkf;

import java.util.HashMap;
import java.util.Map;

public class INKFRequestReadOnly {

	private final Map<String, String> arguments = new HashMap<>();
	private final Object primary;

	/**
	 * A pattern such as res:/wiki/{wiki} gives the argument wiki the rest of the address;
	 * active:TYPE+NAME@VALUE+... gives activeType TYPE and NAME VALUE.
	 */
	INKFRequestReadOnly(String uri, String pattern, Object primary) {
		this.primary = primary;
		int brace = pattern.indexOf('{');
		if (brace >= 0) {
			arguments.put(pattern.substring(brace + 1, pattern.length() - 1), uri.substring(brace));
		}
		if (uri.startsWith("active:")) {
			String[] parts = uri.substring(7).split("\\+");
			arguments.put("activeType", parts[0]);
			for (int i = 1; i < parts.length; i++) {
				int at = parts[i].indexOf('@');
				arguments.put(parts[i].substring(0, at), parts[i].substring(at + 1));
			}
		}
	}

	public String getArgumentValue(String name) {
		return arguments.get(name);
	}

	public Object getPrimary() {
		return primary;
	}
}
