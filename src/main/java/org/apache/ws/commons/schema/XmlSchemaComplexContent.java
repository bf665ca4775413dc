/*
 * Holds the single content child and mixed flag of a complex content model, and serialises it as a
 * complexContent element around the child's output indented one tab deeper.
 */
package org.apache.ws.commons.schema;

public class XmlSchemaComplexContent extends XmlSchemaContentModel {

	XmlSchemaContent content;

	public boolean mixed;
	
	public XmlSchemaContent getContent() {
		return content;
	}

	public void setContent(XmlSchemaContent content) {
		this.content = content;
	}

	public boolean isMixed() {
		return mixed;
	}

	public void setMixed(boolean mixed) {
		this.mixed = mixed;
	}

	public String toString(String prefix, int tab) {
		String xml = new String();
		for (int i=0; i<tab; i++) {
			xml += "\t";
		}
		// A non-empty prefix without a colon gets one appended, so "xs" becomes "xs:" and "xs:"
		// stays unchanged.
		if (!prefix.equals("") && prefix.indexOf(":")==-1) {
			prefix += ":";
		}
		xml += "<"+prefix+"complexContent>\n";
		// content must be set before toString is called.
		xml += content.toString(prefix, tab+1);
		for (int i=0; i<tab; i++) {
			xml += "\t";
		}
		xml += "</"+prefix+"complexContent>\n";
		return xml;
	}
	
}
