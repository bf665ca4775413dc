/*
 * Plain data holder for one IDD rate entry, with every value except the Integer id kept as a
 * String, so dates and prices arrive exactly as stored. RateCheckDao.insertRate reads twelve of
 * its fields into a new idd_rate row. RateCheckDao.getRate fills a fresh instance from a matching
 * row. Neither of those methods touches rateId or callToType, and getRate also leaves pps,
 * countryCode and countryName unset.
 */
package net.jaldalia.prov.idd.bean;

public class Rate {
    /**
     * Boxed Integer, so it stays null unless a caller sets it; RateCheckDao neither writes nor
     * reads it.
     */
    private Integer rateId;
    /**
     * Neither insertRate nor getRate reads or writes this field.
     */
    private String callToType;
    private String pps;
    private String iddNum;
    private String countryCode;
    private String countryName;
    private String countryNameChi;
    /**
     * Stored and returned as raw text; nothing in the DAO parses or compares dates.
     */
    private String startDate;
    private String endDate;
    /**
     * Peak and off-peak prices are text, so a caller that does arithmetic must parse them first.
     */
    private String landlinePeak;
    private String landlineOffPeak;
    private String mobilePeak;
    private String mobileOffPeak;
    private String overPrice;

    public Integer getRateId() {
        return rateId;
    }

    public void setRateId(Integer rateId) {
        this.rateId = rateId;
    }

    public String getCallToType() {
        return callToType;
    }

    public void setCallToType(String callToType) {
        this.callToType = callToType;
    }

    public String getPps() {
        return pps;
    }

    public void setPps(String pps) {
        this.pps = pps;
    }

    public String getIddNum() {
        return iddNum;
    }

    public void setIddNum(String iddNum) {
        this.iddNum = iddNum;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryNameChi() {
        return countryNameChi;
    }

    /**
     * getRate passes "" here instead of null when the column is empty, so callers reading a
     * fetched Rate get a non-null name.
     */
    public void setCountryNameChi(String countryNameChi) {
        this.countryNameChi = countryNameChi;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLandlinePeak() {
        return landlinePeak;
    }

    public void setLandlinePeak(String landlinePeak) {
        this.landlinePeak = landlinePeak;
    }

    public String getLandlineOffPeak() {
        return landlineOffPeak;
    }

    public void setLandlineOffPeak(String landlineOffPeak) {
        this.landlineOffPeak = landlineOffPeak;
    }

    public String getMobilePeak() {
        return mobilePeak;
    }

    public void setMobilePeak(String mobilePeak) {
        this.mobilePeak = mobilePeak;
    }

    public String getMobileOffPeak() {
        return mobileOffPeak;
    }

    public void setMobileOffPeak(String mobileOffPeak) {
        this.mobileOffPeak = mobileOffPeak;
    }

    public String getOverPrice() {
        return overPrice;
    }

    public void setOverPrice(String overPrice) {
        this.overPrice = overPrice;
    }
}
