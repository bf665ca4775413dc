/*
 * Inclusive lower-bound facet whose value and fixed flag live in XmlSchemaFacet; toString ignores
 * the prefix, so value 0, fixed true and tab 2 give two tabs then <minInclusive value="0"
 * fixed="true"/>.
 */
package org.apache.ws.commons.schema;

public class XmlSchemaMinInclusiveFacet extends XmlSchemaFacet {
  
  public XmlSchemaMinInclusiveFacet() {
    super();
  }
  
  public XmlSchemaMinInclusiveFacet(Object value, boolean fixed) {
    super(value, fixed);
  }
  
  public String toString(String prefix, int tab) {
    StringBuffer xml = new StringBuffer();
    for (int i=0; i<tab; i++) {
      xml.append("\t");
    }
    xml.append("<minInclusive value=\"").append(super.getValue()).append("\" ");
    xml.append("fixed=\"").append(super.isFixed()).append("\"/>\n");

    return xml.toString();
  }
  
}
