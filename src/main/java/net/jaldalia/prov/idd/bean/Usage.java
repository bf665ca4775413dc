/*
 * Plain data holder for one usage summary, with minute counts, dates and the icf service flag all
 * kept as Strings. UsageCheckDao.insertUsage writes every field except usageId into an idd_usage
 * row. UsageCheckDao.getUsage fills a fresh instance from stored rows. It sets neither usageId nor
 * startDate, so both stay null on a fetched Usage.
 */
package net.jaldalia.prov.idd.bean;

public class Usage {
    /**
     * Never written or read by UsageCheckDao, so it stays null unless a caller sets it.
     */
    private Integer usageId;
    private String pps;
    private String cutOffDate;
    /**
     * Minute totals are text; a caller comparing used against free minutes has to parse them
     * first.
     */
    private String totalCallMin;
    private String totalFreeMin;
    private String totalUsedFreeMin;
    private String icfService;
    private String icfCallMin;
    private String icfFreeMin;
    private String icfUsedFreeMin;
    /**
     * Written by insertUsage but not read back by getUsage.
     */
    private String startDate;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public Integer getUsageId() {
        return usageId;
    }

    public void setUsageId(Integer usageId) {
        this.usageId = usageId;
    }

    public String getPps() {
        return pps;
    }

    public void setPps(String pps) {
        this.pps = pps;
    }

    public String getCutOffDate() {
        return cutOffDate;
    }

    public void setCutOffDate(String cutOffDate) {
        this.cutOffDate = cutOffDate;
    }

    public String getTotalCallMin() {
        return totalCallMin;
    }

    public void setTotalCallMin(String totalCallMin) {
        this.totalCallMin = totalCallMin;
    }

    public String getTotalFreeMin() {
        return totalFreeMin;
    }

    public void setTotalFreeMin(String totalFreeMin) {
        this.totalFreeMin = totalFreeMin;
    }

    public String getTotalUsedFreeMin() {
        return totalUsedFreeMin;
    }

    public void setTotalUsedFreeMin(String totalUsedFreeMin) {
        this.totalUsedFreeMin = totalUsedFreeMin;
    }

    public String getIcfService() {
        return icfService;
    }

    public void setIcfService(String icfService) {
        this.icfService = icfService;
    }

    public String getIcfCallMin() {
        return icfCallMin;
    }

    public void setIcfCallMin(String icfCallMin) {
        this.icfCallMin = icfCallMin;
    }

    public String getIcfFreeMin() {
        return icfFreeMin;
    }

    public void setIcfFreeMin(String icfFreeMin) {
        this.icfFreeMin = icfFreeMin;
    }

    public String getIcfUsedFreeMin() {
        return icfUsedFreeMin;
    }

    public void setIcfUsedFreeMin(String icfUsedFreeMin) {
        this.icfUsedFreeMin = icfUsedFreeMin;
    }
}
