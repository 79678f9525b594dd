/*
 * Plain data pair of a DomainPattern and a label, exposed through public fields and getters.
 */
package app.coroutine.scope;

import com.renvozo.webview.core.DomainPattern;

public class DomainRule {
	public DomainPattern domainPattern;
	public String label;

	public String getLabel() {
		return label;
	}

	public DomainPattern getDomainPattern() {
		return domainPattern;
	}
}
