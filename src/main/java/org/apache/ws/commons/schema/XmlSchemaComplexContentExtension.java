/*
 * Models the extension of a base complex type, holding the base type name, an attribute list, an
 * any-attribute wildcard and an optional particle. toString writes only the particle, nested one
 * tab deeper inside an extension element.
 */
package org.apache.ws.commons.schema;

import javax.xml.namespace.QName;

public class XmlSchemaComplexContentExtension extends XmlSchemaContent {

	XmlSchemaAnyAttribute anyAttribute;
	/**
	 * Created eagerly and never replaced, since there is no setter; callers add attributes through
	 * getAttributes.
	 */
	XmlSchemaObjectCollection attributes = new XmlSchemaObjectCollection();
	QName baseTypeName;
	XmlSchemaParticle particle;
	
	public void setAnyAttribute(XmlSchemaAnyAttribute anyAttribute) {
		this.anyAttribute = anyAttribute;
	}

	public XmlSchemaAnyAttribute getAnyAttribute() {
		return anyAttribute;
	}

	public XmlSchemaObjectCollection getAttributes() {
		return attributes;
	}

	public void setBaseTypeName(QName baseTypeName) {
		this.baseTypeName = baseTypeName;
	}

	public QName getBaseTypeName() {
		return baseTypeName;
	}

	public XmlSchemaParticle getParticle() {
		return particle;
	}

	public void setParticle(XmlSchemaParticle particle) {
		this.particle = particle;
	}

	public String toString(String prefix, int tab) {
		String xml = new String();
		for (int i=0; i<tab; i++) {
			xml += "\t";
		}
		// The prefix gains a colon only when it is non-empty and has none, for example "xs"
		// becomes "xs:".
		if (!prefix.equals("") && prefix.indexOf(":")==-1) {
			prefix += ":";
		}
		xml += "<"+prefix+"extension>\n";
		// The particle is optional; without it the output is just an empty open and close tag
		// pair.
		if (particle != null) {
			xml += particle.toString(prefix, tab+1);
		}
		for (int i=0; i<tab; i++) {
			xml += "\t";
		}
		xml += "</"+prefix+"extension>\n";
		return xml;
	}
	
}
