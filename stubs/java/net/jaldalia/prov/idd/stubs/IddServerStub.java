/*
 * Stand-in for the carrier's IDD server (not part of the app): a small HTTP server on 127.0.0.1
 * that answers the XML requests of IddServiceController from stubs/resources/idd-accounts.xml.
 * Every request's pps and DES password are checked; messages and country names follow the
 * request's language; STATEMENT_FILE answers with a PDF built for that account and month.
 */
package net.jaldalia.prov.idd.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class IddServerStub {

    private static final String DES_KEY = "idd0030k";

    private final HttpServer server;
    private final Document accounts;
    /** While true every answer is cut off halfway, as a dropped connection leaves it. */
    public volatile boolean truncated;

    public IddServerStub() throws Exception {
        accounts = new SAXReader().read(IddServerStub.class.getResourceAsStream("/idd-accounts.xml"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address IddServiceController reads from the system property idd.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/idd";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "text/xml; charset=UTF-8";
        int status = 200;
        try {
            Element request = new SAXReader().read(exchange.getRequestBody()).getRootElement().element("account");
            boolean chi = "chi".equals(request.attributeValue("language"));
            String action = request.elementText("action");
            Element account = findAccount(request.attributeValue("pps"), request.attributeValue("password"));
            if (account != null && "STATEMENT_FILE".equals(action)) {
                body = statementPdf(account.attributeValue("pps"), request.elementText("month"));
                type = "application/pdf";
            } else if (account != null && account.attributeValue("error") != null) {
                body = answer("idd-099", account.attributeValue("error")).getBytes(StandardCharsets.UTF_8);
            } else if (account == null) {
                status = "STATEMENT_FILE".equals(action) ? 403 : 200;
                body = answer("idd-011", chi ? "帳戶號碼或密碼不正確" : "Incorrect account number or password").getBytes(StandardCharsets.UTF_8);
            } else {
                body = answer(account, action, chi).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            body = answer("idd-099", "Server error: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        if (truncated) {
            body = java.util.Arrays.copyOf(body, body.length / 2);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Element findAccount(String pps, String desPassword) {
        for (Element account : accounts.getRootElement().elements("account")) {
            if (account.attributeValue("pps").equals(pps) && account.attributeValue("password").equals(decrypt(desPassword))) {
                return account;
            }
        }
        return null;
    }

    private static String decrypt(String desPassword) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(desPassword)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String answer(String code, String message) {
        Element idd = DocumentHelper.createElement("idd");
        idd.addElement("result").addAttribute("code", code).addElement("message").setText(message);
        return idd.asXML();
    }

    private static String answer(Element account, String action, boolean chi) {
        Element idd = DocumentHelper.createElement("idd");
        Element result = idd.addElement("result");
        List<Element> tels = account.elements("tel");
        List<Element> months = account.elements("month");
        Element usage = account.element("usage");
        String code;
        String message;
        switch (String.valueOf(action)) {
        case "LOGIN":
            code = "idd-010";
            message = chi ? "登入成功" : "Login successful";
            break;
        case "ACCOUNT_INFO":
            code = tels.isEmpty() ? "idd-021" : "idd-020";
            message = tels.isEmpty() ? (chi ? "沒有已登記的號碼" : "No registered number") : "OK";
            Element telsOut = idd.addElement("tels");
            for (Element tel : tels) {
                telsOut.addElement("tel").setText(tel.attributeValue("number"));
            }
            break;
        case "CHECK_USAGE":
            code = usage == null ? "idd-031" : "idd-030";
            message = usage == null ? (chi ? "沒有用量記錄" : "No usage record") : "OK";
            if (usage != null) {
                Element usageOut = idd.addElement("usage");
                for (org.dom4j.Attribute attribute : usage.attributes()) {
                    usageOut.addElement(attribute.getName()).setText(attribute.getValue());
                }
            }
            break;
        case "CHECK_RATE":
            code = tels.isEmpty() ? "idd-041" : "idd-040";
            message = tels.isEmpty() ? (chi ? "沒有收費資料" : "No rate found") : "OK";
            for (Element tel : tels) {
                Element telsOut2 = idd.addElement("tels");
                telsOut2.addElement("tel").setText(tel.attributeValue("number"));
                Element countries = telsOut2.addElement("countries");
                for (Element country : tel.elements("country")) {
                    Element countryOut = countries.addElement("country");
                    countryOut.addElement("code").setText(country.attributeValue("code"));
                    countryOut.addElement("name").setText(country.attributeValue(chi ? "chi" : "eng"));
                    for (String field : new String[] {"startDate", "endDate", "landlinePeak", "landlineOffPeak",
                            "mobilePeak", "mobileOffPeak", "overPrice"}) {
                        countryOut.addElement(field).setText(country.attributeValue(field));
                    }
                }
            }
            break;
        case "STATEMENT_MONTH":
            code = months.isEmpty() ? "idd-051" : "idd-050";
            message = months.isEmpty() ? (chi ? "沒有月結單" : "No statement found") : "OK";
            Element monthsOut = idd.addElement("months");
            for (Element month : months) {
                monthsOut.addElement("month").setText(month.getText());
            }
            break;
        default:
            code = "idd-099";
            message = chi ? "不支援的操作" : "Unknown action " + action;
        }
        result.addAttribute("code", code).addElement("message").setText(message);
        return idd.asXML();
    }

    /** A one-page PDF that names the account and the month. */
    static byte[] statementPdf(String pps, String month) {
        String text = "Statement " + month + " for account " + pps;
        String stream = "BT /F1 14 Tf 50 780 Td (" + text + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefStart = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefStart).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
