/*
 * Checks the idd_rate rules through one RateCheckDao on the Robolectric application context. Three
 * rows are inserted, then the country lists, the number list and single-rate lookups are compared
 * with fixed values, and deleting everything leaves only the prompt entry. All calls share that
 * one dao and its table, so the insert order and the final delete matter.
 */
package net.jaldalia.prov.idd.dao;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.jaldalia.prov.idd.bean.Rate;

/** The rules of idd_rate that the rates screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class RateCheckDaoTest {

    /**
     * Fills every field that the lookups and assertions read. Start date, end date and landline
     * peak are fixed, so every row carries 2026/01/01 and 0.5 whatever its other arguments are.
     */
    private static Rate rate(String pps, String iddNum, String code, String name, String nameChi) {
        Rate rate = new Rate();
        rate.setPps(pps);
        rate.setIddNum(iddNum);
        rate.setCountryCode(code);
        rate.setCountryName(name);
        rate.setCountryNameChi(nameChi);
        rate.setStartDate("2026/01/01");
        rate.setEndDate("2999/12/31");
        rate.setLandlinePeak("0.5");
        return rate;
    }

    @Test
    public void listsAndLookUps() {
        RateCheckDao dao = new RateCheckDao(RuntimeEnvironment.getApplication());
        dao.insertRate(rate("111", "61234567", "852", "Hong Kong", "香港"));
        dao.insertRate(rate("111", "61239999", "852", "Hong Kong", "香港"));
        dao.insertRate(rate("222", "65550000", "86", "China", "中國"));

        // The two 852 rows collapse into one entry, so three rows give the prompt plus one entry
        // per distinct code.
        assertEquals(Arrays.asList("Please Select", "852 Hong Kong", "86 China"), dao.getRatingCountriesEng());
        assertEquals(Arrays.asList("請選擇", "852 香港", "86 中國"), dao.getRatingCountriesChi());
        assertEquals(Arrays.asList("Please Select", "65550000"), dao.getRatingIddNum("222", "eng"));
        // A pps with no rows still gets the prompt, here in Chinese because "chi" is passed.
        assertEquals(Arrays.asList("請選擇"), dao.getRatingIddNum("333", "chi"));

        // The name argument begins with a space, as the text after the code does in the list
        // entries; either language's name finds the row.
        assertEquals("0.5", dao.getRate("111", "852", "L", "61239999", " 香港").getLandlinePeak());
        assertEquals("2026/01/01", dao.getRate("111", "852", "L", "61234567", " Hong Kong").getStartDate());
        // The number 61234567 belongs to code 852, so pairing it with 86 finds nothing and returns
        // null.
        assertNull(dao.getRate("111", "86", "L", "61234567", " China"));

        dao.deleteAllRates();
        assertEquals(Arrays.asList("Please Select"), dao.getRatingCountriesEng());
    }
}
