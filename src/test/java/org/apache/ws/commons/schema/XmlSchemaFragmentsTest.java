/*
 * Checks the XML text that toString(prefix, tab) gives for complex content and for the inclusive
 * facets. The prefix may be given with or without its colon, and the tab count sets the indent of
 * the outer element, with each nested element one tab deeper.
 */
package org.apache.ws.commons.schema;

import static org.junit.Assert.assertEquals;

import javax.xml.namespace.QName;

import org.junit.Test;

/** The XML text of complex content and of the inclusive facets. */
public class XmlSchemaFragmentsTest {

    @Test
    public void complexContentWritesItsDerivationWithTheParticleNested() {
        XmlSchemaComplexContentExtension extension = new XmlSchemaComplexContentExtension();
        extension.setBaseTypeName(new QName("http://example.org", "base"));
        extension.setParticle(new XmlSchemaSequence());
        XmlSchemaComplexContent content = new XmlSchemaComplexContent();
        content.setContent(extension);
        String extended = "\t<xs:complexContent>\n\t\t<xs:extension>\n\t\t\t<xs:sequence>\n\t\t\t</xs:sequence>\n"
                + "\t\t</xs:extension>\n\t</xs:complexContent>\n";
        // "xs" and "xs:" give the same text, so the colon is added only when missing; the base
        // type name set above does not appear in the output.
        assertEquals(extended, content.toString("xs", 1));
        assertEquals(extended, content.toString("xs:", 1));

        XmlSchemaComplexContentRestriction restriction = new XmlSchemaComplexContentRestriction();
        content.setContent(restriction);
        // An empty prefix writes bare names with no colon, tab 0 gives no indent, and a
        // restriction with no particle closes with nothing inside.
        assertEquals("<complexContent>\n\t<restriction>\n\t</restriction>\n</complexContent>\n", content.toString("", 0));
    }

    @Test
    public void inclusiveFacetsAreWrittenUnprefixed() {
        // The facets ignore the "xs" prefix they are given and write unprefixed names with value
        // and fixed attributes, each on one line indented by the tab count.
        assertEquals("\t<minInclusive value=\"1\" fixed=\"true\"/>\n", new XmlSchemaMinInclusiveFacet(1, true).toString("xs", 1));
        assertEquals("\t<maxInclusive value=\"10\" fixed=\"false\"/>\n", new XmlSchemaMaxInclusiveFacet(10, false).toString("xs", 1));
    }
}
