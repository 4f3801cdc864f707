/*
 * Serializable city record with ids, Chinese and English names, coordinates kept as strings,
 * ordering, status and version numbers, and hot and GPS flags. Cities sort by cityNameEn through
 * compareTo, and toString prints them as [cityName,cityNameEn].
 */
package cn.evritor.qiyu.entity;

import java.io.Serializable;

public class City implements Serializable, Comparable<City> {
    private static final long serialVersionUID = 1L;
    public String cityId = "";
    public String provinceId;
    public String cityName = "";
    public String cityLongitude;
    public String cityLatitude;
    public String cityNameEn;
    public int orderBy;
    public int status;
    public int version;
    public boolean isHot = false;
    public boolean isGpsCity;

    public City() {

    }

    /**
     * Copies every public field except isGpsCity, and leaves mCityFlag unset, so both keep their
     * defaults in the copy.
     */
    public City(City cityItem) {
        this.cityId = cityItem.cityId;
        this.provinceId = cityItem.provinceId;
        this.cityName = cityItem.cityName;
        this.cityNameEn = cityItem.cityNameEn;
        this.cityLongitude = cityItem.cityLongitude;
        this.cityLatitude = cityItem.cityLatitude;
        this.orderBy = cityItem.orderBy;
        this.status = cityItem.status;
        this.version = cityItem.version;
        this.isHot = cityItem.isHot;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[").append(cityName).append(",")
                .append(cityNameEn).append("]").toString();
    }

    /**
     * Orders alphabetically by English name with String.compareTo, which is case sensitive; this
     * cityNameEn must be non-null or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(City cityitem) {
        return cityNameEn.compareTo(cityitem.cityNameEn);
    }

    /**
     * 城市标识
     */
    private String mCityFlag;

    /**
     * @param flag
     *            the mCityFlag to set
     */
    public void setCityFlag(String flag) {
        // The flag is kept only here and plays no part in equality, ordering or toString.
        mCityFlag = flag;
    }

    /**
     * @return the mCityFlag
     */
    public String getCityFlag() {
        return mCityFlag;
    }

    /**
     * @param isHot
     *            the isHot to set
     */
    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    /**
     * @return the isHot
     */
    public boolean isHot() {
        return isHot;
    }

}
