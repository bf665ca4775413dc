/*
 * Pairs a pps value with one registered IDD number; RegIDDCheckDao writes both into a reg_idd row
 * and rebuilds them on read.
 */
package net.jaldalia.prov.idd.bean;

public class RegIDD {
    private String regIddNum;
    private String pps;

    public String getPps() {
        return pps;
    }
    public void setPps(String pps) {
        this.pps = pps;
    }

    public String getRegIddNum() {
        return regIddNum;
    }

    public void setRegIddNum(String regIddNum) {
        this.regIddNum = regIddNum;
    }
}
